package account

import app.brilenor.embitwallet.ui.BrainFragment
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import java.util.Date

/**
 * Handles the picked date from a MaterialDatePicker whose selection is a Long of epoch
 * milliseconds.
 */
class DatePickerListener internal constructor(private val fragment: BrainFragment) :
    MaterialPickerOnPositiveButtonClickListener<Long> {
    override fun onPositiveButtonClick(l: Long) {
        val date = Date(l)
        // Date.year counts from 1900 and month stays zero-based like Calendar, so the time is
        // reset to midnight.
        fragment.utcCalendar!!.set(
            date.year + 1900,
            date.month,
            date.date,
            0,
            0,
            0
        )
        fragment.binding!!.amountInput.setText(fragment.dateFormat!!.format(fragment.utcCalendar!!.time))
    }
}
