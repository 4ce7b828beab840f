/*
 * Keeps a NestedScrollView from crashing when its own size handling throws during a resize.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * workaround that swallows exceptions thrown from onSizeChanged
 */
class FixFocusErrorNestedScrollView(
    context: Context,
    attrs: AttributeSet?,
) : NestedScrollView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Once super throws, its remaining work is skipped; Errors are not caught and still
        // propagate.
        try {
            super.onSizeChanged(w, h, oldw, oldh)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
