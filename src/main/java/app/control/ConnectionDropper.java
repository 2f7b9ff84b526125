/*
 * Drops a device connection and starts a new one. For a protocol starting with "TCP" that has an
 * open socket, the socket is closed and the device's queued commands are reset. The connected flag
 * (field 34) is set to "0" and the packet buffer is emptied. A ConnectionThread is then started,
 * and the caller blocks until the reader is ready or the thread has ended. A "TCPSSL" protocol
 * also matches the first test, so both blocks run for it. The second block closes the TLS socket
 * and starts another connection thread without waiting.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.device.ReaderStarter;
import app.state.NetworkState;
import app.tls.TlsConnection;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.Socket;

public class ConnectionDropper {
    public void dropConnection(ComponentActivity activity, Context context, int deviceIndex, int slot, String protocol) {
        System.out.println("ATVA===DropConnection====");
        if (protocol != null && protocol.startsWith("TCP")) {
            Socket socket = MyAV.tcpSockets[deviceIndex];
            if (socket != null) {
                try {
                    socket.close();
                    MyAV.tcpSockets[deviceIndex] = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Resets the queued commands of this device
                for (int k = 0; k < 20; k++) {
                    String[] entry = MyAV.commandQueueTable[deviceIndex][k];
                    if (entry[7] == null) {
                        break;
                    }
                    entry[6] = null;
                    MyAV.commandQueueTable[deviceIndex][k][5] = "0";
                    MyAV.commandQueueTable[deviceIndex][k][13] = "";
                    String[] queued = MyAV.commandQueueTable[deviceIndex][k];
                    queued[12] = queued[16];
                }
                // ConnectionThread sets field 34 back to "1" once a socket is open.
                MyAV.productTable[deviceIndex][34] = "0";
                NetworkState.packetBuffers[deviceIndex].clear();
                NetworkState.packetBuffers[deviceIndex].position(0);
                // The new connection uses slot 0 and the stored address in productTable field 4.
                // ConnectionStarter returns null for an address of "0" or an index of 40 or more,
                // which ends the wait loop at once.
                Thread connecting = new ConnectionStarter().startThread(activity, context, deviceIndex, protocol, 0, MyAV.productTable[deviceIndex][4]);
                // Blocks with 50 ms sleeps until the reader reports ready, or until the connection
                // thread has ended without one (a failed connect) or none was started.
                while (!ReaderStarter.ready[deviceIndex] && connecting != null && connecting.isAlive()) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        if (protocol != null && protocol.startsWith("TCPSSL")) {
            String[] protocolParts = protocol.split("-");
            // A protocol with at least three dash parts, such as "TCPSSL-2-x", selects TLS socket
            // 2+20 = 22. Otherwise the device index is used.
            int socketIndex = protocolParts.length > 2 ? Integer.parseInt(protocolParts[1]) + 20 : deviceIndex;
            try {
                Socket tlsSocket = TlsConnection.sockets[socketIndex];
                if (tlsSocket != null && tlsSocket.isConnected()) {
                    TlsConnection.sockets[socketIndex].close();
                    TlsConnection.sockets[socketIndex] = null;
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            new ConnectionStarter().startThread(activity, context, deviceIndex, protocol, 0, MyAV.productTable[deviceIndex][4]);
        }
    }
}
