/*
 * Sends one UDP datagram for a command on a socket taken from the shared MyAV.udpDataSockets
 * array. When that slot is empty, ConnectionStarter is started and the calling thread blocks until
 * the socket appears. The payload is either the given bytes or the command string encoded as
 * ISO-8859-1. The slot index is pf, plus 20 times a suffix index when pcIP has the form
 * "host-index". While waiting, the thread polls every 100 ms until the slot is filled and bound,
 * or until NetworkState.pendingCount equals 1.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class PacketSender  {


    /**
     * address and port2 give the destination, and pcIP picks the socket slot and the host given to
     * ConnectionStarter. buttonnum only appears in log output.
     */
    public void sendPacket(final ComponentActivity c, final Context context, String commandstr, byte[] txbuf, String port2, String pcIP, int buttonnum, int pf, InetAddress address){
        // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the command
        // string's characters pass through as raw bytes.
        if (txbuf==null) {
            try {
                txbuf =commandstr.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Nothing is sent when port2 does not parse as an integer.
        if (MyAV.isInteger(port2)) {
            int newport = Integer.parseInt(port2);
            DatagramPacket p = new DatagramPacket(txbuf, txbuf.length, address, newport);
            if (pcIP.contains("-")){
                try {
                    // "host-index": the index selects one of 20 socket slots per pf
                    String[] udp = pcIP.split("-");
                    int udpport = Integer.parseInt(udp[1]);
                    // Example: pf 3 with pcIP "host-2" uses slot 3 + 20*2 = 43.
                    int whichsocket=pf+ 20 *udpport;
                    DatagramSocket socket =   MyAV.udpDataSockets[whichsocket];
                    if (socket==null) {
                        new ConnectionStarter().startThread(c, context, pf, udp[0], udpport, port2);
                        // The first loop waits for the started thread to place a socket in the
                        // slot, and the second waits until that socket is bound. Either loop also
                        // ends once NetworkState.pendingCount is 1.
                        while (MyAV.udpDataSockets[whichsocket]==null && NetworkState.pendingCount!=1)
                        {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }

                        }
                        while (MyAV.udpDataSockets[whichsocket]!=null && !MyAV.udpDataSockets[whichsocket].isBound() && (NetworkState.pendingCount!=1))
                        {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }

                        }
                        // If the wait ended on pendingCount with the slot still empty, no packet
                        // is sent.
                        if (MyAV.udpDataSockets[whichsocket]!=null) {MyAV.udpDataSockets[whichsocket].send(p);}

                    } else {
                        socket.send(p);
                    }

                } catch (SocketException e2) {
                    System.out.println("PS5==UDP==SOCKET ERROR==" + pcIP+" port="+port2+" butnum"+buttonnum);
                    e2.printStackTrace();
                } catch (IOException e2) {
                    System.out.println("PS5==UDP==SOCKET ERROR2==" + pcIP+" port="+port2+" butnum"+buttonnum);
                    e2.printStackTrace();
                }

            }
            else
            {
                // Without a "-" suffix the slot is pf itself, and ConnectionStarter gets 0 as the
                // index.
                if (MyAV.udpDataSockets!=null && MyAV.udpDataSockets[pf]==null){

                    new ConnectionStarter().startThread(c, context, pf, pcIP, 0, port2);

                    while (MyAV.udpDataSockets[pf]==null && (NetworkState.pendingCount!=1))
                    {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }

                    }

                    while (MyAV.udpDataSockets[pf]!=null && !MyAV.udpDataSockets[pf].isBound() && (NetworkState.pendingCount!=1))
                    {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }

                    }
                    try {
                        if (MyAV.udpDataSockets[pf]!=null) {MyAV.udpDataSockets[pf].send(p);}

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Reuses the socket already in slot pf. An IOException is printed, not
                    // rethrown.
                    if (MyAV.udpDataSockets!=null) {try {
                        MyAV.udpDataSockets[pf].send(p);
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("UDP==ERROR== " + e);

                    }}
                }
            }

        }
    }






}
