package devices;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A device on this machine that takes TCP connections: it keeps what it was sent and talks to each
 * connection on a thread of its own.
 */
abstract class SocketDevice implements AutoCloseable {

    private final ServerSocket server;
    final StringBuffer received = new StringBuffer();

    SocketDevice(ServerSocket server) {
        this.server = server;
    }

    /** Starts taking connections; a subclass calls it once it is set up. */
    void listen() {
        Thread accept = new Thread(this::serve);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public String received() {
        return received.toString();
    }

    /** Waits up to timeoutMs for text to arrive; returns whether it did. */
    public boolean await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!received.toString().contains(text) && System.currentTimeMillis() < end) Thread.sleep(20);
        return received.toString().contains(text);
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> talk(socket));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    abstract void talk(Socket socket);

    @Override
    public void close() throws IOException {
        server.close();
    }
}
