/*
 * Password entry dialog for an edit-text preference, with a second field to confirm the password.
 * onBindDialogView finds the required child views, wraps them in a ScrollFormBinding and attaches
 * a single watcher to both fields. After every edit, the watcher shows or hides two warnings and
 * enables the positive button only when both warnings are hidden. A checkbox switches masking on
 * both fields together. onStart grabs the positive button and disables it.
 */
package ui.settings

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreferenceDialogFragmentCompat
import androidx.viewbinding.ViewBindings

import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.EditTextWithAll

import app.databinding.ScrollFormBinding

import com.google.android.material.textview.MaterialTextView

class PasswordPreferenceDialog : EditTextPreferenceDialogFragmentCompat() {
    /**
     * Assigned in onBindDialogView. The watcher reads it, so the watcher is attached only after
     * binding is set.
     */
    lateinit var binding: ScrollFormBinding
    lateinit var positiveButton: Button

    /**
     * A single instance watches both fields, so an edit in either one rechecks both rules.
     */
    @JvmField
    val passwordWatcher = PasswordTextWatcher()

    inner class PasswordTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(editable: Editable) {
            val firstPass = binding.addressEdit.text.toString().trim { it <= ' ' }
            // summaryText shows while the trimmed first entry is under 8 characters. For example,
            // "abcdefg" (7) shows it and "abcdefgh" (8) hides it.
            binding.summaryText.visibility = if (firstPass.length >= 8) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            val secondPass = binding.amountEdit.text.toString().trim { it <= ' ' }
            // titleText shows whenever the trimmed entries differ. Two empty fields count as
            // equal, but the length rule still keeps the button disabled.
            binding.titleText.visibility = if (secondPass == firstPass) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            // Enablement follows the two warnings' visibility, so the button agrees with what is
            // shown. positiveButton is assigned in onStart; text restored before then sets only the
            // warnings.
            if (::positiveButton.isInitialized) positiveButton.isEnabled = binding.summaryText.visibility == View.INVISIBLE &&
                    binding.titleText.visibility == View.INVISIBLE
        }
    }

    public override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        // ID of the view being looked up, reported if it is missing
        var i = R.id.dialog_password_again
        val editText = ViewBindings.findChildViewById<EditTextWithAll>(view, i)
        if (editText != null) {
            val textView = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.dialog_password_mismatch)
            if (textView != null) {
                val weakTextView = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.dialog_password_weak)
                if (weakTextView != null) {
                    val checkBox = ViewBindings.findChildViewById<CheckBox>(view, R.id.dialog_show)
                    if (checkBox != null) {
                        // i is switched to the next ID before each lookup, so the exception below
                        // names the view that was actually missing.
                        i = android.R.id.edit
                        val passwordEdit = ViewBindings.findChildViewById<EditTextWithAll>(view, i)
                        if (passwordEdit != null) {
                            this.binding =
                                ScrollFormBinding(
                                    view as ScrollView,
                                    editText,
                                    textView,
                                    weakTextView,
                                    checkBox,
                                    passwordEdit
                                )
                            // The watcher is attached to the field found under android.R.id.edit
                            // and to binding.amountEdit.
                            passwordEdit.addTextChangedListener(this.passwordWatcher)
                            binding.amountEdit.addTextChangedListener(this.passwordWatcher)
                            binding.summaryText.setTextColor(ContextCompat.getColor(requireContext(), R.color.fg_error))
                            binding.titleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.fg_error))
                            binding.enableCheckBox.setOnCheckedChangeListener(
                                PasswordVisibilityListener(this.binding.addressEdit, this.binding.amountEdit)
                            )
                            // Success returns here. Every failed lookup falls through to the
                            // throw.
                            return
                        }
                    } else {
                        i = R.id.dialog_show
                    }
                } else {
                    i = R.id.dialog_password_weak
                }
            } else {
                i = R.id.dialog_password_mismatch
            }
        }
        // Reached only when a lookup returned null. i then holds the ID of the first missing view.
        val resourceName = view.getResources().getResourceName(i)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onStart() {
        super.onStart()
        // dialog!! throws if the fragment has no dialog at this point.
        val dialog = getDialog() as AlertDialog?
        val button = dialog!!.getButton(-1)
        this.positiveButton = button
        // The button starts disabled and stays that way until an edit lets the watcher enable it.
        button.setEnabled(false)
    }
}
