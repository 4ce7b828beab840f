/*
 * Shows an error dialog whose title and message are resource IDs passed through fragment
 * arguments, and cancelling it finishes the hosting activity. showErrorDialog writes the "title"
 * and "message" keys that onCreateDialog reads back, so the two methods must keep the same key
 * names.
 */
package ui.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import app.brilenor.embitwallet.R
import app.di.ManageSpaceClickListener

class ErrorDialogFragment : DialogFragment() {
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        val activity = activity
        // arguments!! throws if the fragment was created without a bundle. getInt yields 0 for a
        // missing key.
        val messageId = arguments!!.getInt("message")
        val titleId = arguments.getInt("title")
        val builder = NullCheckedAlertBuilder(activity)
        builder.setIcon(R.drawable.alert_outline)
        builder.setTitle(titleId)
        builder.setMessage(messageId)
        builder.setNeutralButton(R.string.button_dismiss, ManageSpaceClickListener(this, 3))
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling with back or an outside touch closes the whole activity, not only the dialog.
        requireActivity().finish()
    }

    companion object {
        const val NO_REQUEST_CODE = 0

        @JvmStatic
        fun showErrorDialog(manager: FragmentManager?, titleId: Int, messageId: Int) {
            val errorDialogFragment = ErrorDialogFragment()
            val bundle = Bundle()
            bundle.putInt("title", titleId)
            bundle.putInt("message", messageId)
            errorDialogFragment.arguments = bundle
            // manager!! throws when no FragmentManager is given.
            errorDialogFragment.show(manager!!, "q.g")
        }
    }
}
