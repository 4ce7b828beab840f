/*
 * Routes focus changes by mode and casts the untyped target to match. Mode 0 tells a BrainFragment
 * to select the focused field, and mode 1 tells a ToolsFragment to update input visibility. Any
 * other mode commits a DecimalPicker's text only when its field loses focus. A target of the wrong
 * type fails the cast.
 */
package account

import android.view.View
import android.widget.EditText
import app.brilenor.embitwallet.ui.BrainFragment
import app.brilenor.embitwallet.ui.ToolsFragment
import app.brilenor.embitwallet.view.DecimalPicker

class FocusChangeListener(private val target: Any, private val mode: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                val fragment = target as BrainFragment
                fragment.selectMode(v!!.id, hasFocus)
            }
            1 -> {
                val fragment = target as ToolsFragment
                fragment.updateInputVisibility(v!!.id, hasFocus)
            }
            else -> {
                val picker = target as DecimalPicker
                if (!hasFocus) {
                    picker.applyNumber((v as EditText).text.toString())
                }
            }
        }
    }
}
