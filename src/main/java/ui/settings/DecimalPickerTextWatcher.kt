/*
 * Feeds text typed into a field back into a DecimalPicker. After each edit the text is trimmed,
 * parsed by the picker and stored as its current value.
 */
package ui.settings

import android.text.Editable
import android.text.TextWatcher

import app.brilenor.embitwallet.view.DecimalPicker

class DecimalPickerTextWatcher(@JvmField val picker: DecimalPicker) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        val input = text.trim { it <= ' ' }
        val value = picker.parseNumber(input)
        // Only non-negative parse results are stored, so any other result leaves currentValue
        // unchanged.
        if (value >= 0) {
            this.picker.currentValue = value
        }
    }
}
