/*
 * Publishes true while the active network reports connected and false otherwise, driven by the
 * CONNECTIVITY_ACTION broadcast. The receiver is registered only while the LiveData has active
 * observers and is unregistered when the last one leaves, so onActive and onInactive must stay
 * paired. Intents with any other action leave the value unchanged.
 */
package app.transaction

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.lifecycle.LiveData

class NetworkLiveData(val context: Context) : LiveData<Boolean>() {

    val connectivityManager = context.
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val receiver = object: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            onConnectivityChanged(intent)
        }
    }

    fun onConnectivityChanged(intent: Intent) {
        val action = intent.action
        when (ConnectivityManager.CONNECTIVITY_ACTION == action) {
            true -> {
                val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
                value = null != activeNetwork && activeNetwork.isConnected
            }

            false -> {}
        }
    }

    override fun onActive() {
        val filter = IntentFilter().also {
            it.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        // The connectivity broadcast is sticky, so registerReceiver returns the last one at once
        // and sets the value before any change arrives. A null return leaves the value unset until
        // a broadcast comes in.
        val intent = context.registerReceiver(receiver, filter)
        if (null != intent) {
            onConnectivityChanged(intent)
        }
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
