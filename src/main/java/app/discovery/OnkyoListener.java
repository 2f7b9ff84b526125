/*
 * Reads replies on MyAV.udpSocket, pulls a model name and a 12-character hardware address out of
 * each, and starts a DeviceProber for any model ProductLookup recognises. It waits while
 * networkState is 1 and 150 ms more on a first run, then loops until the socket is closed or
 * cleared, networkState is 10, or 32 s have passed.
 */
package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import app.data.ProductLookup;

class OnkyoListener implements Runnable {
    final ScanTask scanTask;

    OnkyoListener(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    public void run() {
        System.out.println("ONKYOREC==LISTEN");
        while (MyAV.networkState == 1) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        try {
            if (MyAV.firstRunFlag) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }

            final long startTime = new Date().getTime();

            while ((MyAV.udpSocket != null) && (MyAV.udpSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {

                    byte[] buf = new byte[1024];
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    // No timeout is set, so without replies the loop ends when OnkyoBroadcaster
                    // closes the socket, and the SocketException is logged below.
                    MyAV.udpSocket.receive(recv);
                    String receivestring = new String(buf);

                    String senderIP = ("" + recv.getAddress()).replace("/", "");
                    InetAddress inetAddress = InetAddress.getByName(senderIP);
                    inetAddress.isReachable(90);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The model is the text after "ECN" up to the next "/", and the address is the
                    // word characters that follow a "/", two characters and another "/":
                    // "ECNAB-123/60128/XX/A1B2C3D4E5F6" gives "AB-123" and "A1B2C3D4E5F6".
                    String receiverinfo = MyAV.regexFind("(?<=ECN)(.*?(?=/))", receivestring);
                    String macAddress = MyAV.regexFind("(?<=/../)(\\w*)", receivestring);
                    // The length check keeps the six two-character substrings in range; an address
                    // under 12 characters skips the device.
                    if (receiverinfo != null && macAddress != null && macAddress.length() >= 12) {
                        receiverinfo = receiverinfo.replace("-", "");
                        // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; any characters beyond the
                        // twelfth are dropped from this form.
                        String mac = macAddress.substring(0, 2) + ":" + macAddress.substring(2, 4) + ":" + macAddress.substring(4, 6) + ":" + macAddress.substring(6, 8) + ":" + macAddress.substring(8, 10) + ":" + macAddress.substring(10, 12);
                        String[] productfound = new ProductLookup().findProductByModels(scanTask.context, senderIP, receiverinfo, receiverinfo, receiverinfo, null);

                        if (productfound[0] != null) {
                            System.out.println("ONKYOREC==modelfound[0]==" + productfound[0]);
                            DeviceProber prober = new DeviceProber();
                            // The raw address and the colon form are both passed to the probe,
                            // along with product entries 0, 2 and 3 and the hyphen-free model.
                            prober.startProbe(scanTask.activity, scanTask.context, productfound[0], productfound[2], senderIP, macAddress, receiverinfo, productfound[3], mac, null, ":8888/upnp_control_2", null);
                        }

                    }

                    // The 32 s limit is checked only after a packet arrives; closing here also
                    // ends OnkyoBroadcaster's loop.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {
                        if (MyAV.udpSocket != null) {
                            MyAV.udpSocket.close();
                            MyAV.udpSocket = null;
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
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } catch (SocketException ste) {
            System.err.println("onkyo broadcast socket exeception" + ste);
        } catch (IOException ste2) {
            ste2.printStackTrace();
        }
    }
}
