package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;
import app.brilenor.embitwallet.view.EditTextWithClear;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding for a form with address, memo, amount and fee fields, a two-choice radio group and
 * three buttons.
 */
public final class RadioFormBinding2 implements ViewBinding {
    //binding root view.
	@NonNull
	public final ConstraintLayout rootLayout;
    //view components.
	@NonNull
	public final MaterialButton firstButton;
	@NonNull
	public final EditTextWithAll addressInput;
	@NonNull
	public final TextInputLayout addressLayout;
	@NonNull
	public final MaterialButton secondButton;
	@NonNull
	public final EditTextWithClear clearAddressInput;
	@NonNull
	public final TextInputLayout memoLayout;
	@NonNull
	public final CheckBox memoCheckBox;
	@NonNull
	public final ConstraintLayout optionsLayout;
	@NonNull
	public final EditTextWithAll amountInput;
	@NonNull
	public final TextInputLayout amountLayout;
	@NonNull
	public final EditTextWithClear clearAmountInput;
	@NonNull
	public final TextInputLayout feeLayout;
	/**
	 * The two radio buttons also sit inside radioGroup, and the group, not each button, reports
	 * which one is checked.
	 */
	@NonNull
	public final RadioButton firstRadioButton;
	@NonNull
	public final RadioButton secondRadioButton;
	@NonNull
	public final RadioGroup radioGroup;
	@NonNull
	public final MaterialButton thirdButton;

	/**
	 * Argument order must match field order. Three buttons, four TextInputLayouts and two
	 * ConstraintLayouts share types, so a swapped pair still compiles.
	 */
	public RadioFormBinding2(@NonNull ConstraintLayout rootLayout,
			@NonNull MaterialButton firstButton, @NonNull EditTextWithAll addressInput,
			@NonNull TextInputLayout addressLayout, @NonNull MaterialButton secondButton,
			@NonNull EditTextWithClear clearAddressInput, @NonNull TextInputLayout memoLayout,
			@NonNull CheckBox memoCheckBox, @NonNull ConstraintLayout optionsLayout,
			@NonNull EditTextWithAll amountInput, @NonNull TextInputLayout amountLayout,
			@NonNull EditTextWithClear clearAmountInput, @NonNull TextInputLayout feeLayout,
			@NonNull RadioButton firstRadioButton, @NonNull RadioButton secondRadioButton,
			@NonNull RadioGroup radioGroup, @NonNull MaterialButton thirdButton) {
		this.rootLayout = rootLayout;
		this.firstButton = firstButton;
		this.addressInput = addressInput;
		this.addressLayout = addressLayout;
		this.secondButton = secondButton;
		this.clearAddressInput = clearAddressInput;
		this.memoLayout = memoLayout;
		this.memoCheckBox = memoCheckBox;
		this.optionsLayout = optionsLayout;
		this.amountInput = amountInput;
		this.amountLayout = amountLayout;
		this.clearAmountInput = clearAmountInput;
		this.feeLayout = feeLayout;
		this.firstRadioButton = firstRadioButton;
		this.secondRadioButton = secondRadioButton;
		this.radioGroup = radioGroup;
		this.thirdButton = thirdButton;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		// Returns the outer constraint layout, not optionsLayout.
		return rootLayout;
	}
}
