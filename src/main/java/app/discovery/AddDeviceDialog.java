/*
 * Runs a background scan over the shared device lists from MyAV. These are parallel lists with one
 * row index per discovered device. For each unhandled row the scan either hides it as a duplicate,
 * adds it to the current profile, or asks the user to pick among several devices of the same type.
 * Handled rows get "Y" in deviceProtocolList, and hidden duplicates get a "$" prefix on name and
 * type, which later passes use to route or skip them. Between passes it waits on
 * NetworkState.pendingCount, may offer an ISP setup prompt, shows the popup built by
 * showNoDevicesDialog when nothing is found, and switches to the profile of the strongest beacon.
 * startScan starts a thread only while scanRunning is false, and the thread clears it when it
 * ends.
 */
package app.discovery;

import static com.ixveren.myav.MyAV.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.click.DismissListener;
import app.data.DeviceLoader;
import app.data.DialogStore;
import app.data.IrDeviceSetup;
import app.profile.ScreenLauncher;
import app.state.NetworkState;
import app.ui.AlertPopup;
import app.ui.ConfirmDialog;
import app.ui.DeviceListScreen;
import app.ui.KeyViewBuilder;
import app.widgets.RoundedLabelView;
import app.widgets.RoundedRectView;

import java.util.Collections;
import java.util.Date;

public class AddDeviceDialog {

    /**
     * Set true when a row with a type other than BEACON passes the type filter, when a row is
     * already handled, or when a product entry exists. While it stays false, every pass runs the
     * no-devices check.
     */
    public boolean deviceFound = false;
    /**
     * Static, so the guard covers every instance of this class: a second startScan call made while
     * the thread runs does nothing.
     */
    public static boolean scanRunning;
    /**
     * Epoch milliseconds at the start of the current outer iteration; the repair branch for
     * "$"-marked rows runs only within 15 seconds of it.
     */
    public long lastScanTime = 0;

    /**
     * Both arguments are passed on to the loaders and dialogs; mainActivity also gives
     * runOnUiThread for the view work done from this thread.
     */
    public void startScan(final ComponentActivity mainActivity,final  Context mainContext) {
        if(!scanRunning) {
            // Set before the thread starts, so a second call arriving while the thread is created
            // is already refused.
            scanRunning = true;
            new Thread() {
                public void run() {

                    // Clearing socketLoopFlag for 150 ms means any loop polling it in that window
                    // sees false; this thread then sets it true and runs until the flag is cleared
                    // again.
                    socketLoopFlag = false;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    socketLoopFlag = true;
                    // Ends when pendingCount is exactly 1 or socketLoopFlag goes false. When
                    // pendingCount is below 9 or eulaAcceptedText is null, the inner pass is
                    // skipped and this loop repeats at once, only refreshing lastScanTime.
                    while (NetworkState.pendingCount  != 1 && socketLoopFlag) {
                        lastScanTime = new Date().getTime();
                        Boolean firstAddDeviceKey = true;
                        scanRunning = true;
                        // Needs pendingCount of at least 9 and a non-null eulaAcceptedText;
                        // firstAddDeviceKey limits it to one pass.
                        while (NetworkState.pendingCount >= 9 && eulaAcceptedText != null && firstAddDeviceKey) {
                            // The row count is taken once per pass, so rows appended during the
                            // pass are handled on the next one.
                            int deviceCount = selectedDeviceList.size();
                            // The row loop stops early when pendingCount drops below 10, and never
                            // goes past row 299.
                            for (int j = 0; j < deviceCount && NetworkState.pendingCount >= 10 && j < 300; j++) {
                                // A null entry means the row is not handled yet. Rows added here
                                // hold "Y"; any non-null entry only sets deviceFound.
                                if(deviceProtocolList.get(j) == null) {

                                    boolean multiDeviceProcessed = false;
                                    // Every list is read at the same index j; deviceIpList holds
                                    // the name used in the duplicate checks below.
                                    String currentDeviceName = deviceIpList.get(j);
                                    String currentDeviceId = uniqueIdList.get(j);
                                    String deviceSubType = null;
                                    String transDeviceId;

                                    // A "$" prefix on the name marks a row folded into a
                                    // duplicate; such rows, and rows with a null name, go to the
                                    // repair branch further down.
                                    if (currentDeviceName != null && !currentDeviceName.startsWith("$")) {
                                        String deviceType = typeList.get(j);
                                        // Types that are null, "NOTFOUND" or "$"-marked are
                                        // skipped for this pass.
                                        if (deviceType != null && !deviceType.equals("NOTFOUND") && !deviceType.startsWith("$")) {
                                            if (!deviceType.equals("BEACON")) {
                                                deviceFound = true;
                                            }
                                            String currentDeviceDataString = channelNumList.get(j);
                                            // channelNumList holds a profile address made of
                                            // profile number and type, e.g. "2TV" for profile 2.
                                            // Rows whose address starts with another profile
                                            // number are skipped, and rows with no address go on.
                                            if (currentDeviceDataString == null || currentDeviceDataString.startsWith("" + currentProfile)) {
                                                String deviceExtraInfo = modelList.get(j);
                                                // Counts rows with the same name; only when more
                                                // than one exists can the row be a duplicate.
                                                int existingCount = Collections.frequency(deviceIpList, currentDeviceName);

                                                //another check for duplicates with the same name, label and type
                                                if (existingCount > 1) {

                                                    // Walks every row between the first and last use of
                                                    // the name, including rows with other names, which
                                                    // the equality checks below filter out.
                                                    int startIndex = deviceIpList.indexOf(currentDeviceName);
                                                    int endIndex = deviceIpList.lastIndexOf(currentDeviceName);
                                                    if (startIndex >= 0) {
                                                        for (int l = startIndex; l < endIndex + 1; l++) {
                                                            String currentDeviceNameArrayEntry = deviceIpList.get(l);
                                                            String deviceLabelArrayEntry = modelList.get(l);
                                                            String deviceTypeArrayEntry = typeList.get(l);
                                                            String devicePasswordArrayEntry = uniqueIdList.get(l);

                                                            if (l != j) {
                                                                if (deviceLabelArrayEntry != null && currentDeviceNameArrayEntry != null && deviceTypeArrayEntry != null) {
                                                                    if (deviceLabelArrayEntry.equals(deviceExtraInfo)
                                                                            && currentDeviceName.equals(currentDeviceNameArrayEntry) && deviceType.equals(deviceTypeArrayEntry)
                                                                            ) {

                                                                        // For two rows with equal label, name and type, an
                                                                        // id starting with "uuid" is replaced by the other
                                                                        // row's id that doesn't. Example: row j "uuid-x" and
                                                                        // row l "abc" gives row j "abc"; the reverse case
                                                                        // copies row j's id into row l.
                                                                        if (currentDeviceId != null && currentDeviceId.startsWith("uuid") && devicePasswordArrayEntry != null && !devicePasswordArrayEntry.startsWith("uuid")) {
                                                                            uniqueIdList.set(j, devicePasswordArrayEntry);
                                                                        }
                                                                        if (currentDeviceId != null && !currentDeviceId.startsWith("uuid") && devicePasswordArrayEntry != null && devicePasswordArrayEntry.startsWith("uuid")) {
                                                                            uniqueIdList.set(l, currentDeviceId);
                                                                        }
                                                                        multiDeviceProcessed = true;
                                                                        // The "$" prefix sends row j to the repair branch on
                                                                        // later passes and removes it from the name and type
                                                                        // counts. With two matching unhandled rows, the
                                                                        // first one reached gets the "$", and the second,
                                                                        // now unique by name, is added normally.
                                                                        deviceIpList.set(j, "$" + currentDeviceName);
                                                                        typeList.set(j, "$" + deviceType);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                }

                                                // Reached only when no matching row hid row j.
                                                if (!multiDeviceProcessed) {
                                                    // Rows with an address in the current profile, or of
                                                    // type "^IRB", are added without asking the user.
                                                    if ((currentDeviceDataString != null && currentDeviceDataString.startsWith("" + currentProfile)) || deviceType.equals("^IRB")) {

                                                        //this is one of our devices no need for a popup, lets just add it!
                                                        String command = selectedDeviceList.get(j);
                                                        String versionInfo = xmlUrlList.get(j);
                                                        String extraInfo = upnpTransportList.get(j);
                                                        deviceSubType = deviceIconList.get(j);
                                                        transDeviceId = uniqueIdList.get(j);
                                                        // Marking "Y" before loading keeps later passes from
                                                        // loading the row again; with a null id the row is
                                                        // marked but nothing is loaded.
                                                        deviceProtocolList.set(j, "Y");
                                                        if (transDeviceId != null) {
                                                            // Ids starting with "IR" or "ir" go to IrDeviceSetup
                                                            // with the makeList entry as the IR code. Other rows
                                                            // of a type other than BEACON go to DeviceLoader,
                                                            // here with its boolean argument false, while the
                                                            // two later add paths pass true.
                                                            if (transDeviceId.startsWith("IR") || transDeviceId.startsWith("ir")) {
                                                                String irCode = makeList.get(j);
                                                                new IrDeviceSetup().addIrDevice(mainActivity, mainContext, irCode, deviceType, deviceExtraInfo, true, versionInfo, j, transDeviceId);
                                                            } else if (!deviceType.equals("BEACON")) {
                                                                new DeviceLoader().loadDevice(mainActivity, mainContext, currentDeviceName, deviceExtraInfo,
                                                                        deviceType, deviceSubType, command, versionInfo, transDeviceId, extraInfo, false, j);
                                                            }
                                                        }
                                                    } else if (deviceExtraInfo != null && !deviceExtraInfo.equals("NONAME")) {

                                                        //we just verify that this is not a beacon
                                                        if (!deviceType.equals("BEACON") && !deviceType.startsWith("$"))
                                                            deviceFound = true;

                                                        // The address is read again; only a non-null entry
                                                        // starting with the current profile number loads the
                                                        // device here, and beacons are neither marked nor
                                                        // loaded on this path.
                                                        currentDeviceDataString = channelNumList.get(j);
                                                        if (currentDeviceDataString != null) {
                                                            if (currentDeviceDataString.startsWith("" + currentProfile)) {
                                                                String command = selectedDeviceList.get(j);
                                                                String versionInfo = xmlUrlList.get(j);
                                                                String extraInfo = upnpTransportList.get(j);
                                                                deviceSubType = deviceIconList.get(j);
                                                                transDeviceId = uniqueIdList.get(j);

                                                                //beacons are not added here
                                                                if (!deviceType.equals("BEACON")) {
                                                                    deviceProtocolList.set(j, "Y");
                                                                    new DeviceLoader().loadDevice(mainActivity, mainContext, currentDeviceName,  deviceExtraInfo,
                                                                            deviceType,  deviceSubType,  command,  versionInfo,  transDeviceId, extraInfo, true, j);
                                                                }
                                                            }
                                                        } else {

                                                            // Raw count of rows with exactly this type;
                                                            // "$"-marked types are not counted. A count of 1
                                                            // skips the recount and leads straight to the add
                                                            // below.
                                                            int multiDeviceTypeDeviceCount = Collections.frequency(typeList, deviceType);
                                                            //several devices share this type: count the ones that have no profile address yet
                                                            if (multiDeviceTypeDeviceCount > 1 && !deviceType.equals("BEACON")) {

                                                                // If a row already holds the address currentProfile
                                                                // plus type (e.g. "2TV"), no recount happens, and
                                                                // the raw count, above 1, keeps this row from being
                                                                // added.
                                                                if (channelNumList.indexOf(currentProfile + deviceType) < 0) {
                                                                    int devStartIndex = typeList.indexOf(deviceType);
                                                                    int devEndIndex = typeList.lastIndexOf(deviceType);
                                                                    // devInstances counts rows of this type with a name
                                                                    // and no address; rows named like the current one
                                                                    // count only once, through devNameCheck. Example:
                                                                    // rows A, A, B typed "TV" with null addresses and
                                                                    // current name A: the first A counts, the second
                                                                    // does not, B counts, giving 2.
                                                                    int devInstances = 0;
                                                                    int devNameCheck = 0;
                                                                    for (int k = devStartIndex; k < devEndIndex + 1; k++) {
                                                                        String currentDeviceTypeArrayEntry = typeList.get(k);
                                                                        if (currentDeviceTypeArrayEntry != null && currentDeviceTypeArrayEntry.equals(deviceType)) {
                                                                            String currentDeviceNameArrayEntry = deviceIpList.get(k);
                                                                            if (currentDeviceNameArrayEntry != null) {
                                                                                if (currentDeviceNameArrayEntry.equals(currentDeviceName)) {
                                                                                    devNameCheck++;
                                                                                }
                                                                                if ((!currentDeviceNameArrayEntry.equals(currentDeviceName) || devNameCheck == 1) && channelNumList.get(k) == null)
                                                                                    devInstances++;
                                                                            }
                                                                        }
                                                                    }
                                                                    // The recount replaces the raw count: 1 leads to the
                                                                    // add below, 0 adds nothing, more than 1 asks the
                                                                    // user.
                                                                    multiDeviceTypeDeviceCount = devInstances;

                                                                    if (multiDeviceTypeDeviceCount > 1) {
                                                                        // The selection list opens only when no other alert
                                                                        // is pending, the app is active and no alert popup
                                                                        // is showing; menuMode is set to 1 so no second
                                                                        // dialog opens.
                                                                        if (menuMode == 0 && appActive && !AlertPopup.isShowing) {
                                                                            menuMode = 1;
                                                                            new DeviceListScreen().showDeviceList(mainActivity, mainContext, j);
                                                                        }
                                                                        //dismiss the device selection popup once more devices of the chosen type show up
                                                                        else if (cachedLabel.equals(deviceType) && multiDeviceTypeDeviceCount > menuItemCount) {
                                                                            // The PopupWindow belongs to the UI thread, so it is
                                                                            // dismissed there; the isShowing check covers a
                                                                            // window already closed by the time this runs.
                                                                            mainActivity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (popupWindow != null && popupWindow.isShowing()) {
                                                                                        popupWindow.dismiss();
                                                                                        System.out.println("DIMISS==16968");
                                                                                    }
                                                                                }
                                                                            });

                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Reached with a raw count of 1 or a recount of 1.
                                                            // The row is marked and added as in the first add
                                                            // path, but with DeviceLoader's boolean true.
                                                            if (multiDeviceTypeDeviceCount == 1) {
                                                                String command = selectedDeviceList.get(j);
                                                                String versionInfo = xmlUrlList.get(j);
                                                                String extraInfo = upnpTransportList.get(j);
                                                                deviceSubType = deviceIconList.get(j);
                                                                transDeviceId = uniqueIdList.get(j);
                                                                deviceProtocolList.set(j, "Y");

                                                                if (transDeviceId != null && (transDeviceId.startsWith("IR") || transDeviceId.startsWith("ir"))) {
                                                                    String irCode = makeList.get(j);
                                                                    new IrDeviceSetup().addIrDevice(mainActivity, mainContext, irCode, deviceType, deviceExtraInfo, true, versionInfo, j, transDeviceId);
                                                                } else if (!deviceType.equals("BEACON")) {
                                                                    new DeviceLoader().loadDevice(mainActivity, mainContext, currentDeviceName,  deviceExtraInfo,
                                                                            deviceType,  deviceSubType,  command,  versionInfo,  transDeviceId, extraInfo, true, j);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        // lastScanTime is refreshed at the start of each outer
                                        // iteration, so this repair runs unless the current pass
                                        // has lasted more than 15 seconds.
                                        if (lastScanTime + 15000 >= new Date().getTime()) {
                                            String transID = uniqueIdList.get(j);
                                            if (transID != null) {

                                                // Repairs rows that share this id and row j's label:
                                                // a missing address, serial or name in one of them
                                                // is filled from the others.
                                                int dupes = Collections.frequency(uniqueIdList, transID);

                                                //duplicates of this id with the same label share their address, serial and name
                                                if (dupes > 1) {

                                                    int rowId = 0;
                                                    int startIndex = uniqueIdList.indexOf(transID);
                                                    int endIndex = uniqueIdList.lastIndexOf(transID);
                                                    // Sized by the id's total count, which bounds the
                                                    // rows that also match the label, so rowId cannot
                                                    // run past its end.
                                                    int[] commonRowsIds = new int[dupes];
                                                    Boolean rebuild = false;
                                                    String addrEntry = null;
                                                    String nameEntry = null;
                                                    String irEntry = null;
                                                    // Walks from the first to the last row with this id;
                                                    // rows in between with other ids are skipped.
                                                    for (int l = startIndex; l < endIndex + 1; l++) {
                                                        String currentIdArrayEntry = uniqueIdList.get(l);
                                                        if (currentIdArrayEntry != null && currentIdArrayEntry.equals(transID)) {


                                                            String deviceLabelEntry = modelList.get(l);
                                                            if (deviceLabelEntry != null && modelList.get(j) != null && deviceLabelEntry.equals(modelList.get(j))) {

                                                                commonRowsIds[rowId] = l;
                                                                String addrArrayEntry = channelNumList.get(l);
                                                                String irArrayEntry = deviceSerialList.get(l);
                                                                String nameArrayEntry = deviceIpList.get(l);
                                                                rowId++;
                                                                // Each field keeps the last non-null value seen, and
                                                                // a null in any matching row sets rebuild. Example:
                                                                // rows 3 and 7 share id and label, row 3 has "2TV"
                                                                // and row 7 none, so addrEntry is "2TV" and row 7
                                                                // receives it.
                                                                if (addrArrayEntry != null)
                                                                    addrEntry = addrArrayEntry;
                                                                else
                                                                    rebuild = true;
                                                                // Names are collected without "$", so the rewrite
                                                                // below clears the mark on the name. The
                                                                // "$"-prefixed type stays, so the main branch still
                                                                // skips the row.
                                                                if (nameArrayEntry != null)
                                                                    nameEntry = nameArrayEntry.replace("$", "");
                                                                else
                                                                    rebuild = true;

                                                                if (irArrayEntry != null)
                                                                    irEntry = irArrayEntry;
                                                                else
                                                                    rebuild = true;
                                                            }
                                                        }
                                                    }

                                                    // With nothing missing, no writes happen. Otherwise
                                                    // every matching row gets the collected values,
                                                    // including rows that already had their own.
                                                    if (rebuild == true) {
                                                        for (int m = 0; m < rowId; m++) {
                                                            if (addrEntry != null) {
                                                                channelNumList.set(commonRowsIds[m], addrEntry);
                                                            }
                                                            if (irEntry != null) {
                                                                deviceSerialList.set(commonRowsIds[m], irEntry);
                                                            }
                                                            if (nameEntry != null) {
                                                                deviceIpList.set(commonRowsIds[m], nameEntry);
                                                            }
                                                        }
                                                    }

                                                }
                                            }

                                        }

                                    }
                                }
                                else deviceFound = true;
                            }
                            // Waits in 50 ms steps while pendingCount is between 2 and 9; a value
                            // of 1, or 10 and above, ends the wait.
                            while (NetworkState.pendingCount > 1 && NetworkState.pendingCount < 10) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // scrollDelayMs sets the pause between passes.
                                Thread.sleep(scrollDelayMs);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //alternate logic if using Comcast ISP
                            if(isComcast && NetworkState.pendingCount == 11 && !comcastPrompted) {

                                // The ISP prompt needs the ISP flag, a pendingCount of exactly 11,
                                // no popup or progress dialog showing, lastActivityTime set and
                                // more than 1 second old, and menuMode other than 1.
                                boolean pwshowing = false;
                                if (popupWindow != null && popupWindow.isShowing())
                                    pwshowing = true;
                                if (progressDialog != null && progressDialog.isShowing())
                                    pwshowing = true;

                                if (!pwshowing && lastActivityTime != 0 && lastActivityTime + 1000 < new Date().getTime() && menuMode != 1) {
                                    // menuMode and the prompted flag are set before asking, so
                                    // later passes skip this block whatever the answer is.
                                    menuMode = 1;
                                    comcastPrompted = true;
                                    //pop-up an alert
                                    final boolean answer = new ConfirmDialog().askConfirmation(mainActivity, mainContext, 0.3f, 0.5f, 0.5f, 0.300f, "Xfinity X1", "It looks like Comcast/Xfinity is your ISP.\n\r MyAV can control the Xfinity X1 box, would you like to set this up?");
                                    // The prompted state is also saved in the UserInfo
                                    // preferences, and the same value is written whether the user
                                    // says yes or no.
                                    SharedPreferences preferences = mainActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("COMCASTPROMPTED", true);
                                    editor.apply();

                                    // Only a yes answer starts the web discovery for the ISP box.
                                    if (answer == true) {
                                        new XfinityDiscovery().startWebDiscovery(mainActivity, mainContext);
                                    }
                                }
                            }

                            //check to see if we found any devices
                            if (!deviceFound) {
                                // The first 20 rows of productTable, column 2, are checked; any
                                // non-null entry counts as a product and sets deviceFound instead
                                // of showing the dialog.
                                int productsFound = 0;
                                if (productTable != null) {
                                    for (int m = 0; m < 20; m++) {
                                        if (productTable[m][2] != null) {
                                            productsFound++;
                                        }
                                    }
                                }
                                if (productsFound == 0) {
                                    boolean pwshowing = false;
                                    if (popupWindow != null && popupWindow.isShowing())
                                        pwshowing = true;
                                    if (progressDialog != null && progressDialog.isShowing())
                                        pwshowing = true;
                                    // Logs the values that the next condition tests.
                                    System.out.println("pwshowing=" + (pwshowing ? 1 : 0) + " startuptime=" + lastActivityTime + " alertshow=" + menuMode + " pwallow=" + appActive);
                                    // The "no devices" dialog waits 10 seconds after
                                    // lastActivityTime and needs no error code, no open popup and
                                    // no pending alert; menuMode is set so it shows only once.
                                    if (!pwshowing && lastActivityTime != 0 && lastActivityTime + 10000 < new Date().getTime() && errorCount == 0 && menuMode != 1) {
                                        menuMode = 1;
                                        // The popup builds views, so it runs on the UI thread;
                                        // menuMode is set first on this thread so the next pass
                                        // doesn't queue it again.
                                        mainActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                showNoDevicesDialog(mainActivity, mainContext);
                                            }
                                        });
                                    }
                                } else
                                    deviceFound = true;

                            }

                            //pick the beacon with the highest signal value
                            if (hasBluetoothLe && beaconDiscoveryTime < 10 && beaconDiscoveryTime > 7 && Collections.frequency(typeList, "BEACON") > 1) {
                                // Each beacon row's xmlUrlList entry holds its signal value as an
                                // integer string; the row with the highest value wins. parseInt
                                // throws if that string is not a number.
                                int maxRssi = -9999;
                                // Only rows from the first to the last BEACON index are walked; a
                                // row counts only when both its signal value and its profile
                                // address are non-null.
                                int devStartIndex = typeList.indexOf("BEACON");
                                int devEndIndex = typeList.lastIndexOf("BEACON");
                                int tempProfileId;
                                // 999 means no beacon was chosen; it is replaced by the row index
                                // of the strongest beacon. Example: beacon rows with "-70" and
                                // "-55" make the "-55" row win.
                                int bestProfile = 999;
                                int beaconCount = 0;
                                for (int k = devStartIndex; k < devEndIndex + 1; k++) {
                                    String currentDeviceTypeArrayEntry = typeList.get(k);
                                    if (currentDeviceTypeArrayEntry != null && currentDeviceTypeArrayEntry.equals("BEACON")) {
                                        String currentDeviceNameArrayEntry = deviceIpList.get(k);
                                        if (currentDeviceNameArrayEntry != null) {

                                            String rssi = xmlUrlList.get(k);
                                            String profileId= channelNumList.get(k);

                                            if(rssi != null && profileId != null) {
                                                beaconCount++;
                                                // A strict comparison, so on equal values the row
                                                // found first keeps the win.
                                                if (Integer.parseInt(rssi) > maxRssi) {
                                                    maxRssi = Integer.parseInt(rssi);
                                                    bestProfile = k;
                                                }
                                            }
                                        }
                                    }
                                }
                                if(bestProfile != 999 && beaconCount > 0) {
                                    String diffProfile = channelNumList.get(bestProfile);
                                    // When the best beacon's address belongs to another profile,
                                    // removing the type from it leaves the profile number.
                                    // Example: "3BEACON" minus "BEACON" is "3", so profile 3 is
                                    // launched and the wait dialog shows entry 3 of
                                    // profileNameList.
                                    if(!diffProfile.startsWith("" + currentProfile)) {
                                        //if we have to switch profiles, do it here

                                        String tempProfileNumber = diffProfile.replace(typeList.get(bestProfile), "");
                                        tempProfileId = Integer.parseInt(tempProfileNumber);
                                        new ScreenLauncher().launch(mainActivity, mainContext, tempProfileId);
                                        showWaitDialog(mainActivity, mainContext,  "Automatically switching to "+profileNameList.get(tempProfileId)+"("+tempProfileId+")", true);
                                    }
                                }
                            }

                            // only one pass per outer iteration
                            firstAddDeviceKey = false;
                        }

                    }
                    // Reached when pendingCount is 1 or socketLoopFlag is cleared; clearing
                    // scanRunning lets startScan start a new thread.
                    System.out.println("ADDD==add Devices ending");
                    scanRunning = false;
                }
            }.start();
        }
    }



    //Shows the popup offering ways to add devices when none were found
    public void showNoDevicesDialog(ComponentActivity mainActivity,  Context mainContext) {
        // Sizes are fractions of the screen in pixels. Below density 1.5 the height used for text
        // shrinks to 80%: e.g. 1280 px becomes 1024, and the title size is 0.038 × 1024, cast to
        // 38 px.
        int phoneWidth = screenWidthPx;
        int phoneHeight = screenHeightPx;

        if (lastDensityValue < 1.5) {
            phoneHeight = (int) ((double) screenHeightPx * 0.8);
        }
        // Resets the shared activeSocketCount each time this dialog is built.
        activeSocketCount = 0;

        int popupTextSize = (int) (0.038 * phoneHeight);

        String strPopupText;
        String popupTitle = "";

        //We make it a vertical scroll row...
        ScrollView scrollRow = new ScrollView(mainContext);
        LinearLayout popupLayout = new LinearLayout(mainContext);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setId(50003);
        popupLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        //Title
        LinearLayout horizLayout1 = new LinearLayout(mainContext);
        horizLayout1.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(mainContext);
        Typeface type;
        type = tf3;
        messageView.setTypeface(type, Typeface.NORMAL);
        messageView.setTextColor(Color.BLACK);
        // Strings come from DialogStore by tag. The + "" below turns a null body into the text
        // "null", so the replace call doesn't fail.
        popupTitle = new DialogStore().getTextForTag("dialog_no_devices_found_title");
        messageView.setText(popupTitle);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, popupTextSize);
        messageView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        horizLayout1.addView(messageView);

        horizLayout1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popupLayout.addView(horizLayout1);


        //Body text
        LinearLayout horizLayout2 = new LinearLayout(mainContext);
        horizLayout2.setOrientation(LinearLayout.VERTICAL);
        TextView messageView1 = new TextView(mainContext);
        messageView1.setTextColor(Color.BLACK);
        // The package name selects one of two body texts; in both, "<deviceip>" is replaced by
        // localIpAddress.
        if (packageName.contains("virgin")) {
            strPopupText = new DialogStore().getTextForTag("dialog_no_devices_found_virgin") + "";
            strPopupText = strPopupText.replace("<deviceip>", localIpAddress);
        }
        else {
            strPopupText = new DialogStore().getTextForTag("dialog_no_devices_found") + "";
            strPopupText = strPopupText.replace("<deviceip>", localIpAddress);
        }
        // irFoundState of 2 adds the IR text here and the IR button further down.
        if(irFoundState == 2) {
            strPopupText = strPopupText + "" + new DialogStore().getTextForTag("dialog_no_devices_found_ir");
        }
        strPopupText = strPopupText + "" + new DialogStore().getTextForTag("dialog_no_devices_found_suffix");
        // Html.fromHtml renders the body's markup, and LinkMovementMethod with setClickable makes
        // its links tappable.
        messageView1.setClickable(true);
        messageView1.setMovementMethod(LinkMovementMethod.getInstance());
        messageView1.setText(Html.fromHtml(strPopupText));

        // Body text is 2.2% of the height below density 1.0 and 3.2% otherwise.
        if (lastDensityValue < 1.000)
            messageView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (phoneHeight * 0.022));
        else
            messageView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (phoneHeight * 0.032));
        messageView1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        horizLayout2.addView(messageView1);

        horizLayout2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popupLayout.addView(horizLayout2);

        // Adds a power-on key only when isStarted or isPaused is set.
        if (isStarted || isPaused) {
            new KeyViewBuilder().buildKey(mainActivity, mainContext,0, 0, popupLayout, "all_power_on", null, "ALLPOWERON", 0.1, (double) MyAV.screenHeightPx * 0.1 * 1.483, 0.9 , 0.0, 0, 0);
        }

        //Get ready for the buttons
        TableLayout keyRow1 = new TableLayout(mainContext);
        TableRow x1 = new TableRow(mainContext);

        View viewX;
        // Buttons are 21% of width by 9% of screen height, or 49% by 12% below density 1.0. For a
        // 1080 px width that gives 226 px or 529 px.
        int buttonWidth = (int) ((double) phoneWidth * 0.21);
        int buttonHeight = (int) ((double) screenHeightPx * 0.09);
        if (lastDensityValue < 1.0) {
            buttonWidth = (int) ((double) phoneWidth * 0.49);
            buttonHeight = (int) ((double) screenHeightPx * 0.12);
        }

        RelativeLayout tempButtonView;
        RoundedLabelView tempButtonRect;
        Typeface boldTypeface;
        boldTypeface = tf3;
        RelativeLayout.LayoutParams labelViewparams1;
        ActionClickHandler btnClick;

        //add manually
        tempButtonView = new RelativeLayout(mainContext);
        tempButtonView.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
        // The drawn label is 95% of the button container in each direction; its text comes from
        // DialogStore.
        tempButtonRect = new RoundedLabelView(mainContext, (int) ((double) buttonHeight * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) ((double) buttonWidth * 0.95), (int) ((double) buttonHeight * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_manual_ip_add"), Color.WHITE, boldTypeface);
        labelViewparams1 = new RelativeLayout.LayoutParams(-1, -1);
        labelViewparams1.addRule(10);
        tempButtonView.setOnTouchListener(new ButtonHighlightHolder().touchListener);
        // Tag and content description sit on the container that gets the click listener, so the
        // listener receives them with the clicked View.
        tempButtonView.setTag("MANIP");
        tempButtonView.setContentDescription("0");
        tempButtonView.addView(tempButtonRect);
        tempButtonView.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
        btnClick = new ActionClickHandler();
        tempButtonView.setOnClickListener(btnClick.clickListener);
        x1.addView(tempButtonView);

        //Spacer
        viewX = new LinearLayout(mainContext);
        // Spacers go into popupLayout, not into the button row, so they add a vertical gap before
        // the button table.
        viewX.setLayoutParams(new TableRow.LayoutParams((int) ((double) (MyAV.screenWidthPx) * 0.005), (int) ((double) MyAV.screenHeightPx * 0.015)));
        popupLayout.addView(viewX);

        //add using search
        tempButtonView = new RelativeLayout(mainContext);
        tempButtonView.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
        tempButtonRect = new RoundedLabelView(mainContext, (int) ((double) buttonHeight * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) ((double) buttonWidth * 0.95), (int) ((double) buttonHeight * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_manual_search"), Color.WHITE, boldTypeface);
        labelViewparams1 = new RelativeLayout.LayoutParams(-1, -1);
        labelViewparams1.addRule(10);
        tempButtonView.setOnTouchListener(new ButtonHighlightHolder().touchListener);
        tempButtonView.setTag("MANSEARCH");
        tempButtonView.setContentDescription("0");
        tempButtonView.addView(tempButtonRect);
        tempButtonView.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
        btnClick = new ActionClickHandler();
        tempButtonView.setOnClickListener(btnClick.clickListener);
        x1.addView(tempButtonView);

        // The first row holds the manual IP and search buttons; the second row is added even when
        // it has no button.
        keyRow1.addView(x1);
        TableRow x2 = new TableRow(mainContext);
        if (irFoundState == 2) {
            //Spacer
            viewX = new LinearLayout(mainContext);
            viewX.setLayoutParams(new TableRow.LayoutParams((int) ((double) phoneWidth * 0.008), (int) ((double) screenHeightPx * 0.008)));
            popupLayout.addView(viewX);

            //add using ir blaster button
            tempButtonView = new RelativeLayout(mainContext);
            tempButtonView.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
            tempButtonRect = new RoundedLabelView(mainContext, (int) ((double) buttonHeight * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) ((double) buttonWidth * 0.95), (int) ((double) buttonHeight * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_ir_add"), Color.WHITE, boldTypeface);
            labelViewparams1 = new RelativeLayout.LayoutParams(-1, -1);
            labelViewparams1.addRule(10);
            tempButtonView.setOnTouchListener(new ButtonHighlightHolder().touchListener);
            tempButtonView.setTag("MANIR");
            tempButtonView.setContentDescription("0");
            tempButtonView.addView(tempButtonRect);
            tempButtonView.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
            btnClick = new ActionClickHandler();
            tempButtonView.setOnClickListener(btnClick.clickListener);
            x2.addView(tempButtonView);
        }
        keyRow1.addView(x2);
        popupLayout.addView(keyRow1);
        //end of buttons
        KeyViewBuilder buildKey = new KeyViewBuilder();
        // Ends the content with a settings key.
        buildKey.buildKey(mainActivity, mainContext, 0, 9999, popupLayout, "setup", null, "SETTINGS-ADV", 0.1, (double) MyAV.screenHeightPx * 0.1, 0.5, 0.0, 0, 0);
        scrollRow.addView(popupLayout);

        // popupWindow is the shared field that startScan checks with isShowing, so replacing it
        // here changes what those checks see.
        popupWindow = new PopupWindow(mainContext);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setHeight((int) ((double) screenWidthPx * 0.95));
        popupWindow.setWidth((int) ((double) screenWidthPx * 1.0));

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This full screen height replaces the height set a few lines above.
        popupWindow.setHeight((int) ((double) screenHeightPx * 1f));

        RoundedRectView roundedRect;
        RelativeLayout popupBorder = new RelativeLayout(mainContext);
        popupBorder.setLayoutParams(new TableRow.LayoutParams((int) ((double) screenWidthPx * 1.0), (int) ((double) screenHeightPx * 0.95)));
        roundedRect = new RoundedRectView(mainContext, 0, 255, Color.parseColor("#f5f0dd"), (int) ((double) screenHeightPx * 0.045), (int) ((double) screenHeightPx * 0.045), (int) ((double) screenWidthPx * 1.0), (int) ((double) screenHeightPx * 0.95), 0);
        popupBorder.addView(roundedRect);

        RelativeLayout.LayoutParams scrollParams;
        scrollParams = new RelativeLayout.LayoutParams(-1, -1);
        scrollParams.addRule(10);
        popupBorder.addView(scrollRow, scrollParams);
        // The content goes into the activity's main layout, whose views are removed first; if that
        // layout is missing, nothing is replaced or shown.
        RelativeLayout myLayout = (RelativeLayout) mainActivity.findViewById(R.id.main);

        if (myLayout != null) {

            myLayout.removeAllViewsInLayout();
            myLayout.removeAllViews();

            LinearLayout backgroundHolderLayout = new LinearLayout(mainContext);
            backgroundHolderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            popupBorder.setGravity(Gravity.CENTER_HORIZONTAL);
            backgroundHolderLayout.addView(popupBorder);
            myLayout.addView(backgroundHolderLayout);

            popupLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            popupWindow.setOnDismissListener(new DismissListener());
            // The window is shown centered on the main layout only while appActive is set, with
            // the dismiss listener already attached.
            if (appActive && mainActivity.findViewById(R.id.main) != null) {
                popupWindow.showAtLocation((View) mainActivity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
            }


        }
    }

}
