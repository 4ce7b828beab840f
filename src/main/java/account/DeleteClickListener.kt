/*
 * Asks for confirmation before a delete. Yes passes the row's position to ConfirmDeleteListener,
 * which does the work, and No goes to CancelClickListener.
 */
package account

import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import app.brilenor.embitwallet.ui.BrainFragment

class DeleteClickListener internal constructor(
    private val fragment: BrainFragment,
    private val titles: Array<ByteArray?>,
    private val position: Int,
    private val popupWindow: PopupWindow
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val builder = AlertDialog.Builder(fragment.requireContext())
        // The dialog is not cancelable, so back or a touch outside cannot close it and a button
        // must be chosen.
        builder.setMessage("Are you sure you want to Delete?")
            .setCancelable(false)
            .setPositiveButton("Yes", ConfirmDeleteListener(titles, position, popupWindow))
            .setNegativeButton("No", CancelClickListener())
        val alert = builder.create()
        alert.show()
    }
}
