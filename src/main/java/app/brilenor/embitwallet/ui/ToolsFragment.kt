/*
 * Builds a screen for signing and verifying with a wallet address: it inflates the layout, binds
 * its views by hand into EditFormBinding, fills the address dropdown from the shared view model
 * and prefills fields from the fragment arguments. The screen's state lives entirely in which
 * child views two containers hold. updateInputVisibility moves the message, signature and address
 * inputs in and out of those containers according to which view triggered it and the current
 * orientation. onCreate must set progressViewModel before onCreateView reads it, and binding is
 * usable only between onCreateView and onDestroyView.
 */
package app.brilenor.embitwallet.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.EditTextWithAll
import app.brilenor.embitwallet.view.EditTextWithClear
import app.brilenor.embitwallet.view.EditTextWithView

import account.FocusChangeListener

import app.databinding.EditFormBinding
import app.transaction.ProgressViewModel
import app.wallet.AppUtils
import account.ItemClickListener
import account.ToolsClickListener
import account.ToolsTouchListener

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

class ToolsFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! below throws if called
     * outside that window.
     */
    var binding: EditFormBinding? = null
    /**
     * Assigned in onCreate from the host activity; onCreateView reads two of its LiveData values
     * with !!, so both must already hold data.
     */
    lateinit var progressViewModel: ProgressViewModel
    /**
     * One instance per view creation, shared by the address, message and signature fields.
     */
    private lateinit var focusChangeListener: FocusChangeListener

    /**
     * Layout state is read from child counts: formLayout holds message and signature (2) or just
     * one of them (1), and actionButtonLayout holds the address input at index 0 plus its other
     * child (2) or not (1). Button ids with requestToShow true rearrange in portrait only; field
     * ids with true collapse the form; field ids with false fall through to arrangeMessageInputs.
     */
    fun updateInputVisibility(viewChangeId: Int, requestToShow: Boolean) {
        val rootLayout = binding!!.formLayout
        // Relies on the fixed child order of the root layout: index 1 is the input area and index
        // 2 the action row.
        val formLayout = rootLayout.getChildAt(1) as RelativeLayout
        val actionButtonLayout = rootLayout.getChildAt(2) as LinearLayout
        when (viewChangeId) {
            R.id.addressSignButton, R.id.addressVeryButton -> {
                // In landscape a button press changes nothing and returns straight away.
                if (requestToShow && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // One child left means a field focus collapsed the form; put both inputs back
                    // with message at index 0 and signature at index 1, the signature shrunk back
                    // to wrap its content.
                    if (formLayout.childCount == 1) {
                        binding!!.signatureInputLayout.layoutParams.height =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        formLayout.removeAllViewsInLayout()
                        formLayout.addView(binding!!.messageInputLayout, 0)
                        formLayout.addView(binding!!.signatureInputLayout, 1)
                    }
                    when (viewChangeId) {
                        R.id.addressSignButton -> {
                            // Sign hides the address input and verify shows it; for example,
                            // verify with a 1-child row adds the address input at index 0, giving
                            // 2 children.
                            if (actionButtonLayout.childCount == 2) {
                                toggleAddressInput(actionButtonLayout, false)
                            }
                        }

                        R.id.addressVeryButton -> {
                            if (actionButtonLayout.childCount == 1) {
                                toggleAddressInput(actionButtonLayout, true)
                            }
                        }
                    }
                    // Drop focus from every field so none stays focused after the inputs are
                    // rearranged.
                    binding!!.autoCompleteAddress.clearFocus()
                    binding!!.messageInformation.clearFocus()
                    binding!!.signatureInformation.clearFocus()
                    binding!!.addressInformation.clearFocus()
                }
                return
            }

            // Focusing the address or message field removes the signature input only when both
            // inputs are present, then hides the address input in either case.
            R.id.autoCompleteAddress, R.id.messageInformation -> {
                if (requestToShow) {
                    if (formLayout.childCount == 2) {
                        formLayout.removeView(binding!!.signatureInputLayout)
                        toggleAddressInput(actionButtonLayout, false)
                    } else {
                        toggleAddressInput(actionButtonLayout, false)
                    }
                    return
                }
            }

            // Focusing the signature field stretches it to match the parent and removes the
            // message input, so the signature takes the whole area.
            R.id.signatureInformation -> {
                if (requestToShow) {
                    if (formLayout.childCount == 2) {
                        binding!!.signatureInputLayout.layoutParams.height =
                            ViewGroup.LayoutParams.MATCH_PARENT
                        formLayout.removeView(binding!!.messageInputLayout)
                        toggleAddressInput(actionButtonLayout, false)
                    } else {
                        toggleAddressInput(actionButtonLayout, false)
                    }
                    return
                }
            }

            else -> return
        }
        // Reached only for the three field ids when requestToShow is false.
        arrangeMessageInputs(formLayout, actionButtonLayout)
    }

    /**
     * Restores both inputs and shows the address input, but only in portrait; in landscape the
     * layout is left as it is.
     */
    private fun arrangeMessageInputs(formLayout: RelativeLayout, actionButtonLayout: LinearLayout) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (formLayout.childCount == 1) {
                binding!!.signatureInputLayout.layoutParams.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
                formLayout.removeAllViewsInLayout()
                formLayout.addView(binding!!.messageInputLayout, 0)
                formLayout.addView(binding!!.signatureInputLayout, 1)
            }
            toggleAddressInput(actionButtonLayout, true)
        }
    }

    /**
     * Idempotent because it checks child counts: adding happens only at 1 child and removing only
     * at 2, and removal assumes the address input sits at index 0.
     */
    private fun toggleAddressInput(actionButtonLayout: LinearLayout, flag: Boolean) {
        if (flag) {
            if (actionButtonLayout.childCount == 1) {
                actionButtonLayout.addView(binding!!.addressInputLayout, 0)
            }
        } else {
            if (actionButtonLayout.childCount == 2) {
                actionButtonLayout.removeViewAt(0)
            }
        }
    }

    /**
     * Hides the keyboard, then portrait reuses the verify-button state (both inputs, address
     * shown) and landscape reuses the message-focus state (signature removed, address hidden);
     * other orientation values change nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val activeFragmentView = view
        if (activeFragmentView != null) {
            activity?.let { AppUtils.hideKeyboard(it, activeFragmentView) }
        }
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                updateInputVisibility(R.id.addressVeryButton, true)
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                updateInputVisibility(R.id.messageInformation, true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_tools, container, false)
        // Bind the layout's views; yields the id of the first missing view, or null when all are present
        val missingViewId: Int? = run {
            val addressInformation =
                ViewBindings.findChildViewById<EditTextWithAll>(rootView, R.id.addressInformation)
                    ?: return@run R.id.addressInformation
            val addressInputLayout =
                ViewBindings.findChildViewById<TextInputLayout>(rootView, R.id.addressInputLayout)
                    ?: return@run R.id.addressInputLayout
            val addressSignButton =
                ViewBindings.findChildViewById<MaterialButton>(rootView, R.id.addressSignButton)
                    ?: return@run R.id.addressSignButton
            val addressVeryButton =
                ViewBindings.findChildViewById<MaterialButton>(rootView, R.id.addressVeryButton)
                    ?: return@run R.id.addressVeryButton
            val addressVeryLabel =
                ViewBindings.findChildViewById<MaterialTextView>(rootView, R.id.addressVeryLabel)
                    ?: return@run R.id.addressVeryLabel
            val autoCompleteAddress =
                ViewBindings.findChildViewById<EditTextWithView>(rootView, R.id.autoCompleteAddress)
                    ?: return@run R.id.autoCompleteAddress
            // bodyLayout, footerLayout and headerLayout are only checked for presence and are not
            // kept in the binding.
            ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.bodyLayout)
                ?: return@run R.id.bodyLayout
            // The same root view is passed in two positions of the binding constructor.
            val rootLayout = rootView as ConstraintLayout
            ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.footerLayout)
                ?: return@run R.id.footerLayout
            ViewBindings.findChildViewById<TextInputLayout>(rootView, R.id.headerLayout)
                ?: return@run R.id.headerLayout
            val messageInformation =
                ViewBindings.findChildViewById<EditTextWithClear>(rootView, R.id.messageInformation)
                    ?: return@run R.id.messageInformation
            val messageInputLayout =
                ViewBindings.findChildViewById<TextInputLayout>(rootView, R.id.messageInputLayout)
                    ?: return@run R.id.messageInputLayout
            val signatureInformation =
                ViewBindings.findChildViewById<EditTextWithClear>(rootView, R.id.signatureInformation)
                    ?: return@run R.id.signatureInformation
            val signatureInputLayout =
                ViewBindings.findChildViewById<TextInputLayout>(rootView, R.id.signatureInputLayout)
                    ?: return@run R.id.signatureInputLayout
            binding = EditFormBinding(
                rootLayout, addressInformation, addressInputLayout, addressSignButton,
                addressVeryButton, addressVeryLabel, autoCompleteAddress, rootLayout,
                messageInformation, messageInputLayout, signatureInformation, signatureInputLayout
            )
            // Reaching this line means every lookup succeeded.
            null
        }
        if (missingViewId != null) {
            // Fails fast, naming the missing id's resource so a layout mismatch is visible at
            // inflation.
            throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(missingViewId)
            )
        }
        focusChangeListener = FocusChangeListener(this, 1)
        // Text stays selectable for copying, but with no key listener it cannot be typed into.
        binding!!.addressInformation.setTextIsSelectable(true)
        binding!!.addressInformation.keyListener = null
        binding!!.addressSignButton.isEnabled = true
        binding!!.addressVeryButton.isEnabled = true
        // Throws if either LiveData has not been set yet.
        val walletList = progressViewModel.walletProgress.value!!
        val keyMap = progressViewModel.keysProgress.value!!
        // Candidate addresses are the key map's keys, in that map's iteration order.
        val addressList = ArrayList<String?>(keyMap.keys)
        val addressToCheckList = ArrayList<String?>()
        // Offers only the first walletList.size keys, so the key map must hold at least that many
        // entries; for example, 3 wallet entries and 5 keys yields the first 3 addresses.
        for (signableAddress in 0 until walletList.size) {
            addressToCheckList.add(addressList[signableAddress])
        }

        // The adapter takes the application context and shows each address in R.id.text1 of
        // list_item.
        binding!!.autoCompleteAddress.setAdapter(
            ArrayAdapter(
                MyApplication.appContext, R.layout.list_item, R.id.text1, addressToCheckList
            )
        )
        binding!!.autoCompleteAddress.dropDownVerticalOffset = 0
        binding!!.autoCompleteAddress.dropDownHorizontalOffset = 0

        // Each of the "address", "message" and "signature" arguments prefills its field only when
        // present.
        if (arguments != null) {
            requireArguments().getString("address")?.let {
                binding!!.autoCompleteAddress.setText(it)
            }
            requireArguments().getString("message")?.let {
                binding!!.messageInformation.setText(it)
            }
            requireArguments().getString("signature")?.let {
                binding!!.signatureInformation.setText(it)
            }
        }
        return binding!!.root
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touches on the background and on either text field decide whether the scroll parent
        // may take the gesture.
        view.setOnTouchListener(ToolsTouchListener(this, 0))
        // Indexes 1 and 2 tell the shared listener class which text field was touched.
        binding!!.messageInformation.setOnTouchListener(ToolsTouchListener(this, 1))
        binding!!.signatureInformation.setOnTouchListener(ToolsTouchListener(this, 2))

        // All three fields report focus changes to one listener, which can drive
        // updateInputVisibility with the focused field's id.
        binding!!.autoCompleteAddress.onFocusChangeListener = focusChangeListener
        binding!!.messageInformation.onFocusChangeListener = focusChangeListener
        binding!!.signatureInformation.onFocusChangeListener = focusChangeListener
        // Picks from the address dropdown go to the item listener with index 1.
        binding!!.autoCompleteAddress.onItemClickListener = ItemClickListener(this, 1)

        // Sign and verify
        binding!!.addressSignButton.setOnClickListener(ToolsClickListener(this, 0))
        binding!!.addressVeryButton.setOnClickListener(ToolsClickListener(this, 1))

        // Hide the soft keyboard for the fragment's view
        val activeFragmentView = this.view
        if (activeFragmentView != null) {
            val hostContext: Context? = activity
            if (hostContext != null) {
                val inputManager =
                    hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard only when the input method is active for this window.
                if (inputManager.isActive) {
                    inputManager.hideSoftInputFromWindow(activeFragmentView.windowToken, 0)
                }
            }
        }

        // Sets the initial arrangement: portrait uses the sign state (both inputs, address hidden)
        // and landscape uses the message-focus state; the default only acts in portrait.
        var viewChangeId = R.id.addressSignButton
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                viewChangeId = R.id.addressSignButton
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                viewChangeId = R.id.messageInformation
            }
        }
        updateInputVisibility(viewChangeId, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not MainActivity.
        progressViewModel = (requireActivity() as MainActivity).walletViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views; any binding!! access after this throws until the next onCreateView.
        binding = null
    }
}
