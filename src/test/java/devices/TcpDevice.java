package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device on this machine that takes a TCP control connection, as a receiver or TV does: it keeps
 * what it was sent and answers a received text with the reply set for the first key it contains.
 */
public class TcpDevice extends SocketDevice {

    private final Map<String, String> replies = new LinkedHashMap<>();

    public TcpDevice() throws IOException {
        this(0);
    }

    /** Listens on 127.0.0.1:port (0 = any free port), as a catalogue row that names the port needs. */
    public TcpDevice(int port) throws IOException {
        this("127.0.0.1", port);
    }

    /** Listens on host:port; any 127.x.y.z address is this machine, as another device's address. */
    public TcpDevice(String host, int port) throws IOException {
        super(new ServerSocket(port, 5, InetAddress.getByName(host)));
        listen();
    }

    /** Answers every received chunk that contains key with reply. */
    public TcpDevice reply(String key, String reply) {
        replies.put(key, reply);
        return this;
    }

    @Override
    void talk(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                String text = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                received.append(text);
                for (Map.Entry<String, String> e : replies.entrySet()) {
                    if (text.contains(e.getKey())) {
                        out.write(e.getValue().getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        break;
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }
}
