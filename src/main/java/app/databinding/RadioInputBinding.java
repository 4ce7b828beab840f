/*
 * Binds a linear layout that holds two text input layouts, a label and a radio button. bind finds
 * the four children by id and returns the binding, or throws a NullPointerException naming the
 * first id it could not locate.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public final class RadioInputBinding implements ViewBinding {
  @NonNull
  public final LinearLayout linearRoot;

  @NonNull
  public final TextInputLayout firstInput;

  @NonNull
  public final MaterialTextView labelText;

  @NonNull
  public final TextInputLayout secondInput;

  @NonNull
  public final RadioButton radioButton;

  public RadioInputBinding(@NonNull LinearLayout linearRoot, @NonNull TextInputLayout firstInput,
      @NonNull MaterialTextView labelText, @NonNull TextInputLayout secondInput,
      @NonNull RadioButton radioButton) {
    this.linearRoot = linearRoot;
    this.firstInput = firstInput;
    this.labelText = labelText;
    this.secondInput = secondInput;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return linearRoot;
  }

  @NonNull
  public static RadioInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.firstInput;
      TextInputLayout firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }
      id = R.id.labelText;
      MaterialTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }
      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }
      id = R.id.secondInput;
      TextInputLayout secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }
      // Arguments are put back into constructor order, with secondInput before radioButton. Their
      // types differ, so a swap of those two would not compile. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new RadioInputBinding((LinearLayout) rootView, firstInput, labelText, secondInput, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
