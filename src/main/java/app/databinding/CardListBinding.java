/*
 * Groups the views of one card item: two image buttons, header and content layouts, a second card,
 * a ViewStub and title and subtitle texts, with the outer card as root. There is no bind method,
 * so instances come only from the constructor, which stores each reference unchanged.
 */
package app.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class CardListBinding implements ViewBinding {
  @NonNull
  public final CardView cardRoot;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final CardView detailCard;

  /**
   * A ViewStub removes itself from its parent once inflated. This reference keeps pointing at the
   * stub, not at the view that replaces it.
   */
  @NonNull
  public final ViewStub detailStub;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView subtitleText;

  public CardListBinding(@NonNull CardView cardRoot, @NonNull ImageButton firstButton,
      @NonNull LinearLayout contentLayout, @NonNull RelativeLayout headerLayout,
      @NonNull ImageButton secondButton, @NonNull CardView detailCard,
      @NonNull ViewStub detailStub, @NonNull MaterialTextView titleText,
      @NonNull MaterialTextView subtitleText) {
    this.cardRoot = cardRoot;
    this.firstButton = firstButton;
    this.contentLayout = contentLayout;
    this.headerLayout = headerLayout;
    this.secondButton = secondButton;
    this.detailCard = detailCard;
    this.detailStub = detailStub;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return cardRoot;
  }
}
