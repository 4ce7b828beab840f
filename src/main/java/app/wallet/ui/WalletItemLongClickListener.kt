package app.wallet.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.R
import app.di.ByteUtils
import app.transaction.BitcoinProgress
import app.transaction.ResultLiveData
import app.transaction.TransactionData
import app.wallet.WalletUtils
import app.wallet.setAddressTypeLabel
import common.WalletSelection
import org.bitcoinj.wallet.Wallet
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A long press on a wallet's tile drops that wallet: the others are saved to the first file sets
 * and applied through ResultLiveData as code 3, which keeps the chain; the new backup holds their
 * keys. On the "+" tile it switches the next new wallet between legacy and SegWit.
 */
class WalletItemLongClickListener(
    private val activity: FragmentActivity,
    private val bitcoinProvider: ResultLiveData,
    private val wallets: ArrayList<Wallet>,
    private val labels: ArrayList<String>,
    private val address: String
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (address.isEmpty()) {
            ByteUtils.segwitForNewWallet = !ByteUtils.segwitForNewWallet
            setAddressTypeLabel((v!!.parent as View).findViewById(R.id.rowLabel), ByteUtils.segwitForNewWallet)
            return true
        }
        val remaining = ArrayList(wallets)
        val dropped = labels.indexOf(address)
        remaining.removeAt(dropped)
        // The selection stays on its wallet, or on the one before it when that one was dropped last.
        if (WalletSelection.position > dropped || WalletSelection.position >= remaining.size)
            WalletSelection.position = maxOf(0, WalletSelection.position - 1)
        val files = WalletUtils.createWalletFileSets(remaining.size)
        for (i in remaining.indices) {
            remaining[i].saveToFile(File.createTempFile("wallet", null, activity.cacheDir), files[i][0])
        }
        val keys = LinkedHashMap<String, ByteArray>()
        val views = HashMap<String, TransactionData>()
        WalletUtils.fillWalletViews(remaining, keys, views, WalletUtils.getAddressPair()[0])
        val backup = ByteArrayOutputStream()
        WalletUtils.writeWallets(WalletUtils.password!!, remaining, backup)
        bitcoinProvider.value = BitcoinProgress(files, remaining, keys, views, backup.toByteArray())
        (activity as MainActivity).dispatchServiceAction(3)
        return true
    }
}
