/*
 * Reads replies on NetworkState.unicastSocket and registers each new sender as an IR bridge in
 * MyAV's parallel lists; on the first matching reply it also sends a one-time handshake made of
 * fixed-layout packets. It waits while networkState is 1, then loops until the socket is closed or
 * cleared, networkState is 10, or the passthru flag set after 32 s ends it; unlike the other
 * listeners, it leaves the socket open.
 */
package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import app.util.HexCodec;
import app.data.ProductFoundStore;
import app.state.NetworkState;

class OrviboListener implements Runnable {
    final ScanTask scanTask;

    OrviboListener(ScanTask scanTask) {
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
            boolean passthru = false;
            // handshakeSent limits the handshake to the first accepted reply of this run, even
            // when several devices answer.
            boolean handshakeSent = false;

            final long startTime = new Date().getTime();

            while ((NetworkState.unicastSocket != null) && (NetworkState.unicastSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10 || passthru == true) {
                    break;
                }
                if (state == 0) {
                    System.out.println("ORVIBO== LISTENING");

                    byte[] buf = new byte[1024];
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    // No timeout is set, so the 32 s check below runs only after a packet arrives.
                    NetworkState.unicastSocket.receive(recv);
                    // The whole 1024-byte buffer is encoded, not only the recv.getLength() bytes
                    // that arrived.
                    String haxa = HexCodec.bytesToHex(buf);

                    System.out.println("orvibo=buty==" + haxa);
                    String senderIP = ("" + recv.getAddress()).replace("/", "");
                    InetAddress inetAddress = InetAddress.getByName(senderIP);
                    inetAddress.isReachable(90);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Accepted replies start with hex "6864", contain "7161", and are not the
                    // broadcaster's own 6-byte request, which encodes as "686400067161".
                    if (haxa != null && haxa.startsWith("6864") && haxa.contains("7161") && !haxa.startsWith("686400067161")) {
                        haxa.substring(8, 12);
                        // Hex positions are two per byte: the id is characters 38 to 49, that is
                        // bytes 19 to 24, and the address is characters 14 to 25, that is bytes 7
                        // to 12.
                        String uuid = haxa.substring(38, 50);
                        String maccc = haxa.substring(14, 26);
                        if (handshakeSent == false) {

                            // The 140-character hex string is parsed two characters at a time into
                            // the 70-byte array, so characters 0 and 1 become byte 0 and
                            // characters 138 and 139 become byte 69.
                            byte sengo[] = new byte[70];
                            String string1093 =
                                    "68640046636caccf2351bd7c202020202020383838383838202020202020636f6d2e6f727669626f2e6972686f73742020202020202020202020202020202020202020202020";
                            int i1093 = 0;
                            int j1093 = 2;
                            for (int a = 0; a < sengo.length; a++) {
                                String hexstringa = string1093.substring(i1093, j1093);
                                sengo[a] = (byte) Integer.parseInt(hexstringa, 16);
                                i1093 += 2;
                                j1093 += 2;

                            }
                            // This fixed packet goes to the fixed address in the code and to the
                            // sender, both on port 10000.
                            InetAddress broadcastaddr = InetAddress.getByName("52.28.25.255");
                            DatagramPacket packet = new DatagramPacket(sengo, sengo.length, broadcastaddr, 10000);

                            NetworkState.unicastSocket.send(packet);
                            broadcastaddr = InetAddress.getByName(senderIP);
                            DatagramPacket pack = new DatagramPacket(sengo, sengo.length, broadcastaddr, 10000);
                            NetworkState.unicastSocket.send(pack);

                            // The second packet is six fixed bytes, the reply's address bytes, six
                            // 0x20 bytes, the reply's id bytes and six more 0x20 bytes, 30 in all;
                            // it goes to the sender after a 150 ms pause.
                            sengo = HexCodec.hexToBytes("6864001e636c" + maccc + "202020202020" + uuid + "202020202020");
                            packet = new DatagramPacket(sengo, sengo.length, broadcastaddr, 10000);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            NetworkState.unicastSocket.send(packet);
                            handshakeSent = true;
                        }
                        // started is set for every accepted reply, new or known.
                        NetworkState.started = true;
                        int ufounder = MyAV.selectedDeviceList.indexOf(uuid);
                        if (ufounder < 0) {
                            MyAV.selectedDeviceList.add(uuid);
                            int deviceindex = MyAV.selectedDeviceList.indexOf(uuid);
                            int k = 2;
                            int l = 0;
                            String mac = "";
                            // The address hex is split into colon-joined pairs with no colon after
                            // the last: "a1b2c3d4e5f6" gives "a1:b2:c3:d4:e5:f6".
                            for (int m = 0; m < maccc.length() / 2; m++) {

                                mac += maccc.substring(l, k);
                                if (m < maccc.length() / 2 - 1) {
                                    mac += ":";
                                }
                                k += 2;
                                l += 2;
                            }

                            // A new id fills the MAC, service "ORV!1", IP, model "ALLONE", make
                            // "ORVIBO" and type "^IRB" slots at its selectedDeviceList position,
                            // then saves the store and sets irFoundState to 2.
                            MyAV.uniqueIdList.set(deviceindex, mac);
                            MyAV.deviceServiceList.set(deviceindex, "ORV!1");
                            MyAV.deviceIpList.set(deviceindex, senderIP);
                            MyAV.uniqueIdList.set(deviceindex, mac);
                            MyAV.modelList.set(deviceindex, "ALLONE");
                            MyAV.makeList.set(deviceindex, "ORVIBO");
                            MyAV.typeList.set(deviceindex, "^IRB");
                            ProductFoundStore product = new ProductFoundStore();
                            product.saveProducts(scanTask.activity, scanTask.context);
                            MyAV.irFoundState = 2;

                        } else {
                            // A known id only gets an IP when its slot is null.
                            if (MyAV.deviceIpList.get(ufounder) == null) {
                                MyAV.irFoundState = 2;
                                MyAV.deviceIpList.set(ufounder, senderIP);
                            }
                        }
                    }
                    long time = ((new Date()).getTime() - startTime);
                    // Past 32 s the flag makes the next pass break before receiving; the socket is
                    // not closed, so OrviboBroadcaster's choice about it stands.
                    if (time > 32000 && NetworkState.unicastSocket != null) {
                        passthru = true;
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
            System.err.println("orvibo== broadcast socket exeception" + ste);
        } catch (IOException ste) {
            System.err.println("orvibo== broadcast socket exeception" + ste);
            ste.printStackTrace();
        }

    }
}
