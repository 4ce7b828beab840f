/*
 * Controls whether the scrolling parent may take touch gestures from the two input fields. Mode 1
 * blocks interception for the passphrase field's parent, any other non-zero mode does so for the
 * key field's parent, and mode 0 allows it for both. Returning false leaves the touch to normal
 * handling.
 */
package account

import android.view.MotionEvent
import android.view.View
import app.brilenor.embitwallet.ui.BrainFragment

class BrainTouchListener(private val target: BrainFragment, private val mode: Int) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (mode) {
            0 -> {
                target.binding!!.brainInformation.parent.requestDisallowInterceptTouchEvent(false)
                target.binding!!.keyInformation.parent.requestDisallowInterceptTouchEvent(false)
            }
            1 -> {
                target.binding!!.brainInformation.parent.requestDisallowInterceptTouchEvent(true)
            }
            else -> {
                target.binding!!.keyInformation.parent.requestDisallowInterceptTouchEvent(true)
            }
        }

        return false
    }
}
