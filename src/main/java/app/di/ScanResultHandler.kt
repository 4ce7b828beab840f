/*
 * Routes a scanned string in a fixed order. A bitcoin or bitcointestnet URI, or an address valid
 * on either network, goes to handleBitcoinUri. A string made only of base58 characters goes to
 * BrainFragment. Anything else is copied to the clipboard with a scanError toast. A null result
 * does nothing, and onResult only opens the smartcard activity.
 */
package app.di

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import uicc.ResultCallback
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.BrainFragment
import app.wallet.handleBitcoinUri
import org.bitcoinj.core.Address
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params

class ScanResultHandler(val activity: MainActivity) : ResultCallback, ActivityResultCallback<String?> {
    override fun onResult() {
        activity.openSmartcardActivity()
    }

    override fun onActivityResult(result: String?) {
        result?.let { uri ->
            val isBitcoin = uri.startsWith("bitcoin:") || uri.startsWith("bitcointestnet:")

            if (isBitcoin) {
                handleBitcoinUri(activity, activity.currentFragment(), uri)
                return
            }

            val address = try {
                Address.fromString((MyApplication.AppContextProvider.appContext as MyApplication).params, uri)
            } catch (e: AddressFormatException) {
                try {
                    // The first parse uses the app's own network. On failure this retries with the
                    // other one: mainnet when the app is on testnet, testnet otherwise. Only a
                    // failure on both leaves address null.
                    Address.fromString(if ((MyApplication.AppContextProvider.appContext as MyApplication).params is TestNet3Params) MainNetParams.get() else TestNet3Params.get(), uri)
                } catch (e: AddressFormatException) {
                    null
                }
            }

            if (address != null) {
                // valid address
                handleBitcoinUri(activity, activity.currentFragment(), uri)
                return
            }

            // is base58?
            val isBase58 = Regex("").split(uri, 0).toTypedArray()
                    .all { "123456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".contains(it) }

            // An open BrainFragment is filled in place; otherwise navigation passes the string
            // under the key base58.
            if (isBase58) {
                // if BrainFragment is current, open/fill
                if (activity.currentFragment() is BrainFragment) {
                    (activity.currentFragment() as BrainFragment).fillFromUri(uri)
                    return
                }

                // navigate to Brain Fragment
                val bundle = Bundle()
                bundle.putString("base58", uri)

                // navigate throws IllegalArgumentException when action_brain can't be taken from
                // the current destination; the scan is then dropped without notice.
                try {
                    activity.navController!!.navigate(R.id.action_brain, bundle)
                } catch (e: IllegalArgumentException) {
                    return
                }

                return
            }

            // invalid, put on clipboard
            val clip = ClipData.newPlainText(
                    "rebase_copy",
                    uri
            )

            val clipboard = MyApplication.AppContextProvider.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(clip)

            Toast.makeText(MyApplication.AppContextProvider.appContext, R.string.scanError, Toast.LENGTH_SHORT).show()
        }
    }
}
