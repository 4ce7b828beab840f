package app.wallet.ui

import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.transaction.KeyValueMapLiveData
import app.transaction.MapLiveData
import app.transaction.SyncProgressLiveData
import app.user.db.UserRepository
import app.wallet.AppUtils
import app.wallet.WalletUtils
import app.wallet.createTransactionItem
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.Coin
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.core.Transaction
import org.bitcoinj.wallet.Wallet
import org.bitcoinj.wallet.listeners.WalletChangeEventListener
import org.bitcoinj.wallet.listeners.WalletCoinsReceivedEventListener
import org.bitcoinj.wallet.listeners.WalletCoinsSentEventListener
import org.bitcoinj.wallet.listeners.WalletReorganizeEventListener
import java.io.File

/**
 * Keeps each wallet's transaction rows and file in step with the chain while the service syncs:
 * a sent or received transaction gets its row (and is watched until it is in a block), a
 * received one also a notification, a changed wallet is saved, and a reorganized one gets all
 * its rows again. The views learn of it through the sync progress, posted again. These run under
 * the wallet's lock, so they leave the peer group alone.
 */
class WalletSyncListener(
    private val files: ArrayList<Array<File>>,
    private val repository: UserRepository,
    private val chain: BlockChain,
    private val peerGroup: PeerGroup,
    private val keys: KeyValueMapLiveData,
    private val syncProgress: SyncProgressLiveData,
    private val views: MapLiveData
) : WalletCoinsSentEventListener, WalletCoinsReceivedEventListener, WalletChangeEventListener,
    WalletReorganizeEventListener {

    private val application: MyApplication
        get() = MyApplication.appContext as MyApplication

    override fun onCoinsReceived(wallet: Wallet, tx: Transaction, prevBalance: Coin, newBalance: Coin) {
        val address = updateRow(wallet, tx)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val label = repository.userDao.findById(address)?.value ?: address
            val bundle = Bundle()
            bundle.putString("transaction", tx.txId.toString())
            with(AppUtils) {
                NotificationManagerCompat.from(application)
                    .showNotification(label, newBalance.subtract(prevBalance).toFriendlyString(), bundle)
            }
        }
    }

    override fun onCoinsSent(wallet: Wallet, tx: Transaction, prevBalance: Coin, newBalance: Coin) {
        updateRow(wallet, tx)
    }

    override fun onWalletChanged(wallet: Wallet) {
        val file = walletFile(WalletUtils.getWalletAddress(wallet).toString()) ?: return
        wallet.saveToFile(File.createTempFile("wallet", null, application.cacheDir), file)
    }

    override fun onReorganize(wallet: Wallet) {
        for (tx in wallet.getTransactions(false)) updateRow(wallet, tx)
    }

    private fun satoshiMode() =
        application.defaultSettings.getBoolean(application.getString(R.string.service_btc), true)

    /**
     * The wallet's file: wallets, their addresses (the first keys) and their files share one order.
     */
    private fun walletFile(address: String): File? {
        val index = keys.value?.keys?.indexOf(address) ?: -1
        return if (index in files.indices) files[index][0] else null
    }

    private fun updateRow(wallet: Wallet, tx: Transaction): String {
        val address = WalletUtils.getWalletAddress(wallet).toString()
        val data = views.value?.get(address) ?: return address
        val item = createTransactionItem(address, satoshiMode(), tx, wallet, keys.value!!)
        data.codes[tx] = item
        walletFile(address)?.let { WalletUtils.watchConfidence(chain, wallet, it, tx, item) }
        views.postValue(views.value)
        syncProgress.postValue(syncProgress.value)
        return address
    }
}
