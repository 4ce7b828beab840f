/*
 * Works like the TextInputEditText variant but on an autocomplete field: back clears focus and
 * context-menu ids go through AppUtils.handlePaste.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.wallet.AppUtils

/**
 * [androidx.appcompat.widget.AppCompatAutoCompleteTextView] subclass that
 * allows to lose focus on Android back button press
 */
class EditTextWithView(
    context: Context?,
    attrs: AttributeSet?
) : AppCompatAutoCompleteTextView(context!!, attrs) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning the superclass result lets the input method and the dropdown still react to
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) clearFocus()
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        return super.onTextContextMenuItem(AppUtils.handlePaste(id))
    }
}
