/*
 * Holds a constraint layout form made of a header text, two EditTextWithAll inputs, a radio group,
 * two radio buttons and a submit button. There is no bind method, so the constructor is the only
 * way to build one, and it stores each reference without checks.
 */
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

public final class RadioFormBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout formRoot;

  @NonNull
  public final MaterialTextView headerText;

  @NonNull
  public final EditTextWithAll messageInformation;

  @NonNull
  public final RadioButton reader1;

  @NonNull
  public final RadioButton reader2;

  @NonNull
  public final EditTextWithAll readerEditText;

  /**
   * Kept apart from reader1 and reader2; the binding records no link between the group and those
   * buttons.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final MaterialButton submitButton;

  public RadioFormBinding(@NonNull ConstraintLayout formRoot, @NonNull MaterialTextView headerText,
      @NonNull EditTextWithAll messageInformation, @NonNull RadioButton reader1,
      @NonNull RadioButton reader2, @NonNull EditTextWithAll readerEditText,
      @NonNull RadioGroup radioGroup, @NonNull MaterialButton submitButton) {
    this.formRoot = formRoot;
    this.headerText = headerText;
    this.messageInformation = messageInformation;
    this.reader1 = reader1;
    this.reader2 = reader2;
    this.readerEditText = readerEditText;
    this.radioGroup = radioGroup;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return formRoot;
  }
}
