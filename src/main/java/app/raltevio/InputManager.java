/*
 * Answers index lookups over the shared lists and rearranges input assignments in them. Every
 * lookup returns the first matching position or -1, and most stop at the first null element as the
 * end of data, so a match after a null is never found. sortByProdOrder packs assigned inputs
 * behind separators, and swapInputs exchanges or moves an assignment between two inputs, rewrites
 * matching MyAV.deviceNameList slots, then saves through InputDatabase and ProductFoundStore.
 */
package app.raltevio;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import app.data.ProductFoundStore;
import app.discovery.IndexFinder;
import app.state.NetworkState;

import java.util.Collections;
import java.util.List;

/**
 * Works on the shared lists in NetworkState: callbacks holds RalteVio entries and handlers holds
 * SourceEntry entries. Every method reads or changes those lists in place, and none of them takes
 * a lock.
 */
public class InputManager {
    public InputManager() {

    }


    /**
     * An entry counts as assigned when its prodOrder is 0 or more; null entries are skipped and a
     * null list gives 0.
     */
    public int countAssignedInputs() {
        int returnVal = 0;
        if (NetworkState.callbacks != null) {
            for (int r = 0; r < NetworkState.callbacks.size(); r++) {
                if (NetworkState.callbacks != null && NetworkState.callbacks.get(r) != null && NetworkState.callbacks.get(r).getProdOrder() >= 0) {
                    returnVal = returnVal + 1;
                }
            }
        }
        return returnVal;
    }

    /**
     * Requires a non-null list; for [A, null, B selected] this returns -1 because the scan ends at
     * the null.
     */
    public int indexOfSelected() {
        int returnVal = -1;
        for (int r = 0; r < NetworkState.callbacks.size(); r++) {
            if (NetworkState.callbacks.get(r) == null) {
                return returnVal; //no more data
            }
            if (NetworkState.callbacks.get(r).isSelected()) {
                returnVal = r;
                return returnVal;
            }
        }
        return returnVal;
    }

    /**
     * Unlike indexOfSelected, null entries are skipped and a null list gives -1, so [A, null, B
     * selected] gives 2.
     */
    public int findSelectedIndex() {
        if (NetworkState.callbacks != null) {
            int index = -1;
            int size = NetworkState.callbacks.size();
            for (int i = 0; i < size; i++ ) {
                if (NetworkState.callbacks != null && NetworkState.callbacks.get(i) != null) {
                    if (NetworkState.callbacks.get(i).isSelected()) return i;
                }
            }
            return index;
        }
        return -1;
    }

    /**
     * Scans the handlers list for the first active source, skipping null entries and returning -1
     * for a null list.
     */
    public int indexOfActiveSource() {
        int returnVal = -1;
        if (NetworkState.handlers != null) {
            int size = NetworkState.handlers.size();
            for (int i = 0; i < size; i++) {
                if (NetworkState.handlers != null) {
                    if (NetworkState.handlers.get(i) != null) {
                        if (NetworkState.handlers.get(i).isActive()) {
                            return i;
                        }
                    }
                }
            }
        }
        return returnVal;
    }

    /**
     * Matches exactly with equals; a null argument or a null assignedTo value never matches.
     */
    public int indexOfAssignedTo(String assignedto) {
        int returnVal = -1;
        for (int r = 0; r < NetworkState.callbacks.size(); r++) {
            if (NetworkState.callbacks.get(r) == null) {
                return returnVal; //no more data
            }
            String testVal = NetworkState.callbacks.get(r).getAssignedTo();
            if (testVal != null && assignedto != null) {
                if (testVal.equals(assignedto)) {
                    returnVal = r;
                    break;
                }
            }
        }
        return returnVal;
    }

    /**
     * Same exact-match and null rules as indexOfAssignedTo, applied to the command.
     */
    public int indexOfCommand(String command) {
        int returnVal = -1;
        for (int r = 0; r < NetworkState.callbacks.size(); r++) {
            if (NetworkState.callbacks.get(r) == null) {
                return returnVal; //no more data
            }
            String testVal = NetworkState.callbacks.get(r).getCommand();
            if (testVal != null && command != null) {
                if (testVal.equals(command)) {
                    returnVal = r;
                    break;
                }
            }
        }
        return returnVal;
    }

    public int indexOfProdOrder(int prodorder) {
        int returnVal = -1;
        if (NetworkState.callbacks != null) {
            for (int r = 0; r < NetworkState.callbacks.size(); r++) {
                if (NetworkState.callbacks.get(r) == null) {
                    return returnVal; //no more data
                }
                // Integer.equals compares the boxed prodOrder with the boxed argument by value, so
                // the result does not depend on both being the same Integer object.
                if (NetworkState.callbacks.get(r).getProdOrder().equals(prodorder)) {
                    returnVal = r;
                    break;
                }
            }
        }
        return returnVal;
    }

    /**
     * Matches by substring: "HDMI" finds an entry described as "HDMI 2 input", and an empty
     * argument matches the first entry whose description is non-null.
     */
    public int indexOfDescription(String description) {
        int returnVal = -1;
        for (int r = 0; r < NetworkState.callbacks.size(); r++) {
            if (NetworkState.callbacks.get(r) == null) {
                return returnVal; //no more data
            }
            String testVal = NetworkState.callbacks.get(r).getDescription();
            if (testVal != null && description != null) {
                if (testVal.contains(description)) {
                    returnVal = r;
                    break;
                }
            }
        }
        return returnVal;
    }

    /**
     * Exact type match; swapInputs uses it to find the entry typed Independent.
     */
    public int indexOfType(String type) {
        int returnVal = -1;
        for (int r = 0; r < NetworkState.callbacks.size(); r++) {
            if (NetworkState.callbacks.get(r) == null) {
                return returnVal; //no more data
            }
            String testVal = NetworkState.callbacks.get(r).getType();
            if (testVal != null && type != null) {
                if (testVal.equals(type)) {
                    returnVal = r;
                    break;
                }
            }
        }
        return returnVal;
    }


    /**
     * Moves each assigned entry (prodOrder 0 or more) forward to the next slot after the latest
     * separator, keeping their scan order; this packs assignments rather than ordering them by
     * prodOrder value. Separators are entries whose type starts with "!" or whose command starts
     * with "NOAVR", and entries with a null type are never moved. Example without separators: [X
     * assigned, U, Y assigned] becomes [X, Y, U], as Y swaps into slot 1.
     */
    public void sortByProdOrder() {
        int lastFillPosition = -1;
        // -1 means no separator has been seen yet, so the first fill slot is 0.
        int noAvrStart = -1;
        for (int r = 0; r < NetworkState.callbacks.size(); r++) {
            final RalteVio ai = NetworkState.callbacks.get(r);
            if (ai == null) { //no more data
                return;
            } else {
                String type = ai.getType();
                String command = ai.getCommand();
                if (type != null) {
                    if (type.startsWith("!") || (command != null && command.startsWith("NOAVR"))) {
                        // A later separator restarts the fill position.
                        noAvrStart = r;
                        lastFillPosition = -1;
                    } else {
                        if (ai.getProdOrder() >= 0) {
                            // Example: with a separator at 2 and no earlier fill, the first
                            // assigned input goes to 3 and the next to 4.
                            int nextFillPosition = noAvrStart + 1;
                            if (lastFillPosition >= 0) {
                                nextFillPosition = lastFillPosition + 1;
                            }
                            //now place new item- wherever nextfill is.
                            if (r < NetworkState.callbacks.size() && nextFillPosition < NetworkState.callbacks.size()) {
                                // The displaced entry lands at r, a slot already scanned, so it is
                                // not visited again.
                                Collections.swap(NetworkState.callbacks, nextFillPosition, r);
                            }
                            lastFillPosition = nextFillPosition;
                        }
                    }
                }
            }
        }

        // Reached only when the loop finished without meeting a null; the early return above
        // leaves lastLayerIndex unchanged.
        MyAV.lastLayerIndex = indexOfSelected();
    }

    /**
     * destIndex must be valid in callbacks, and srcIndex may be -1 only when the destination's
     * display label is null or at most one character. The source's prodOrder is captured before
     * any field changes so it is still known after the swap.
     */
    public void swapInputs(Activity activity, Context context, final int destIndex, final int srcIndex) {
        final int newOrderNo = srcIndex > -1 ? NetworkState.callbacks.get(srcIndex).getProdOrder() : -1;
        String availText = NetworkState.callbacks.get(destIndex).getDisplayLabel();
        // pendingCount is set to 10 before anything changes and to 11 only after both saves
        // finish.
        NetworkState.pendingCount = 10;
        // With a destination display label of two or more characters the two entries exchange
        // type, prodOrder, display label and group; otherwise those fields are copied from source
        // to destination.
        if (availText != null && availText.length() > 1) {
            //swap data of the two items.
            MyAV.showWaitDialog(activity, context, availText + " swapping inputs!", true);
            String origSourceType = NetworkState.callbacks.get(destIndex).getType();
            int origSourceProdOrder = NetworkState.callbacks.get(destIndex).getProdOrder();
            String origSourceDisplayLabel = NetworkState.callbacks.get(destIndex).getDisplayLabel();
            int origSourceGroup = NetworkState.callbacks.get(destIndex).getGroup();
            NetworkState.callbacks.get(destIndex).setType(NetworkState.callbacks.get(srcIndex).getType());
            NetworkState.callbacks.get(destIndex).setProdOrder(NetworkState.callbacks.get(srcIndex).getProdOrder());
            NetworkState.callbacks.get(destIndex).setDisplayLabel(NetworkState.callbacks.get(srcIndex).getDisplayLabel());
            NetworkState.callbacks.get(destIndex).setGroup(NetworkState.callbacks.get(srcIndex).getGroup());
            IndexFinder ifind = new IndexFinder();
            // Each position IndexFinder reports for column 31 of the product row given by the new
            // prodOrder gets this entry's command. Example: destination prodOrder 2 with command
            // HDMI1 and source prodOrder 5: afterwards positions found from productTable[5][31]
            // get HDMI1 and those from productTable[2][31] get the source's command. Both
            // prodOrders must be valid product table row indexes.
            List<Integer> listOfIndices = ifind.findIndices(MyAV.productTable[newOrderNo][31]);
            String command = NetworkState.callbacks.get(destIndex).getCommand();
            for (int ix = 0; ix < listOfIndices.size(); ix++) {
                MyAV.deviceNameList.set(listOfIndices.get(ix), command);
            }
            // Command, default label, priority and macro stay with each entry; only these four
            // fields move.
            NetworkState.callbacks.get(srcIndex).setType(origSourceType);
            NetworkState.callbacks.get(srcIndex).setProdOrder(origSourceProdOrder);
            NetworkState.callbacks.get(srcIndex).setDisplayLabel(origSourceDisplayLabel);
            NetworkState.callbacks.get(srcIndex).setGroup(origSourceGroup);
            ifind = new IndexFinder();
            listOfIndices = ifind.findIndices(MyAV.productTable[origSourceProdOrder][31]);
            command = NetworkState.callbacks.get(srcIndex).getCommand();
            for (int ix = 0; ix < listOfIndices.size(); ix++) {
                MyAV.deviceNameList.set(listOfIndices.get(ix), command);
            }

        } else {
            //overwrite, check for 'independent' row, and if found, delete.
            if (srcIndex > -1) {
                NetworkState.callbacks.get(destIndex).setType(NetworkState.callbacks.get(srcIndex).getType());
                NetworkState.callbacks.get(destIndex).setProdOrder(newOrderNo);
                // An entry labelled Independent becomes a standalone NOAVR entry numbered by the
                // source's former prodOrder, so prodOrder 4 gives command NOAVR-4, with priority
                // 999 and macro -1.
                if (NetworkState.callbacks.get(destIndex).getDefaultLabel().equals("Independent")) {
                    NetworkState.callbacks.get(destIndex).setDefaultLabel(NetworkState.callbacks.get(srcIndex).getType());
                    NetworkState.callbacks.get(destIndex).setCommand("NOAVR-" + newOrderNo);
                    NetworkState.callbacks.get(destIndex).setPriority(999);
                    NetworkState.callbacks.get(destIndex).setMacro(-1);
                }
                NetworkState.callbacks.get(destIndex).setDisplayLabel(NetworkState.callbacks.get(srcIndex).getDisplayLabel());
                NetworkState.callbacks.get(destIndex).setGroup(NetworkState.callbacks.get(srcIndex).getGroup());
                IndexFinder ifind = new IndexFinder();
                List<Integer> listOfIndices = ifind.findIndices(MyAV.productTable[newOrderNo][31]);
                String command = NetworkState.callbacks.get(destIndex).getCommand();
                for (int ix = 0; ix < listOfIndices.size(); ix++) {
                    MyAV.deviceNameList.set(listOfIndices.get(ix), command);
                }
                // A source whose command starts with NOAVR is removed; any other source stays with
                // its assignment fields cleared, prodOrder -1 marking it unassigned.
                if (NetworkState.callbacks.get(srcIndex).getCommand().startsWith("NOAVR")) {
                    NetworkState.callbacks.remove(srcIndex);
                } else {
                    NetworkState.callbacks.get(srcIndex).setType("");
                    NetworkState.callbacks.get(srcIndex).setProdOrder(-1);
                    NetworkState.callbacks.get(srcIndex).setDisplayLabel("");
                    NetworkState.callbacks.get(srcIndex).setGroup(-1);
                }
            }
            InputManager iman = new InputManager();
            // Runs even when srcIndex is -1, and removes only the first entry whose type is
            // exactly Independent.
            int pos = iman.indexOfType("Independent");
            if (pos >= 0) {
                NetworkState.callbacks.remove(pos); //remove "Independent"
            }
        }

        InputDatabase idb = new InputDatabase();
        // The model key is column 1 of the product row for the current primary layout, so the
        // whole rearranged list replaces that model's stored rows.
        idb.saveInputs(activity, context, MyAV.productTable[MyAV.primaryLayout][1]);
        ProductFoundStore pfs = new ProductFoundStore();
        pfs.saveProducts(activity, context);
        NetworkState.pendingCount = 11;
    }

    /**
     * Removes only the first null and returns, since removal shifts the later elements; call again
     * until none remain.
     */
    public void removeNullSources() {
        for (int i = 0; i < NetworkState.handlers.size(); i++) {
            if (NetworkState.handlers.get(i) == null) {
                NetworkState.handlers.remove(i);
                return;
            }
        }
    }
    /**
     * Same single-removal rule as removeNullSources, applied to the callbacks list.
     */
    public void removeNullInputs() {
        for (int i = 0; i < NetworkState.callbacks.size(); i++) {
            if (NetworkState.callbacks.get(i) == null) {
                NetworkState.callbacks.remove(i);
                return;
            }
        }
    }
}
