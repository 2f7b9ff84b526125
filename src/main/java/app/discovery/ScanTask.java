/*
 * Runs one discovery round. It waits until no other ScanTask is in its setup and marks
 * DeviceScanner.scanning. Then, for each make found in MyAV.makeList, or for all of them on a
 * manual search, it starts that make's threads, first opening the socket that a listener and
 * broadcaster pair shares. The pair loops exit at once when their socket is null or closed, so
 * each socket is set before its threads start. The scanning flag is cleared as soon as the threads
 * are launched, so it guards only this setup, not the threads' lifetime.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import app.control.BroadlinkRemote;
import app.state.NetworkState;

/**
 * Opens one socket and starts a listener/broadcaster pair for each device family already known in
 * MyAV.makeList, or for every family when manualSearch is true.
 */
class ScanTask implements Runnable {
    final DeviceScanner scanner;
    final Boolean manualSearch;
    final Context context;
    final Activity activity;

    ScanTask(DeviceScanner scanner, Boolean manualSearch, Context context, Activity activity) {
        this.scanner = scanner;
        this.manualSearch = manualSearch;
        this.context = context;
        this.activity = activity;
    }

    public void run() {

        // Waits in 150 ms steps while another ScanTask holds the flag; a pendingCount of 1 ends
        // the wait, and the check below then skips the whole round if the flag is still set.
        while (DeviceScanner.scanning && NetworkState.pendingCount != 1) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }

        if (!DeviceScanner.scanning) {
            DeviceScanner.scanning = true;

            if ((MyAV.makeList.indexOf("GLOBALCACHE") > -1) || manualSearch == true) {
                System.out.println("runlisteners===GLOBALCACHE==");
                new Thread(new GlobalCacheListener(this)).start();
            }

            if ((MyAV.makeList.indexOf("LG") > -1) || manualSearch == true) {
                String[] iparray = MyAV.localIpAddress.split("\\.");
                try {
                    // LgListener and LgBroadcaster share this socket on port 44761; if the bind
                    // fails, the field keeps its earlier value, and the threads exit at once when
                    // it is null or closed.
                    scanner.lgSocket = new DatagramSocket(44761);
                } catch (SocketException e1) {
                    e1.printStackTrace();
                }
                new Thread(new LgListener(this)).start();
                new Thread(new LgBroadcaster(this)).start();
            }
            // MEO and ONKYO also run on a first run without a manual search; MeoListener opens its
            // own socket, so none is made here.
            if ((MyAV.makeList.indexOf("MEO") > -1) || manualSearch == true || MyAV.firstRunFlag == true) {
                new Thread(new MeoListener(this)).start();
            }
            if ((MyAV.makeList.indexOf("BROADLINK") > -1) || manualSearch == true) {
                new BroadlinkRemote().startDiscovery(activity, context);
            }
            if ((MyAV.modelList.indexOf("XBOXONE") > -1) || manualSearch == true && false) {
            }
            if ((MyAV.makeList.indexOf("ORVIBO") > -1) || manualSearch == true) {
                try {
                    // Reuse and broadcast are set on the unbound socket before it binds to port
                    // 10000, the port OrviboBroadcaster sends to.
                    NetworkState.unicastSocket = new DatagramSocket(null);
                    InetSocketAddress myAddress;
                    myAddress = new InetSocketAddress(10000);
                    NetworkState.unicastSocket.setReuseAddress(true);
                    NetworkState.unicastSocket.setBroadcast(true);
                    NetworkState.unicastSocket.bind(myAddress);


                } catch (SocketException e1) {
                    e1.printStackTrace();
                }

                new Thread(new OrviboListener(this)).start();
                new Thread(new OrviboBroadcaster(this)).start();
            }
            if ((MyAV.makeList.indexOf("KEENE") > -1) || manualSearch == true) {
                try {
                    // Port 30303 is also the broadcast target port, so that pair's requests and
                    // replies all pass through this one socket.
                    scanner.keeneSocket = new DatagramSocket(30303);
                } catch (SocketException e1) {
                    e1.printStackTrace();
                }
                new Thread(new KeeneListener(this)).start();
                new Thread(new KeeneBroadcaster(this)).start();
            }
            if ((MyAV.makeList.indexOf("ONKYO") > -1) || manualSearch == true || MyAV.firstRunFlag == true) {

                try {
                    // MyAV.udpSocket on 39999 and multicastListenSocket on 39998 below are static
                    // fields, each shared by one listener and broadcaster pair.
                    MyAV.udpSocket = new DatagramSocket(39999);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                new Thread(new OnkyoListener(this)).start();

                System.out.println("Searching for Onkyo multicastallow=" + MyAV.networkState + " onkyodgram=" + MyAV.udpSocket);
                if (MyAV.udpSocket != null) {
                    System.out.println("Searching for Onkyo onkyodgram=" + MyAV.udpSocket.isClosed());
                }
                new Thread(new OnkyoBroadcaster(this)).start();

            }

            if ((MyAV.makeList.indexOf("OPPO") > -1) || manualSearch == true) {

                try {
                    MyAV.multicastListenSocket = new DatagramSocket(39998);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                new Thread(new OppoListener(this)).start();
                System.out.println("Searching for Oppo");
                new Thread(new OppoBroadcaster(this)).start();

            }
            DeviceScanner.scanning = false;
        }
    }
}
