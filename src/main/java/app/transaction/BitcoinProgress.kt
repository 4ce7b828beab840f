/*
 * Bundles wallet files, loaded bitcoinj wallets, named key bytes, per-key transaction views and a
 * byte array into one value, with a mutable progress flag. equals and hashCode are written out by
 * hand so that cipherBytes is compared by content. The data-class versions would compare it by
 * array reference instead.
 */
package app.transaction

import java.io.File
import org.bitcoinj.wallet.Wallet

data class BitcoinProgress(val fileList: ArrayList<Array<File>>,
                           val walletList: ArrayList<Wallet>,
                           val walletKeys: Map<String, ByteArray>,
                           val walletView: HashMap<String, TransactionData>,
                           val cipherBytes: ByteArray,
                           var progress: Boolean = true){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BitcoinProgress

        if (fileList != other.fileList) return false
        if (walletList != other.walletList) return false
        if (walletKeys != other.walletKeys) return false
        if (walletView != other.walletView) return false
        if (!cipherBytes.contentEquals(other.cipherBytes)) return false
        return progress == other.progress
    }

    override fun hashCode(): Int {
        var result = fileList.hashCode()
        result = 31 * result + walletList.hashCode()
        result = 31 * result + walletKeys.hashCode()
        result = 31 * result + walletView.hashCode()
        // Must stay in step with equals: contentHashCode gives equal arrays equal hashes, so equal
        // instances hash alike.
        result = 31 * result + cipherBytes.contentHashCode()
        result = 31 * result + progress.hashCode()
        return result
    }
}
