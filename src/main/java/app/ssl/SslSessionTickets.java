/*
 * Turns on TLS session ticket use for one platform SSLSocket through SSLSockets.
 */
package app.ssl;

import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public final class SslSessionTickets {

    public static void enableSessionTickets(SSLSocket sslSocket) {
        SSLSockets.setUseSessionTickets(sslSocket, true);
    }
}
