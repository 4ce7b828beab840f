package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.di.ByteUtils

/**
 * A card with a header (title, then a value) over the view its inner_view attribute names. With
 * expandOnClick a tap on the header shows or hides that view; startExpanded sets its first state.
 */
class ExpandableCardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val valueView = TextView(context)
    private var innerView: View? = null

    init {
        orientation = VERTICAL
        val attributes = context.obtainStyledAttributes(attrs, ByteUtils.expandableAttrs)
        // Indices follow ByteUtils.expandableAttrs: 0 animationDuration, 1 expandOnClick, 2 icon,
        // 3 inner_view, 4 startExpanded, 5 title.
        val expandOnClick = attributes.getBoolean(1, true)
        val innerLayout = attributes.getResourceId(3, 0)
        val startExpanded = attributes.getBoolean(4, false)
        titleView.text = attributes.getString(5)
        titleView.setCompoundDrawablesWithIntrinsicBounds(attributes.getDrawable(2), null, null, null)
        attributes.recycle()

        val header = LinearLayout(context)
        header.orientation = VERTICAL
        header.addView(titleView)
        header.addView(valueView)
        addView(header)
        if (innerLayout != 0) {
            innerView = LayoutInflater.from(context).inflate(innerLayout, this, false)
            innerView!!.visibility = if (startExpanded) View.VISIBLE else View.GONE
            addView(innerView)
        }
        if (expandOnClick) header.setOnClickListener {
            innerView?.let { it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        }
    }

    fun setValue(value: String) {
        valueView.text = value
    }

    fun setLabel(label: String) {
        titleView.text = label
    }
}
