package account

import android.view.MotionEvent
import android.view.View
import app.brilenor.embitwallet.ui.BackupFragment

class ScrollLockTouchListener(
    private val fragment: BackupFragment,
    private val mode: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Mode 0 lets the parent intercept touches again. Any other mode keeps them in
        // walletInformation. Returning false lets the view handle the event itself.
        when (mode) {
            0 -> {
                fragment.binding!!.walletInformation.parent.requestDisallowInterceptTouchEvent(false)
                return false
            }

            else -> {
                fragment.binding!!.walletInformation.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        }
    }

}
