package app.click;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import devices.HttpDevice;
import devices.TcpDevice;
import devices.UdpDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.clicks.AddDeviceTest.addByIp;
import static app.clicks.AddDeviceTest.awaitTag;
import static app.clicks.AddDeviceTest.description;
import static app.clicks.AddDeviceTest.pickIrTv;
import static app.clicks.AddDeviceTest.searchFindsIrBridge;
import static com.ixveren.myav.AppStart.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings actions on the devices the user added (room name, address, removal), and adding an IR device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    static void openSettings(ViewGroup main, String tab) throws Exception {
        // a device's remote has its settings key; the blank profile opens the settings at once
        long end = System.currentTimeMillis() + 20000;
        while (main.findViewWithTag("SETTINGS-MYAV") == null && main.findViewWithTag("SETTINGS-ADV") == null
                && System.currentTimeMillis() < end) idle(100);
        View device = main.findViewWithTag("SETTINGS-MYAV");
        if (device != null) device.performClick();
        awaitTag(main, "SETTINGS-ADV", 5000).performClick();
        awaitTag(main, tab, 5000).performClick();
    }

    static void setAddress(ViewGroup main, String last) throws Exception {
        if (main.findViewWithTag("DEVICE") == null) openSettings(main, "DEVICE");
        else main.findViewWithTag("DEVICE").performClick();
        ((EditText) main.findViewWithTag("IPADDPT4")).setText(last);
        main.findViewWithTag("UPDATEIP").performClick();
    }

    @Test
    public void renameTheRoomMoveTheReceiverRemoveItThenAddAnIrTv() throws Exception {
        try (TcpDevice receiver = new TcpDevice(50023).reply("PWR?", "PWR1\r");
             HttpDevice upnp = new HttpDevice(50080).answer("/description.xml", "text/xml",
                     description("Living room", "KR-700", "5f2a0c1e-7000-4000-8000-00a0de123456"))) {
            MyAV activity = AppStart.start();
            ViewGroup main = activity.findViewById(R.id.main);
            addByIp(activity, "AVR", "KESTRAL", "KR700", "VOLUP");

            // the room gets its own name, kept for the next start and shown on the screens
            openSettings(main, "PROFILES");
            ((EditText) main.findViewWithTag("EDITPNAME")).setText("Lounge");
            main.findViewWithTag("EDITPROFILENAME").performClick();
            idle(300);
            assertTrue(AppStart.describe(main).contains("text=\" Lounge \""));
            assertTrue(activity.getSharedPreferences("UserInfo", 0).getString("PROFILELIST", "").startsWith("UNUSED----Lounge----Room2"));

            // the receiver moves to a new address: the app talks to it there, no longer to the old one
            try (TcpDevice moved = new TcpDevice("127.0.0.2", 50023).reply("PWR?", "PWR1\r")) {
                setAddress(main, "2");
                assertTrue("polled at the new address", moved.await("PWR?", 15000));
                int before = receiver.received().length();
                awaitTag(main, "VOLUP", 20000).performClick();
                assertTrue(moved.received(), moved.await("VOL+\r", 5000));
                assertFalse(receiver.received().substring(before).contains("VOL+"));
            }

            // removed, the receiver leaves the room: its blank screen comes back and it does not load again
            openSettings(main, "DEVICE");
            main.findViewWithTag("REMOVEDEV").performClick();
            awaitTag(main, "SETTINGS-ADV", 10000);
            idle(3000);
            assertNull(main.findViewWithTag("VOLUP"));
            assertTrue(AppStart.describe(main).contains("text=\" Lounge \""));

            // an IR bridge answers "Search again": infra-red devices can now be added, by code set
            try (TcpDevice irBridge = new TcpDevice(4998); UdpDevice beacon = new UdpDevice(0, null)) {
                openSettings(main, "GENERAL");
                searchFindsIrBridge(main, beacon);
                pickIrTv(main, "NOVARA");
                // the code set's test key (this set has a power code only) tries it through the bridge, then add it
                awaitTag(main, "APPLIST", 5000);
                assertTrue(AppStart.describe(main).contains("Test buttons for \nNOVARA TV"));
                String test = "NOAVR-IRTEST>>IR--1--0--0000 006D 0022 0000 0156 00AB";
                AppStart.find(main, v -> v.getTag() != null && v.getTag().toString().startsWith(test)).performClick();
                assertTrue("the test key goes out through the bridge", irBridge.await("sendir,1:1,0,38028,1,1,342,171,", 5000));
                main.findViewWithTag("APPLIST").performClick();
                // back, home: its remote comes up; a key goes out through the bridge as a Global Cache sendir
                awaitTag(main, "MENUBACK", 5000).performClick();
                awaitTag(main, "AVHOME", 5000).performClick();
                awaitTag(main, "POWER", 20000).performClick();
                assertTrue(irBridge.received(), irBridge.await("sendir,1:1,1,", 5000));

                openSettings(main, "DEVICE");
                assertTrue(AppStart.describe(main).contains("NOVARA (NOVARA@TV@1) Television Settings"));
                main.findViewWithTag("REMOVEDEV").performClick();
                idle(3000);
                assertNull(main.findViewWithTag("POWER"));
            }
        }
    }
}
