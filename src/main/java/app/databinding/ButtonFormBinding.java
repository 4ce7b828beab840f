/*
 * Holds typed references to the views of one layout whose top view is a ScrollView, so callers
 * reach the two buttons, the input layout, the amount field and the two contact texts without
 * repeated id lookups. The class has no bind or inflate method, so an instance exists only after
 * some caller has found all eight views and passed them in.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public final class ButtonFormBinding implements ViewBinding {
  @NonNull
  public final ScrollView scrollRoot;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final EditTextWithAll amountEdit;

  @NonNull
  public final MaterialTextView contactPhoneTextView;

  @NonNull
  public final MaterialTextView contactTitleTextView;

  /**
   * Only assigns fields. Nothing here checks that the views share one hierarchy.
   */
  public ButtonFormBinding(@NonNull ScrollView scrollRoot, @NonNull LinearLayout buttonContainer,
      @NonNull Button buttonClose, @NonNull Button buttonOk, @NonNull TextInputLayout inputLayout,
      @NonNull EditTextWithAll amountEdit, @NonNull MaterialTextView contactPhoneTextView,
      @NonNull MaterialTextView contactTitleTextView) {
    this.scrollRoot = scrollRoot;
    this.buttonContainer = buttonContainer;
    this.buttonClose = buttonClose;
    this.buttonOk = buttonOk;
    this.inputLayout = inputLayout;
    this.amountEdit = amountEdit;
    this.contactPhoneTextView = contactPhoneTextView;
    this.contactTitleTextView = contactTitleTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return scrollRoot;
  }
}
