package app.device;

import app.tls.TlsConnection;

/**
 * Starts reading a TLS connection once its handshake is done: replies on TlsConnection.sockets[index]
 * go to the product's reply buffers, as ReaderStarter does for plain TCP sockets.
 */
public class SessionInitializer {

    public void start(int product, int index) {
        new ReaderStarter().read(TlsConnection.sockets[index], index, product, 1024);
    }
}
