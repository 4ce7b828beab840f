/*
 * Copies the whole text of a long-pressed EditText to the system clipboard and confirms with a
 * short snackbar; a view of another type fails the cast.
 */
package app.wallet.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import app.brilenor.embitwallet.MyApplication
import com.google.android.material.snackbar.Snackbar

class CopyOnLongClickListener: View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val clipData = ClipData.newPlainText("rebase_copy", (v as EditText).text.toString())
        (MyApplication.appContext.getSystemService("clipboard") as ClipboardManager).setPrimaryClip(clipData)
        Snackbar.make(v, "CONTENT COPIED TO CLIPBOARD", Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show()
        // Returning true consumes the long press, so no further long-click handling runs.
        return true
    }
}
