package app.avr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.DeviceLoader;
import app.state.NetworkState;
import devices.TcpDevice;

import static app.avr.ui.SettingsMenuTest.click;
import static com.ixveren.myav.AppStart.find;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pairing with the catalogue's KESTRAL KT55 TV, a stand-in on 127.0.0.1:50031 (a real TV's or
 * console's key material is not at hand: the TLS, Apple and Amazon pairings are not run here).
 */
@RunWith(RobolectricTestRunner.class)
public class PairingMenuTest {

    static final String MAC = "00:11:22:33:44:66";

    static String cookie(MyAV act) {
        return act.getSharedPreferences("UserInfo", 0).getString("AUTHCOOKIE", "");
    }

    @Test
    public void pairsByThePinTypedThenByTheCookieTheTvAnswers() throws Exception {
        MyAV act = AppStart.start();
        ViewGroup main = act.findViewById(R.id.main);
        try (TcpDevice tv = new TcpDevice(50031)) {
            new Thread(() -> new DeviceLoader().loadDevice(act, act, "127.0.0.1", "KT55", "TV", "KT55", null, null, MAC, null, false, 0)).start();

            // the TV gives no token: the pairing screen asks for the PIN it shows
            assertTrue(waitFor(() -> act.findViewById(50010) != null && tv.received().contains("PAIR START"), 30000));
            View screen = act.findViewById(50010);
            assertTrue(AppStart.describe(screen).contains("text=\"This app needs to pair with KT-55(KT55). Enter the PIN shown on the TV\""));
            ((EditText) act.findViewById(60001)).setText("4321");
            find(screen, v -> "PIN".equals(v.getTag()) && !(v instanceof EditText)).performClick();
            assertTrue(waitFor(() -> tv.received().contains("PAIR PIN 4321\r"), 30000));
            assertTrue(waitFor(() -> act.findViewById(50010) == null && main.findViewWithTag("PWON") != null, 30000));
            assertEquals("4321%@" + MAC, cookie(act));

            // the code a TV shows for its own session: typed into the dialog, kept as the cookie
            new AuthCookieDialog().show(act, act, 0);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please enter the code displayed on your TV", shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("an empty code closes it, storing nothing", dialog.isShowing());
            assertEquals("and ends the dialog's modal state", 0, MyAV.menuMode);
            assertEquals(11, NetworkState.pendingCount);
            assertEquals("4321%@" + MAC, cookie(act));
            new AuthCookieDialog().show(act, act, 0);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) shadowOf(dialog).getView()).setText("7788");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("7788%@" + MAC, cookie(act));

            // its settings (from the quick popup): pair again; back home the TV answers a token this time
            tv.reply("PAIR START", "TOKEN=9f3a\r");
            click(main, "SETTINGS-MYAV");
            assertTrue(AppStart.describe(main).contains("text=\"IP = 127.0.0.1   MAC =" + MAC));
            click(main, "SETTINGS-ADV");
            assertTrue(AppStart.describe(main).contains("text=\"KESTRAL (KT55) Television Settings\""));
            assertTrue("network standby, on unless the user turned it off", tv.received().contains("NSB1"));
            assertTrue("and its box shows it ticked", ((CheckBox) find(main, v -> v instanceof CheckBox && "Network standby".contentEquals(((CheckBox) v).getText()))).isChecked());
            click(main, "RESETAUTH");
            click(main, "AVHOME");
            assertTrue(waitFor(() -> cookie(act).startsWith("9f3a"), 30000));
            assertEquals("9f3a%@" + MAC, cookie(act));
        }
    }
}
