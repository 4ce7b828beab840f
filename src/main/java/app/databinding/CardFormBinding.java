/*
 * Wraps a card layout. bind finds the bottom card, the input layout and the body text under a root
 * view, and fails fast with a NullPointerException naming the first missing id. The root itself
 * becomes topCard by a cast.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public final class CardFormBinding implements ViewBinding {
  @NonNull
  public final CardView topCard;

  @NonNull
  public final CardView bottomCard;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final MaterialTextView bodyText;

  public CardFormBinding(@NonNull CardView topCard, @NonNull CardView bottomCard,
      @NonNull TextInputLayout inputLayout, @NonNull MaterialTextView bodyText) {
    this.topCard = topCard;
    this.bottomCard = bottomCard;
    this.inputLayout = inputLayout;
    this.bodyText = bodyText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return topCard;
  }

  @NonNull
  public static CardFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomCard;
      CardView bottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomCard == null) {
        break missingId;
      }
      id = R.id.coinTextInputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }
      id = R.id.key;
      MaterialTextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }
      // The cast throws ClassCastException when rootView is not a CardView.
      return new CardFormBinding((CardView) rootView, bottomCard, inputLayout, bodyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
