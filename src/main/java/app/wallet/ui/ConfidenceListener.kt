/*
 * Shows or persists confidence changes for one transaction. With a status view it only displays
 * the confidence text. Without one, it saves the wallet through WalletUtils.saveOnBuilding once
 * the confidence type is BUILDING.
 */
package app.wallet.ui

import app.transaction.TransactionItem
import app.wallet.WalletUtils
import com.google.android.material.textview.MaterialTextView
import java.io.File
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.Transaction
import org.bitcoinj.core.TransactionConfidence
import org.bitcoinj.wallet.Wallet

class ConfidenceListener(
    private val wallet: Wallet?,
    private val walletFile: File?,
    private val transaction: Transaction,
    private val item: TransactionItem?,
    private val blockChain: BlockChain?,
    private val statusView: MaterialTextView?
) : TransactionConfidence.Listener {
    override fun onConfidenceChanged(
        confidence: TransactionConfidence,
        reason: TransactionConfidence.Listener.ChangeReason
    ) {
        if (statusView != null) {
            statusView.text = confidence.toString()
        } else if (confidence.confidenceType == TransactionConfidence.ConfidenceType.BUILDING){
            // Reached only when there is no status view. blockChain, wallet, walletFile and item
            // must then be non-null, or the !! operator throws.
            WalletUtils.saveOnBuilding(
                blockChain!!,
                wallet!!,
                walletFile!!,
                transaction,
                confidence,
                item!!
            )
        }
    }
}
