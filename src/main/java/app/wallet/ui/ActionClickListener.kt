/*
 * Runs one of several click actions picked by an integer code, casting the two untyped arguments
 * to what that code expects: 0 loads a file into a text field, 1 opens the system picker for a new
 * wallet backup, 2 shows an address, 3 saves a changed blockchain choice, and any other code
 * resets the wallet. Arguments that do not match the code make the casts throw on click.
 */
package app.wallet.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.ui.BackupFragment
import app.brilenor.embitwallet.ui.HomeSecondFragment
import app.brilenor.embitwallet.ui.SettingsFragment
import app.wallet.UtcDateFormat
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Date
import java.util.TimeZone

/*
 **  Listen for action clicks (open, save, address, network, reset)
 */
class ActionClickListener(val action: Int, val first: Any?, val second: Any?) :
    View.OnClickListener {
    /**
     * Fixes action 0, so a click reads the file into the given text field.
     */
    constructor(file: File, textArea: EditText) : this(0, file, textArea)

    override fun onClick(view: View) {
        //====================================
        //   Select the action a how to apply
        //====================================
        when (action) {
            //  Read a file into a EditText
            0 -> {
                val filename: File? = first as File
                val textArea: EditText = second as EditText
                try {
                    val fis: FileInputStream? = FileInputStream(filename)
                    val b: ByteArray = try {
                        // The buffer is sized from available() and filled by a single read call;
                        // an empty file yields an empty string.
                        val bytes = ByteArray(fis!!.available())
                        fis.read(bytes)
                        bytes
                    } finally {
                        // Closing runs in finally even when the read throws, and a failing close
                        // is swallowed so it cannot replace the bytes already read.
                        try {
                            fis?.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    // byte[] -> String
                    textArea.setText(String(b))
                    textArea.clearFocus()
                } catch (e: IOException) {
                    // Open or read failures show in a short Snackbar, falling back to toString()
                    // when the exception has no message.
                    Snackbar.make(view, e.message ?: e.toString(), Snackbar.LENGTH_SHORT).show()
                }
            }

            // Start a new file backup
            1 -> {
                val backupFile: File = first as File
                val backupRow: FileListAdapter = second as FileListAdapter
                val backupFragment: BackupFragment =
                    backupRow.fragment as BackupFragment
                backupFragment.backupFile = backupFile
                // Create a file backup name
                val app: MyApplication = MyApplication.appContext as MyApplication
                // The suggested name is "bitcoin-wallet-backup" on main net, otherwise
                // "testnet-wallet-backup", then a dash and a yyyy-MM-dd-HH-mm stamp.
                val name = (if (app.isMainNet) "BITCOIN" else "TESTNET").lowercase()
                    .plus("-wallet-backup")
                val startDate: StringBuilder =
                    StringBuilder(name).append('-').append(UtcDateFormat("yyyy-MM-dd-HH-mm")
                        .apply {
                            // Replacing the zone with the device default makes the stamp local
                            // time, not UTC.
                            timeZone = TimeZone.getDefault()
                        }.format(Date()))
                // Create an action intent (for storage file backup)
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)

                // - start with files that can be "opened" by the app,
                //  - so it can write to the file later
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                // EXTRA_TITLE only proposes the name; the user can change it in the picker.
                intent.putExtra(Intent.EXTRA_TITLE, startDate.toString())
                try {
                    // With no activity able to handle the intent, the click does nothing and shows
                    // no message.
                    backupFragment.backupLauncher.launch(intent)
                } catch (ignored: ActivityNotFoundException) {
                }
            }

            3 -> {
                val settingsFragment: SettingsFragment = first as SettingsFragment
                val defaultReply: String = second as String
                // get the current net
                val blockChain: String = settingsFragment.replyPreference!!.entry.toString()
                // Choosing the entry that equals defaultReply writes nothing and dispatches
                // nothing.
                if (blockChain != defaultReply) {
                    // Save a new default preference
                    val editor: SharedPreferences.Editor =
                        (MyApplication.appContext as MyApplication).settings
                            .edit()
                    editor.putString("BlockChain", blockChain)
                    // commit() writes synchronously, so the new value is stored before
                    // dispatchServiceAction(-1) runs.
                    editor.commit()
                    (settingsFragment.requireActivity() as MainActivity)
                        .dispatchServiceAction(-1)
                }
            }

            2 -> {
                val homeSecondFragment: HomeSecondFragment? = first as HomeSecondFragment
                val address: String = second as String
                // update the display for this fragment
                homeSecondFragment?.updateAddressDisplay(address)
            }
            // Reset the wallet
            else -> {
                // The button disables itself before the reset is dispatched, so further taps
                // cannot send more resets.
                val settingsFragment: SettingsFragment = first as SettingsFragment
                val parent: View = second as View
                // Disable the reset
                view.setEnabled(false)
                (settingsFragment.requireActivity() as MainActivity)
                    .dispatchServiceAction(1)
                // walletProgress must already hold a value or !! throws; the Snackbar is anchored
                // to parent, not the clicked view.
                val zero = settingsFragment.progressViewModel.walletProgress.value!!
                // Notify the user while wallet progress is present
                if (zero.isNotEmpty()) {
                    Snackbar.make(parent, "WALLET RESET", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show()
                }
            }
        }
    }

    /**
     * Fixes action 1; the file becomes first and the adapter second, the reverse of the parameter
     * order.
     */
    constructor(fragment: FileListAdapter, filename: File?) : this(1, filename, fragment)
}
