package app.avr.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import app.billing.TrialPopupBuilder;
import devices.TcpDevice;
import devices.UdpDevice;

import static com.ixveren.myav.AppStart.find;
import static com.ixveren.myav.AppStart.waitFor;
import static com.ixveren.myav.AppStart.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu as the user walks it: from the blank profile (general settings, the Broadlink
 * Wi-Fi setup, the make list), then from a KESTRAL KR700 receiver found on 127.0.0.1 (device and
 * display settings, the Pro colour screens, room profiles).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsMenuTest {

    static void click(View root, String tag) {
        View v = root.findViewWithTag(tag);
        assertNotNull(tag, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a room in the profile dropdown that shows current. */
    static void chooseRoom(ViewGroup main, String current, String room) {
        ((View) withText(main, " " + current + " ").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) withText(main, room).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the colour picker's shade panel. */
    static void pickColour(ViewGroup main) {
        View picker = findPicker(main);
        assertNotNull(picker);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.6f, picker.getHeight() * 0.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View findPicker(View root) {
        return find(root, v -> v instanceof ColourPickerViews.ColourPickerView);
    }

    @Test
    public void settingsFromTheBlankProfileAndFromAReceiver() throws Exception {
        MyAV act = AppStart.start();
        SharedPreferences prefs = act.getSharedPreferences("UserInfo", 0);
        ViewGroup main = act.findViewById(R.id.main);
        assertNotNull("the blank profile's room menu", withText(main, " Room1 "));

        // no device yet: the general tab opens, with no device tab
        click(main, "SETTINGS-ADV");
        assertNotNull(withText(main, "General Settings"));
        assertNull(main.findViewWithTag("DEVICE"));
        ((CheckBox) withText(main, "Vibrate on key press")).performClick();
        assertEquals(2, prefs.getInt("HAPTICON", 0));

        // the Broadlink Wi-Fi setup sends the network to a bridge in setup mode, then returns home
        try (UdpDevice bridge = new UdpDevice(80, null)) {
            click(main, "BRLADDWIFI");
            ((EditText) act.findViewById(60001)).setText("HomeNet");
            ((EditText) act.findViewById(60002)).setText("secret99");
            ((Spinner) act.findViewById(60003)).setSelection(3);
            click(main, "OK");
            assertTrue(waitFor(() -> bridge.received().length() >= 0x88, 30000));
            String packet = bridge.received();
            assertEquals(0x88, packet.length());
            assertEquals("HomeNet", packet.substring(0x44, 0x44 + 7));
            assertEquals("secret99", packet.substring(0x64, 0x64 + 8));
            assertEquals(3, packet.charAt(0x86));
            assertTrue(waitFor(() -> main.findViewWithTag("SETTINGS-ADV") != null, 30000));
        }

        // add by IP: the catalogue's makes of streamers and IPTV boxes, in order
        click(main, "SETTINGS-ADV");
        click(main, "MANIP");
        click(main, "STREAMER,IPTV");
        assertTrue(waitFor(() -> main.findViewWithTag("STREAMER,IPTV") != null && withText(main, "LOADING") == null, 30000));
        String makes = AppStart.describe(main);
        assertTrue(makes, makes.indexOf("MAKESELECTED%%KESTRAL") < makes.indexOf("MAKESELECTED%%ORBITA"));
        assertTrue(makes, makes.contains("MAKESELECTED%%KESTRAL") && !makes.contains("MAKESELECTED%%FENTERIX"));

        // search again finds the KR700, whose screen replaces the blank profile
        try (TcpDevice avr = new TcpDevice(50023);
             UdpDevice probe = new UdpDevice(50024, null).reply("KRFIND", "KRHERE MODEL=KR-700 MAC=0A1B2C3D4E5F")) {
            click(main, "AVHOME");
            assertTrue(waitFor(() -> main.findViewWithTag("SETTINGS-ADV") != null, 30000));
            click(main, "SETTINGS-ADV");
            click(main, "MANSEARCH");
            assertTrue(waitFor(() -> main.findViewWithTag("VOLUP") != null, 30000));
            click(main, "VOLUP");
            assertTrue(avr.await("VOL+", 5000));
            assertEquals("a key press vibrates", 50, shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

            click(main, "SETTINGS-MYAV");
            click(main, "SETTINGS-ADV");
            assertNotNull(withText(main, "KESTRAL (KR700) AV Receiver Settings"));
            click(main, "SETPROF");
            assertNotNull("kept to this room", main.findViewWithTag("REMOVEPROF"));

            click(main, "DISPLAY");
            ((CheckBox) withText(main, "Keep the screen on")).performClick();
            assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue(prefs.getBoolean("SCREENONFULL", false));

            // the colour screens are Pro: refused while unpaid, open once the store holds a purchase
            click(main, "BUTTONCOLOUR");
            assertTrue(waitFor(() -> TrialPopupBuilder.popup != null && TrialPopupBuilder.popup.isShowing(), 30000));
            assertNotNull(withText(main, "Display Settings"));
            BillingClient.addPurchase("inapp", new Purchase("{\"productId\":\"pro\",\"orderId\":\"T-1\",\"purchaseTime\":1,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
            click(main, "BUTTONCOLOUR");
            assertTrue(waitFor(() -> MyAV.trialVersion == 0, 30000));
            click(main, "BUTTONCOLOUR");
            assertNotNull(withText(main, "Please choose a new button colour for this device"));
            pickColour(main);
            click(main, "CBUTTONCOLOURHANGE");
            String colour = prefs.getString("BUTCOL", "");
            assertTrue(colour, colour.matches("#[0-9a-f]{6}%@KR700"));
            assertEquals("the preview shows the colour saved", new PorterDuffColorFilter(Color.parseColor(colour.substring(0, 7)), PorterDuff.Mode.MULTIPLY),
                    act.findViewById(50202).getBackground().getColorFilter());
            click(main, "MENUBACK");
            assertNotNull("back on the display tab", withText(main, "Display Settings"));
            click(main, "BACKGROUNDCOLOUR");
            assertNotNull(withText(main, "Please choose a new background colour for this device"));
            pickColour(main);
            click(main, "CHANGEBACKGROUNDCOLOUR");
            String background = prefs.getString("BACKCOL", "");
            assertTrue(background, background.matches("#[0-9a-f]{6}%@KR700"));
            assertEquals(Color.parseColor(background.substring(0, 7)), ((ColorDrawable) act.findViewById(50202).getBackground()).getColor());
            click(main, "MENUBACK");
            click(main, "DISCOL-#22E468");
            assertEquals(0xFF22E468, ((TextView) act.findViewById(60707)).getCurrentTextColor());
            click(main, "ABOUT");
            String about = AppStart.describe(main);
            assertTrue(about, about.contains("Purchase Status:Valid (PRO)\nOrder ID=T-1"));
            assertTrue(about, about.contains("AVR mn=KR700"));
            click(main, "EMAILINFO-");
            Intent mail = shadowOf(act).getNextStartedActivity();
            assertEquals("mailto:", mail.getDataString());
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("AVR mn=KR700"));

            // room profiles: the receiver is kept to Room1, so Room2 is blank, and back in Room1
            // it is loaded again, with the display colour chosen
            click(main, "PROFILES");
            chooseRoom(main, "Room1", "Room2");
            assertTrue(waitFor(() -> withText(main, " Room2 ") != null, 30000));
            assertEquals(2, prefs.getInt("CURRENTPROFILE", 0));
            Thread.sleep(2000);
            assertNull(main.findViewWithTag("VOLUP"));
            chooseRoom(main, "Room2", "Room1");
            assertTrue(waitFor(() -> main.findViewWithTag("VOLUP") != null, 30000));
            click(main, "SETTINGS-MYAV");
            click(main, "SETTINGS-ADV");
            click(main, "DISPLAY");
            assertEquals(0xFF22E468, ((TextView) act.findViewById(60707)).getCurrentTextColor());

            // each rotation turns the screen as chosen and builds the remote again, whose keys work
            int[] turns = {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_PORTRAIT};
            for (int r : new int[] {2, 1, 0}) {
                click(main, "ROTATE-" + r);
                waitFor("the remote after ROTATE-" + r, () -> main.findViewWithTag("VOLUP") != null);
                assertEquals(turns[2 - r], act.getResources().getConfiguration().orientation);
                click(main, "VOLUP");
                waitFor("a key press after ROTATE-" + r, () -> AppStart.count(avr.received(), "VOL+") == 4 - r);
                click(main, "SETTINGS-MYAV");
                click(main, "SETTINGS-ADV");
                click(main, "DISPLAY");
            }
        }
    }
}
