/*
 * Holds ready-made references to the views of the backup form: the password field and its input
 * layout, the wallet text, a list and four file buttons. The constructor stores the nine views it
 * receives, with no lookup of its own. getRoot then gives back the ConstraintLayout that contains
 * them all.
 */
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
 * View binding for the backup form: a password field, the wallet backup text, a file list and four
 * file buttons.
 */
public final class EditTextListBinding implements ViewBinding {
    //binding root.
	@NonNull
	public final ConstraintLayout rootLayout;
    //view components.
	@NonNull
	public final MaterialButton fileInfoButton;
	/**
	 * The list holds no adapter here; whoever uses the binding must attach one before rows appear.
	 */
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final MaterialButton fileOpenButton;
	@NonNull
	public final MaterialButton filePasteButton;
	@NonNull
	public final MaterialButton fileWriteButton;
	@NonNull
	public final EditTextWithAll passwordInformation;
	@NonNull
	public final TextInputLayout passwordInputLayout;
	@NonNull
	public final EditTextWithAll walletInformation;

	/**
	 * Each argument goes into the field of the same name; swapping two buttons of the same type
	 * compiles without error but wires the wrong button.
	 */
	public EditTextListBinding(@NonNull ConstraintLayout rootLayout,
			@NonNull MaterialButton fileInfoButton, @NonNull RecyclerView recyclerView,
			@NonNull MaterialButton fileOpenButton, @NonNull MaterialButton filePasteButton,
			@NonNull MaterialButton fileWriteButton, @NonNull EditTextWithAll passwordInformation,
			@NonNull TextInputLayout passwordInputLayout, @NonNull EditTextWithAll walletInformation) {
		this.rootLayout = rootLayout;
		this.fileInfoButton = fileInfoButton;
		this.recyclerView = recyclerView;
		this.fileOpenButton = fileOpenButton;
		this.filePasteButton = filePasteButton;
		this.fileWriteButton = fileWriteButton;
		this.passwordInformation = passwordInformation;
		this.passwordInputLayout = passwordInputLayout;
		this.walletInformation = walletInformation;
	}

	//get binding root view.
	@Override
	@NonNull
	public View getRoot() {
		// The ConstraintLayout passed first to the constructor is the view shown or attached by
		// callers.
		return rootLayout;
	}
}
