package app.clicks;

import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Adding by IP a box that serves no description (KESTRAL KB10, port ":80/"): no MAC comes from its
 * address here, so the app opens a socket on the box's port to learn it, and reports it cannot connect.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxWithoutDescriptionTest {

    @Test
    public void theBoxIsTriedOnItsPort() throws Exception {
        try (ServerSocket box = new ServerSocket(80, 5, InetAddress.getLoopbackAddress())) {
            MyAV activity = AppStart.start();
            AddDeviceTest.connect(activity, "STREAMER,IPTV", "KESTRAL", "KB10");
            TextView status = activity.findViewById(60009);
            waitFor("reported", () -> status.getText().toString().contains("cannot connect"));
            box.setSoTimeout(1000);
            box.accept().close();
            assertTrue(status.getText().toString(), status.getText().toString().contains("Mac Result ="));
        }
    }
}
