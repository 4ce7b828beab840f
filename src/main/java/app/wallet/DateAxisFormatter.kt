/*
 * Turns chart x-values, read as seconds, into day labels after snapping them to a fixed
 * millisecond grid.
 */
package app.wallet

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats Dates for chart labels
 */
internal class DateAxisFormatter : ValueFormatter() {

    /**
     * SimpleDateFormat keeps mutable state, so one formatter instance should not be shared across
     * threads. It uses the default time zone.
     */
    private val dateFormat = SimpleDateFormat("MM/dd/yy", Locale.UK)

    override fun getFormattedValue(value: Float): String {
        val trunc = 43200L
        val millis = (value * 1000).toLong()
        // Example: a value of 100 gives 100000 ms and a delta of 13600. That is below 21600, so
        // the value rounds down to 86400 ms.
        val delta = millis % trunc
        // Round to the nearest multiple of trunc
        val chartMillis = (if (delta < (trunc / 2))
            millis - delta
        else
            millis + (trunc - delta))
        return dateFormat.format(Date(chartMillis))
    }
}
