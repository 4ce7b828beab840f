/*
 * Routes a dialog button press to the account screen: by mode, it either sends a transaction or
 * navigates to a transaction view. The three untyped parameters are cast to the types that branch
 * needs.
 */
package account

import android.content.DialogInterface
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.wallet.SendRequest
import org.bitcoinj.wallet.Wallet

/**
 * The parameters are stored as Any, so a mismatch surfaces only at click time as a
 * ClassCastException; for example, modes 0 and 1 need a PeerGroup, a Wallet and a SendRequest in
 * that order.
 */
class DialogClickListener (private val fragment: AccountFragment,
                                val param1: Any,
                                val param2: Any,
                                val param3: Any,
                              private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int)
    {
        when (mode)
        {
            // Mode 0 passes no dialog and mode 1 passes the clicked one; otherwise the two calls
            // are identical.
            0 -> fragment.sendTransaction(null,
                    param1 as PeerGroup,
                    param2 as Wallet,
                    param3 as SendRequest)

            // Any mode other than 0 or 1 falls to navigation, with all three parameters cast to
            // String.
            1 -> fragment.sendTransaction(dialog,
                    param1 as PeerGroup,
                    param2 as Wallet,
                    param3 as SendRequest)

            else -> fragment.navigateToTransaction(null,
                    param1 as String,
                    param2 as String,
                    param3 as String)
        }
    }
}
