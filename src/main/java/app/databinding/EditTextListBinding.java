package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding for a form with an amount field, an address field, a list and four buttons.
 */
public final class EditTextListBinding implements ViewBinding {
    //binding root.
	@NonNull
	public final ConstraintLayout rootLayout;
    //view components.
	@NonNull
	public final MaterialButton firstButton;
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final MaterialButton secondButton;
	@NonNull
	public final MaterialButton thirdButton;
	@NonNull
	public final MaterialButton fourthButton;
	@NonNull
	public final EditTextWithAll amountInput;
	/**
	 * The TextInputLayout holds the floating hint and error text, not the EditTextWithAll inside
	 * it.
	 */
	@NonNull
	public final TextInputLayout amountLayout;
	@NonNull
	public final EditTextWithAll addressInput;

	/**
	 * Only copies references. Four buttons share a type, so swapping their arguments still
	 * compiles but binds the wrong views.
	 */
	public EditTextListBinding(@NonNull ConstraintLayout rootLayout,
			@NonNull MaterialButton firstButton, @NonNull RecyclerView recyclerView,
			@NonNull MaterialButton secondButton, @NonNull MaterialButton thirdButton,
			@NonNull MaterialButton fourthButton, @NonNull EditTextWithAll amountInput,
			@NonNull TextInputLayout amountLayout, @NonNull EditTextWithAll addressInput) {
		this.rootLayout = rootLayout;
		this.firstButton = firstButton;
		this.recyclerView = recyclerView;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
		this.fourthButton = fourthButton;
		this.amountInput = amountInput;
		this.amountLayout = amountLayout;
		this.addressInput = addressInput;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		// Returns the same layout given to the constructor.
		return rootLayout;
	}
}
