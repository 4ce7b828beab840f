/*
 * Looks up a card layout's views once and keeps them as final fields. The static bind method
 * searches the given root for each child by id in a fixed order: card, primary button, secondary
 * button, icon, title. It builds the binding only when all five are found; the constructor just
 * stores what it is given.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.brilenor.embitwallet.R;

import app.brilenor.embitwallet.view.ExpandableCardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/////
//binding for a layout with an expandable card, two buttons, an icon and a title.
/////
public final class ExpandableCardBinding implements ViewBinding {
    //root layout
	@NonNull
	public final RelativeLayout rootLayout;
	@NonNull
	public final ExpandableCardView expandableCard;
    //primary and secondary button.
	@NonNull
	public final MaterialButton primaryButton;
	@NonNull
	public final MaterialButton secondaryButton;
	@NonNull
	public final ImageView iconView;
	@NonNull
	public final MaterialTextView titleView;

	public ExpandableCardBinding(@NonNull RelativeLayout rootLayout,
			@NonNull ExpandableCardView expandableCard, @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
			@NonNull ImageView iconView, @NonNull MaterialTextView titleView) {
		this.rootLayout = rootLayout;
		this.expandableCard = expandableCard;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.iconView = iconView;
		this.titleView = titleView;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		return rootLayout;
	}

	/**
	 * Builds a binding from an already inflated view; rootView must be the RelativeLayout that
	 * contains all five children.
	 */
	@NonNull
	public static ExpandableCardBinding bind(@NonNull View rootView) {
		int id;
		// A labelled block: any failed lookup breaks out of it with id still holding the id that
		// failed, so the error names that view.
		missingId: {
			id = R.id.expandableCard;
			ExpandableCardView expandableCard = ViewBindings.findChildViewById(rootView, id);
			if (expandableCard == null) {
				break missingId;
			}
			id = R.id.primaryButton;
			MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
			if (primaryButton == null) {
				break missingId;
			}
			id = R.id.secondaryButton;
			MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
			if (secondaryButton == null) {
				break missingId;
			}
			// The icon field is looked up by the logo id, so the layout must use that id for the
			// image.
			id = R.id.logo;
			ImageView iconView = ViewBindings.findChildViewById(rootView, id);
			if (iconView == null) {
				break missingId;
			}
			id = R.id.titleView;
			MaterialTextView titleView = ViewBindings.findChildViewById(rootView, id);
			if (titleView == null) {
				break missingId;
			}
			// The cast throws ClassCastException if rootView is not a RelativeLayout, even when
			// all five children are present.
			return new ExpandableCardBinding((RelativeLayout) rootView, expandableCard, primaryButton, secondaryButton, iconView, titleView);
		}
		// If the third lookup fails, id is still secondaryButton, so the message ends with that
		// resource's full name.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
