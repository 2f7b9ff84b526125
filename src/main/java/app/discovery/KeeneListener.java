/*
 * Reads replies on DeviceScanner.keeneSocket, the socket KeeneBroadcaster sends from, and
 * registers each new sender whose reply holds "= standAlone\r\n" as an IR bridge in MyAV's
 * parallel lists. It waits while MyAV.networkState is 1, waits 700 ms more on a manual search, and
 * then loops until the socket is closed or cleared, networkState is 10, or 22 s have passed.
 */
package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import app.data.ProductFoundStore;

class KeeneListener implements Runnable {
    final ScanTask scanTask;

    KeeneListener(ScanTask scanTask) {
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

            if (scanTask.manualSearch == true) {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }

            final long startTime = new Date().getTime();

            while ((scanTask.scanner.keeneSocket != null) && (scanTask.scanner.keeneSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {

                    byte[] buf = new byte[1024];
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    // The receive blocks with no timeout, so when no packet comes the loop ends
                    // only when KeeneBroadcaster closes the socket; the SocketException this
                    // raises is caught and ignored below.
                    scanTask.scanner.keeneSocket.receive(recv);
                    // The whole 1024-byte buffer becomes the string, so its unused tail is
                    // trailing NUL characters.
                    String receivestring = new String(buf);

                    String senderIP = ("" + recv.getAddress()).replace("/", "");
                    InetAddress inetAddress = InetAddress.getByName(senderIP);
                    inetAddress.isReachable(90);

                    // The reply needs at least three CRLF-separated lines: "x\r\ny\r\nID\r\nmode =
                    // standAlone\r\n" passes both tests and yields the id "ID".
                    if (receivestring.contains("= standAlone\r\n") && receivestring.split("\r\n").length > 2) {
                        String[] array = receivestring.split("\r\n");
                        // The third CRLF-separated line is taken as the device id and stored as
                        // its MAC. The log line reads the fourth line when the reply has one.
                        String uuid = array[2];
                        int ufounder = MyAV.selectedDeviceList.indexOf(uuid);
                        System.out.println("Shoutout uuid==" + uuid + " ufounder-==" + ufounder + " port====" + (array.length > 3 ? array[3] : ""));

                        // A new id is appended to selectedDeviceList, and its position receives
                        // service "KIR!1", the sender IP, model "KIRA" and make "KEENE" before the
                        // store is saved and irFoundState set to 2.
                        if (ufounder < 0) {
                            MyAV.selectedDeviceList.add(uuid);
                            int deviceindex = MyAV.selectedDeviceList.indexOf(uuid);
                            MyAV.uniqueIdList.set(deviceindex, uuid);
                            MyAV.deviceServiceList.set(deviceindex, "KIR!1");
                            MyAV.deviceIpList.set(deviceindex, senderIP);

                            MyAV.modelList.set(deviceindex, "KIRA");
                            MyAV.makeList.set(deviceindex, "KEENE");
                            MyAV.typeList.set(deviceindex, "^IRB");

                            ProductFoundStore product = new ProductFoundStore();
                            product.saveProducts(scanTask.activity, scanTask.context);
                            MyAV.irFoundState = 2;
                        } else {
                            // A known id only gets an IP when its slot is null; an existing
                            // address is kept.
                            if (MyAV.deviceIpList.get(ufounder) == null) {
                                MyAV.irFoundState = 2;
                                MyAV.deviceIpList.set(ufounder, senderIP);
                            }
                        }
                    }


                    // The 22 s limit is checked only after a packet arrives; closing here also
                    // stops KeeneBroadcaster, whose loop needs the same socket.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 22000) {
                        if (scanTask.scanner.keeneSocket != null) {
                            scanTask.scanner.keeneSocket.close();
                            scanTask.scanner.keeneSocket = null;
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
        } catch (IOException ste2) {
            ste2.printStackTrace();
        }
    }
}
