package devices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device on this machine that talks UDP, as an SSDP or mDNS responder or a vendor discovery
 * service does: it listens on a port (in a multicast group when one is given), keeps what it got
 * and answers a datagram that contains a key with the reply set for it, sent back to the sender.
 */
public class UdpDevice implements AutoCloseable {

    private final MulticastSocket socket;
    private final StringBuffer received = new StringBuffer();
    private final Map<String, byte[]> replies = new LinkedHashMap<>();

    public UdpDevice(int port, String group) throws IOException {
        this(null, port, group);
    }

    /** As above, bound to host (null: any), so that what it sends comes from that address. */
    public UdpDevice(String host, int port, String group) throws IOException {
        socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
        // what it sends to a group goes out on lo and comes from 127.0.0.1 (or host), as a device's packets come from its address
        socket.setInterface(InetAddress.getByName("127.0.0.1"));
        if (group != null) socket.joinGroup(InetAddress.getByName(group));
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
    }

    public UdpDevice reply(String key, String reply) {
        replies.put(key, reply.getBytes(StandardCharsets.ISO_8859_1));
        return this;
    }

    public String received() {
        return received.toString();
    }

    /** Sends data from this device's port, as an unsolicited announcement. */
    public void send(String host, int port, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                String text = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                received.append(text);
                SocketAddress from = packet.getSocketAddress();
                for (Map.Entry<String, byte[]> e : replies.entrySet()) {
                    if (text.contains(e.getKey())) {
                        socket.send(new DatagramPacket(e.getValue(), e.getValue().length, from));
                        break;
                    }
                }
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
