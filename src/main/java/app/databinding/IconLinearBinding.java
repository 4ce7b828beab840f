/*
 * Pairs a linear layout root with one image view. getRoot returns the layout, and the constructor
 * does no lookup or check.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IconLinearBinding implements ViewBinding {
  @NonNull
  public final LinearLayout linearRoot;

  @NonNull
  public final ImageView iconImage;

  public IconLinearBinding(@NonNull LinearLayout linearRoot, @NonNull ImageView iconImage) {
    this.linearRoot = linearRoot;
    this.iconImage = iconImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return linearRoot;
  }
}
