/*
 * Runs a form with two input modes, chosen by radio1 and radio2, plus a UTC date field and a
 * read-only address field, and it moves its input views around at runtime. onCreate prepares the
 * date format and view model. onCreateView binds the views by hand and builds the shared click and
 * focus listeners. onViewCreated wires the listeners and calls resetForm, which needs both the
 * binding and clickListener to be set already. selectMode, together with arrangeInputsPortrait and
 * toggleAddressInput, decides which inputs stay in the inputs layout and whether the address input
 * is shown, based on the mode, the orientation and whether the change came from the user. binding
 * is set in onCreateView and cleared in onDestroyView, so the methods that touch views may only
 * run in between.
 */
package app.brilenor.embitwallet.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.EditTextWithAll
import app.brilenor.embitwallet.view.EditTextWithClear
import app.databinding.BrainFormBinding
import app.transaction.ProgressViewModel
import app.wallet.AppUtils
import app.di.ByteUtils
import account.BrainButtonClickListener
import account.BrainRadioCheckListener
import account.BrainTouchListener
import account.FocusChangeListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import org.bitcoinj.core.ECKey
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@Suppress("SameParameterValue")
class BrainFragment: Fragment() {
    companion object {
        /**
         * Starting value for pendingId.
         */
        const val DEFAULT_VALUE = 0
    }

    lateinit var walletState: ProgressViewModel
    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! call throws
     * NullPointerException outside that window.
     */
    var binding: BrainFormBinding? = null
    /**
     * UK medium-date, long-time format fixed to UTC, built in onCreate and used by resetForm to
     * show utcCalendar.
     */
    var dateFormat: DateFormat? = null

    /**
     * Built with mode 3 in onCreateView and kept as a field because resetForm attaches it to the
     * date field's end icon on every reset.
     */
    lateinit var clickListener: BrainButtonClickListener
    /**
     * One instance shared by brainInformation and keyInformation.
     */
    lateinit var focusChangeListener: FocusChangeListener
    /**
     * Recreated on each reset with the current instant in UTC; its time is what the date field
     * shows.
     */
    var utcCalendar: Calendar? = null
    var key: ECKey? = null

    var checked = false
    var pendingId = DEFAULT_VALUE

    /**
     * Runs when selectMode gets a non-user call, and does nothing in landscape. In portrait with
     * radio1 checked and only one input present, it rebuilds the inputs layout as brain at index 0
     * and key at index 1. In portrait it also always makes sure the address input is shown.
     */
    fun arrangeInputsPortrait(inputsLayout: RelativeLayout, outputLayout: LinearLayout) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (binding!!.radio1.isChecked && inputsLayout.childCount == 1) {

                //Set keyholder layout height to wrap_content
                binding!!.keyInputLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                //Setup Brain layout on top
                inputsLayout.removeAllViewsInLayout()
                inputsLayout.addView(binding!!.brainInputLayout, 0)
                inputsLayout.addView(binding!!.keyInputLayout, 1)
            }
            //Show address input
            toggleAddressInput(outputLayout, true)
        }
    }

    /**
     * Switches to radio2 and writes uriString into the input, but only when the inputs layout
     * holds exactly one view; when both inputs are present nothing is written.
     */
    fun fillFromUri(uriString: String) {
        binding!!.radioGroup.check(R.id.radio2)
        // Child 1 of formLayout is the inputs layout and child 2 the output layout; selectMode
        // relies on the same positions.
        val inputsLayout = binding!!.formLayout.getChildAt(1) as RelativeLayout
        if (inputsLayout.childCount == 1) {
            val remainingInput = inputsLayout.getChildAt(0) as TextInputLayout
            remainingInput.editText?.setText(uriString)
        }
    }

    /**
     * The child count encodes visibility: with 2 children the address input is absent, with 3 it
     * sits at index 1. For example, a hidden state [A, B] becomes [A, address, B] on show and
     * returns to [A, B] on hide. Repeated calls with the same flag do nothing because the count no
     * longer matches.
     */
    fun toggleAddressInput(outputLayout: LinearLayout, isVisible: Boolean) {
        if (isVisible) {
            if (outputLayout.childCount == 2) outputLayout.addView(binding!!.addressInputLayout, 1)
        }
        else {
            if (outputLayout.childCount == 3) outputLayout.removeViewAt(1)
        }
    }

    fun clearFocuses() {
        binding!!.brainInformation.clearFocus()
        binding!!.keyInformation.clearFocus()
        binding!!.addressInformation.clearFocus()
    }

    /**
     * newMode is a view id. The make-button case acts only for user calls in portrait. For user
     * calls, the radio1/brainInformation case removes the key input when both inputs are present,
     * and the radio2/keyInformation case removes the brain input; both then hide the address.
     * Non-user calls for those ids go to arrangeInputsPortrait.
     */
    fun selectMode(newMode: Int, fromUser: Boolean) {
        val inputsLayout = binding!!.formLayout.getChildAt(1) as RelativeLayout
        val outputLayout = binding!!.formLayout.getChildAt(2) as LinearLayout

        when (newMode) {
            R.id.addressMakeButton ->
                if (fromUser) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // With radio1 both inputs are shown, and with radio2 only the key input is
                        // kept. If neither radio is checked, the inputs stay as they are but the
                        // address is still shown.
                        if (binding!!.radio1.isChecked){
                            //Only draw if needed
                            if (inputsLayout.childCount == 1) {
                                //Set keyholder layout height to wrap_content
                                binding!!.keyInputLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                //Setup Brain layout on top
                                inputsLayout.removeAllViewsInLayout()
                                inputsLayout.addView(binding!!.brainInputLayout, 0)
                                inputsLayout.addView(binding!!.keyInputLayout, 1)
                            }
                        }
                        else if (binding!!.radio2.isChecked) {
                            //Set keyholder layout height to match parent
                            binding!!.keyInputLayout.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            //Keep layout at first position
                            if (inputsLayout.childCount == 2) inputsLayout.removeView(binding!!.brainInputLayout)
                            else if (inputsLayout.childCount == 1) {
                                // The single remaining view may be the brain input, so the layout
                                // is cleared and refilled with the key input alone.
                                inputsLayout.removeAllViewsInLayout()
                                inputsLayout.addView(binding!!.keyInputLayout, 0)
                            }
                        }
                        //Show address input
                        toggleAddressInput(outputLayout, true)
                        // Clears focus from the three text fields so none keeps the cursor after
                        // the rearrangement.
                        clearFocuses()
                    }
                }
            // When both inputs are present the key input is removed, leaving the brain input; with
            // one child only the address is hidden.
            R.id.radio1, R.id.brainInformation -> if (fromUser) {
                if (inputsLayout.childCount == 2) {
                    inputsLayout.removeView(binding!!.keyInputLayout)
                    toggleAddressInput(outputLayout, false)
                }
                else toggleAddressInput(outputLayout, false)
            }
            else arrangeInputsPortrait(inputsLayout, outputLayout)
            // Mirrors the radio1 case: the key input is set to match_parent before the brain input
            // is removed.
            R.id.radio2, R.id.keyInformation -> if (fromUser){
                if (inputsLayout.childCount == 2) {
                    binding!!.keyInputLayout.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    inputsLayout.removeView(binding!!.brainInputLayout)
                    toggleAddressInput(outputLayout, false)
                }
                else toggleAddressInput(outputLayout, false)
            }
            else arrangeInputsPortrait(inputsLayout, outputLayout)
        }
    }

    /**
     * Hides the keyboard, rearranges the layout, then resets every field. Any orientation other
     * than landscape takes the make-button path, and newMode is used only in landscape. For
     * example, in portrait with radio1 checked, resetForm(R.id.radio1) ends with both inputs and
     * the address shown. In landscape the same call removes the key input and hides the address.
     */
    fun resetForm(newMode: Int) {
        //Remove cursor and soft keyboard
        view?.let {
            activity?.let { it1 -> AppUtils.hideKeyboard(it1, it) }
        }

        val id: Int
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE){
            id = R.id.addressMakeButton
        }
        else id = newMode
        selectMode(id, true)

        binding!!.brainInformation.setText("")
        binding!!.keyInformation.setText("")
        // Focus and typing are switched off for the date field; its end icon is wired to
        // clickListener below.
        binding!!.dateInformation.isFocusable = false
        binding!!.dateInformation.isFocusableInTouchMode = false
        binding!!.dateInformation.keyListener = null
        utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK)
        binding!!.dateInformation.setText(dateFormat!!.format(utcCalendar!!.time))
        binding!!.dateInputLayout.setEndIconOnClickListener(clickListener)
        // The field stays selectable but has no key listener, so the address can be copied but not
        // typed over.
        binding!!.addressInformation.setTextIsSelectable(true)
        binding!!.addressInformation.keyListener = null
        binding!!.addressInformation.setText("")
        // After a reset, chkPublic starts enabled and checked, the make button is enabled and
        // addressImpsButton is disabled.
        binding!!.chkPublic.isEnabled = true
        binding!!.chkPublic.isChecked = true
        binding!!.addressMakeButton.isEnabled = true
        binding!!.addressImpsButton.isEnabled = false
        clearFocuses()
    }

    /**
     * Update GUI according to the configuration (portrait/landscape)
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.let {
            activity?.let { it1 -> AppUtils.hideKeyboard(it1, it) }
        }
        // Portrait takes the make-button path, and landscape collapses the layout to the input
        // that matches the checked radio. Other orientations, and landscape with no radio checked,
        // leave the layout unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> selectMode(R.id.addressMakeButton, true)
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (binding!!.radio1.isChecked) selectMode(R.id.brainInformation, true)
                else if (binding!!.radio2.isChecked) selectMode(R.id.keyInformation, true)
            }
        }
    }

    /**
     * Looks up each view by id in a fixed order and updates id before each lookup. On the first
     * miss the run block returns null, and the exception then names that id. bodyLayout,
     * footerLayout and headerLayout are looked up only to check that they exist. The sim button
     * visibility and both shared listeners are set before returning, so they exist when
     * onViewCreated calls resetForm.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_brain, container, false)
        //Bind the views, remembering the id of the first missing one
        var id = R.id.addressImpsButton
        val newBinding = run {
            val addressImpsButton = ViewBindings.findChildViewById<MaterialButton>(view, id) ?: return@run null
            id = R.id.addressInformation
            val addressInformation = ViewBindings.findChildViewById<EditTextWithAll>(view, id) ?: return@run null
            id = R.id.addressInputLayout
            val addressInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run null
            id = R.id.addressMakeButton
            val addressMakeButton = ViewBindings.findChildViewById<MaterialButton>(view, id) ?: return@run null
            id = R.id.bodyLayout
            ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run null
            id = R.id.brainInformation
            val brainInformation = ViewBindings.findChildViewById<EditTextWithClear>(view, id) ?: return@run null
            id = R.id.brainInputLayout
            val brainInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run null
            id = R.id.chkPublic
            val chkPublic = ViewBindings.findChildViewById<CheckBox>(view, id) ?: return@run null
            // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
            val rootLayout = view as ConstraintLayout
            id = R.id.dateInformation
            val dateInformation = ViewBindings.findChildViewById<EditTextWithAll>(view, id) ?: return@run null
            id = R.id.dateInputLayout
            val dateInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run null
            id = R.id.footerLayout
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run null
            id = R.id.headerLayout
            ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run null
            id = R.id.keyInformation
            val keyInformation = ViewBindings.findChildViewById<EditTextWithClear>(view, id) ?: return@run null
            id = R.id.keyInputLayout
            val keyInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run null
            id = R.id.radio1
            val radio1 = ViewBindings.findChildViewById<RadioButton>(view, id) ?: return@run null
            id = R.id.radio2
            val radio2 = ViewBindings.findChildViewById<RadioButton>(view, id) ?: return@run null
            id = R.id.radioGroup
            val radioGroup = ViewBindings.findChildViewById<RadioGroup>(view, id) ?: return@run null
            id = R.id.simButton
            val simButton = ViewBindings.findChildViewById<MaterialButton>(view, id) ?: return@run null
            // rootLayout fills both the first argument and the ninth.
            BrainFormBinding(rootLayout, addressImpsButton, addressInformation, addressInputLayout,
                addressMakeButton, brainInformation, brainInputLayout, chkPublic, rootLayout, dateInformation,
                dateInputLayout, keyInformation, keyInputLayout, radio1, radio2, radioGroup, simButton)
        }
        if (newBinding == null) {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = newBinding
        // The sim button is shown only when ByteUtils.simUnlocked is set.
        binding!!.simButton.visibility = if (ByteUtils.simUnlocked) View.VISIBLE else View.GONE
        // The mode number selects the behaviour inside BrainButtonClickListener. This instance
        // serves the date icon, while modes 0, 1 and 2 go to the sim, make and addressImpsButton
        // buttons in onViewCreated.
        clickListener = BrainButtonClickListener(this, mode = 3)
        focusChangeListener = FocusChangeListener(this, 0)
        return binding!!.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached first, so the radio, focus and touch handlers are already in
        // place when resetForm changes the layout and texts.
        binding!!.simButton.setOnClickListener(BrainButtonClickListener(this, mode = 0))
        view.setOnTouchListener(BrainTouchListener(this, mode = 0))
        binding!!.brainInformation.setOnTouchListener(BrainTouchListener(this, mode = 1))
        binding!!.keyInformation.setOnTouchListener(BrainTouchListener(this, mode = 2))
        binding!!.radioGroup.setOnCheckedChangeListener(BrainRadioCheckListener(this))
        binding!!.brainInformation.onFocusChangeListener = focusChangeListener
        binding!!.keyInformation.onFocusChangeListener = focusChangeListener
        binding!!.addressMakeButton.setOnClickListener(BrainButtonClickListener(this, mode = 1))
        binding!!.addressImpsButton.setOnClickListener(BrainButtonClickListener(this, mode = 2))
        resetForm(R.id.radio1) //id used in landscape mode only.
        // A "base58" string argument, if present, goes through fillFromUri after the reset.
        if (arguments != null) {
            val strData = arguments?.getString("base58")
            if (strData != null) fillFromUri(strData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must be MainActivity; any other host makes this cast throw.
        walletState = (requireActivity() as MainActivity).walletViewModel
        //Always UK locale in UTC
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, Locale.UK)
        dateFormat!!.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold the destroyed view hierarchy;
        // any binding!! after this throws until onCreateView runs again.
        binding = null
    }
}
