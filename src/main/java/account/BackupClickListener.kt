/*
 * Runs one of two actions on click, chosen by mode: mode 0 starts a document picker through the
 * fragment's restoreLauncher, and any other mode copies clipboard text into walletInformation.
 */
package account

import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.ui.BackupFragment

class BackupClickListener(
    private val fragment: BackupFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // Any MIME type is accepted. The chosen document is delivered to restoreLauncher.
                intent.type = "*/*"
                try {
                    fragment.restoreLauncher.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    // No app can open documents; ignore.
                }
                return

            }

            else -> {
                val cm = MyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first clip item is read; a missing clip, item or text gives an empty
                // string, which the check below turns into a no-op.
                val abc = cm.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
                // Trimming drops each leading and trailing character at or below a space, so "
                // abc\n" becomes "abc".
                val address = abc.trim { it <= ' ' }
                if (address.isNotEmpty()) {
                    fragment.binding!!.walletInformation.run {
                        setText(address)
                        clearFocus()
                    }
                }
                return

            }
        }
    }

}
