package app.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binds a header, two edit fields, two radio buttons, a RadioGroup and a submit button under a
 * ConstraintLayout root.
 */
public final class RadioFormBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout formRoot;

  @NonNull
  public final MaterialTextView headerText;

  @NonNull
  public final EditTextWithAll firstEdit;

  @NonNull
  public final RadioButton firstRadio;

  @NonNull
  public final RadioButton secondRadio;

  @NonNull
  public final EditTextWithAll secondEdit;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final MaterialButton submitButton;

  /**
   * Argument order must match the field order; adjacent parameters share types, so swaps still
   * compile.
   */
  public RadioFormBinding(@NonNull ConstraintLayout formRoot, @NonNull MaterialTextView headerText,
      @NonNull EditTextWithAll firstEdit, @NonNull RadioButton firstRadio,
      @NonNull RadioButton secondRadio, @NonNull EditTextWithAll secondEdit,
      @NonNull RadioGroup radioGroup, @NonNull MaterialButton submitButton) {
    this.formRoot = formRoot;
    this.headerText = headerText;
    this.firstEdit = firstEdit;
    this.firstRadio = firstRadio;
    this.secondRadio = secondRadio;
    this.secondEdit = secondEdit;
    this.radioGroup = radioGroup;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    // getRoot returns the ConstraintLayout.
    return formRoot;
  }
}
