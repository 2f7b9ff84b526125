package app.discovery;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Date;

import app.data.ProductFoundStore;

class MeoListener implements Runnable {
    final ScanTask scanTask;

    MeoListener(ScanTask scanTask) {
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
            Thread.sleep(450);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }


        // The socket is created unbound so that address reuse and broadcast can be set before
        // bind; reuse lets this socket bind to 8082 even when another socket holds that port.
        MulticastSocket wss = null;
        try {
            wss = new MulticastSocket(null);
            scanTask.scanner.multicastAddress = InetAddress.getByName("239.255.255.250");
            wss.joinGroup(scanTask.scanner.multicastAddress);
            InetSocketAddress myAddress;
            myAddress = new InetSocketAddress(8082);
            wss.setReuseAddress(true);
            wss.setBroadcast(true);
            wss.bind(myAddress);
            final long startTime = new Date().getTime();
            while ((wss != null) && (wss.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {
                    byte[] buf = new byte[1024];
                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                    // Nothing else closes this socket, so the receive times out at the 32 s limit.
                    wss.setSoTimeout((int) Math.max(1, 32000 - (new Date().getTime() - startTime)));
                    wss.receive(recv);
                    // Header values are cut from the raw text up to the carriage return:
                    // "x-filter: 472db0d5ab\r" yields "472db0d5ab".
                    String receivestring = new String(buf);

                    String senderIP = ("" + recv.getAddress()).replace("/", "");
                    InetAddress inetAddress = InetAddress.getByName(senderIP);
                    inetAddress.isReachable(90);
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The MAC is read from the ARP cache before the filter check, so every
                    // sender's address is looked up, even when its packet is ignored.
                    String mac = new GetMacFromArpCache().getMacAddress(scanTask.context, senderIP);
                    String filter = MyAV.regexFind("(?<=x-filter: )(.*?(?=\\r))", receivestring);
                    if (filter != null && filter.startsWith("472db0d5")) {
                        // The x-device header gives the id; without one, the filter value itself
                        // becomes the key in selectedDeviceList.
                        String uuid = MyAV.regexFind("(?<=x-device: )(.*?(?=\\r))", receivestring);
                        if (uuid == null) {
                            uuid = filter;
                        }
                        System.out.println("meo=uuid=" + uuid);
                        int ufounder = MyAV.selectedDeviceList.indexOf(uuid);

                        // A new id fills the MAC, IP, model "MEO", make "MEO" and type "IPTV"
                        // slots and saves the store; unlike the IR listeners, it does not change
                        // irFoundState.
                        if (ufounder < 0) {
                            MyAV.selectedDeviceList.add(uuid);
                            int deviceindex = MyAV.selectedDeviceList.indexOf(uuid);
                            MyAV.uniqueIdList.set(deviceindex, mac);
                            MyAV.deviceIpList.set(deviceindex, senderIP);
                            MyAV.uniqueIdList.set(deviceindex, mac);
                            MyAV.modelList.set(deviceindex, "MEO");
                            MyAV.makeList.set(deviceindex, "MEO");
                            MyAV.typeList.set(deviceindex, "IPTV");
                            ProductFoundStore product = new ProductFoundStore();
                            product.saveProducts(scanTask.activity, scanTask.context);
                        } else {
                            // A known id only gets an IP when its slot is null.
                            if (MyAV.deviceIpList.get(ufounder) == null) {
                                MyAV.deviceIpList.set(ufounder, senderIP);
                            }
                        }


                    }

                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {
                        break;

                    }


                }

            }
        } catch (SocketException ste) {
        } catch (IOException ste2) {
            // A receive timeout arrives here as SocketTimeoutException, a kind of IOException, and
            // is printed before the socket is closed below.
            ste2.printStackTrace();
        }
        if (wss != null) {
            wss.close();
        }

    }
}
