/*
 * Probes one discovered device on a background thread and records it in the shared device lists
 * held in MyAV. It strips the IP and key strings, sends a short reachability probe, and then looks
 * for an identifier: first the caller's MACx, then the ARP cache, then zConnectString, then
 * zExtraString, and last a "NOMAC-" value built from the product lookup's model. A device not yet
 * listed is appended, with its product details written into every parallel list at the same index.
 * A device already listed gets its IP and port refreshed. When a matching product-table row
 * reports a new device id, any sockets open for that row are closed.
 */
package app.discovery2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import app.data.ProductLookup;
import app.tls.TlsConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class DeviceProbe {
    public  void probe(Activity activity, Context context, String MAC, String IP, String mDnsID, String zConnectString, String zExtraString, String MACx, String zForceString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String nIP = IP.replace("/","");
                String nMAC = MAC.trim();
                nMAC = nMAC.replace("-","");
                nMAC = nMAC.replace("\'","");
                nMAC = nMAC.toUpperCase(Locale.US);
                String macAddr = MACx;
                boolean fail = false;
                // Addresses containing "::" and an empty key skip all the work below.
                if (!nIP.contains("::") && nMAC != null && nMAC.length() > 0) {
                    try {
                        InetAddress ai = InetAddress.getByName(nIP);
                        boolean reachable = ai.isReachable(90);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }//let IP stack get ready
                    // A caller-supplied MACx wins, and the ARP cache is consulted only when it is
                    // null.
                    if (macAddr == null)
                        macAddr = (new GetMacFromArpCache()).getMacAddress(context, nIP);
                    if (macAddr != null)
                        macAddr = macAddr.toLowerCase(Locale.ROOT);
                    if (!fail) {
                        if (macAddr == null && zConnectString != null) macAddr = zConnectString;
                        if (macAddr == null && zExtraString != null) macAddr = zExtraString;
                        // Indexes of the result used below: 0 is stored as make, 1 as model, 2 as
                        // type and 5 as detail. A null result or a null model means no product
                        // matched.
                        String[] retResult = (new ProductLookup()).findProductByModels(context, nIP, nMAC, nMAC, nMAC, null);
                        if (macAddr == null && retResult != null && retResult[1] != null) {
                            macAddr = "NOMAC-" + retResult[1];
                        }
                        // With no identifier at all, the caller's zForceString is posted to the
                        // shared message list in place of a device entry.
                        if (macAddr == null) {
                            MyAV.sharedMessageList.add(zForceString);
                        }
                        if (macAddr != null) {
                            String productName = macAddr;

                            // The list key is zConnectString when one is given, otherwise the
                            // identifier itself.
                            if (zConnectString != null) productName = zConnectString;
                            if (retResult != null && retResult[1] != null) {
                                int r = MyAV.selectedDeviceList.indexOf(productName);
                                if (r < 0) {
                                    MyAV.selectedDeviceList.add(productName);
                                    // The index is read again after the add. Each set call below
                                    // succeeds only if every parallel list already has an element
                                    // at that index.
                                    r = MyAV.selectedDeviceList.indexOf(productName);
                                    MyAV.uniqueIdList.set(r, macAddr);
                                    MyAV.friendlyNameList.set(r, zExtraString);
                                    MyAV.deviceIpList.set(r, nIP);
                                    MyAV.uniqueIdList.set(r, macAddr);
                                    MyAV.modelList.set(r, retResult[1]);
                                    MyAV.deviceDetailList.set(r, retResult[5]);
                                    MyAV.makeList.set(r, retResult[0]);
                                    MyAV.typeList.set(r, retResult[2]);
                                    // A null id or an id of "0" leaves the stored port untouched.
                                    if (mDnsID != null && !mDnsID.equals("0"))
                                        MyAV.connectPorts.set(r, mDnsID);
                                }
                                else {
                                    // 999 means no product-table row. Role strings that are empty
                                    // or contain ":" are not parsed, and only parsed rows below
                                    // 100 are handled.
                                    int row = 999;
                                    if (MyAV.deviceRoleList.get(r) != null && MyAV.deviceRoleList.get(r).length() > 0 && (!MyAV.deviceRoleList.get(r).contains(":")))
                                        row = Integer.parseInt(MyAV.deviceRoleList.get(r));
                                    String oldIP = MyAV.deviceIpList.get(r);
                                    String oldID = MyAV.connectPorts.get(r);
                                    MyAV.deviceIpList.set(r, nIP);
                                    if (mDnsID != null && !mDnsID.equals("0"))
                                        MyAV.connectPorts.set(r, mDnsID);
                                    if (row < 100)
                                        if (MyAV.productTable[row][0] != null && (MyAV.productTable[row][0]).equals("AMAZON")) {
                                            MyAV.productTable[row][3] = nIP;//IP
                                            if (oldID == null) oldID = "0";
                                            // An absent old id counts as "0", so the first real id
                                            // received counts as a change.
                                            if (mDnsID != null && !mDnsID.equals("0") && (!oldID.equals(mDnsID)))
                                            {
                                                // DEVICEID as advertised may have comma and end; removed before parse
                                                if (mDnsID.contains(",")) {
                                                    // Example: "ABC123,xyz" stores "ABC123".
                                                    String[] mp = mDnsID.split(",");
                                                    MyAV.productTable[row][4] = mp[0]; //DEVICEID/serial
                                                } else
                                                    MyAV.productTable[row][4] = mDnsID; //DEVICEID/serial
                                                try {
                                                    // close any open sockets of this row when the device advertises a new id
                                                    if (MyAV.tcpSockets[row] != null && MyAV.tcpSockets[row].isConnected())
                                                        MyAV.tcpSockets[row].close();
                                                    // Each row owns three TLS slots, at row, row + 20
                                                    // and row + 40, and all three are closed.
                                                    if (TlsConnection.sockets[row] != null && TlsConnection.sockets[row].isConnected())
                                                        TlsConnection.sockets[row].close();
                                                    if (TlsConnection.sockets[row + 20] != null && TlsConnection.sockets[row + 20].isConnected())
                                                        TlsConnection.sockets[row + 20].close();
                                                    if (TlsConnection.sockets[row + 40] != null && TlsConnection.sockets[row + 40].isConnected())
                                                        TlsConnection.sockets[row + 40].close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                }
                            }
                        }
                    }
                }
            }
        } ).start();
    }
}
