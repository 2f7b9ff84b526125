/*
 * Writes an outgoing message to the connection at connection_index. It uses the TCP socket in
 * MyAV.tcpSockets when txtype is 0, or sends a UDP datagram through MyAV.udpDataSockets when
 * txtype is 1; any other txtype sends nothing. sendBytes takes raw bytes, while sendString takes
 * hex text and converts it with MyAV.hexToBytes first. Both use sockets opened elsewhere, calling
 * MyAV.openConnection only when a UDP socket is missing.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class SocketSender {
    /**
     * TCP write errors are swallowed, and a null or unconnected socket drops the message silently.
     * destPort and destAddr are used only for UDP.
     */
    public static void sendBytes(ComponentActivity activity, Context context, byte[] message_in, int connection_index,
                                        int txtype, int destPort, InetAddress destAddr) {
        if (txtype == 0) {
            try {
                Socket socket = MyAV.tcpSockets[connection_index];
                if ((socket != null) && (socket.isConnected())) {
                    OutputStream outputStream = MyAV.tcpSockets[connection_index].getOutputStream();
                    DataOutputStream out = new DataOutputStream(outputStream);
                    // An empty message writes nothing but still flushes the stream.
                    if (message_in.length > 0) {
                        out.write(message_in, 0, message_in.length);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                // message can't be sent
            }
        }
        if (txtype == 1) {
            DatagramPacket packet = new DatagramPacket(message_in, message_in.length, destAddr, destPort);
            DatagramSocket[] udpSockets = MyAV.udpDataSockets;
            // With no UDP socket the connection is opened instead, and this message is not sent.
            if ((udpSockets == null) || (udpSockets[connection_index] == null)) {
                MyAV.openConnection(activity, context, connection_index);
            } else {
                try {
                    udpSockets[connection_index].send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void sendString(ComponentActivity activity, Context context, String message_in, int connection_index,
                                         int txtype, int destPort, InetAddress destAddr) {
        // Expects hex text. The bytes then take the same TCP or UDP path as in sendBytes.
        byte[] send_message = MyAV.hexToBytes(message_in);
        if (txtype == 0) {
            try {
                Socket socket = MyAV.tcpSockets[connection_index];
                if ((socket != null) && (socket.isConnected())) {
                    OutputStream outputStream = MyAV.tcpSockets[connection_index].getOutputStream();
                    DataOutputStream out = new DataOutputStream(outputStream);
                    if (send_message.length > 0) {
                        out.write(send_message, 0, send_message.length);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                // message can't be sent
            }
        }
        if (txtype == 1) {
            DatagramPacket packet = new DatagramPacket(send_message, send_message.length, destAddr, destPort);
            DatagramSocket[] udpSockets = MyAV.udpDataSockets;
            if ((udpSockets == null) || (udpSockets[connection_index] == null)) {
                MyAV.openConnection(activity, context, connection_index);
            } else {
                try {
                    udpSockets[connection_index].send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
