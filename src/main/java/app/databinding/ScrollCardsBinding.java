/*
 * Binds a nested scroll view that contains four ExpandableCardView children. bind locates card1
 * through card4 in order, casts the root to NestedScrollView and builds the binding.
 * CollapsingBinding uses it for its contentCards view.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.ExpandableCardView;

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

  @NonNull
  public static ScrollCardsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card1;
      ExpandableCardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }
      id = R.id.card2;
      ExpandableCardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }
      id = R.id.card3;
      ExpandableCardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }
      id = R.id.card4;
      ExpandableCardView fourthCard = ViewBindings.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }
      // Cards are passed by position, and all four share one type. Swapping two here would still
      // compile and mislabel them.
      return new ScrollCardsBinding((NestedScrollView) rootView, firstCard, secondCard, thirdCard, fourthCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
