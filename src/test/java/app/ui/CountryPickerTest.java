package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import devices.HttpDevice;
import devices.TcpDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.clicks.AddDeviceTest.addByIp;
import static app.clicks.AddDeviceTest.description;
import static com.ixveren.myav.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A TV's channel list: the countries that have one, and the one the user picks. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    @Test
    public void aPickedCountryGivesTheTvItsChannels() throws Exception {
        try (TcpDevice tv = new TcpDevice(50036);
             HttpDevice upnp = new HttpDevice(50086).answer("/description.xml", "text/xml",
                     description("Lounge TV", "NV-40", "7e1d0c1e-4000-4000-8000-00a0de654321"))) {
            MyAV activity = AppStart.start();
            ViewGroup main = activity.findViewById(R.id.main);
            // with no channel list yet, the TV's remote asks for the country
            addByIp(activity, "TV", "NOVARA", "NV40", "CHANGECOUNTRY");
            main.findViewWithTag("CHANGECOUNTRY").performClick();
            idle(300);

            View list = MyAV.popupWindow.getContentView();
            String shown = AppStart.describe(list);
            assertTrue(shown, shown.contains("tag=CHANGECOUNTRY-GB desc=0 text=\"United Kingdom (GB)\""));
            assertEquals("one row per channel list the app has", 1, shown.split("tag=CHANGECOUNTRY-").length - 1);

            list.findViewWithTag("CHANGECOUNTRY-GB").performClick();
            long end = System.currentTimeMillis() + 15000;
            while (!AppStart.describe(main).contains("Coast Sport") && System.currentTimeMillis() < end) idle(200);
            String remote = AppStart.describe(main);
            assertTrue(remote, remote.contains("Harbour One") && remote.contains("Harbour News") && remote.contains("Coast Sport"));
            assertNull(main.findViewWithTag("CHANGECOUNTRY"));
            assertEquals("GB", activity.getSharedPreferences("UserInfo", 0).getString("COUNTRYCODE", null));
        }
    }
}
