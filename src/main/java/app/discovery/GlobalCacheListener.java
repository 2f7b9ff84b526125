/*
 * Listens on a multicast group for announcements that carry "UUID=GlobalCache_" and "Model="
 * fields, for up to 32 s, and adds each new sender to MyAV's parallel device lists as an IR
 * bridge. The thread first waits until MyAV.networkState leaves 1, then stores the group address
 * in the shared DeviceScanner and keeps the socket in MyAV.multicastSocket, which it closes and
 * clears on timeout. A known id only gets its IP filled in when that slot is still null.
 */
package app.discovery;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Date;
import java.util.Locale;

import app.data.ProductFoundStore;
import app.state.NetworkState;

class GlobalCacheListener implements Runnable {
    final ScanTask scanTask;

    GlobalCacheListener(ScanTask scanTask) {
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
            MyAV.multicastSocket = new MulticastSocket(9131);
            scanTask.scanner.multicastAddress = InetAddress.getByName("239.255.250.250");
            MyAV.multicastSocket.joinGroup(scanTask.scanner.multicastAddress);
            final long startTime = new Date().getTime();

            // The loop ends when NetworkState.pendingCount becomes 1 or when MyAV.multicastSocket
            // is cleared, here after 32 s or by any other holder of the static field.
            while (NetworkState.pendingCount != 1 && MyAV.multicastSocket != null) {

                // Packets are read only while networkState is 0; any other value sleeps 1 s, and
                // that time still counts toward the 32 s limit.
                if (MyAV.networkState == 0) {

                    byte[] receiveData = new byte[512];
                    DatagramPacket recv = new DatagramPacket(receiveData, receiveData.length, scanTask.scanner.multicastAddress, 64767);
                    String amxrecv = "";
                    if (amxrecv != null) {
                        try {
                            System.out.println("waiting for gbcache");
                            if (MyAV.multicastSocket != null) {
                                System.out.println("socket responded");
                                // Each receive waits at most the time left in the 32 s window:
                                // 5,000 ms in gives a 27,000 ms timeout. The floor of 1 keeps the
                                // value positive, since a timeout of 0 would block with no limit.
                                long remaining = 32000 - (new Date().getTime() - startTime);
                                MyAV.multicastSocket.setSoTimeout((int) Math.max(1, remaining));
                                MyAV.multicastSocket.receive(recv); /* WAITING FOR PACKET */
                            }
                        } catch (IOException fg5) {


                        }
                        // After a timeout the buffer is still all zero bytes, so the
                        // "GlobalCache_" check below fails and the loop moves on to the time
                        // check.
                        String senderIP = ("" + recv.getAddress()).replace("/", "");
                        amxrecv = new String(receiveData) + "\r\n";
                        if (amxrecv != null) {
                            System.out.println("AMX=====" + amxrecv);
                            if (amxrecv.contains("GlobalCache_")) {
                				/*Return HEX value of MAC Address from BeaconID*/
                                String uuid = MyAV.regexFind("(?<=UUID=GlobalCache_)(.*?(?=>))", amxrecv);
                                // The id is the text between "UUID=GlobalCache_" and the next ">":
                                // "UUID=GlobalCache_000C1E0A1B2C>" gives "000C1E0A1B2C".
                                if (uuid != null) {
                                    NetworkState.started = true;
                                    // selectedDeviceList is the key list: the position of an id
                                    // there is the slot used in every other MyAV list.
                                    int ufounder = MyAV.selectedDeviceList.indexOf(uuid);
                                    if (ufounder < 0) {
                                        MyAV.selectedDeviceList.add(uuid);
                                        // The id was absent, so indexOf returns the position just
                                        // appended; uniqueIdList, deviceServiceList and the rest
                                        // are written by that position and must already reach it.
                                        int deviceindex = MyAV.selectedDeviceList.indexOf(uuid);
                                        String modnames = MyAV.regexFind("(?<=Model=)(.*?(?=>))", amxrecv);
                                        if (modnames != null) {
                                            String MACforBeaconUUID = "";

                                            // A 12-character id is split into six colon-joined
                                            // pairs, so "000C1E0A1B2C" becomes
                                            // "00:0C:1E:0A:1B:2C"; any other length leaves the
                                            // string empty.
                                            if (uuid.length() == 12) {
                                                MACforBeaconUUID = uuid.substring(0, 2) + ":";
                                                MACforBeaconUUID += uuid.substring(2, 4) + ":";
                                                MACforBeaconUUID += uuid.substring(4, 6) + ":";
                                                MACforBeaconUUID += uuid.substring(6, 8) + ":";
                                                MACforBeaconUUID += uuid.substring(8, 10) + ":";
                                                MACforBeaconUUID += uuid.substring(10, 12);
                                            }
                                            modnames = modnames.toUpperCase(Locale.US);
                                            InetAddress inetAddress = InetAddress.getByName(senderIP);
                                            // The reachability result is discarded; only the probe
                                            // and the 150 ms pause below run before the MAC is
                                            // chosen.
                                            inetAddress.isReachable(90);
                                            try {
                                                Thread.sleep(150);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            String mac;
                                            if (MACforBeaconUUID != null) {
                                                mac = MACforBeaconUUID;
                                            } else {
                                                mac = new GetMacFromArpCache().getMacAddress(scanTask.context, senderIP);
                                            }
                                            MyAV.uniqueIdList.set(deviceindex, mac);

                                            System.out.println("uuid=" + uuid + " modname=" + modnames + " ip=" + senderIP + " mac=" + mac);
                                            int vers;
                                            if (modnames != null) {
                                                modnames = modnames.replace("-", "");
                                            }
                                            // Hyphens are stripped after upper-casing, so a model
                                            // of "ITACH-IP2IR" becomes "ITACHIP2IR" and gives
                                            // service "GBH!3"; any model outside the three listed
                                            // gives "GBH!1".
                                            if (modnames.equals("ITACHIP2IR") || modnames.equals("ITACHWF2IR") || modnames.equals("ITACHIP2IRP")) {
                                                vers = 3;
                                            } else {
                                                vers = 1;
                                            }
                                            MyAV.deviceServiceList.set(deviceindex, "GBH!" + vers);
                                            MyAV.deviceIpList.set(deviceindex, senderIP);
                                            MyAV.uniqueIdList.set(deviceindex, mac);
                                            MyAV.modelList.set(deviceindex, modnames);
                                            MyAV.makeList.set(deviceindex, "GLOBALCACHE");
                                            MyAV.typeList.set(deviceindex, "^IRB");
                                            // The store is saved only after all six slots are set,
                                            // and irFoundState is then set to 2.
                                            ProductFoundStore product = new ProductFoundStore();
                                            product.saveProducts(scanTask.activity, scanTask.context);
                                            MyAV.irFoundState = 2;

                                        }

                                    } else {
                                        // A known id whose IP slot is still null takes this
                                        // sender's address and sets irFoundState to 2; a filled
                                        // slot is left as is.
                                        if (MyAV.deviceIpList.get(ufounder) == null) {
                                            MyAV.irFoundState = 2;
                                            MyAV.deviceIpList.set(ufounder, senderIP);

                                        }
                                    }
                                }


                            }
                        }
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // Once more than 32,000 ms have passed since the group was joined, the socket is
                // closed and the static field cleared, which also makes the while test fail.
                long time = ((new Date()).getTime() - startTime);
                if (time > 32000) {
                    if (MyAV.multicastSocket != null) {
                        MyAV.multicastSocket.close();
                        MyAV.multicastSocket = null;
                    }
                    break;
                }

                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException ste2) {

        }
    }
}
