package app.control;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

/**
 * Sends one IR code, given as {"IR", repeats, delay ms, pronto hex}, through the emitter chosen for
 * it: column 45 of the product, or for a found device with no product its entry in
 * deviceInputList, holds "CODE!emitter!port". IOB is the phone's own blaster; GBH (Global Caché),
 * KIR (Keene), ORV (Orvibo) and GEE (Geeklink) are network bridges, each added as a product whose
 * MAC (column 31) is the emitter id. With no emitter chosen the phone's blaster, if it has one, is used.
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
            if (!MyAV.irOnboard && !MyAV.hasIrEmitter) return;
            route = "IOB!IOB!1";
        }
        String[] parts = route.split("!");
        final int port = parts.length > 2 && MyAV.isInteger(parts[2]) ? Integer.parseInt(parts[2]) : 1;
        if (parts[0].equals("IOB")) {
            new ConsumerIrTransmitter().transmitConsumerIr(context, repeats, delay, pronto, product);
            return;
        }
        final int bridge = findBridge(parts.length > 1 ? parts[1] : null);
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
