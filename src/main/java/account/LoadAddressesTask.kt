/*
 * Builds a QR bitmap for each address, plus a trailing entry with a plus icon, and hands them with
 * the wallets and labels to the home tiles adapter. The bitmaps are cached in the view model and
 * rebuilt only when that list is null or the loaded flag asks for it. Building happens on the IO
 * dispatcher, and the adapter is updated after returning to the caller's context.
 */
package account

import com.google.zxing.qrcode.QRCodeWriter
import app.di.ByteUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bitcoinj.wallet.Wallet
import app.transaction.CodeAddress
import app.wallet.createPlusIconBitmap
import app.wallet.createQrBitmap
import kotlin.math.roundToInt

class LoadAddressesTask(
    private val holder: HomeTilesFragment,
    private val wallets: ArrayList<Wallet>,
    private val addressList: ArrayList<String>
) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            // Run operation in the IO thread
            var addresses = holder.progressViewModel.addresses
            val contentLayout = holder.binding!!.contentLayout
            if (addresses == null || holder.progressViewModel.loaded) {
                holder.progressViewModel.loaded = false
                ByteUtils.segwitForNewWallet = false
                addresses = ArrayList()
                try {
                    val w = QRCodeWriter()
                    // The QR side is half the content width, so 1080 px gives 540f, which rounds
                    // to 540.
                    val height = contentLayout.width / 2f
                    val t = height.roundToInt()
                    for (address: String in addressList) {
                        val bitmap = createQrBitmap(t, w, address)
                        addresses.add(CodeAddress(address, bitmap))
                    }
                    val bitmap = createPlusIconBitmap(height)
                    // This empty-address entry makes items one longer than labels, so three
                    // addresses give four items.
                    addresses.add(CodeAddress("", bitmap))
                } catch (e: Exception) {
                    // The missing items are built again on the next run.
                    holder.progressViewModel.loaded = true
                }
                // The list is stored even after an exception, so a partial list may be shown until
                // the next run rebuilds it.
                holder.progressViewModel.addresses = addresses
            }
            return@withContext holder.progressViewModel.addresses
        }
        if ((result != null) && !result.isEmpty()) {
            holder.viewAdapter.wallets.clear()
            holder.viewAdapter.wallets.addAll(wallets)
            holder.viewAdapter.labels.clear()
            holder.viewAdapter.labels.addAll(addressList)
            holder.viewAdapter.items.clear()
            holder.viewAdapter.items.addAll(result)
            if (holder.viewAdapter.items.size > 0) {
                holder.viewAdapter.notifyDataSetChanged()
            }
        }
    }
}
