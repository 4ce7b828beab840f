/*
 * Keeps references to two expandable cards and their two titles inside one ConstraintLayout. The
 * constructor stores the five views it is given, with no lookup, and getRoot returns the outer
 * layout.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.ExpandableCardView;

import com.google.android.material.textview.MaterialTextView;

/////
//binding for a layout with two expandable cards and two titles.
/////
public final class ExpandableCardsBinding implements ViewBinding {
    //root layout.
	@NonNull
	public final ConstraintLayout rootLayout;
    //expandable card view.
	@NonNull
	public final ExpandableCardView firstCard;
	/**
	 * The two cards have the same type, so the argument order alone decides which one becomes
	 * firstCard.
	 */
	@NonNull
	public final ExpandableCardView secondCard;
	//title info.
	@NonNull
	public final MaterialTextView firstTitle;
	@NonNull
	public final MaterialTextView secondTitle;

	/**
	 * The first card must come before the second, and the first title before the second title, or
	 * the two will be swapped.
	 */
	public ExpandableCardsBinding(@NonNull ConstraintLayout rootLayout,
			@NonNull ExpandableCardView firstCard, @NonNull ExpandableCardView secondCard,
			@NonNull MaterialTextView firstTitle, @NonNull MaterialTextView secondTitle) {
		this.rootLayout = rootLayout;
		this.firstCard = firstCard;
		this.secondCard = secondCard;
		this.firstTitle = firstTitle;
		this.secondTitle = secondTitle;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		return rootLayout;
	}
}
