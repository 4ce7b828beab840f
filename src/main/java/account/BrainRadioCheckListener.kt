/*
 * Resets the brain form for the newly checked radio button, and for the key option disables the
 * compression checkbox, since parsing then sets it from the key.
 */
package account

import android.widget.RadioGroup
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.BrainFragment

class BrainRadioCheckListener(private val target: BrainFragment) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        target.resetForm(checkedId)
        if (checkedId == R.id.radio2) {
            target.binding!!.chkPublic.isEnabled = false
        }
    }
}
