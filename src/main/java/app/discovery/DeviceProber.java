/*
 * Adds a device, given by product, service and name, to MyAV's shared lists on a background thread
 * once its MAC address is known. Probes run one at a time: each thread polls the static probing
 * flag every 350 ms, sets it when it is free, and clears it at the end. Without a routerMac, the
 * host is contacted first by a reachability check and, when a port is given, a TCP connect. Only
 * then is the MAC taken from the mac argument or the ARP cache. A new entry needs a product and a
 * nonzero MAC; otherwise a wait dialog reports that the host cannot be connected to.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;

import app.data.ProductFoundStore;

public class DeviceProber {

    /**
     * Shared by all probe threads. It is true from the end of one thread's wait loop until that
     * probe finishes.
     */
    public static boolean probing = false;

    public void startProbe(final Activity activity, final Context context, String product, final String serviceName, final String ip, String mac, String name, String type, String routerMac, String routerPort, String instanceName, String hostname) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // only one probe runs at a time
                while (probing) {

                    try {
                        Thread.sleep(350);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                probing = true;

                String mymac = routerMac;
                if (routerMac == null) {

                    InetAddress inetAddr = null;
                    try {
                        inetAddr = InetAddress.getByName(ip);
                        // The 90 ms reachability check and the connect below send traffic to the
                        // host before its MAC is read from the ARP cache. Their results are not
                        // used.
                        inetAddr.isReachable(90);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }    catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (routerPort != null && (routerPort.startsWith(":") || routerPort.startsWith(">"))) {

                        // A routerPort such as ":8080/" or ">8080/" gives "8080". With no '/'
                        // after the number the port is null, so parseInt throws and the catch
                        // below skips the connect.
                        String port =  MyAV.regexFind("(((?<=:|>))(.*?(?=\\/)))", routerPort);
                        try {
                            Socket so = new Socket(ip, Integer.parseInt(port));
                            try {
                                so.close();
                                Thread.sleep(150);


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }



                    // A passed MAC is used only in the six-pair colon form; otherwise the ARP
                    // cache is read.
                    if (mac != null && mac.matches("..:..:..:..:..:..")) {
                        mymac = mac;
                    } else {
                        GetMacFromArpCache st = new GetMacFromArpCache();
                        mymac = st.getMacAddress(context, ip);

                    }
                }

                if (mymac != null) {
                    mymac = mymac.toLowerCase(Locale.ROOT);
                }
                // The list key is the passed mac as given, or the lower-cased resolved MAC when
                // none was passed. uniqueIdList always gets the lower-cased one.
                String mackey = mac;
                if (mac == null) mackey = mymac;


                if (product != null && mymac != null && !mymac.equals("00:00:00:00:00:00")) {

                    int pos = MyAV.selectedDeviceList.indexOf(mackey);

                    if (pos < 0) {


                        // A new key is appended and its index read back. instanceName goes into
                        // upnpTransportList and serviceName into typeList, and on a first run the
                        // product list is saved at once.
                        MyAV.selectedDeviceList.add(mackey);
                        pos = MyAV.selectedDeviceList.indexOf(mackey);

                        MyAV.uniqueIdList.set(pos, mymac);
                        MyAV.deviceIpList.set(pos, ip);
                        MyAV.modelList.set(pos, name);
                        MyAV.makeList.set(pos, product);
                        MyAV.friendlyNameList.set(pos, hostname);
                        MyAV.upnpTransportList.set(pos, instanceName);
                        MyAV.typeList.set(pos, serviceName);

                        if (MyAV.firstRunFlag) {
                            ProductFoundStore fp = new ProductFoundStore();
                            fp.saveProducts(activity, context);

                        }

                    } else {
                        // A known key only regains a missing address; its other fields stay as
                        // they are.
                        if (MyAV.deviceIpList.get(pos) == null) {
                            MyAV.deviceIpList.set(pos, ip);
                        }
                    }


                } else {
                    MyAV.showWaitDialog(activity, context, "Cannot connect to " + ip, false);
                }
                probing = false;

            }


        });
        thread.start();
    }

}
