/*
 * Shows a confirmation dialog as soon as the activity is created, and the dialog differs by the
 * stored chain setting. On MainNet the dialog cannot be cancelled, offers OK and Cancel, and
 * appends the coins text to the message. On any other chain it keeps the builder's default
 * cancelable behaviour and offers only a dismiss button. Each button gets a
 * ManageSpaceClickListener whose integer tells the buttons apart.
 */
package app.brilenor.embitwallet

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.di.ManageSpaceClickListener
import ui.settings.NullCheckedAlertBuilder

class ManageSpaceActivity : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        // This is the same preference file and key that MyApplication reads. A missing key yields
        // TestNet3, so only the exact value "MainNet" takes the first branch.
        val chainNet = settings.getString("BlockChain", "TestNet3")

        val dialog: AlertDialog.Builder

        if (chainNet == "MainNet") {
            dialog = NullCheckedAlertBuilder(this)
            // Back presses and outside taps cannot close this dialog, so one of the two buttons
            // must be chosen.
            dialog.setCancelable(false)
            dialog.setIcon(R.drawable.help_circle_outline)
            dialog.setTitle(R.string.confirm_manage_space_dialog_title)
            // The two strings are joined with a newline, so the coins text appears on its own line
            // below the base message.
            dialog.setMessage(getString(R.string.confirm_manage_space_dialog_message) + '\n' + getString(R.string.coinsString))
            dialog.setPositiveButton(android.R.string.ok, ManageSpaceClickListener(this, 0))
            dialog.setNegativeButton(android.R.string.cancel, ManageSpaceClickListener(this, 1))
        } else {
            // Here setCancelable is not called, so the builder's default allows Back to close the
            // dialog.
            dialog = NullCheckedAlertBuilder(this)
            dialog.setIcon(R.drawable.alert_outline)
            dialog.setTitle(R.string.confirm_manage_space_dialog_title)
            dialog.setMessage(R.string.confirm_manage_space_dialog_message)
            dialog.setNeutralButton(R.string.button_dismiss, ManageSpaceClickListener(this, 2))
        }
        dialog.show()
    }

}
