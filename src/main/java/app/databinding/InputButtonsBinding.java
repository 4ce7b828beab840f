package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding for one text input and two buttons under a ConstraintLayout root.
 */
public final class InputButtonsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  public InputButtonsBinding(@NonNull ConstraintLayout constraintRoot,
      @NonNull TextInputLayout inputLayout, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton) {
    this.constraintRoot = constraintRoot;
    this.inputLayout = inputLayout;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The root is the ConstraintLayout, so attach this view, not the input layout or buttons.
    return constraintRoot;
  }
}
