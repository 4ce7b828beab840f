package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Two CardViews and their contents; topCard is the root, bottomCard is only a held view.
 */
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
    // Returns topCard; bottomCard is never the root.
    return topCard;
  }
}
