package account

import android.view.MotionEvent
import android.view.View
import app.brilenor.embitwallet.ui.BrainFragment

class BrainTouchListener(private val target: BrainFragment, private val mode: Int) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (mode) {
            0 -> {
                val b = BrainFragment.DEFAULT_VALUE
                target.binding!!.clearAddressInput.parent.requestDisallowInterceptTouchEvent(false)
                target.binding!!.clearAmountInput.parent.requestDisallowInterceptTouchEvent(false)
            }
            1 -> {
                val b = BrainFragment.DEFAULT_VALUE
                target.binding!!.clearAddressInput.parent.requestDisallowInterceptTouchEvent(true)
            }
            else -> {
                val b = BrainFragment.DEFAULT_VALUE
                target.binding!!.clearAmountInput.parent.requestDisallowInterceptTouchEvent(true)
            }
        }

        return false
    }
}
