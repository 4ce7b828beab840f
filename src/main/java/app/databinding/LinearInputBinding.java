/*
 * Holds a linear layout root with a text input layout, an inner linear layout and an image button.
 * Instances come only from the constructor, which copies the four references unchanged.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

public final class LinearInputBinding implements ViewBinding {
  @NonNull
  public final LinearLayout linearRoot;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final LinearLayout innerLayout;

  @NonNull
  public final ImageButton actionButton;

  public LinearInputBinding(@NonNull LinearLayout linearRoot,
      @NonNull TextInputLayout inputLayout, @NonNull LinearLayout innerLayout,
      @NonNull ImageButton actionButton) {
    this.linearRoot = linearRoot;
    this.inputLayout = inputLayout;
    this.innerLayout = innerLayout;
    this.actionButton = actionButton;
  }

  /**
   * Returns linearRoot, the outer layout, not innerLayout.
   */
  @Override
  @NonNull
  public View getRoot() {
    return linearRoot;
  }
}
