/*
 * Provides an optional bitcoinj wallet extension. Saving writes the `data` array, and loading
 * compares the stored bytes against that same array. A mismatch is rejected instead of accepted.
 */
package app.wallet

import com.google.common.base.Preconditions
import java.util.Arrays
import org.bitcoinj.wallet.Wallet
import org.bitcoinj.wallet.WalletExtension

/**
 * Optional [WalletExtension] with a fixed one-byte payload. On load, the stored
 * payload must equal that payload.
 */
internal class AppWalletExtension : WalletExtension {

    private val walletId = "app.brilenor.embitwallet"
    private val isMandatory = false
    private var data: ByteArray = ByteArray(1)

    override fun deserializeWalletExtension(wallet: Wallet, data: ByteArray) {
        // Arrays.equals checks both length and content, so a payload of any other length fails
        // too; checkArgument then throws IllegalArgumentException and aborts the load.
        Preconditions.checkArgument(Arrays.equals(this.data, data))
    }

    override fun getWalletExtensionID(): String {
        return walletId
    }

    override fun isWalletExtensionMandatory(): Boolean {
        return isMandatory
    }

    override fun serializeWalletExtension(): ByteArray {
        // Returns the field's own array rather than a copy, so writes to the result change what
        // later loads are compared against.
        return data
    }
}
