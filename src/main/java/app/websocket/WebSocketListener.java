/*
 * Receives the socket's callbacks for one slot and device: connect and text frames each start a
 * new thread, while disconnect and error release the slot in SocketPool.
 */
package app.websocket;

import net.WebSocketClient;

class WebSocketListener implements WebSocketClient.Listener {
    final int deviceId;
    final String message;
    final int currentIndexCurrent;
    final int version;
    final SocketPool pool;

    WebSocketListener(SocketPool pool, int deviceId, String message, int currentIndex, int version) {
        this.pool = pool;
        this.deviceId = deviceId;
        this.message = message;
        currentIndexCurrent = currentIndex;
        this.version = version;
    }

    @Override
    public void onConnect() {
        OpenThread open = new OpenThread(this);
        open.start();
    }

    @Override
    public void onMessage(String s) {
        MessageThread m = new MessageThread(this, s);
        m.start();
    }

    /**
     * Binary frames are ignored.
     */
    @Override
    public void onMessage(byte[] bytearray) {

    }

    @Override
    public void onDisconnect(int code, String reason) {
        System.out.println("WS==CONN==Socket Closed REASON=" + currentIndexCurrent);


        // Clearing both the flag and the socket lets a later SocketPool for this slot open a fresh
        // connection.
        pool.connecting[currentIndexCurrent] = false;
        pool.sockets[currentIndexCurrent] = null;

    }

    @Override
    public void onError(Exception error) {

        // The socket reference is kept here; only onDisconnect clears it.
        pool.connecting[currentIndexCurrent] = false;
        System.out.println("WS==CONN===ERROR" + currentIndexCurrent);
    }
}
