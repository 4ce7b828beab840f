package account

import android.content.DialogInterface
import android.widget.PopupWindow
import androidx.constraintlayout.helper.widget.a_2
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.MyApplication.Companion.appContext

class ConfirmDeleteListener(
    private val titles: Array<ByteArray?>,
    private val position: Int,
    private val popupWindow: PopupWindow
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {
        val fp = titles[position]!!
        // The deletion is queued only when connected; otherwise nothing runs, yet the popup still
        // closes.
        if ((appContext as MyApplication).connected) {
            (appContext as MyApplication)
                .executor
                .execute(a_2(fp, 4))
        }
        popupWindow.dismiss()
    }
}
