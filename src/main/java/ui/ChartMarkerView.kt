/*
 * Supplies the popup that MPAndroidChart shows over a highlighted entry, reading the entry's x as
 * Unix seconds and its y as a USD price. The init block inflates the marker layout into this view
 * and wraps its text view in a LabelRowBinding. For each highlight, refreshContent writes a date
 * line and a price line, and getOffset places the popup.
 */
package ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.databinding.LabelRowBinding
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.material.textview.MaterialTextView
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("ViewConstructor")
class ChartMarkerView(context: Context?) :
    MarkerView(context, R.layout.custom_marker_view) {
    val binding: LabelRowBinding
    val dateFormat: SimpleDateFormat

    init {
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK)
        val view = LayoutInflater.from(context).inflate(R.layout.custom_marker_view, this, false).also {
            addView(it)
        }
        // A layout without tvContent fails here, and the message names the missing resource.
        val rowLabel = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.tvContent)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tvContent)
            )
        binding = LabelRowBinding(view as RelativeLayout, rowLabel)
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        // x is in seconds, so it is scaled to milliseconds; the date is formatted in the default
        // time zone.
        val date = dateFormat.format(Date((e.x * 1000).toLong()))
        val btcPrice = e.y
        val app = MyApplication.appContext as MyApplication
        with(app) {
            val df: DecimalFormat = decimalInstance
            // The pattern is set on every call because the formatter comes from the application
            // object; y = 1234.5 prints as 1234.50.
            df.applyPattern("0.00")
            val btcPriceString = df.format(btcPrice)
            binding.rowLabel.text = "$date\nUSD: $btcPriceString"
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centres the popup on the point and lifts it by its full height; a 200 by 80 view gets
        // (-100, -80).
        return MPPointF((-(width / 2)).toFloat(), -height.toFloat())
    }
}
