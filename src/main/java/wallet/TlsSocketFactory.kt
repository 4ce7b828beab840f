/*
 * SSLSocketFactory that wraps the factory of a default TLS context and limits each SSL socket it
 * returns to TLS 1.2. Every createSocket overload delegates first, then passes the result to
 * enforceTls12. The cipher suite lists come straight from the delegate.
 */
package wallet

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class TlsSocketFactory @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor() : SSLSocketFactory() {
    private val delegate: SSLSocketFactory

    init {
        val context = SSLContext.getInstance("TLS")
        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        context.init(null, null, null)
        delegate = context.socketFactory
    }

    @Throws(IOException::class)
    override fun createSocket(): Socket {
        val s = delegate.createSocket()
        enforceTls12(s)
        return s
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        // The socket is already connected, but its handshake has not begun, so the protocol limit
        // still takes effect.
        val s = delegate.createSocket(host, port)
        enforceTls12(s)
        return s
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        val s = delegate.createSocket(host, port, localHost, localPort)
        enforceTls12(s)
        return s
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        val s = delegate.createSocket(host, port)
        enforceTls12(s)
        return s
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        val s = delegate.createSocket(address, port, localAddress, localPort)
        enforceTls12(s)
        return s
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // Layers TLS over the existing socket s; autoClose decides whether closing the returned
        // socket also closes s.
        val sock = delegate.createSocket(s, host, port, autoClose)
        enforceTls12(sock)
        return sock
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    companion object {
        private fun enforceTls12(s: Socket?) {
            // Non-SSL sockets pass through unchanged; if the platform does not support TLSv1.2,
            // setting it throws IllegalArgumentException.
            if (s is SSLSocket) {
                s.enabledProtocols = arrayOf("TLSv1.2")
            }
        }
    }
}
