/*
 * Controls whether the parents of the tools screen's message and signature fields may intercept
 * touches. Mode 0 re-allows interception for both parents, mode 1 blocks it for the message
 * field's parent, and any other mode blocks it for the signature field's parent.
 */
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
                fragment.binding!!.messageInformation.parent.requestDisallowInterceptTouchEvent(false)
                fragment.binding!!.signatureInformation.parent.requestDisallowInterceptTouchEvent(false)
            }

            1 -> fragment.binding!!.messageInformation.parent.requestDisallowInterceptTouchEvent(true)

            else -> fragment.binding!!.signatureInformation.parent.requestDisallowInterceptTouchEvent(true)
        }

        // Returning false leaves the event unconsumed, so the touched view still handles it
        // itself.
        return false
    }
}
