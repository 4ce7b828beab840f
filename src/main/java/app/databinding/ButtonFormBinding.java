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

/**
 * Binds a scrolling form: a LinearLayout, two buttons, an input layout, an amount edit field and
 * two labels.
 */
public final class ButtonFormBinding implements ViewBinding {
  @NonNull
  public final ScrollView scrollRoot;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final EditTextWithAll amountEdit;

  @NonNull
  public final MaterialTextView firstLabel;

  @NonNull
  public final MaterialTextView secondLabel;

  /**
   * Eight arguments with repeated types; keep the order or buttons and labels swap silently.
   */
  public ButtonFormBinding(@NonNull ScrollView scrollRoot, @NonNull LinearLayout buttonContainer,
      @NonNull Button firstButton, @NonNull Button secondButton, @NonNull TextInputLayout inputLayout,
      @NonNull EditTextWithAll amountEdit, @NonNull MaterialTextView firstLabel,
      @NonNull MaterialTextView secondLabel) {
    this.scrollRoot = scrollRoot;
    this.buttonContainer = buttonContainer;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.inputLayout = inputLayout;
    this.amountEdit = amountEdit;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Root is the ScrollView, not buttonContainer.
    return scrollRoot;
  }
}
