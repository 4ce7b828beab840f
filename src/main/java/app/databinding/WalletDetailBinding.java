/*
 * Holds ready-made references to the views of a wallet detail screen: a back button, a title, a
 * card with a search field, an add button, two inner layouts, a details table and a list. The
 * constructor stores the ten views it receives, with no lookup or checking. getRoot returns the
 * outer RelativeLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

public final class WalletDetailBinding implements ViewBinding {
    //binding layout
	@NonNull
	public final RelativeLayout rootLayout;
    //back button.
	@NonNull
	public final ImageButton backButton;
    //title view.
	@NonNull
	public final MaterialTextView titleView;
    //card view.
	@NonNull
	public final CardView cardView;
    //edit field.
	@NonNull
	public final EditTextWithAll searchInput;
    //add button.
	@NonNull
	public final FloatingActionButton addButton;
	/**
	 * topLayout and bottomLayout have the same type, as do several other pairs of arguments, so
	 * the argument order alone decides which view ends up in which field.
	 */
	@NonNull
	public final LinearLayout topLayout;
	@NonNull
	public final LinearLayout bottomLayout;
	@NonNull
	public final TableLayout detailsTable;
    //recycler view
	@NonNull
	public final RecyclerView recyclerView;

	/**
	 * The order of the arguments must match the order of the fields they fill; there is no bind
	 * method here, so the caller finds each view.
	 */
	public WalletDetailBinding(@NonNull RelativeLayout rootLayout,
			@NonNull ImageButton backButton, @NonNull MaterialTextView titleView,
			@NonNull CardView cardView, @NonNull EditTextWithAll searchInput,
			@NonNull FloatingActionButton addButton, @NonNull LinearLayout topLayout,
			@NonNull LinearLayout bottomLayout, @NonNull TableLayout detailsTable,
			@NonNull RecyclerView recyclerView) {
		this.rootLayout = rootLayout;
		this.backButton = backButton;
		this.titleView = titleView;
		this.cardView = cardView;
		this.searchInput = searchInput;
		this.addButton = addButton;
		this.topLayout = topLayout;
		this.bottomLayout = bottomLayout;
		this.detailsTable = detailsTable;
		this.recyclerView = recyclerView;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		// Returns the RelativeLayout passed as the first argument, which is the view placed on
		// screen.
		return rootLayout;
	}
}
