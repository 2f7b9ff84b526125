/*
 * Collects SSDP traffic and turns it into device lookups through two background threads that meet
 * at MyAV.sharedMessageList. startListening joins the SSDP multicast group and, while networkState
 * is 0, appends each packet as "address======text". dispatchMessages takes entries from the front
 * of that list and drops repeated copies. It passes entries tagged MDNS to DeviceProbe and all
 * others to DescriptionFetcher. Both loops run until NetworkState.pendingCount becomes 1.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;

import app.discovery2.DeviceProbe;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UpnpMulticastListener {

    /**
     * Cleared when the listener thread ends or fails to create its socket.
     */
    public static boolean listening = false;
    /**
     * True while a dispatch loop is draining the list.
     */
    public static boolean processing = false;
    /**
     * Static, and read by the receive loop on every pass.
     */
    public static MulticastSocket socket;
    public static InetAddress group;
    public void startListening(final Activity activity, final Context context){
        System.out.println("UpnpListener== starting  is running==" + listening);
       new Thread(new Runnable() {
        @Override
        public void run() {
            // Waits for networkState to reach 0, unless upnpAutoDiscovery has reached 999, in which
            // case the wait ends at once.
            while (MyAV.networkState != 0 && MyAV.upnpAutoDiscovery < 999) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                socket = new MulticastSocket(64965);
                group = InetAddress.getByName("239.255.255.250");
                socket.joinGroup(group);
            } catch (IOException e) {
                System.out.println("MCS===LISTEN==ERROR==" + e);
                if (MyAV.forceWifiOn < 2) {
                    e.printStackTrace();
                }
                // A failure after the socket exists keeps the thread running with that socket;
                // only a missing socket ends it.
                if (socket == null) {
                    listening = false;
                    return;
                }
            }
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // In any networkState other than 0 the loop sleeps one second per pass.
            while (NetworkState.pendingCount != 1) {

                if(MyAV.networkState == 0) {
                    int packetSize = 512;
                    byte[] buf = new byte[packetSize];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 64965);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                    }
                    // The dispatcher later splits on "======", which gives this address string as
                    // part 0 and the packet text as part 1.
                    String address = "" + packet.getAddress();
                    // The whole 512-byte buffer is decoded, then CRLF is appended.
                    String response = new String(buf);
                    response += "\r\n";
                    if(response != null) {
                        MyAV.sharedMessageList.add(address + "======" + response);
                    }
                }else{
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }//end while
            System.out.println ("UpnpListener==ENDING-UPNP");
            listening = false;
        }//end run
    }).start();
    }//end start listener


    /**
     * Consumer for sharedMessageList. The processing flag keeps a second call from starting another
     * drain loop while one is running. The flag is checked and then set without a lock, so two
     * calls at the same moment can both pass.
     */
    public void dispatchMessages(final Activity activity, final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(processing == false) {
                    processing = true;
                    // Polls every 50 ms until pendingCount is 1, then clears processing so that a
                    // later call can start a new loop.
                    while (NetworkState.pendingCount != 1) {
                        if (MyAV.sharedMessageList != null && MyAV.sharedMessageList.size() > 0) {

                            String address = MyAV.sharedMessageList.get(0);
                            if (address != null) {
                                // Splits before removing the entry; for listener entries, part 0
                                // is the sender address and part 1 is the packet text.
                                String[] splitPort = address.split("======");
                                if (MyAV.sharedMessageList.size() > 0) {
                                    MyAV.sharedMessageList.remove(0);
                                }
                                // drop further copies of the same message still queued
                                int i;
                                // Removes at most 50 copies; the "num > 0" test leaves any copy
                                // now at the front for the next pass.
                                for (i = 0; i < 50; i++) {
                                    int num = MyAV.sharedMessageList.indexOf(address);
                                    if (num > 0) {
                                        MyAV.sharedMessageList.remove(num);
                                    } else {
                                        break;
                                    }
                                }

                                // MDNS entries need at least seven parts; parts 4 to 6 use the
                                // text "null" for absent values, and those become real nulls here.
                                if (splitPort[0] != null && splitPort[0].startsWith("MDNS")) {
                                    String model = splitPort[4];
                                    String modelnumber = splitPort[5];
                                    String guid = splitPort[6];
                                    if (model.equals("null")) {
                                        model = null;
                                    }
                                    if (modelnumber.equals("null")) {
                                        modelnumber = null;
                                    }
                                    if (guid.equals("null")) {
                                        guid = null;
                                    }
                                    // Parts 2, 1 and 3 go in that order, and the full entry is
                                    // passed as the last argument.
                                    new DeviceProbe().probe(activity, context, splitPort[2], splitPort[1], splitPort[3], model, modelnumber, guid, address);
                                } else {
                                    // Other entries go to the description fetcher with 1800 as its
                                    // second argument, the packet text and then the address.
                                    new DescriptionFetcher().fetchDescription(context, 1800, splitPort[1], splitPort[0], null);
                                }
                            }

                            // A backlog above 100 entries is dropped all at once.
                            if(MyAV.sharedMessageList.size() > 100){
                                MyAV.sharedMessageList.clear();
                            }
                        }//end if
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }//end while
                    processing = false;
                }
            }
        }).start();
    }//end dispatch messages

}
