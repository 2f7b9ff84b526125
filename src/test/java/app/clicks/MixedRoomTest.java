package app.clicks;

import android.view.ViewGroup;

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

import static app.clicks.AddDeviceTest.addByIp;
import static app.clicks.AddDeviceTest.awaitTag;
import static app.clicks.AddDeviceTest.connect;
import static app.clicks.AddDeviceTest.description;
import static app.clicks.AddDeviceTest.homeBesideSelector;
import static app.clicks.AddDeviceTest.openSelector;
import static app.clicks.AddDeviceTest.pickIrTv;
import static app.clicks.AddDeviceTest.searchFindsIrBridge;
import static app.clicks.AddDeviceTest.selector;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A room that holds an IR TV and a receiver: a TV added by IP joins it and is switched to from the receiver's selector. */
@RunWith(RobolectricTestRunner.class)
public class MixedRoomTest {

    @Test
    public void aTvAddedByIpJoinsARoomWithAnIrTvAndAReceiver() throws Exception {
        try (TcpDevice irBridge = new TcpDevice("127.0.0.3", 4998); UdpDevice beacon = new UdpDevice("127.0.0.3", 0, null);
             TcpDevice receiver = new TcpDevice(50023).reply("PWR?", "PWR1\r");
             HttpDevice upnp = new HttpDevice(50080).answer("/description.xml", "text/xml",
                     description("Living room", "KR-700", "5f2a0c1e-7000-4000-8000-00a0de123456"));
             TcpDevice tv = new TcpDevice("127.0.0.2", 50036);
             HttpDevice tvUpnp = new HttpDevice("127.0.0.2", 50086).answer("/description.xml", "text/xml",
                     description("Lounge TV", "NV-40", "7e1d0c1e-4000-4000-8000-00a0de654321"))) {
            MyAV activity = AppStart.start();
            ViewGroup main = activity.findViewById(R.id.main);

            // an IR TV through the bridge that "Search again" finds, added from the make list
            awaitTag(main, "SETTINGS-ADV", 5000).performClick();
            awaitTag(main, "GENERAL", 5000).performClick();
            searchFindsIrBridge(main, beacon);
            pickIrTv(main, "NOVARA");
            awaitTag(main, "APPLIST", 5000).performClick();
            awaitTag(main, "MENUBACK", 5000).performClick();
            awaitTag(main, "AVHOME", 5000).performClick();
            awaitTag(main, "POWER", 20000);
            int irTv = MyAV.currentLayout;

            // then the receiver and the TV by IP
            addByIp(activity, "AVR", "KESTRAL", "KR700", "VOLUP");
            connect(activity, "TV", "NOVARA", "NV40", "2");

            // the receiver's selector lists the IR TV, then the TV; picked, the TV is switched on and its remote comes up
            waitFor("the TV by IP is loaded", () -> NetworkState.callbacks.size() == 5);
            ComposeView selector = openSelector(main);
            assertEquals(List.of("Input", "(3) devices found", "TV", "Blu-ray", "Game", "TV", "TV"), selector.getTexts());
            selector.getClickActions().get(5).run();
            assertTrue(tv.received(), tv.await("POW1\r", 5000));
            waitFor("the TV's remote", () -> "NV40".equals(MyAV.productTable[MyAV.currentLayout][1]) && main.findViewWithTag("PWOFF") != null);
            main.findViewWithTag("PWOFF").performClick();
            assertTrue(tv.received(), tv.await("POW0\r", 5000));

            // the IR TV, picked from the receiver's selector, still sends its keys by the bridge
            homeBesideSelector(main);
            waitFor("the receiver's remote", () -> MyAV.currentLayout == MyAV.primaryLayout && selector(main) != null);
            openSelector(main).getClickActions().get(4).run();
            waitFor("the IR TV's remote", () -> MyAV.currentLayout == irTv && main.findViewWithTag("POWER") != null);
            main.findViewWithTag("POWER").performClick();
            assertTrue(irBridge.received(), irBridge.await("sendir,", 5000));
        }
    }
}
