/*
 * Holds ready-made references to the views of the message signing and verifying form, so screen
 * code can use them directly instead of searching the view tree. The constructor takes twelve
 * views and stores each one in its final field as given; it does no lookup or checking, so whoever
 * builds the binding must find every view first. After that the fields never change, and getRoot
 * hands out the outer rootLayout as the view to attach.
 */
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
 * View binding for the message tools: the address to sign with, the message and signature fields,
 * the sign and verify buttons and the verified address with its label.
 */
public final class EditFormBinding implements ViewBinding {

	/**
	 * Outer view of the form and the one getRoot returns; formLayout is held separately.
	 */
	@NonNull
	public final ConstraintLayout rootLayout;

	/**
	 * The name, clear and second clear inputs each come with their own TextInputLayout field;
	 * autoCompleteAddress has none.
	 */
	@NonNull
	public final EditTextWithAll addressInformation;
	@NonNull
	public final TextInputLayout addressInputLayout;

	@NonNull
	public final MaterialButton addressSignButton;

	@NonNull
	public final MaterialButton addressVeryButton;

	@NonNull
	public final MaterialTextView addressVeryLabel;

	@NonNull
	public final EditTextWithView autoCompleteAddress;
	/**
	 * Inner layout held alongside rootLayout; it is not the view getRoot returns.
	 */
	@NonNull
	public final ConstraintLayout formLayout;

	@NonNull
	public final EditTextWithClear messageInformation;
	@NonNull
	public final TextInputLayout messageInputLayout;

	@NonNull
	public final EditTextWithClear signatureInformation;
	@NonNull
	public final TextInputLayout signatureInputLayout;

	public EditFormBinding(@NonNull ConstraintLayout rootLayout,
			@NonNull EditTextWithAll addressInformation, @NonNull TextInputLayout addressInputLayout,
			@NonNull MaterialButton addressSignButton, @NonNull MaterialButton addressVeryButton,
			@NonNull MaterialTextView addressVeryLabel, @NonNull EditTextWithView autoCompleteAddress,
			@NonNull ConstraintLayout formLayout, @NonNull EditTextWithClear messageInformation,
			@NonNull TextInputLayout messageInputLayout, @NonNull EditTextWithClear signatureInformation,
			@NonNull TextInputLayout signatureInputLayout) {
		this.rootLayout = rootLayout;
		this.addressInformation = addressInformation;
		this.addressInputLayout = addressInputLayout;
		this.addressSignButton = addressSignButton;
		this.addressVeryButton = addressVeryButton;
		this.addressVeryLabel = addressVeryLabel;
		this.autoCompleteAddress = autoCompleteAddress;
		this.formLayout = formLayout;
		this.messageInformation = messageInformation;
		this.messageInputLayout = messageInputLayout;
		this.signatureInformation = signatureInformation;
		this.signatureInputLayout = signatureInputLayout;
	}

	@Override
	@NonNull
	public View getRoot() {
		// Returns the outer layout, so adding this binding to a parent moves the whole form and
		// not just formLayout.
		return rootLayout;
	}
}
