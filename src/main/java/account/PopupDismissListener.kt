/*
 * When the popup closes, resets the fragment's pendingId to zero.
 */
package account

import android.widget.PopupWindow
import app.brilenor.embitwallet.ui.BrainFragment

class PopupDismissListener internal constructor(private val fragment: BrainFragment) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        fragment.pendingId = 0
    }
}
