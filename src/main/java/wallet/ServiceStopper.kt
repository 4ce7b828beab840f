/*
 * Shuts down LightBitcoinService on the main dispatcher. It detaches the peer data listener and
 * applies wallet actions 2 then -1. It stops a running peer group on the IO dispatcher, then
 * closes the block store and saves each wallet. Last, it cancels the notification, stops the
 * service and publishes the stopped flag and the given state code.
 */
package wallet

import androidx.core.app.NotificationManagerCompat
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.service.LightBitcoinService
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bitcoinj.store.BlockStoreException
import org.bitcoinj.wallet.Wallet

class ServiceStopper(val  service: LightBitcoinService, val stateCode: Int) {
    suspend fun stop() {
        withContext(Dispatchers.Main) {
            service.peerGroup?.let {
                // Remove peer data listeners
                service.peerGroup!!.removeBlocksDownloadedEventListener(service.peerDataListener)
                service.peerGroup!!.removeChainDownloadStartedEventListener(service.peerDataListener)

                service.applyWalletAction(2)
                service.applyWalletAction(-1)

                if (service.peerGroup!!.isRunning) {
                    // The store below is closed only once the group has stopped writing blocks.
                    withContext(Dispatchers.IO) { service.peerGroup!!.stop() }
                }
            }

            //close block store
            try {
                // A close failure is caught here, so the wallet saves below still run.
                service.blockStore?.close()
            } catch (ex: BlockStoreException) {
            }

            //save each wallet to its file
            for (i in service.walletList.indices) {
                val wallet: Wallet = service.walletList[i]
                // fileList is indexed in step with walletList. Each wallet is written through a
                // new temp file in the cache dir to the first file of its entry.
                val walletPrefs: Array<File> = service.fileList[i]
                try {
                    wallet.saveToFile(
                        File.createTempFile(
                            "wallet",
                            null,
                            MyApplication.appContext.getCacheDir()
                        ),
                        walletPrefs[0])
                } catch (ex: IOException) {
                }
            }


            //cancel notification
            NotificationManagerCompat.from(MyApplication.appContext)
                .cancel(456)

            service.stopSelf()
            // The static flag is cleared first because the next line publishes its value, so
            // observers receive false.
            LightBitcoinService.isRunning = false
            service.runningLiveDataLazy.value.setValue(LightBitcoinService.isRunning)
            service.coinStateLazy.value
                .setValue(stateCode)
        }
    }
}
