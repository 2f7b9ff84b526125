package app.control;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import app.data.ProductFoundStore;
import app.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Broadlink IR bridges on the LAN (UDP port 80): startDiscovery broadcasts the hello packet and, for
 * 5 s, records each bridge that answers in the found-device lists as an IR bridge ("BRL!1");
 * setupWifi broadcasts the network name, password and security type to a bridge in setup mode;
 * sendIr has a found bridge send one IR code.
 */
public class BroadlinkRemote {

    // The key and IV every bridge takes before authentication gives a session key.
    static final byte[] KEY = HexCodec.hexToBytes("097628343fe99e23765c1513accf8b02"), IV = HexCodec.hexToBytes("562e17996d093d28ddb3ba695a2e6f58");

    // Every packet carries 0xbeaf plus the sum of its bytes at 0x20 (little endian).
    static void checksum(byte[] packet) {
        int sum = 0xbeaf;
        for (byte b : packet) sum += b & 0xff;
        packet[0x20] = (byte) sum;
        packet[0x21] = (byte) (sum >> 8);
    }

    public void startDiscovery(final Activity activity, final Context context) {
        new Thread() {
            public void run() {
                try {
                    DatagramSocket socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    socket.setSoTimeout(1000);
                    Calendar now = Calendar.getInstance();
                    int offset = TimeZone.getDefault().getRawOffset() / 3600000;
                    byte[] hello = new byte[0x30];
                    for (int i = 0; i < 4; i++) hello[0x08 + i] = (byte) (offset >> (8 * i));
                    hello[0x0c] = (byte) now.get(Calendar.YEAR);
                    hello[0x0d] = (byte) (now.get(Calendar.YEAR) >> 8);
                    hello[0x0e] = (byte) now.get(Calendar.MINUTE);
                    hello[0x0f] = (byte) now.get(Calendar.HOUR_OF_DAY);
                    hello[0x10] = (byte) (now.get(Calendar.YEAR) % 100);
                    hello[0x11] = (byte) now.get(Calendar.DAY_OF_WEEK);
                    hello[0x12] = (byte) now.get(Calendar.DAY_OF_MONTH);
                    hello[0x13] = (byte) (now.get(Calendar.MONTH) + 1);
                    if (MyAV.localIpAddress != null && MyAV.localIpAddress.split("\\.").length == 4) {
                        String[] ip = MyAV.localIpAddress.split("\\.");
                        for (int i = 0; i < 4; i++) hello[0x18 + i] = (byte) Integer.parseInt(ip[3 - i]);
                    }
                    hello[0x1c] = (byte) socket.getLocalPort();
                    hello[0x1d] = (byte) (socket.getLocalPort() >> 8);
                    hello[0x26] = 6;
                    checksum(hello);
                    socket.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("255.255.255.255"), 80));
                    long start = System.currentTimeMillis();
                    while (System.currentTimeMillis() - start < 5000) {
                        byte[] buf = new byte[1024];
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        if (reply.getLength() < 0x40) continue;
                        // The MAC is stored backwards at 0x3a-0x3f, the device type at 0x34.
                        String mac = "";
                        for (int i = 0x3f; i >= 0x3a; i--) mac += String.format("%02x", buf[i] & 0xff) + (i > 0x3a ? ":" : "");
                        String senderIP = reply.getAddress().getHostAddress();
                        int found = MyAV.selectedDeviceList.indexOf(mac);
                        if (found < 0) {
                            MyAV.selectedDeviceList.add(mac);
                            int deviceindex = MyAV.selectedDeviceList.indexOf(mac);
                            MyAV.uniqueIdList.set(deviceindex, mac);
                            MyAV.deviceServiceList.set(deviceindex, "BRL!1");
                            MyAV.deviceIpList.set(deviceindex, senderIP);
                            MyAV.modelList.set(deviceindex, Integer.toHexString((buf[0x34] & 0xff) | (buf[0x35] & 0xff) << 8));
                            MyAV.makeList.set(deviceindex, "BROADLINK");
                            MyAV.typeList.set(deviceindex, "^IRB");
                            new ProductFoundStore().saveProducts(activity, context);
                            MyAV.irFoundState = 2;
                        } else if (MyAV.deviceIpList.get(found) == null) {
                            MyAV.irFoundState = 2;
                            MyAV.deviceIpList.set(found, senderIP);
                        }
                    }
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** security: 0 none, 1 WEP, 2 WPA1, 3 WPA2, 4 WPA1/2 (the order of the setup form's list). */
    public void setupWifi(Activity activity, Context context, final String ssid, final String password, final int security) {
        new Thread() {
            public void run() {
                try {
                    byte[] packet = new byte[0x88];
                    byte[] name = ssid.getBytes("UTF-8");
                    byte[] pass = password.getBytes("UTF-8");
                    packet[0x26] = 0x14;
                    System.arraycopy(name, 0, packet, 0x44, Math.min(name.length, 0x20));
                    System.arraycopy(pass, 0, packet, 0x64, Math.min(pass.length, 0x20));
                    packet[0x84] = (byte) name.length;
                    packet[0x85] = (byte) pass.length;
                    packet[0x86] = (byte) security;
                    checksum(packet);
                    DatagramSocket socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("255.255.255.255"), 80));
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends a Pronto code through the bridge at ip: authentication (command 0x65) with the default
     * key gives the session id and key, then command 0x6a carries the code as the bridge's IR data:
     * 0x26, repeats after the first, the length, each pulse in 32.84 us units (0 then two bytes
     * big endian above 255), and 0x0d 0x05.
     */
    public void sendIr(final String ip, final String mac, final String model, final int repeats, final String pronto) {
        new Thread() {
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(3000);
                    byte[] auth = new byte[0x50];
                    Arrays.fill(auth, 0x04, 0x13, (byte) 0x31);
                    auth[0x1e] = 1;
                    auth[0x2d] = 1;
                    System.arraycopy("MyAV".getBytes("UTF-8"), 0, auth, 0x30, 4);
                    byte[] reply = exchange(socket, ip, mac, model, 0x65, 1, new byte[4], KEY, auth);
                    byte[] session = new PlaylistRefresher().aesCrypt(Arrays.copyOfRange(reply, 0x38, reply.length), IV, KEY, false);
                    String[] words = pronto.split(" ");
                    double unit = Integer.parseInt(words[1], 16) * 0.241246 / 32.84;
                    ByteArrayOutputStream pulses = new ByteArrayOutputStream();
                    for (int i = 4; i < words.length; i++) {
                        int pulse = (int) Math.round(Integer.parseInt(words[i], 16) * unit);
                        if (pulse > 255) pulses.write(new byte[]{0, (byte) (pulse >> 8)}, 0, 2);
                        pulses.write(pulse);
                    }
                    byte[] data = new byte[(8 + pulses.size() + 2 + 15) / 16 * 16];
                    data[0] = 2;
                    data[4] = 0x26;
                    data[5] = (byte) (repeats - 1);
                    data[6] = (byte) pulses.size();
                    data[7] = (byte) (pulses.size() >> 8);
                    System.arraycopy(pulses.toByteArray(), 0, data, 8, pulses.size());
                    data[8 + pulses.size()] = 0x0d;
                    data[9 + pulses.size()] = 0x05;
                    exchange(socket, ip, mac, model, 0x6a, 2, Arrays.copyOfRange(session, 0, 4), Arrays.copyOfRange(session, 4, 20), data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // One command packet: the header names the device type, the MAC (backwards) and the session id;
    // the payload goes AES encrypted after its checksum. Returns the bridge's answer.
    static byte[] exchange(DatagramSocket socket, String ip, String mac, String model, int command, int count, byte[] id, byte[] key, byte[] payload) throws IOException {
        byte[] packet = new byte[0x38 + payload.length];
        System.arraycopy(HexCodec.hexToBytes("5aa5aa555aa5aa55"), 0, packet, 0, 8);
        int type = Integer.parseInt(model, 16);
        packet[0x24] = (byte) type;
        packet[0x25] = (byte) (type >> 8);
        packet[0x26] = (byte) command;
        packet[0x28] = (byte) count;
        byte[] macBytes = HexCodec.hexToBytes(mac.replace(":", ""));
        for (int i = 0; i < 6; i++) packet[0x2a + i] = macBytes[5 - i];
        System.arraycopy(id, 0, packet, 0x30, 4);
        int sum = 0xbeaf;
        for (byte b : payload) sum += b & 0xff;
        packet[0x34] = (byte) sum;
        packet[0x35] = (byte) (sum >> 8);
        System.arraycopy(new PlaylistRefresher().aesCrypt(payload, IV, key, true), 0, packet, 0x38, payload.length);
        checksum(packet);
        socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), 80));
        DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
        socket.receive(reply);
        return Arrays.copyOf(reply.getData(), reply.getLength());
    }
}
