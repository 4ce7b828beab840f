package app.wallet.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.brilenor.embitwallet.MainActivity
import app.di.ByteUtils
import app.transaction.BitcoinProgress
import app.transaction.ResultLiveData
import app.transaction.TransactionData
import app.wallet.WalletUtils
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
            ByteUtils.enabledFlag = !ByteUtils.enabledFlag
            return true
        }
        val remaining = ArrayList(wallets)
        remaining.removeAt(labels.indexOf(address))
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
