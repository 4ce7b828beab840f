package account

import android.view.MotionEvent
import android.view.View
import app.brilenor.embitwallet.ui.ToolsFragment

class ToolsTouchListener (private val fragment: ToolsFragment,
                          private val mode: Int) : View.OnTouchListener
{
    override fun onTouch(view: View, event: MotionEvent): Boolean
    {
        when (mode)
        {
            0 ->
            {
                fragment.binding!!.clearInput.parent.requestDisallowInterceptTouchEvent(false)
                fragment.binding!!.clearSecondInput.parent.requestDisallowInterceptTouchEvent(false)
            }

            1 -> fragment.binding!!.clearInput.parent.requestDisallowInterceptTouchEvent(true)

            else -> fragment.binding!!.clearSecondInput.parent.requestDisallowInterceptTouchEvent(true)
        }

        return false
    }
}
