package app.device;

import android.os.Looper;
import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.data.DeviceLoader;
import app.raltevio.RalteVio;
import app.state.NetworkState;
import devices.TcpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status the catalogue's receiver reports when it is asked (power, volume, input) shows on the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusPollTest {

    static MyAV app;
    static TcpDevice receiver;
    static int slot;

    static MyAV app() throws Exception {
        if (app == null) {
            receiver = new TcpDevice(50023).reply("PWR?", "PWR1\r").reply("VOL?", "VOL045\r").reply("SI?", "SIBD\r").reply("MUT?", "MUT0\r");
            app = AppStart.start();
            new DeviceLoader().loadDevice(app, app, "127.0.0.1", "KR700", "AVR", null, null, null, "00:11:22:33:44:55", null, false, 0);
            for (slot = 0; !"KR700".equals(MyAV.productTable[slot][1]); slot++) ;
        }
        return app;
    }

    static String volume() {
        TextView shown = app.findViewById(50026);
        return shown == null ? null : shown.getText().toString();
    }

    static String selectedInput() {
        for (RalteVio input : NetworkState.callbacks) if (input != null && input.isSelected()) return input.getDefaultLabel();
        return null;
    }

    @Test
    public void a_screenShowsWhatTheReceiverReports() throws Exception {
        app();
        assertTrue(receiver.received(), waitFor(() -> "45".equals(volume()) && "Blu-ray".equals(selectedInput()) && "PWON".equals(MyAV.productTable[slot][19]), 8000));
    }
}
