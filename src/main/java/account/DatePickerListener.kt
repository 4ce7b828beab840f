package account

import app.brilenor.embitwallet.ui.BrainFragment
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import java.util.Calendar
import java.util.TimeZone

/**
 * Handles the picked date from a MaterialDatePicker whose selection is a Long of epoch
 * milliseconds.
 */
class DatePickerListener internal constructor(private val fragment: BrainFragment) :
    MaterialPickerOnPositiveButtonClickListener<Long> {
    override fun onPositiveButtonClick(l: Long) {
        // The picker's day is midnight UTC, so it is read in UTC; the time is reset to midnight.
        val date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = l }
        fragment.utcCalendar!!.set(
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH),
            0,
            0,
            0
        )
        fragment.binding!!.dateInformation.setText(fragment.dateFormat!!.format(fragment.utcCalendar!!.time))
    }
}
