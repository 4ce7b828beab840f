/*
 * Wraps a single ScrollView root, set once by the constructor and returned by getRoot.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class ScrollOnlyBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootScroll;

  public ScrollOnlyBinding(@NonNull ScrollView rootScroll, @NonNull MaterialTextView mainText) {
    this.rootScroll = rootScroll;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootScroll;
  }
}
