package app.control;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.IrDatabaseHelper;

import java.io.IOException;
import java.net.Socket;

/**
 * Sends one IR code, given as {"IR", repeats, delay ms, pronto hex}, through the emitter chosen for
 * it: column 45 of the product, or for a found device with no product its entry in
 * deviceInputList, holds "CODE!emitter!port". IOB is the phone's own blaster; GBH (Global Caché),
 * KIR (Keene), ORV (Orvibo) and GEE (Geeklink) are network bridges, each added as a product whose
 * MAC (column 31) is the emitter id; BRL (Broadlink), and GBH before its product is loaded, are
 * reached by their entry in the found-device lists. A code of no device (the add-IR screens' test
 * keys) goes where a new device's keys go: to the first bridge found, else to the phone's blaster.
 */
public class IrSender {

    static final IrCodec globalCache = new IrCodec();

    public static void send(final ComponentActivity activity, final Context context, String[] irData, final int product, int cmdIndex, int listIndex, View view) {
        if (irData == null || irData.length < 4) return;
        final int repeats = Integer.parseInt(irData[1].trim());
        final int delay = Integer.parseInt(irData[2].trim());
        final String pronto = irData[3].trim();
        String route = null;
        if (product < 20) {
            route = MyAV.productTable[product][45];
        } else if (listIndex < 400 && MyAV.deviceInputList != null) {
            route = MyAV.deviceInputList.get(listIndex);
        }
        if (route == null) {
            int found = MyAV.typeList.indexOf("^IRB");
            if (found >= 0) route = MyAV.deviceServiceList.get(found).split("!")[0] + "!" + MyAV.uniqueIdList.get(found) + "!1";
            else if (MyAV.irOnboard || MyAV.hasIrEmitter) route = "IOB!IOB!1";
            else return;
        }
        String[] parts = route.split("!");
        final int port = parts.length > 2 && MyAV.isInteger(parts[2]) ? Integer.parseInt(parts[2]) : 1;
        if (parts[0].equals("IOB")) {
            new ConsumerIrTransmitter().transmitConsumerIr(context, repeats, delay, pronto, product);
            return;
        }
        final int found = parts.length > 1 ? MyAV.uniqueIdList.indexOf(parts[1]) : -1;
        if (parts[0].equals("BRL")) {
            if (found >= 0) new BroadlinkRemote().sendIr(MyAV.deviceIpList.get(found), parts[1], MyAV.modelList.get(found), repeats, pronto);
            return;
        }
        final int bridge = findBridge(parts.length > 1 ? parts[1] : null);
        if (bridge < 0 && parts[0].equals("GBH") && found >= 0) {
            // A Global Caché found but not loaded as a product yet (the add-IR screens come before
            // the home screen loads it) takes the code at its found address, on the port of the
            // catalogue's bridge row for its make.
            String bridgePort = null;
            try (Cursor row = new IrDatabaseHelper(context, "myDB", null, 1).getReadableDatabase()
                    .rawQuery("SELECT port FROM products WHERE make=? AND type='^IRB'", new String[]{MyAV.makeList.get(found)})) {
                if (row.moveToFirst()) bridgePort = row.getString(0);
            }
            if (bridgePort == null) return;
            final int tcpPort = Integer.parseInt(bridgePort);
            new Thread() {
                public void run() {
                    try (Socket socket = new Socket(MyAV.deviceIpList.get(found), tcpPort)) {
                        for (int i = 0; i < repeats; i++) {
                            socket.getOutputStream().write(("sendir,1:" + port + "," + globalCache.sequence++ + "," + globalCache.convertPronto(pronto, 1, 1) + "\r\n").getBytes());
                            Thread.sleep(delay);
                        }
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            return;
        }
        if (bridge < 0) return;
        if (parts[0].equals("GBH")) {
            new Thread() {
                public void run() {
                    for (int i = 0; i < repeats; i++) {
                        globalCache.sendIr(context, i, repeats, pronto, port, bridge);
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else if (parts[0].equals("KIR")) {
            new UdpKeySender().sendCode(repeats, delay, pronto, bridge);
        } else if (parts[0].equals("ORV")) {
            new UdpCodeSender().sendRepeated(repeats, delay, pronto, bridge, product, -1);
        } else if (parts[0].equals("GEE")) {
            new GeeklinkCodeSender().sendIrCode(repeats, delay, pronto, bridge);
        }
    }

    public static void sendIr(ComponentActivity activity, Context context, String[] irData, int product, int cmdIndex, int listIndex, View view) {
        send(activity, context, irData, product, cmdIndex, listIndex, view);
    }

    public static void sendCodes(ComponentActivity activity, Context context, String[] irData, int product, int cmdIndex, int listIndex, View view) {
        send(activity, context, irData, product, cmdIndex, listIndex, view);
    }

    // The bridge's product row: the product whose MAC matches the emitter id (colons and case ignored).
    static int findBridge(String emitter) {
        if (emitter == null) return -1;
        String id = emitter.replace(":", "");
        for (int p = 0; p < 20; p++) {
            String mac = MyAV.productTable[p][31];
            if (mac != null && mac.replace(":", "").equalsIgnoreCase(id)) return p;
        }
        return -1;
    }
}
