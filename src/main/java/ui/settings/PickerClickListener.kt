package ui.settings

import android.view.View
import app.brilenor.embitwallet.view.DecimalPicker

/**
 * The fee picker's buttons: mode 0 steps down, any other mode steps up.
 */
class PickerClickListener(private val picker: DecimalPicker, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode == 0) DecimalPicker.decrement(picker) else DecimalPicker.increment(picker)
    }
}
