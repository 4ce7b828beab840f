/*
 * Drops focus when back arrives before the input method, and passes context-menu ids through
 * AppUtils.handlePaste.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText
import app.wallet.AppUtils

/**
 * [com.google.android.material.textfield.TextInputEditText] subclass that
 * allows to lose focus on Android back button press
 */
class EditTextWithClear(
    context: Context?,
    attrs: AttributeSet?
) : TextInputEditText(context!!, attrs) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Focus is cleared first, and the superclass still gets the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) clearFocus()
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // The superclass runs the action for the id that handlePaste returns.
        return super.onTextContextMenuItem(AppUtils.handlePaste(id))
    }
}
