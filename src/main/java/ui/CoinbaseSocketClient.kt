/*
 * Streams ticker messages for four product pairs from a WebSocket feed into a
 * NotificationActivity. onOpen sends a subscribe request through the activity's webSocketClient.
 * onMessage parses each text frame into a BitcoinTicker and posts it, with its price, to the UI
 * thread. onClose sends the matching unsubscribe.
 */
package ui

import android.util.Log
import app.brilenor.embitwallet.graph.NotificationActivity
import app.brilenor.embitwallet.model.BitcoinTicker
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.URI
import javax.net.ssl.SSLParameters
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class CoinbaseSocketClient(uri: URI, val activity: NotificationActivity) :
    WebSocketClient(uri) {
    override fun onOpen(handshake: ServerHandshake?) {
        Log.d("Coinbase", "onOpen")
        // The templates insert literal strings, so the frame is plain JSON: type subscribe, four
        // product_ids and the ticker channel.
        activity.webSocketClient.send("""{"type": "${"subscribe"}", "product_ids": ["${"BTC-USD"}", "${"BTC-EUR"}", "${"BTC-GBP"}", "${"ETH-BTC"}"], "channels": ["${"ticker"}"]}""")
    }


    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Log.d("Coinbase", "onClose")
        activity.webSocketClient.send("""{"type": "${"unsubscribe"}", "product_ids": ["${"BTC-USD"}", "${"BTC-EUR"}", "${"BTC-GBP"}", "${"ETH-BTC"}"], "channels": ["${"ticker"}"]}""")

    }

    override fun onMessage(message: String?) {
        Log.d("Coinbase", "onMessage: $message")
        message?.let { json ->
            val moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<BitcoinTicker?> = moshi.adapter(BitcoinTicker::class.java)
            val bitcoinTicker: BitcoinTicker? = jsonAdapter.fromJson(json)
            // A missing or non-numeric price becomes null, but the runnable still receives the
            // ticker.
            val currentBTCPriceDouble: Double? = bitcoinTicker?.price?.toDoubleOrNull()
            // Callbacks run on the socket's thread, so the update is posted to the activity's UI
            // thread.
            activity.runOnUiThread(SelectedWorkRunnable(currentBTCPriceDouble,
                                        2,
                                        bitcoinTicker,
                                        activity))

        }

    }


    override fun onError(ex: java.lang.Exception?) {
        Log.e("Coinbase", "onError: ${ex?.message}")
    }

    override fun onSetSSLParameters(sslParameters: SSLParameters?) {
        try {
            super.onSetSSLParameters(sslParameters)
        } catch (ex: NoSuchMethodError) {
            // not available on every platform version
        }
    }
}
