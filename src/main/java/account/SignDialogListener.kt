/*
 * Whichever dialog button is pressed, this passes the stored transaction id, key, message and
 * base64 signature to the account screen's transaction navigation.
 */
package account

import android.content.DialogInterface

class SignDialogListener (private val fragment: AccountFragment,
                          private val txId: String,
                          private val key: String,
                          private val message: String,
                          private val signatureBase64: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        fragment.navigateToTransaction(txId, key, message, signatureBase64)
    }
}
