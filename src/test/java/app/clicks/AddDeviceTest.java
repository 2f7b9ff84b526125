package app.clicks;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.state.NetworkState;

import devices.HttpDevice;
import devices.TcpDevice;
import devices.UdpDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixveren.myav.AppStart.idle;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device by hand (category, make, model, IP) and pressing its keys on the screen that follows; then a TV by IP
 * and an IR TV on a receiver input, each switched to. One app run, as the app keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /** The UPnP description a receiver or TV at 127.0.0.1 serves to the app. */
    public static String description(String name, String model, String uuid) {
        return "<?xml version=\"1.0\"?><root><device><friendlyName>" + name + "</friendlyName><manufacturer>Maker</manufacturer>"
                + "<modelName>" + model + "</modelName><modelNumber>" + model + "</modelNumber><UDN>uuid:" + uuid + "</UDN></device></root>";
    }

    /** Waits up to ms for a view with this tag under root. */
    public static View awaitTag(View root, String tag, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        View v;
        while ((v = root.findViewWithTag(tag)) == null && System.currentTimeMillis() < end) idle(100);
        assertNotNull("no view tagged " + tag + " in\n" + AppStart.describe(root), v);
        return v;
    }

    /** Waits up to ms for a view with this content description under root. */
    public static View awaitDesc(View root, String desc, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        View v;
        while ((v = findDesc(root, desc)) == null && System.currentTimeMillis() < end) idle(100);
        assertNotNull("no view described " + desc + " in\n" + AppStart.describe(root), v);
        return v;
    }

    static View findDesc(View root, String desc) {
        if (desc.equals(String.valueOf(root.getContentDescription()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findDesc(((ViewGroup) root).getChildAt(i), desc);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void typeIp(MyAV activity, String... octets) {
        for (int i = 0; i < 4; i++) ((EditText) activity.findViewById(60001 + i)).setText(octets[i]);
    }

    /**
     * Adds the device by IP as a user does (connect); returns once the device's home screen shows the
     * given key.
     */
    public static void addByIp(MyAV activity, String category, String make, String model, String key) throws Exception {
        connect(activity, category, make, model);
        awaitTag(activity.findViewById(R.id.main), key, 40000);
    }

    /** As a user: Settings, General, "add by IP", the category tile, the make, the model, the IP 127.0.0.1, Connect. */
    public static void connect(MyAV activity, String category, String make, String model) throws Exception {
        connect(activity, category, make, model, "1");
    }

    /** As connect, at 127.0.0.<last>. */
    public static void connect(MyAV activity, String category, String make, String model, String last) throws Exception {
        ViewGroup main = activity.findViewById(R.id.main);
        pickModel(activity, category, make, model);
        typeIp(activity, "127", "0", "0", last);
        awaitDesc(main, "CONNECT%%" + make + "%%" + model, 5000).performClick();
    }

    /** As a user: Settings, General, "add by IP", the category tile, the make, the model. */
    public static void pickModel(MyAV activity, String category, String make, String model) throws Exception {
        ViewGroup main = activity.findViewById(R.id.main);
        // on a device's remote, the settings are under its settings key
        if (main.findViewWithTag("SETTINGS-MYAV") != null) main.findViewWithTag("SETTINGS-MYAV").performClick();
        awaitTag(main, "SETTINGS-ADV", 5000).performClick();
        awaitTag(main, "GENERAL", 5000).performClick();
        awaitTag(main, "MANIP", 5000).performClick();
        awaitTag(main, category, 5000).performClick();
        awaitDesc(main, "MAKESELECTED%%" + make, 10000).performClick();
        awaitDesc(main, "MODELSELECTED%%" + model, 10000).performClick();
    }

    @Test
    public void addByIpThenTheKeysDriveTheDevice() throws Exception {
        try (TcpDevice receiver = new TcpDevice(50023).reply("PWR?", "PWR1\r").reply("VOL?", "VOL045\r");
             HttpDevice upnp = new HttpDevice(50080).answer("/description.xml", "text/xml",
                     description("Living room", "KR-700", "5f2a0c1e-7000-4000-8000-00a0de123456"))) {
            MyAV activity = AppStart.start();
            ViewGroup main = activity.findViewById(R.id.main);
            awaitTag(main, "SETTINGS-ADV", 5000).performClick();
            awaitTag(main, "GENERAL", 5000).performClick();
            awaitTag(main, "MANIP", 5000).performClick();

            // the IP categories; a receiver lists the makes of the catalogue, and back returns to the categories
            awaitTag(main, "HDR,CABLE,SAT", 5000);
            awaitTag(main, "AVR", 5000).performClick();
            awaitDesc(main, "MAKESELECTED%%KESTRAL", 10000);
            assertNull(findDesc(main, "MAKESELECTED%%NOVARA"));
            awaitTag(main, "MENUBACK", 5000).performClick();
            awaitTag(main, "AVR", 5000).performClick();
            awaitDesc(main, "MAKESELECTED%%KESTRAL", 10000).performClick();

            // the model list, narrowed by the search field
            awaitDesc(main, "MODELSELECTED%%KR700", 10000);
            ((EditText) activity.findViewById(60007)).setText("kr9");
            awaitDesc(main, "MODELSELECTED%%KR900", 10000);
            idle(500);
            assertNull(findDesc(main, "MODELSELECTED%%KR700"));
            ((EditText) activity.findViewById(60007)).setText("");
            awaitDesc(main, "MODELSELECTED%%KR700", 10000).performClick();

            // an address where nothing answers is reported, and the screen stays for another try
            typeIp(activity, "127", "0", "0", "2");
            awaitDesc(main, "CONNECT%%KESTRAL%%KR700", 5000).performClick();
            TextView status = activity.findViewById(60009);
            long end = System.currentTimeMillis() + 40000;
            while (!status.getText().toString().contains("cannot connect") && System.currentTimeMillis() < end) idle(200);
            assertTrue(status.getText().toString(), status.getText().toString().contains("cannot connect to this IP address"));
            assertNotNull(findDesc(main, "CONNECT%%KESTRAL%%KR700"));

            // the receiver's own address: it is added and its remote comes up
            typeIp(activity, "127", "0", "0", "1");
            findDesc(main, "CONNECT%%KESTRAL%%KR700").performClick();
            View volumeUp = awaitTag(main, "VOLUP", 40000);

            // a key sends its command to the receiver
            volumeUp.performClick();
            assertTrue(receiver.received(), receiver.await("VOL+\r", 5000));

            // the all-off key is for paying users: the trial sends nothing
            main.findViewWithTag("ALLPOWEROFF").performClick();
            idle(1500);
            assertFalse(receiver.received(), receiver.received().contains("PWR0"));

            // the device's settings show where it is
            main.findViewWithTag("SETTINGS-MYAV").performClick();
            idle(300);
            assertTrue(AppStart.describe(main), AppStart.describe(main).contains("IP = 127.0.0.1"));

            aTvAddedAfterTheReceiverIsSwitchedToAndBack(activity, receiver);
            anIrTvAssignedToAReceiverInputComesUpWithIt(activity, receiver);
        }
    }

    /** A TV added by IP (127.0.0.2) after the receiver: the selector lists it, switches to it and back. */
    private void aTvAddedAfterTheReceiverIsSwitchedToAndBack(MyAV activity, TcpDevice receiver) throws Exception {
        try (TcpDevice tv = new TcpDevice("127.0.0.2", 50036);
             HttpDevice tvUpnp = new HttpDevice("127.0.0.2", 50086).answer("/description.xml", "text/xml",
                     description("Lounge TV", "NV-40", "7e1d0c1e-4000-4000-8000-00a0de654321"))) {
            ViewGroup main = activity.findViewById(R.id.main);
            connect(activity, "TV", "NOVARA", "NV40", "2");
            awaitTag(main, "PWOFF", 40000);
            // the TV is loaded beside the receiver, whose remote stays; its selector lists the TV after its three inputs
            waitFor("the TV is listed", () -> NetworkState.callbacks.size() == 4);
            assertTrue(main.findViewWithTag("PWOFF").getContentDescription().toString().startsWith(MyAV.primaryLayout + "%-%"));
            ComposeView selector = openSelector(main);
            assertEquals(List.of("Input", "(2) devices found", "TV", "Blu-ray", "Game", "TV"), selector.getTexts());

            // picked, the TV is switched on and its remote comes up; its keys go to it alone
            selector.getClickActions().get(4).run();
            assertTrue(tv.received(), tv.await("POW1\r", 5000));
            View tvOff = main.findViewWithTag("PWOFF");
            assertTrue(tvOff.getContentDescription().toString().startsWith(MyAV.currentLayout + "%-%"));
            assertEquals("NV40", MyAV.productTable[MyAV.currentLayout][1]);
            tvOff.performClick();
            assertTrue(tv.received(), tv.await("POW0\r", 5000));
            assertFalse(receiver.received().contains("PWR0"));

            // the home key beside the selector: the receiver's remote again, and its keys go to the receiver
            homeBesideSelector(main);
            waitFor("the receiver's remote", () -> MyAV.currentLayout == MyAV.primaryLayout && main.findViewWithTag("PWOFF") != null
                    && main.findViewWithTag("PWOFF").getContentDescription().toString().startsWith(MyAV.primaryLayout + "%-%"));
            main.findViewWithTag("PWOFF").performClick();
            assertTrue(receiver.received(), receiver.await("PWR0\r", 5000));
            assertFalse(tv.received().contains("PWR0"));
        }
    }

    /**
     * An IR TV from the make list, assigned to the receiver's "TV" input (NOAVR-ASSIGN-0-...): that input carries it,
     * and choosing the input switches the receiver to it and brings up the TV's remote, whose keys go out by the IR bridge.
     */
    private void anIrTvAssignedToAReceiverInputComesUpWithIt(MyAV activity, TcpDevice receiver) throws Exception {
        try (TcpDevice irBridge = new TcpDevice(4998); UdpDevice beacon = new UdpDevice(0, null)) {
            ViewGroup main = activity.findViewById(R.id.main);
            settingsTab(main, "GENERAL");
            searchFindsIrBridge(main, beacon);
            pickIrTv(main, "NOVARA");
            // picking the input adds the TV and goes back to the receiver's remote
            awaitTag(main, "NOAVR-ASSIGN-0-NOVARA@TV@1@HDMI 1!HDMI1;HDMI 2!HDMI2", 5000).performClick();
            waitFor("the IR TV is on the receiver's TV input", () -> NetworkState.callbacks.get(0).getProdOrder() >= 0
                    && "NOVARA".equals(MyAV.productTable[NetworkState.callbacks.get(0).getProdOrder()][0]));
            int irTv = NetworkState.callbacks.get(0).getProdOrder();
            ComposeView selector = openSelector(main);
            assertEquals(List.of("Input", "(3) devices found", "TV", "Blu-ray", "Game", "TV"), selector.getTexts());

            // choosing the input: the receiver goes to it, and the TV's remote comes up
            selector.getClickActions().get(1).run();
            assertTrue(receiver.received(), receiver.await("SITV\r", 5000));
            waitFor("the IR TV's remote", () -> MyAV.currentLayout == irTv && main.findViewWithTag("POWER") != null);
            int sent = AppStart.count(irBridge.received(), "sendir,");
            main.findViewWithTag("POWER").performClick();
            waitFor("the TV's key goes out by the IR bridge", () -> AppStart.count(irBridge.received(), "sendir,") > sent);

            // its device settings offer to rename the input it is on
            settingsTab(main, "DEVICE");
            awaitTag(main, "RENAMEINPUT", 5000);
            assertEquals("TV", ((EditText) activity.findViewById(60042)).getText().toString());
        }
    }

    /** The input/device selector of a receiver's remote (it shows "(n) devices found"). */
    static ComposeView selector(ViewGroup main) {
        return (ComposeView) AppStart.find(main, v -> v instanceof ComposeView && String.join("|", ((ComposeView) v).getTexts()).contains("devices found"));
    }

    /** The selector, opened to its list of inputs and devices. */
    static ComposeView openSelector(ViewGroup main) throws Exception {
        ComposeView selector = selector(main);
        selector.getClickActions().get(0).run();
        idle(300);
        return selector;
    }

    /** The home key beside the selector: back to the receiver's remote. */
    static void homeBesideSelector(ViewGroup main) {
        ((ComposeView) ((ViewGroup) selector(main).getParent()).getChildAt(0)).getClickActions().get(0).run();
    }

    /** On the GENERAL settings tab, once an IR bridge is found: the IR devices, TV, then the make. */
    public static void pickIrTv(ViewGroup main, String make) throws Exception {
        awaitTag(main, "MANIR", 5000).performClick();
        awaitTag(main, "TV", 5000).performClick();
        awaitDesc(main, "MAKESELECTED%%" + make, 10000).performClick();
    }

    /** From a device's remote: its settings key, the settings menu, then the tab. */
    static void settingsTab(ViewGroup main, String tab) throws Exception {
        main.findViewWithTag("SETTINGS-MYAV").performClick();
        awaitTag(main, "SETTINGS-ADV", 5000).performClick();
        awaitTag(main, tab, 5000).performClick();
    }

    /** On the GENERAL settings tab: "Search again" while an IR bridge on this machine announces itself, until the app finds it. */
    public static void searchFindsIrBridge(ViewGroup main, UdpDevice beacon) throws Exception {
        main.findViewWithTag("MANSEARCH").performClick();
        byte[] announce = "AMXB<-UUID=GlobalCache_000C1E012345><-Make=GlobalCache><-Model=iTachIP2IR>\r".getBytes();
        long end = System.currentTimeMillis() + 20000;
        while (MyAV.irFoundState != 2 && System.currentTimeMillis() < end) {
            beacon.send("239.255.250.250", 9131, announce);
            idle(1000);
        }
        awaitTag(main, "GENERAL", 5000).performClick();
    }
}
