/*
 * Runs when the user confirms a delete: if the app is connected, it queues the delete command on
 * the executor. It closes the popup at once, without waiting for the card to answer.
 */
package account

import android.content.DialogInterface
import android.widget.PopupWindow
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.MyApplication.Companion.appContext

class ConfirmDeleteListener(
    private val titles: Array<ByteArray?>,
    private val position: Int,
    private val popupWindow: PopupWindow
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {
        // Throws if the position holds no fingerprint.
        val fp = titles[position]!!
        // When the app is not connected nothing is sent, but the popup still closes.
        if ((appContext as MyApplication).connected) {
            (appContext as MyApplication)
                .executor
                .execute {
                    // DELETE (INS 0x34) of the key titled fp
                    (appContext as MyApplication).uicc.transmit(byteArrayOf(0xF1.toByte(), fp.size.toByte(), *fp), 0x00, 0x00, 0x34)
                }
        }
        popupWindow.dismiss()
    }
}
