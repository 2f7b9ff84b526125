package app.raltevio;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

/**
 * Puts a loaded device back on the receiver input it is linked to. The link is the input command
 * stored for the device's slot in the found-device lists (MyAV.deviceInputList, saved as
 * products_found.linkedavrinput), which InputManager.swapInputs writes when inputs are reassigned.
 */
public class RalteVioAssigner {

    /** Marks the input linked to product as carrying it (product order, name and type). */
    public void assignInput(Activity activity, Context context, int product) {
        if (product == MyAV.primaryLayout || MyAV.productTable[product][42] == null) return;
        int slot = Integer.parseInt(MyAV.productTable[product][42]);
        if (slot < 0 || slot >= MyAV.deviceInputList.size()) return;
        String linked = MyAV.deviceInputList.get(slot);
        if (linked == null) return;
        for (int i = 0; i < NetworkState.callbacks.size(); i++) {
            RalteVio input = NetworkState.callbacks.get(i);
            if (linked.equals(input.getCommand())) {
                input.setProdOrder(product);
                input.setDisplayLabel(MyAV.productTable[product][1]);
                input.setType(MyAV.productTable[product][2]);
                return;
            }
        }
    }
}
