package app.transaction

import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction

/**
 * Codes per transaction, with the transaction id and raw bytes once they are known.
 */
data class TransactionData(
        val codes: HashMap<Transaction, TransactionItem>,
        var txId: Sha256Hash? = null,
        var arb: ByteArray? = null
)
