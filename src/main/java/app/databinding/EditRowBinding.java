/*
 * Holds one editable row: a title, an edit text inside its own container and a hint text, all
 * under a linear layout root that getRoot returns.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class EditRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rowRoot;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final LinearLayout editContainer;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final MaterialTextView hintText;

  /**
   * Stores references only. With no bind method here, callers must locate the views themselves.
   */
  public EditRowBinding(@NonNull LinearLayout rowRoot, @NonNull MaterialTextView titleText,
      @NonNull LinearLayout editContainer, @NonNull AppCompatEditText editText,
      @NonNull MaterialTextView hintText) {
    this.rowRoot = rowRoot;
    this.titleText = titleText;
    this.editContainer = editContainer;
    this.editText = editText;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rowRoot;
  }
}
