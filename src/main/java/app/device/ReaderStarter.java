package app.device;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Reads a product's TCP socket (MyAV.tcpSockets[socketIndex]) on its own thread: each chunk read
 * becomes the product's pending reply, is appended to its reply buffer (trimmed to the product's
 * buffer size, column 15) and its bytes go to the product's packet buffer.
 */
public class ReaderStarter {

    /** Cleared to stop the reader of a socket slot. */
    public static boolean[] running = new boolean[100];
    /** Set while a reader runs for the socket slot, cleared when the last one started ends. */
    public static boolean[] ready = new boolean[100];
    static int[] starts = new int[100];

    public void start(int socketIndex, int product, int readSize) {
        startReader(socketIndex, product, readSize);
    }

    public void startReader(int socketIndex, int product, int readSize) {
        read(MyAV.tcpSockets[socketIndex], socketIndex, product, readSize);
    }

    // The read loop shared with SessionInitializer (TLS sockets); a read timeout only waits again.
    void read(final Socket socket, final int socketIndex, final int product, final int readSize) {
        if (socket == null) return;
        running[socketIndex] = true;
        final int mine = ++starts[socketIndex];
        new Thread() {
            public void run() {
                int bufferSize = 54321;
                try {
                    bufferSize = Integer.parseInt(MyAV.productTable[product][15]);
                } catch (NumberFormatException e) {
                }
                if (NetworkState.messageBuilders[product] == null) {
                    NetworkState.messageBuilders[product] = new StringBuilder(bufferSize + (int) (bufferSize * .1) + 100);
                }
                if (NetworkState.packetBuffers[product] == null) {
                    NetworkState.packetBuffers[product] = ByteBuffer.allocate(bufferSize);
                } else {
                    NetworkState.packetBuffers[product].position(0);
                }
                ready[socketIndex] = true;
                try {
                    InputStream in = socket.getInputStream();
                    byte[] buf = new byte[readSize];
                    int n = 0;
                    while (running[socketIndex] && NetworkState.pendingCount != 1 && n >= 0) {
                        try {
                            n = in.read(buf);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        if (n <= 0) continue;
                        String reply = new String(buf, 0, n, "ISO-8859-1");
                        NetworkState.pendingCommands[product] = reply;
                        StringBuilder sb = NetworkState.messageBuilders[product];
                        if (sb != null) {
                            sb.append(reply);
                            if (sb.length() > bufferSize) {
                                sb.delete(0, sb.length() - bufferSize);
                            }
                        }
                        ByteBuffer pb = NetworkState.packetBuffers[product];
                        if (pb != null) {
                            if (pb.remaining() < n) {
                                pb.position(0);
                            }
                            if (pb.remaining() >= n) {
                                pb.put(buf, 0, n);
                            }
                        }
                    }
                } catch (IOException e) {
                }
                if (starts[socketIndex] == mine) {
                    ready[socketIndex] = false;
                }
            }
        }.start();
    }
}
