package app.brilenor.embitwallet.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.brilenor.embitwallet.MainActivity

/**
 * A tap on the sync notification brings the wallet back to the front with the notification's
 * extras.
 */
class MyBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val open = Intent(context, MainActivity::class.java)
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.extras?.let { open.putExtras(it) }
        context.startActivity(open)
    }
}
