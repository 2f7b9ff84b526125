/*
 * Reads replies on DeviceScanner.lgSocket after LgBroadcaster's requests and hands each sender
 * whose reply starts with "&s" to DeviceProber, after matching it to the fixed model "LGBDPDMR"
 * through ProductLookup. It waits while MyAV.networkState is 1 and loops until the socket is
 * closed or cleared, networkState is 10, or 32 s have passed.
 */
package app.discovery;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import app.data.ProductLookup;

class LgListener implements Runnable {
    final ScanTask scanTask;

    LgListener(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    public void run() {

        while (MyAV.networkState == 1) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        try {

            final long startTime = new Date().getTime();

            while ((scanTask.scanner.lgSocket != null) && (scanTask.scanner.lgSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {

                    byte[] buf = new byte[1024];
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    // The receive has no timeout, so with no replies the loop ends when
                    // LgBroadcaster closes the shared socket, which raises the SocketException
                    // logged below.
                    scanTask.scanner.lgSocket.receive(recv);
                    String receivestring = new String(buf);

                    String senderIP = ("" + recv.getAddress()).replace("/", "");
                    InetAddress inetAddress = InetAddress.getByName(senderIP);
                    inetAddress.isReachable(90);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (receivestring.startsWith("&s")) {
                        String[] productfound = new ProductLookup().findProductByModels(scanTask.context, senderIP, "LGBDPDMR", "LGBDPDMR", "LGBDPDMR", null);
                        // The MAC comes from the ARP cache first; if that gives null, reply text
                        // matching six colon-separated two-character groups is used, so "x
                        // 00:1A:2B:3C:4D:5E" gives "00:1A:2B:3C:4D:5E".
                        String macaddrr = new GetMacFromArpCache().getMacAddress(scanTask.context, senderIP);
                        if (macaddrr == null) {
                            macaddrr = MyAV.regexFind("..:..:..:..:..:..", receivestring);

                        }
                        // A probe starts only when the lookup found a product and the MAC is known
                        // and not all zeros; entries 0 and 2 of the lookup result are passed on.
                        if (productfound[0] != null) {
                            if (macaddrr != null && !macaddrr.equals("00:00:00:00:00:00")) {
                                DeviceProber prober = new DeviceProber();
                                prober.startProbe(scanTask.activity, scanTask.context, productfound[0], productfound[2], senderIP, macaddrr, "LGBDPDMR", null, macaddrr, null, null, null);
                            }

                        }

                    }
                    // The 32 s limit is checked only after a packet arrives; closing the socket
                    // here also ends LgBroadcaster's loop.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {

                        if (scanTask.scanner.lgSocket != null) {
                            scanTask.scanner.lgSocket.close();
                            scanTask.scanner.lgSocket = null;
                        }
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SocketException ste) {
            System.err.println("lg broadcast socket exeception" + ste);
        } catch (IOException ste2) {
            ste2.printStackTrace();
        }
    }
}
