/*
 * Resolves a MAC address for a user-entered IP on a background thread. If one is found, it records
 * the device in the shared MyAV lists and opens the current profile's screen. connect first polls
 * the discovery lists for an entry at that IP that did not time out. It then falls back to pinging
 * and reading the ARP cache, and last to opening a TCP socket on the first listed port before
 * reading the cache again. Progress goes through appendStatus, which adds to statusText and shows
 * it in the view with id 60009, the status line IpAddressScreen builds.
 */
package app.clicks;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.data.ProductFoundStore;
import app.discovery.Pinger;
import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import app.profile.ScreenLauncher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;

public class DeviceConnector {

    /**
     * Fetched again on each appendStatus call, so it follows whichever view currently has id
     * 60009.
     */
    public TextView statusView;
    /**
     * Collects every message this instance has shown and is never cleared, so a second connect
     * call on the same instance keeps the earlier log above the new messages.
     */
    public String statusText = "";

    /**
     * Returns at once; all waiting and network work happens on the thread started at the end.
     * model, status, details and xmlUrl are stored only when a MAC is found, and portSpec is used
     * only in the socket fallback.
     */
    public void connect(ComponentActivity activity,
                        Context context,
                        String model, String status, String ip,
                        String xmlUrl, String portSpec, String details) {

        Thread th = new Thread() {
            @Override
            public void run() {

                // Copied into a local because the port text is cut down step by step below, and
                // the captured parameter cannot be reassigned.
                String port = portSpec;
                int temp = -1;
                String macAddy = null;

                appendStatus(activity, "\nAttempting to connect... Please wait");

                // The discovery poll is skipped when xmlUrl is null or at most five characters
                // long, so such devices go straight to the ping path.
                if (xmlUrl != null && xmlUrl.length() > 5) {

                    appendStatus(activity,
                            "Checking for live uPnP info at "
                                    + ip + xmlUrl);

                    System.out.println("xmlurl=" + xmlUrl);

                    // Poll the discovery lists for a responding device at this IP
                    for (int m = 0; m < 6; m++) {

                        try {
                            // Each of the up to six rounds waits two seconds before checking, so a
                            // device that never shows up costs about twelve seconds here.
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        // The discovery lists are assumed to be index-aligned: position j in
                        // deviceIpList, modelList and uniqueIdList describes the same device.
                        temp = MyAV.deviceIpList.indexOf(ip);

                        // An entry whose model text contains TIMEOUT is passed over, so only a
                        // device that answered discovery supplies its unique id as the MAC.
                        if (temp >= 0) {

                            if (Collections.frequency(MyAV.deviceIpList, ip) > 1) {

                                int last = MyAV.deviceIpList.lastIndexOf(ip);

                                // When the IP appears more than once, every position from its
                                // first to its last occurrence is scanned and the first good entry
                                // wins. The break below only leaves this scan, so the polling
                                // rounds go on and a later round may assign macAddy again.
                                for (int j = temp; j < last + 1; j++) {

                                    if (MyAV.deviceIpList.get(j).equals(ip)) {

                                        String macCheck = MyAV.modelList.get(j);

                                        if (macCheck != null &&
                                                !macCheck.contains("TIMEOUT")) {

                                            macAddy = MyAV.uniqueIdList.get(j);
                                            break;
                                        }
                                    }
                                }

                            } else {

                                temp = MyAV.deviceIpList.indexOf(ip);

                                String macCheck = MyAV.modelList.get(temp);

                                if (macCheck != null &&
                                        !macCheck.contains("TIMEOUT")) {

                                    macAddy = MyAV.uniqueIdList.get(temp);
                                    // Unlike the duplicate case, this break leaves the polling
                                    // loop, so no further rounds are waited.
                                    break;
                                }
                            }
                        }
                    }
                }

                if (macAddy == null) {

                    appendStatus(activity,
                            "Pinging " + ip);

                    // Two pings a second apart come before the ARP cache is read; the first ping's
                    // result is only shown, and the second's is discarded.
                    String macResult = new Pinger().ping(ip, null);

                    appendStatus(activity,
                            "Ping=== Result =" + macResult);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    new Pinger().ping(ip, null);

                    macAddy = new GetMacFromArpCache().getMacAddress(context, ip);

                    // An all-zero MAC is treated the same as none.
                    if (macAddy == null ||
                            macAddy.equals("00:00:00:00:00:00")) {

                        try {
                            InetAddress address =
                                    InetAddress.getByName(ip);

                            // The reachability result is ignored; the call only sends traffic to
                            // the host before the cache is read again.
                            address.isReachable(500);

                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Read again even if the first lookup succeeded, so this value replaces the
                    // earlier one.
                    macAddy = new GetMacFromArpCache().getMacAddress(context, ip);

                    appendStatus(activity,
                            "PING==Mac Result =" + macAddy);

                    if (macAddy == null ||
                            macAddy.equals("00:00:00:00:00:00")) {

                        appendStatus(activity,
                                "Mac address could not be found, attempting to open socket instead");

                        if (port != null) {

                            // The port text is cut down in steps. "80,443" keeps "80", and
                            // "8080---x" keeps "8080". A value starting with ':' or '>' keeps the
                            // text after that sign up to the next '/', so ":8080/desc.xml" gives
                            // "8080".
                            if (port.contains(",")) {
                                port = port.split(",")[0];
                            }

                            if (port.contains("---")) {
                                port = port.split("---")[0];
                            }

                            if (port.startsWith(":") ||
                                    port.startsWith(">")) {

                                port = MyAV.regexFind(
                                        "(((?<=:|>))(.*?(?=\\/)))",
                                        port);
                            }

                            // Checked again because the pattern lookup has just reassigned port.
                            if (port != null) {

                                Socket sock;

                                try {

                                    // Nothing is sent on the socket; it is closed at once and the
                                    // ARP cache is read again. A non-numeric port
                                    // (NumberFormatException) or a failed connection lands in the
                                    // catch and leaves macAddy unchanged.
                                    sock = new Socket(
                                            ip,
                                            Integer.parseInt(port));

                                    sock.close();

                                    macAddy =
                                            new GetMacFromArpCache()
                                                    .getMacAddress(context, ip);

                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                appendStatus(activity,
                                        "Mac Result =" + macAddy);
                            }
                        }
                    }
                }

                // A MAC from the discovery lists or from the ARP cache is saved the same way.
                if (macAddy != null &&
                            !macAddy.equals("00:00:00:00:00:00")) {

                        appendStatus(activity,
                                "Success! Adding to MyAV...");

                        // The MAC is appended to selectedDeviceList and its index is then looked up. If the
                        // MAC was already present, indexOf returns the earlier entry, so that
                        // entry is overwritten. The set calls require the other lists to already
                        // have an element at that index.
                        MyAV.selectedDeviceList.add(macAddy);

                        int idx = MyAV.selectedDeviceList.indexOf(macAddy);

                        MyAV.uniqueIdList.set(idx, macAddy);
                        MyAV.deviceIpList.set(idx, ip);
                        MyAV.modelList.set(idx, status);
                        MyAV.makeList.set(idx, model);
                        MyAV.typeList.set(idx, details);
                        MyAV.xmlUrlList.set(idx, xmlUrl);
                        MyAV.typeTagList.set(idx, "YMANIP");
                        // It joins the current profile, as a device picked from the found list does.
                        MyAV.channelNumList.set(idx, MyAV.currentProfile + details);

                        // Called only after every list entry at idx has been set.
                        new ProductFoundStore()
                                .saveProducts(activity, context);

                        // Reset to 0 before the profile screen opens; IpAddressScreen and
                        // MakeMenuScreen each increment currentLayer on the way here.
                        MyAV.currentLayer = 0;

                        new ScreenLauncher()
                                .launch(activity,
                                        context,
                                        MyAV.currentProfile);

                    } else {

                        // Reached when the discovery lists, both ARP reads and the socket fallback
                        // all gave no usable MAC.
                        appendStatus(activity,
                                "Sorry, cannot connect to this IP address it appears to be dead.");
                    }
            }
        };

        th.start();
    }

    /**
     * May be called from any thread, because the update is posted to the UI thread. If the
     * activity no longer shows a view with id 60009, the message is dropped and is not added to
     * statusText either.
     */
    public void appendStatus(Activity activity, String newText) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                statusView =
                        (TextView) activity.findViewById(60009);

                if (statusView != null) {

                    // Each message starts on a new line, so the first message from connect, which
                    // itself begins with a newline, is preceded by a blank line.
                    statusText += "\n" + newText;

                    statusView.setText(statusText);
                }
            }
        });
    }
}
