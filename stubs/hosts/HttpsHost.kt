// Stand-in for api.blockchain.info (the fee limits and the market-price chart), which can't be
// reached here: the JDK's HTTPS server on a loopback address, answering each path with the body
// it is given. A hosts file points the host's name at that address.
package hosts

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class HttpsHost(address: String, keyStore: File, password: String) : AutoCloseable {
    /**
     * Body per request path; a path without one answers 404.
     */
    val bodies = ConcurrentHashMap<String, String>()
    private val server = HttpsServer.create(InetSocketAddress(address, 443), 0)

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext(keyStore, password))
        server.createContext("/") { exchange ->
            val body = bodies[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1L)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        fun sslContext(keyStore: File, password: String): SSLContext {
            val store = KeyStore.getInstance("PKCS12")
            keyStore.inputStream().use { store.load(it, password.toCharArray()) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keys.init(store, password.toCharArray())
            return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        }
    }
}
