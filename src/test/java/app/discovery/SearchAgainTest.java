package app.discovery;

import android.os.Looper;
import android.view.ViewGroup;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.ProductFoundStore;
import devices.TcpDevice;
import devices.UdpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start on a network where nothing answers the start-up searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchAgainTest {

    @Test
    public void noDevicesPanelThenSearchAgainFindsTheReceiverByItsUdpRule() throws Exception {
        TcpDevice receiver = new TcpDevice(50023);
        UdpDevice finder = new UdpDevice(50024, null).reply("KRFIND", "KRHERE MODEL=KR-700 MAC=0A1B2C3D4E5F");
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);

        // nothing found after 10 s: the panel says so, with the phone's address, and offers ways to add a device
        assertTrue("no devices panel", waitFor(() -> main.findViewWithTag("MANSEARCH") != null, 30000));
        String panel = AppStart.describe(main);
        assertTrue(panel, panel.contains("text=\"No devices found\"") && panel.contains("This phone is 10.0.2.15."));
        assertNotNull(main.findViewWithTag("MANIP"));
        assertNull("no IR blaster was found, so no IR button", main.findViewWithTag("MANIR"));

        // "Search again" sends the catalogue's UDP probe; the receiver's answer gets it added and connected
        main.findViewWithTag("MANSEARCH").performClick();
        assertTrue("the receiver is polled", receiver.await("PWR?\r", 40000));
        assertTrue(finder.received().contains("KRFIND"));
        assertTrue("its screen", waitFor(() -> main.findViewWithTag("PWON") != null, 5000));

        // a restart reads the found list back from products_found; a found (not fixed) device comes back
        // without its old address, which the next probe answer fills in again
        int row = MyAV.selectedDeviceList.indexOf("0A:1B:2C:3D:4E:5F");
        MyAV.selectedDeviceList.clear();
        for (List<String> list : Arrays.asList(MyAV.deviceIpList, MyAV.typeList, MyAV.modelList, MyAV.uniqueIdList)) list.set(row, null);
        new ProductFoundStore().loadProducts(activity, activity);
        int back = MyAV.selectedDeviceList.indexOf("0A:1B:2C:3D:4E:5F");
        assertEquals("AVR KR700 0a:1b:2c:3d:4e:5f null", MyAV.typeList.get(back) + " " + MyAV.modelList.get(back) + " "
                + MyAV.uniqueIdList.get(back) + " " + MyAV.deviceIpList.get(back));
        assertTrue("found again", waitFor(() -> "127.0.0.1".equals(MyAV.deviceIpList.get(back)), 20000));
    }
}
