package app.transaction

import java.io.Serializable

/**
 * One row of a wallet's transaction list, as createTransactionItem fills it. Serializable so a
 * filtered list can travel in a Bundle.
 */
class TransactionItem : Serializable {
    var txId: String = ""
    var confidenceType: Int = 0
    var date: String = ""
    var amount: String = ""
    var address: String = ""
    var memo: String = ""
    var iconRes: Int = 0
    /**
     * A colour value, not a resource id.
     */
    var colorRes: Int = 0
    var isSvg: Boolean = false
}
