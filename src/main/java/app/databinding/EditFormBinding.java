package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.brilenor.embitwallet.view.EditTextWithAll;
import app.brilenor.embitwallet.view.EditTextWithClear;
import app.brilenor.embitwallet.view.EditTextWithView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * View binding for a form with a title, a name field, an EditTextWithView field, two
 * EditTextWithClear fields and two buttons.
 */
public final class EditFormBinding implements ViewBinding {

	@NonNull
	public final ConstraintLayout rootLayout;

	/**
	 * The name, clear and second clear inputs each come with their own TextInputLayout field;
	 * viewInput has none.
	 */
	@NonNull
	public final EditTextWithAll nameInput;
	@NonNull
	public final TextInputLayout nameLayout;

	@NonNull
	public final MaterialButton firstButton;

	@NonNull
	public final MaterialButton secondButton;

	@NonNull
	public final MaterialTextView titleView;

	@NonNull
	public final EditTextWithView viewInput;
	@NonNull
	public final ConstraintLayout formLayout;

	@NonNull
	public final EditTextWithClear clearInput;
	@NonNull
	public final TextInputLayout inputLayout;

	@NonNull
	public final EditTextWithClear clearSecondInput;
	@NonNull
	public final TextInputLayout secondInputLayout;

	/**
	 * Many arguments share a type: two buttons, two clear inputs, three text layouts and two
	 * constraint layouts. A swapped pair still compiles.
	 */
	public EditFormBinding(@NonNull ConstraintLayout rootLayout,
			@NonNull EditTextWithAll nameInput, @NonNull TextInputLayout nameLayout,
			@NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
			@NonNull MaterialTextView titleView, @NonNull EditTextWithView viewInput,
			@NonNull ConstraintLayout formLayout, @NonNull EditTextWithClear clearInput,
			@NonNull TextInputLayout inputLayout, @NonNull EditTextWithClear clearSecondInput,
			@NonNull TextInputLayout secondInputLayout) {
		this.rootLayout = rootLayout;
		this.nameInput = nameInput;
		this.nameLayout = nameLayout;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.titleView = titleView;
		this.viewInput = viewInput;
		this.formLayout = formLayout;
		this.clearInput = clearInput;
		this.inputLayout = inputLayout;
		this.clearSecondInput = clearSecondInput;
		this.secondInputLayout = secondInputLayout;
	}

	@Override
	@NonNull
	public View getRoot() {
		return rootLayout;
	}
}
