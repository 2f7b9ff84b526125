package app.raltevio;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

/**
 * Puts a loaded device back on the receiver input it is linked to. The link is the input command
 * stored for the device's slot in the found-device lists (MyAV.deviceNameList, saved as
 * products_found.linkedavrinput), which MyAV.addOrRemoveSelected writes when an IR device is
 * assigned to an input and InputManager.swapInputs when inputs are reassigned. A device linked to
 * no input is listed on its own, as a "NOAVR-<product>" entry that switches to it.
 */
public class RalteVioAssigner {

    /**
     * Marks the input linked to product as carrying it (product order, name and type), on the UI
     * thread, where the receiver's loader fills the input list before any device is put on it.
     */
    public void assignInput(Activity activity, Context context, final int product) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // bridges and beacons ("^" types) carry no remote, as DeviceLoader lists none of them
                String type = MyAV.productTable[product][2];
                if (product == MyAV.primaryLayout || MyAV.productTable[product][42] == null || type == null || type.startsWith("^")) return;
                int slot = Integer.parseInt(MyAV.productTable[product][42]);
                String linked = slot >= 0 && slot < MyAV.deviceNameList.size() ? MyAV.deviceNameList.get(slot) : null;
                RalteVio input = null;
                for (int i = 0; i < NetworkState.callbacks.size(); i++) {
                    String command = NetworkState.callbacks.get(i).getCommand();
                    if (command != null && (command.equals(linked) || command.equals("NOAVR-" + product))) {
                        input = NetworkState.callbacks.get(i);
                        break;
                    }
                }
                if (input == null) {
                    input = new RalteVio();
                    input.setDefaultLabel(type);
                    input.setPriority(999);
                    input.setMacro(-1);
                    input.setCommand("NOAVR-" + product);
                    NetworkState.callbacks.add(input);
                }
                input.setProdOrder(product);
                input.setDisplayLabel(MyAV.productTable[product][1]);
                input.setType(type);
            }
        });
    }
}
