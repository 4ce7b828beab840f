package app.di

import android.widget.ImageView
import android.widget.LinearLayout
import app.brilenor.embitwallet.MainActivity
import app.transaction.TransactionSyncProgress

class CommandPostRunnable(
    val activity: MainActivity,
    val command: String,
    val count: Int,
    val tables: Array<LinearLayout>,
    val views: Array<ImageView>
) :
    Runnable {
    override fun run() {
        // Throws NullPointerException if status has no value yet. Progress is posted only while
        // the service runs, with the first field fixed at 1.
        if (activity.walletViewModel.status.value!!) {
            activity.walletViewModel.transactionSyncProgress.value = TransactionSyncProgress(
                1,
                command,
                count, tables, views
            )
        }
    }

}
