package app.wallet.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.R
import app.wallet.WalletUtils
import app.wallet.addWalletFromKey
import common.WalletSelection
import org.bitcoinj.wallet.Wallet
import java.io.ByteArrayOutputStream

/**
 * A wallet's tile or address opens that wallet's detail screen. The "+" tile (an empty address)
 * adds a wallet with a new key and takes its backup to the Backup screen, where restoring it
 * makes it one of the wallets.
 */
class WalletItemClickListener(
    private val fragment: Fragment,
    private val activity: FragmentActivity,
    private val labels: ArrayList<String>,
    private val address: String,
    private val labelView: TextView,
    private val bitmap: Bitmap?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val navController = NavHostFragment.findNavController(fragment)
        try {
            if (address.isNotEmpty()) {
                WalletSelection.position = labels.indexOf(address)
                navController.navigate(R.id.action_home_second, Bundle())
            } else {
                val wallets = ArrayList<Wallet>((activity as MainActivity).walletViewModel.walletProgress.value!!)
                addWalletFromKey(wallets, null, null, false)
                val stream = ByteArrayOutputStream()
                WalletUtils.writeWallets(WalletUtils.password!!, wallets, stream)
                val bundle = Bundle()
                bundle.putString("keys", stream.toByteArray().toString(Charsets.UTF_8))
                navController.navigate(R.id.nav_backup, bundle)
            }
        } catch (e: IllegalArgumentException) {
            // navigation failures are ignored
        }
    }
}
