// Stand-in for the exchange's ticker feed (wss://ws-feed.pro.coinbase.com), which can't be reached
// here: Java-WebSocket's server over TLS on a loopback address. It keeps what clients send (their
// subscriptions) and sends them what it is given. A hosts file points the feed's name at it.
package hosts

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.CustomSSLWebSocketServerFactory
import org.java_websocket.server.WebSocketServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

class TickerFeedHost(address: String, keyStore: File, password: String) :
    WebSocketServer(InetSocketAddress(address, 443)), AutoCloseable {
    val received = CopyOnWriteArrayList<String>()
    private val started = CountDownLatch(1)

    init {
        // TLS 1.2: the library's server channel can drop the upgrade request that a TLS 1.3 client
        // sends along with its last handshake message.
        setWebSocketFactory(CustomSSLWebSocketServerFactory(HttpsHost.sslContext(keyStore, password), arrayOf("TLSv1.2"), null))
        isReuseAddr = true
        start()
        started.await()
    }

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

    override fun onMessage(conn: WebSocket, message: String) {
        received.add(message)
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

    override fun onError(conn: WebSocket?, ex: Exception) {}

    override fun close() = stop(1000)
}
