/*
 * Sends SSDP M-SEARCH requests to the multicast group from one background thread until discovery
 * is marked finished. The thread waits while networkState is 1, then cycles through search targets
 * and opens a short-lived multicast socket for each send. It stops when NetworkState.pendingCount
 * becomes 1, when upnpAutoDiscovery reaches 999, or when its own time limit runs out, in which
 * case it sets upnpAutoDiscovery to 1000.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;

import app.state.NetworkState;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Date;

public class UpnpSearchSender {

    /**
     * Set true when the thread starts; only the InterruptedException handler sets it back to
     * false.
     */
    public static boolean searching = false;

    public void sendSearches(final Activity activity, final Context context) {
        System.out.println("UPNP==SHOUTOUT RUNNING=" + searching);
        // upnpAutoDiscovery equal to 999 means discovery is already over, so no thread is started.
        if (searching == false && MyAV.upnpAutoDiscovery != 999) {
            new Thread() {
                @Override
                public void run() {
                    searching = true;
                    while (MyAV.networkState == 1) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Start of the search period that the time limit below measures from.
                        long timeStart = (new Date()).getTime();
                        int searchType = 0;
                        long timeEnd;
                        while (NetworkState.pendingCount != 1 && MyAV.upnpAutoDiscovery < 999) {
                            while (MyAV.networkState == 1) {
                                System.out.println("UPNP==SHOUTOUT PAUSED MyAV.multicastallow=" + MyAV.networkState);
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            String searchdeviceType = "";
                            // searchType runs 0, 1, 2, 3 and wraps, so every four searches send
                            // the root-device target twice, then ssdp:all, then the DIAL service
                            // target.
                            if (searchType <= 1) {
                                searchdeviceType = "ST: upnp:rootdevice\r\n\r\n";
                            }
                            if (searchType == 2) {
                                searchdeviceType = "ST: ssdp:all\r\n\r\n";
                            }
                            if (searchType == 3) {
                                searchdeviceType = "ST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n";
                            }
                            searchType++;
                            if(searchType > 3) {
                                searchType = 0;
                            }
                            // MX: 3 asks responders to reply within 3 seconds; the ST line ends
                            // with the blank line that closes the request.
                            String searchString = "M-SEARCH * HTTP/1.1\r\n"
                                    + "Man: \"ssdp:discover\"\r\n"
                                    + "MX: 3\r\n"
                            + "Host: 239.255.255.250:1900" + "\r\n"
                                    + searchdeviceType;

                            byte[] sendData = searchString.getBytes();

                            if(MyAV.networkState == 0 && MyAV.upnpAutoDiscovery < 999) {
                                // The 500 ms sleep before and the 800 ms sleep after each send
                                // make one cycle about 1.3 seconds plus send time.
                                Thread.sleep(500);
                                // A new socket is made for each send: it binds port 64965, joins
                                // the group, takes TTL 2, connects to port 1900, sends once and is
                                // closed.
                                MulticastSocket socket = new MulticastSocket(64965);
                                InetAddress group = InetAddress.getByName("239.255.255.250");
                                socket.joinGroup(group);
                                socket.setBroadcast(true);
                                socket.setTrafficClass(32);
                                socket.setTimeToLive(2);
                                socket.connect(group, 1900);
                                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length);
                                socket.send(sendPacket);
                                socket.disconnect();
                                socket.close();
                                Thread.sleep(800);
                                timeEnd = (new Date()).getTime();
                                // a limit other than 1 is the search time in seconds
                                if (MyAV.upnpAutoDiscovery != 1 && timeEnd - timeStart > MyAV.upnpAutoDiscovery * 1000) {
                                    MyAV.upnpAutoDiscovery = 1000;
                                    break;
                                }
                            }else{
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        // Socket errors end the thread, and the wait dialog appears only when
                        // forceWifiOn is below 2.
                        System.out.println("MCS===SEND==ERROR==" + e);
                        if (MyAV.forceWifiOn < 2) {
                            MyAV.showWaitDialog(
                                    activity,
                                    context,
                                    "==========multicast transmission error============", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        searching = false;
                    }
                }
            }.start();
        }
    }
}
