/*
 * Holds fixed references to the views of the brain-wallet form, so callers reach them as fields
 * instead of looking them up. A caller builds one instance by passing every view to the
 * constructor, then reads the public fields; nothing in the class changes after that. getRoot
 * hands back the outermost layout so the form can be attached wherever it is shown.
 */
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
 * View binding for the brain-wallet form: brain phrase, key, date and address fields, a two-choice
 * radio group and three buttons.
 */
public final class BrainFormBinding implements ViewBinding {
    //binding root view.
	@NonNull
	public final ConstraintLayout rootLayout;
    //view components.
	@NonNull
	public final MaterialButton addressImpsButton;
	@NonNull
	public final EditTextWithAll addressInformation;
	@NonNull
	public final TextInputLayout addressInputLayout;
	@NonNull
	public final MaterialButton addressMakeButton;
	@NonNull
	public final EditTextWithClear brainInformation;
	@NonNull
	public final TextInputLayout brainInputLayout;
	@NonNull
	public final CheckBox chkPublic;
	/**
	 * A ConstraintLayout separate from rootLayout; code that needs the outermost view must use
	 * getRoot or rootLayout, not this one.
	 */
	@NonNull
	public final ConstraintLayout formLayout;
	@NonNull
	public final EditTextWithAll dateInformation;
	@NonNull
	public final TextInputLayout dateInputLayout;
	@NonNull
	public final EditTextWithClear keyInformation;
	@NonNull
	public final TextInputLayout keyInputLayout;
	@NonNull
	public final RadioButton radio1;
	@NonNull
	public final RadioButton radio2;
	@NonNull
	public final RadioGroup radioGroup;
	@NonNull
	public final MaterialButton simButton;

	public BrainFormBinding(@NonNull ConstraintLayout rootLayout,
			@NonNull MaterialButton addressImpsButton, @NonNull EditTextWithAll addressInformation,
			@NonNull TextInputLayout addressInputLayout, @NonNull MaterialButton addressMakeButton,
			@NonNull EditTextWithClear brainInformation, @NonNull TextInputLayout brainInputLayout,
			@NonNull CheckBox chkPublic, @NonNull ConstraintLayout formLayout,
			@NonNull EditTextWithAll dateInformation, @NonNull TextInputLayout dateInputLayout,
			@NonNull EditTextWithClear keyInformation, @NonNull TextInputLayout keyInputLayout,
			@NonNull RadioButton radio1, @NonNull RadioButton radio2,
			@NonNull RadioGroup radioGroup, @NonNull MaterialButton simButton) {
		// Every field is final and set only here, so a binding points at the same views for its
		// whole life; new views need a new instance.
		this.rootLayout = rootLayout;
		this.addressImpsButton = addressImpsButton;
		this.addressInformation = addressInformation;
		this.addressInputLayout = addressInputLayout;
		this.addressMakeButton = addressMakeButton;
		this.brainInformation = brainInformation;
		this.brainInputLayout = brainInputLayout;
		this.chkPublic = chkPublic;
		this.formLayout = formLayout;
		this.dateInformation = dateInformation;
		this.dateInputLayout = dateInputLayout;
		this.keyInformation = keyInformation;
		this.keyInputLayout = keyInputLayout;
		this.radio1 = radio1;
		this.radio2 = radio2;
		this.radioGroup = radioGroup;
		this.simButton = simButton;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		// Returns the outer constraint layout, not formLayout.
		return rootLayout;
	}
}
