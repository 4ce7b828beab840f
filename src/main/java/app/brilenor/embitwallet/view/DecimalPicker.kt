/*
 * Inflates a number field between add and subtract buttons and keeps it inside a minimum and
 * maximum taken from WalletUtils.getFeeRange. The init block builds the binding, reads styled
 * attributes, takes the DecimalFormat from MyApplication and shows minValue. Every change goes
 * through setNumber, which parses, clamps, formats into the field and then parses the shown text
 * back into currentValue. increment and decrement step from the text on screen, not from
 * currentValue.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.databinding.EditRowBinding
import app.di.ByteUtils
import app.wallet.WalletUtils
import account.FocusChangeListener
import ui.settings.DecimalPickerTextWatcher
import ui.settings.PickerClickListener
import com.google.android.material.textview.MaterialTextView
import java.text.DecimalFormat

/**
 * [RelativeLayout] subclass that shows a formatted decimal number
 * with buttons to add or subtract 0.1, clamped to a range
 */
class DecimalPicker(
    context: Context,
    attrs: AttributeSet?,
) : RelativeLayout(context, attrs) {
    /**
     * Assigned once in init from the inflated views; any use before init finishes throws.
     */
    lateinit var binding: EditRowBinding

    private var formatPattern: String? = null

    /**
     * Comes from MyApplication in init, and both init and setFormat change its pattern in place.
     */
    lateinit var decimalFormat: DecimalFormat

    /**
     * Both bounds are replaced from the fee range in init; parseNumber also falls back to minValue
     * for text it cannot parse.
     */
    var minValue = 0.0
    var maxValue = 0.0
    /**
     * Holds the value as it was shown after formatting, so it matches the field rather than the
     * raw input.
     */
    var currentValue = 0.0

    private val number: String
        get() = currentValue.toString()

    fun applyNumber(number: String) {
        setNumber(number)
    }

    /**
     * Example with bounds 1.0 and 5.0: "7" is clamped to 5.0 and "0.4" is raised to 1.0. Either
     * value is then formatted into the field.
     */
    private fun setNumber(number1: String?) {
        try {
            val number = parseNumber(number1)
            val newNumber = if (number > maxValue) maxValue else number
            val clampedNumber = if (newNumber < minValue) minValue else newNumber
            updateText(clampedNumber)
            // Parsing the shown text back picks up the pattern's rounding and any locale comma,
            // which parseNumber turns into a dot.
            currentValue = parseNumber(binding.editText.text.toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    fun updateText(value: Double) {
        val newNumber = decimalFormat.format(value)
        binding.editText.setText(newNumber)
    }

    /**
     * "1,5" becomes "1.5" and then 1.5. Text that still does not parse, such as "1,234.5" turned
     * into "1.234.5", returns minValue instead of throwing.
     */
    fun parseNumber(number: String?): Double {
        return try {
            val localeNumber = number!!.replace(",", ".")
            localeNumber.toDouble()
        } catch (e: NumberFormatException) {
            minValue
        }
    }

    /**
     * Only later calls to updateText use the new pattern; the text already shown is not redrawn.
     */
    fun setFormat(pattern: String?) {
        formatPattern = pattern
        decimalFormat.applyPattern(pattern)
    }

    interface ClickListener

    fun setOnClickListener(onClickListener: ClickListener?) {}

    fun setOnValueChangeListener(onValueChangeListener: ValueChangeListener?) {}

    interface ValueChangeListener

    init {
        val root = this
        val inflater = LayoutInflater.from(context)
        // The layout is inflated without attaching it and then added by hand, so it becomes this
        // layout's only child.
        val view: View = inflater.inflate(R.layout.decimal_picker, this, false)
        root.addView(view)

        // bind the inflated layout's children, failing on any missing view
        val addButton = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.add_btn)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.add_btn))
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        val container = view as LinearLayout
        val counter = ViewBindings.findChildViewById<AppCompatEditText>(view, R.id.number_counter)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.number_counter))
        val subtractButton = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.subtract_btn)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.subtract_btn))
        binding = EditRowBinding(container, addButton, container, counter, subtractButton)

        val defaultFocusedColor = ContextCompat.getColor(context, R.color.colorPrimary)
        val defaultTextColor = ContextCompat.getColor(context, R.color.colorText)
        var defaultBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.decimal_picker_shape)

        // Index 0 is the focused colour, 1 the drawable, 2 the pattern and 5 the text colour, as
        // read below. The array stays open until recycle.
        val attributes = context.obtainStyledAttributes(attrs, ByteUtils.counterAttrs, DEFAULT_STYLE_ATTR, 0)
        formatPattern = attributes.getString(2)

        // This must come before updateText below, since decimalFormat is lateinit.
        decimalFormat = (MyApplication.appContext as MyApplication).decimalInstance
        decimalFormat.applyPattern(formatPattern)

        val focusedColor = attributes.getColor(0, defaultFocusedColor)
        val textColor = attributes.getColor(5, defaultTextColor)
        val buttonDrawable = attributes.getDrawable(1)
        val backgroundDrawable = if (buttonDrawable != null) buttonDrawable else defaultBackgroundDrawable

        binding.editText.onFocusChangeListener = FocusChangeListener(this, 2)
        binding.editText.addTextChangedListener(DecimalPickerTextWatcher(this))
        binding.hintText.setTextColor(textColor)
        binding.titleText.setTextColor(textColor)
        binding.editText.setTextColor(textColor)

        // With SRC mode, focusedColor replaces the drawable's pixels, so only the drawable's shape
        // is kept.
        backgroundDrawable?.colorFilter = PorterDuffColorFilter(focusedColor, PorterDuff.Mode.SRC)
        binding.editContainer.background = backgroundDrawable
        binding.hintText.setOnClickListener(PickerClickListener(this, 0))
        binding.titleText.setOnClickListener(PickerClickListener(this, 1))

        // Index 0 of the fee range is the minimum and index 1 the maximum.
        val feeRange = WalletUtils.getFeeRange()
        minValue = feeRange[0].toDouble()
        maxValue = feeRange[1].toDouble()
        updateText(minValue)
        currentValue = minValue

        // Recycled only after every attribute above has been read.
        attributes.recycle()
    }

    companion object {
        /**
         * A value of 0 means no default style attribute is looked up in obtainStyledAttributes.
         */
        @JvmField
        val DEFAULT_STYLE_ATTR = 0

        @JvmStatic
        fun increment(picker: DecimalPicker) {
            // Example: "1.2" plus 0.1 gives 1.3, but with maxValue 1.25 setNumber clamps it to
            // 1.25. Floating-point sums such as 0.30000000000000004 are rounded by the format
            // pattern.
            picker.setNumber((picker.parseNumber(picker.binding.editText.text.toString()) + 0.1).toString())
        }

        @JvmStatic
        fun decrement(picker: DecimalPicker) {
            // The same step downward, so values below minValue are raised back to it.
            picker.setNumber((picker.parseNumber(picker.binding.editText.text.toString()) - 0.1).toString())
        }
    }
}
