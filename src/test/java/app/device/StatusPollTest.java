package app.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.NoteListener;
import com.ixveren.myav_trial.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import app.raltevio.RalteVio;
import app.state.NetworkState;
import devices.HttpDevice;
import devices.TcpDevice;

import static app.clicks.AddDeviceTest.addByIp;
import static app.clicks.AddDeviceTest.awaitTag;
import static app.clicks.AddDeviceTest.description;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The status the catalogue's receiver (KR-750, added by IP) reports when it is asked (power, volume, input, mute,
 * sound mode) shows on the screen, and follows the device when its state changes; its second zone is offered.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusPollTest {

    static MyAV app;
    static TcpDevice receiver;
    static int slot;

    static MyAV app() throws Exception {
        if (app == null) {
            receiver = new TcpDevice(50023).reply("PWR?", "PWR1\r").reply("VOL?", "VOL045\r").reply("SI?", "SIBD\r").reply("MUT?", "MUT0\r")
                    .reply("MS?", "MSMOVIE\r");
            new HttpDevice(50080).answer("/description.xml", "text/xml", description("Living room", "KR-750", "5f2a0c1e-7500-4000-8000-00a0de123456"));
            app = AppStart.start();
            addByIp(app, "AVR", "KESTRAL", "KR750", "POWER");
            for (slot = 0; !"KR750".equals(MyAV.productTable[slot][1]); slot++) ;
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

    /** Whether the power key is tinted with this colour. */
    static boolean powerKey(String colour) {
        View key = app.findViewById(MyAV.channelCounts[0]);
        Drawable shown = key == null ? null : key.getBackground();
        return shown != null && new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.MULTIPLY).equals(shown.getColorFilter());
    }

    /** Whether the mute key shows this image. */
    static boolean muteKey(String image) {
        View key = app.findViewById(MyAV.channelIndexes[0] + 2);
        Bitmap shown = key != null && key.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) key.getBackground()).getBitmap() : null;
        return shown != null && shown == MyAV.loadBitmap(image, null);
    }

    /** Whether the sound-mode button shows this mode. */
    static boolean modeShown(String mode) {
        return AppStart.find(app.findViewById(R.id.main), v -> v instanceof ComposeView && ((ComposeView) v).getTexts().indexOf(mode) == 0) != null;
    }

    static int sent(String command, int from) {
        return receiver.received().indexOf(command, from);
    }

    @Test
    public void a_screenShowsWhatTheReceiverReports() throws Exception {
        app();
        assertTrue(receiver.received(), waitFor(() -> "45".equals(volume()) && "Blu-ray".equals(selectedInput()) && "PWON".equals(MyAV.productTable[slot][19]), 8000));
    }

    /** The one power key shows the polled state and switches the receiver to the other one. */
    @Test
    public void c_powerKeyShowsAndTogglesThePower() throws Exception {
        app();
        receiver.reply("PWR?", "PWR1\r");
        waitFor("green while on", () -> powerKey("#00C000"));
        int from = receiver.received().length();
        app.findViewById(MyAV.channelCounts[0]).performClick();
        waitFor("switched off", () -> sent("PWR0\r", from) >= 0);
        receiver.reply("PWR?", "PWR0\r");
        waitFor("red while off", () -> powerKey("#FF4040"));
        app.findViewById(MyAV.channelCounts[0]).performClick();
        waitFor("switched on", () -> sent("PWR1\r", from) >= 0);
    }

    @Test
    public void d_muteKeyFollowsTheReceiver() throws Exception {
        app();
        receiver.reply("MUT?", "MUT0\r");
        waitFor("unmuted", () -> muteKey("icon_unmute"));
        receiver.reply("MUT?", "MUT1\r");
        waitFor("muted", () -> muteKey("icon_mute"));
    }

    @Test
    public void e_soundModeFollowsTheReceiver() throws Exception {
        app();
        receiver.reply("MS?", "MSMOVIE\r");
        waitFor("Movie", () -> modeShown("Movie"));
        receiver.reply("MS?", "MSSTEREO\r");
        waitFor("Stereo", () -> modeShown("Stereo"));
    }

    /** The notification's input key steps on from the input the receiver reports. */
    @Test
    public void f_inputToggleStartsFromTheCurrentInput() throws Exception {
        app();
        receiver.reply("SI?", "SIGAME\r");
        waitFor("Game", () -> "Game".equals(selectedInput()));
        int from = receiver.received().length();
        app.sendBroadcast(new Intent(app, NoteListener.class).putExtra("do_action", "INPUTTOGGLE"));
        waitFor("the input after Game", () -> sent("SITV\r", from) >= 0);
    }

    /** The device settings offer the second zone; once chosen, polls and keys go to zone 2. */
    @Test
    public void g_secondZoneTakesTheCommands() throws Exception {
        app();
        ViewGroup main = app.findViewById(R.id.main);
        main.findViewWithTag("SETTINGS-MYAV").performClick();
        awaitTag(main, "ZONE-2", 5000).performClick();
        int from = receiver.received().length();
        waitFor("polled in zone 2", () -> sent("Z2PWR?\r", from) >= 0);
        awaitTag(main, "VOLUP", 5000).performClick();
        waitFor("volume up in zone 2", () -> sent("Z2VOL+\r", from) >= 0);
    }
}
