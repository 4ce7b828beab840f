package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.ExpandableCardView;

/**
 * Four ExpandableCardViews inside a NestedScrollView; CollapsingBinding nests this as its content.
 */
public final class ScrollCardsBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView scrollRoot;

  @NonNull
  public final ExpandableCardView firstCard;

  @NonNull
  public final ExpandableCardView secondCard;

  @NonNull
  public final ExpandableCardView thirdCard;

  @NonNull
  public final ExpandableCardView fourthCard;

  /**
   * The four cards share a type; keep argument order or cards swap without a compile error.
   */
  public ScrollCardsBinding(@NonNull NestedScrollView scrollRoot,
      @NonNull ExpandableCardView firstCard, @NonNull ExpandableCardView secondCard,
      @NonNull ExpandableCardView thirdCard, @NonNull ExpandableCardView fourthCard) {
    this.scrollRoot = scrollRoot;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.fourthCard = fourthCard;
  }

  @Override
  @NonNull
  public View getRoot() {
    return scrollRoot;
  }
}
