/*
 * Passes every context-menu item id through AppUtils.handlePaste before TextInputEditText acts on
 * it.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import app.wallet.AppUtils

/**
 * [com.google.android.material.textfield.TextInputEditText] subclass whose
 * context menu actions pass through [AppUtils.handlePaste]
 */
class EditTextWithAll(
    context: Context?,
    attrs: AttributeSet?
) : TextInputEditText(context!!, attrs) {

    /**
     * The superclass runs the action for the id that handlePaste returns, not the one that was
     * tapped.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return super.onTextContextMenuItem(AppUtils.handlePaste(id))
    }
}
