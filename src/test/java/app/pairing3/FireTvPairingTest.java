package app.pairing3;

import android.view.View;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.clicks.AddDeviceTest;
import devices.HttpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Pairing the AMAZON AFT10 (a stand-in on 127.0.0.1:4070 doing whisperlink's J-PAKE with
 * spongycastle's JPAKEParticipant), added by IP: a wrong PIN fails at the streamer's MAC-tag check
 * and the screen asks again; the right one gives the HMAC of the shared key that the streamer
 * computes too, kept as the cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class FireTvPairingTest {

    @Test
    public void pairsWithThePinTheStreamerShows() throws Exception {
        try (ServerSocket server = new ServerSocket(4070, 5, InetAddress.getLoopbackAddress());
             HttpDevice upnp = new HttpDevice(50088).answer("/description.xml", "text/xml",
                     AddDeviceTest.description("Den", "AFT-10", "41465431-0000-4000-8000-00a0de123456"))) {
            PairingTest.FireTv tv = new PairingTest.FireTv("4711");
            tv.listen(server);
            MyAV activity = AppStart.start();
            AddDeviceTest.connect(activity, "STREAMER,IPTV", "AMAZON", "AFT10");
            PairingTest.enterCode(activity, "4712", () -> true);
            View refused = activity.findViewById(50010);
            waitFor("refused, asked again", () -> tv.attempts == 1 && activity.findViewById(50010) != null && activity.findViewById(50010) != refused);
            assertNull(tv.keyingMaterial);

            PairingTest.enterCode(activity, "4711", () -> true);
            waitFor("paired", () -> tv.keyingMaterial != null && activity.findViewById(50010) == null);
            assertTrue(tv.received.startsWith("POST /whisperlink HTTP/1.0\r\n"));
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec("4711".getBytes(), "HmacSHA256"));
            String cookie = Base64.getEncoder().encodeToString(hmac.doFinal(tv.keyingMaterial.toByteArray()));
            assertEquals(cookie + "%@" + MyAV.productTable[MyAV.currentLayout][31], activity.getSharedPreferences("UserInfo", 0).getString("AUTHCOOKIE", ""));
        }
    }
}
