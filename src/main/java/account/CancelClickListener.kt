package account

import android.content.DialogInterface

/**
 * The dialog's "No": closes it and changes nothing.
 */
class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}
