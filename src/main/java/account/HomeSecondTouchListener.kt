/*
 * Touch listener for the second home screen that, depending on its type, lets or stops the dialog
 * input's parent from intercepting touches. It returns false so the touched view still handles the
 * event.
 */
package account

import android.view.MotionEvent
import android.view.View
import app.brilenor.embitwallet.ui.HomeSecondFragment

class HomeSecondTouchListener(val fragment: HomeSecondFragment, val type:Int) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when(type) {
            0 -> {
                val textEdit = fragment.bindingDialog.inputLayout.editText
                textEdit?.parent?.requestDisallowInterceptTouchEvent(false)
            }
            else -> {
                val textEdit = fragment.bindingDialog.inputLayout.editText
                textEdit?.parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return false
    }
}
