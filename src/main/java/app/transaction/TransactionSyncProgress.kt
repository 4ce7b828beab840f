package app.transaction

import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Information classes to track synchronization progress in a transaction.
 */
data class TransactionSyncProgress(
        val force: Int,
        val command: String,
        val position: Int,
        val tables: Array<LinearLayout>,
        val views: Array<ImageView>
)
