package app.clicks;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import devices.HttpDevice;
import devices.TcpDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixveren.myav.AppStart.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device by hand (category, make, model, IP) and pressing its keys on the screen that follows. */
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
        ViewGroup main = activity.findViewById(R.id.main);
        awaitTag(main, "SETTINGS-ADV", 5000).performClick();
        awaitTag(main, "GENERAL", 5000).performClick();
        awaitTag(main, "MANIP", 5000).performClick();
        awaitTag(main, category, 5000).performClick();
        awaitDesc(main, "MAKESELECTED%%" + make, 10000).performClick();
        awaitDesc(main, "MODELSELECTED%%" + model, 10000).performClick();
        typeIp(activity, "127", "0", "0", "1");
        awaitDesc(main, "CONNECT%%" + make + "%%" + model, 5000).performClick();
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
        }
    }
}
