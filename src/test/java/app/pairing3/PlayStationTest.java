package app.pairing3;

import android.view.View;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.clicks.AddDeviceTest;
import app.clicks.CableAccountTest;
import devices.HttpDevice;
import devices.TcpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A games console (KESTRAL PS5, Remote Play on 127.0.0.1:9295), added by IP: once its link is up its
 * session wakes and asks the user to sign in to the console's account, whose answer is to come to the
 * console's sign-in activity; the PIN registration follows that answer, which the sign-in stand-in never gives.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStationTest {

    @Test
    public void theConsoleAsksForTheAccountSignIn() throws Exception {
        try (TcpDevice console = new TcpDevice(9295);
             HttpDevice upnp = new HttpDevice(50097).answer("/description.xml", "text/xml",
                     AddDeviceTest.description("Den", "PS5", "50533500-0000-4000-8000-00a0de123456"))) {
            MyAV activity = AppStart.start();
            AddDeviceTest.connect(activity, "PC,GAME", "KESTRAL", "PS5");
            waitFor("the sign-in screen", () -> activity.findViewById(50010) != null);
            View screen = activity.findViewById(50010);
            assertNotNull(AppStart.describe(screen), AppStart.withText(screen,
                    "Sign in to your game account so that this app can pair with your PS5. Your PS5 then shows a PIN to enter here."));
            AppStart.find(screen, v -> "PIN".equals(v.getTag())).performClick();
            assertTrue(CableAccountTest.signInAnswersTo("PS4Activity"));
        }
    }
}
