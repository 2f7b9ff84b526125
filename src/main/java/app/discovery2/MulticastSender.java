/*
 * Sends one datagram to the mDNS group on port 5353 through the shared
 * NetworkState.multicastSocket. Across all instances, only one send runs at a time. A non-null hex
 * string s is decoded and replaces data.
 */
package app.discovery2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import app.state.NetworkState;
import app.util.HexCodec;

public
class MulticastSender {
    public static boolean sending = false;
    InetAddress groupAddress;


    public  void send(String s, byte[] data) {
        // The static flag and the class monitor queue callers. wait(50) releases the lock and
        // checks the flag again.
        synchronized (MulticastSender.class) {
        while (sending == true) {
            try
            {
                MulticastSender.class.wait(50);
            }
            catch(InterruptedException e)
            {  e.printStackTrace();}
        }
        sending = true;
        }
        try {
        try {
            groupAddress = InetAddress.getByName("224.0.0.251");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            if (s !=null) {
                HexCodec h = new HexCodec();
               data = h.hexToBytes(s);
            }
            DatagramPacket dp = new DatagramPacket(data, data.length, groupAddress, 5353);
            // With no socket open, the packet is dropped without an error.
            if (NetworkState.multicastSocket != null)
                NetworkState.multicastSocket.send(dp);
        } catch (SocketException e) {
                System.err.println(e);
         } catch (IOException io) {
            io.printStackTrace();
        }
        } finally {
            // Runs even when sending throws, so waiting callers are never left blocked.
            synchronized (MulticastSender.class) {
                sending = false;
                MulticastSender.class.notifyAll();
            }
        }
    }
}
