/*
 * Binds a constraint layout that holds one text input layout and two material buttons. bind
 * resolves the children by id and builds the instance, or throws a NullPointerException naming the
 * first id not found.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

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
    return constraintRoot;
  }

  @NonNull
  public static InputButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fileLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }
      id = R.id.help;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }
      id = R.id.save;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }
      // Reached only when all three lookups return views. The root cast throws ClassCastException
      // if the layout's top view is not a ConstraintLayout.
      return new InputButtonsBinding((ConstraintLayout) rootView, inputLayout, primaryButton, secondaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
