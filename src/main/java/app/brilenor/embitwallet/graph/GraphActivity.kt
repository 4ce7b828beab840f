/*
 * Downloads market price history as JSON off the main thread, then parses its "values" array of
 * x/y points into entries for a line chart. The chart is styled with a marker view, a date
 * formatter on the x axis and a legend label built from the response description and the last
 * price. A JSONException leaves the chart without data, and the request always uses one fixed time
 * span.
 */
package app.brilenor.embitwallet.graph

import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import app.databinding.ChartBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import ui.ChartMarkerView
import app.wallet.DateAxisFormatter
import app.wallet.downloadText

class GraphActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_chart, null, false)
        val chartView = ViewBindings.findChildViewById<LineChart>(root, R.id.chart)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.chart))
        val layout = root as RelativeLayout
        val binding = ChartBinding(layout, chartView)
        setContentView(layout)

        val timeSpans = arrayOf("30days", "60days", "180days", "1year", "2years", "all")
        // Index 4 selects "2years", so every request asks for the two-year span.
        val url = "https://api.blockchain.info/charts/market-price?timespan=" + timeSpans[4] + "&format=json"

        // The coroutine runs on Main and only the download moves to IO, so all chart calls after
        // it happen on the main thread. Being tied to lifecycleScope, it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            val response = withContext(Dispatchers.IO) { downloadText(url) }
            val context = baseContext
            val chart = binding.lineChart
            try {
                val jsonObject = JSONObject(response)
                val values = jsonObject.getJSONArray("values")
                val entries = ArrayList<Entry>()
                // Holds the price of the last point once the loop is done
                var lastPrice = 0.0
                // lastPrice is overwritten on every point, so it ends as the final y value. An
                // empty array yields no entries and keeps 0.0.
                for (i in 0 until values.length()) {
                    val point = values.getJSONObject(i)
                    val x = point.getInt("x")
                    lastPrice = point.getDouble("y")
                    entries.add(Entry(x.toFloat(), lastPrice.toFloat()))
                }
                chart.setBackgroundColor(Color.WHITE)
                chart.description.isEnabled = false
                chart.setTouchEnabled(true)
                chart.setDrawGridBackground(false)
                val marker = ChartMarkerView(context)
                // Expects the marker's first child to be a RelativeLayout whose first child is a
                // TextView. Any other shape throws ClassCastException, which the JSON catch does
                // not handle.
                val markerTextSize = ((marker.getChildAt(0) as RelativeLayout).getChildAt(0) as TextView).textSize
                // Pixel size of the marker text converted to dp
                val textSize = markerTextSize / (context.resources.displayMetrics.densityDpi / 160f)
                // For example, 42 px at densityDpi 480 gives 42 / (480 / 160) = 14, used for the
                // legend and all three axes.
                chart.legend.textSize = textSize
                chart.xAxis.textSize = textSize
                chart.axisRight.textSize = textSize
                chart.axisLeft.textSize = textSize
                marker.setChartView(chart)
                chart.setMarker(marker)
                chart.setDragEnabled(true)
                chart.setScaleEnabled(true)
                chart.setPinchZoom(true)
                val description = jsonObject.getString("description")
                // Dots in the description become colons before the price is appended, so "a.b"
                // with a last price of 100.5 gives "a:b 100.5".
                val label = description.replace('.', ':') + " " + lastPrice
                val dataSet = LineDataSet(entries, label)
                dataSet.setDrawValues(false)
                dataSet.setDrawCircles(false)
                val xAxis = chart.xAxis
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                val formatter = DateAxisFormatter()
                // Keeps x-axis labels at least 86400 x units apart, which is one day when x holds
                // Unix seconds.
                xAxis.granularity = 86400f
                xAxis.setValueFormatter(formatter)
                chart.axisRight.isEnabled = false
                chart.axisLeft.granularity = 1f
                // Data is attached after all styling, so the chart is drawn once with its final
                // settings.
                chart.setData(LineData(dataSet))
            } catch (e: JSONException) {
                // Malformed response: the chart stays empty
            }
        }
    }

}
