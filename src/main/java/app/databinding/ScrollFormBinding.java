/*
 * Holds a scroll view form with two EditTextWithAll inputs, a title, a summary text and a check
 * box. Instances come only from the constructor, which keeps each reference unchanged, and getRoot
 * returns the scroll view.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;

import com.google.android.material.textview.MaterialTextView;

public final class ScrollFormBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootScroll;

  @NonNull
  public final EditTextWithAll amountEdit;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView summaryText;

  @NonNull
  public final CheckBox enableCheckBox;

  @NonNull
  public final EditTextWithAll addressEdit;

  /**
   * amountEdit and addressEdit share a type, so passing them in the wrong order still compiles.
   */
  public ScrollFormBinding(@NonNull ScrollView rootScroll, @NonNull EditTextWithAll amountEdit,
      @NonNull MaterialTextView titleText, @NonNull MaterialTextView summaryText,
      @NonNull CheckBox enableCheckBox, @NonNull EditTextWithAll addressEdit) {
    this.rootScroll = rootScroll;
    this.amountEdit = amountEdit;
    this.titleText = titleText;
    this.summaryText = summaryText;
    this.enableCheckBox = enableCheckBox;
    this.addressEdit = addressEdit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootScroll;
  }
}
