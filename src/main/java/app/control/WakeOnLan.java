/*
 * Wakes the device at slot index pf. If its model is "XBOXONE", it asks XboxPowerHelper to power
 * it on. It then resolves a MAC address and, if one of the shape xx:xx:xx:xx:xx:xx is found, sends
 * a Wake-on-LAN magic packet from a new thread. The MAC comes from mac2 with "START" removed. For
 * values containing "uuid" it comes from MyAV.uniqueIdList at pf, or from another entry with the
 * same MyAV.modelList name, which is also written into MyAV.productTable.
 */
package app.control;

import android.app.Activity;
import android.content.Context;

import app.xbox.XboxPowerHelper;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

public class WakeOnLan {

    /**
     * Static, so every call shares it; the send thread works on a local copy.
     */
    static String macAddress = "";

    public static void wake(final Activity c, final Context context, final String mac2, final int port,final String ip, int pf){

        List<String> productNames = MyAV.modelList;

        // Lists are only indexed by pf when pf is below 400.
        if (productNames != null && (pf < 400)) {
            String productName = productNames.get(pf);

            if (productName != null) {
                if (productName.equals("XBOXONE")) {
                    XboxPowerHelper xboxPowerHelper = new XboxPowerHelper();
                    xboxPowerHelper.sendPowerOn(c, pf);
                }
            }

        }
        // replace removes every "START" in the string, not only a leading one.
        if (mac2 !=null && mac2.startsWith("START"))
        {
            macAddress=mac2.replace("START","");
        }
        else
        {
            macAddress=mac2;
        }
        // The pattern uses "." for any character, so it checks only the six colon-separated pairs,
        // not that they are hex.
        if (macAddress !=null && macAddress.contains("uuid") && (pf<400)) {
            String matchedMac = MyAV.uniqueIdList.get(pf);
            if (matchedMac !=null && matchedMac.matches("..:..:..:..:..:..")) {
                macAddress = matchedMac;
            }
        }

        if (macAddress!=null && macAddress.length() > 2)
        {
            // The id is reloaded from uniqueIdList, and null becomes "uuid" so that the name
            // search below still runs.
            if (macAddress.startsWith("uuid")) {

                System.out.println("wol=== pf=" + pf);

                if (pf < 400) {

                    String  s = MyAV.deviceRoleList.get(pf);
                    macAddress = MyAV.uniqueIdList.get(pf);

                    System.out.println("wol=== pf=" + pf+" mac"+macAddress);

                    if (macAddress==null)
                    {
                        macAddress="uuid";
                    }

                    if (macAddress !=null && macAddress.startsWith("uuid"))
                    {
                        // look for another entry with the same name that has a real MAC
                        String name=MyAV.modelList.get(pf);


                        if (name!=null)
                        {
                            // Scans the first 300 model entries for the same model name with an id
                            // not starting with "uuid". The first match wins.
                            for (int m=0;m<300;m++) {

                                String name2 = MyAV.modelList.get(m);

                                if (name2!=null && name2.equals(name)) {

                                  String  temp1 = MyAV.uniqueIdList.get(m);

                                    if (temp1 !=null && !temp1.startsWith("uuid")) {

                                        macAddress = temp1;

                                        break;
                                    }
                                }

                            }

                        }

                    }

                    // The device-role entry for pf is parsed as a productTable row, and the
                    // resolved MAC goes into column 31 of that row.
                    if (macAddress!=null && !macAddress.contains("uuid") && s != null) {
                        int i = Integer.parseInt(s);
                        MyAV.productTable[i][31] = macAddress;

                    }

                }
            }

            // Nothing is sent when the value holds "uuid" or "NOMAC", or lacks the 17-character
            // MAC shape.
            if (macAddress!=null && (macAddress.contains("uuid") || macAddress.contains("NOMAC") || (!macAddress.matches("..:..:..:..:..:..")))) {

            } else {

                final String targetMac = macAddress;
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String macStr = "";
                        String macUNFORMATED ="";
                        // targetMac is taken from the shared static before this thread starts,
                        // so another call cannot change it here.
                        if (targetMac!=null && !targetMac.contains("uuid") && targetMac.matches("..:..:..:..:..:..")) {
                            System.out.println("wol==82=== mac="+targetMac +" ip="+ip+" port="+port);
                            try {
                                macStr = targetMac.replace(":", "");
                                InetAddress address;

                                // A null ip, or one shorter than 6 characters, falls back to the
                                // limited broadcast address.
                                if (ip!=null&& ip.length()>5) {
                                    address = InetAddress.getByName(ip);
                                } else {
                                    address = InetAddress.getByName("255.255.255.255");
                                }
                                // magic packet: 6 x 0xFF followed by the MAC repeated 16 times
                                byte[] bytes = new byte[1024];
                                String ff = "ffffffffffff";
                                for (int i = 0; i < 16; i++) {
                                    ff = ff + macStr;
                                }
                                for (int i = 0, j = 0; i < ff.length(); i = i + 2) {
                                    if (!ff.contains("uu")) {
                                        bytes[j++] = (byte) Integer.parseInt(ff.substring(i, i + 2), 16);
                                        macUNFORMATED = macUNFORMATED + ff.substring(i, i + 2);

                                    }
                                }
                                DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
                                DatagramSocket ds = new DatagramSocket();
                                ds.setReuseAddress(true);
                                if (ip == null) {
                                    ds.setBroadcast(true);
                                }
                                ds.send(packet);
                                ds.close();
                            } catch (SocketException e) {
                                System.err.println(e);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                thread.start();
            }
        }

    }
}
