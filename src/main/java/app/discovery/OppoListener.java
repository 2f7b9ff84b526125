/*
 * Reads replies on MyAV.multicastListenSocket, takes a model name from each, and starts a
 * DeviceProber when ProductLookup knows the model and the ARP cache gives a usable MAC. It waits
 * while networkState is 1 and 1150 ms more on a first run, then loops until the socket is closed
 * or cleared, networkState is 10, or 32 s have passed.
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

class OppoListener implements Runnable {
    final ScanTask scanTask;

    OppoListener(ScanTask scanTask) {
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

            if (MyAV.firstRunFlag == true) {
                try {
                    Thread.sleep(1150);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            final long startTime = new Date().getTime();

            while (MyAV.multicastListenSocket != null && MyAV.multicastListenSocket.isClosed() == false) {
                int state = MyAV.networkState;

                if (state == 10) {
                    break;
                }
                if (state == 0) {

                    byte[] buf = new byte[1024];
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    // No timeout is set, so with no replies the loop ends when OppoBroadcaster
                    // closes the socket, and the SocketException is logged below.
                    MyAV.multicastListenSocket.receive(recv);
                    String receivestring = new String(buf);

                    String senderIP = ("" + recv.getAddress()).replace("/", "");
                    InetAddress inetAddress = InetAddress.getByName(senderIP);
                    inetAddress.isReachable(90);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The model is the text between an underscore and " REPORT", with hyphens and
                    // spaces then removed: "HDR_AB-12 X REPORT" gives "AB-12 X" and then "AB12X".
                    String modelName = MyAV.regexFind("(?<=_)(.*?(?= REPORT))", receivestring);
                    if (modelName != null) {
                        modelName = modelName.replace("-", "").replace(" ", "");
                        String[] productfound = new ProductLookup().findProductByModels(scanTask.context, senderIP, modelName, modelName, modelName, null);
                        // Unlike LgListener, there is no fallback to the reply text, so a null or
                        // all-zero ARP result skips the probe even when the product is known.
                        String macaddrr = new GetMacFromArpCache().getMacAddress(scanTask.context, senderIP);

                        if (productfound[0] != null) {
                            if (macaddrr != null && !macaddrr.equals("00:00:00:00:00:00")) {
                                DeviceProber prober = new DeviceProber();
                                // The cleaned model and product entries 0 and 2 go to the probe,
                                // with the ARP MAC passed twice.
                                prober.startProbe(scanTask.activity, scanTask.context, productfound[0], productfound[2], senderIP, macaddrr, modelName, null, macaddrr, null, null, null);
                            }
                        }
                    }
                    // The time check runs only after a packet arrives; closing here also ends
                    // OppoBroadcaster's loop.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {
                        if (MyAV.multicastListenSocket != null) {
                            MyAV.multicastListenSocket.close();
                            MyAV.multicastListenSocket = null;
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
            System.err.println("oppo broadcast socket exeception" + ste);
        } catch (IOException ste2) {
            ste2.printStackTrace();
        }
    }
}
