package app.xbox;

import android.app.Activity;

import com.ixveren.myav.MyAV;

import app.control.PlaylistRefresher;
import app.prefs.PreferenceReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Xbox One power-on: sends the console's power-on request (type DD02, carrying the live id that
 * its discovery certificate names) to UDP 5050, five times 100 ms apart. The id comes from the
 * AUTHCOOKIE setting that Xbox discovery stores per MAC as "ip====id". sockets[] is the same array
 * as PlaylistRefresher.sockets, the Xbox discovery sockets.
 */
public class XboxPowerHelper {

    public static DatagramSocket[] sockets = PlaylistRefresher.sockets;

    public void sendPowerOn(final Activity activity, final int listIndex) {
        final String mac = MyAV.uniqueIdList.get(listIndex);
        final String cookie = mac == null ? null : new PreferenceReader().read(activity, "AUTHCOOKIE", mac);
        if (cookie == null || !cookie.contains("====")) return;
        final String[] ipAndId = cookie.split("====");
        new Thread() {
            public void run() {
                try {
                    byte[] id = ipAndId[1].trim().getBytes("UTF-8");
                    ByteArrayOutputStream packet = new ByteArrayOutputStream();
                    packet.write(new byte[]{(byte) 0xDD, 0x02, 0, (byte) (id.length + 3), 0, 0, 0, (byte) id.length});
                    packet.write(id);
                    packet.write(0);
                    byte[] data = packet.toByteArray();
                    String ip = MyAV.deviceIpList.get(listIndex);
                    if (ip == null) ip = ipAndId[0].trim();
                    DatagramSocket socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    for (int i = 0; i < 5; i++) {
                        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), 5050));
                        Thread.sleep(100);
                    }
                    socket.close();
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
