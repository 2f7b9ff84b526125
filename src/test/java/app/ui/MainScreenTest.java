package app.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager.widget.ViewPager;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.data.DeviceLoader;
import devices.TcpDevice;

import static com.ixveren.myav.AppStart.find;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote screen of a catalogue receiver (KESTRAL KR800 on 127.0.0.1:50023) as the user sees and uses it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static void texts(View v, List<String> out) {
        if (v instanceof ComposeView) out.addAll(((ComposeView) v).getTexts());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void remoteForACatalogueReceiver() throws Exception {
        // Installed 20 days ago: the first remote screen asks for a store review.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        prefs.edit().putLong("FIRSTINSTALLTIME", System.currentTimeMillis() - 20L * 24 * 3600 * 1000).commit();
        TcpDevice avr = new TcpDevice(50023).reply("PWR?", "PWR1\r").reply("VOL?", "VOL045\r").reply("MUT?", "MUT0\r").reply("SI?", "SITV\r");
        MyAV act = AppStart.start();
        new Thread(() -> new DeviceLoader().loadDevice(act, act, "127.0.0.1", "KR800", "AVR", null, null, null, "00:11:22:33:44:55", null, false, 0)).start();
        ViewGroup main = act.findViewById(R.id.main);
        waitFor("the polled volume is shown", () -> act.findViewById(50026) != null && "45".equals(((TextView) act.findViewById(50026)).getText().toString()));
        List<String> t = new ArrayList<>();
        texts(main, t);

        // Volume column, power pair (no POWER code), power bar, settings key, and the pads of the pager.
        for (String tag : new String[]{"VOLUP", "VOLDOWN", "MUTE", "PWON", "PWOFF", "ALLPOWERON", "ALLPOWEROFF", "ALLPOWEROFFTIMER",
                "SETTINGS-MYAV", "CURSORUP", "CURSORDOWN", "CURSORLEFT", "CURSORRIGHT", "CURSORENTER", "1", "2",
                "SHORTCUT-50109-nav", "SHORTCUT-50109-num", "SHORTCUT-50109-trans", "SHORTCUT-50109-cust1"}) {
            assertNotNull(tag, main.findViewWithTag(tag));
        }
        // Keys the receiver has no code for are drawn blank, with no command behind them.
        assertNull(main.findViewWithTag("3"));
        assertTrue(t.toString(), t.contains("Kestral KR-800"));

        // A tap on a pad key sends its code to the receiver.
        main.findViewWithTag("CURSORUP").performClick();
        assertTrue(avr.await("CUP\r", 3000));
        // The shortcuts under the pager turn to the transport page and the menu page.
        ViewPager pager = act.findViewById(50109);
        main.findViewWithTag("SHORTCUT-50109-trans").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(main.findViewWithTag("PLAY"));
        assertNotNull(main.findViewWithTag("STOP"));
        assertNull(main.findViewWithTag("EJECT"));
        main.findViewWithTag("SHORTCUT-50109-cust1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView menuLabel = (TextView) ((ViewGroup) ((ViewGroup) main.findViewWithTag("SETUPMENU")).getChildAt(0)).getChildAt(0);
        assertEquals("Menu", menuLabel.getText().toString());
        main.findViewWithTag("SETUPMENU").performClick();
        assertTrue(avr.await("MENU\r", 3000));

        // The running notification's volume-up button reaches the receiver through NoteListener.
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1337);
        assertNotNull(n);
        assertEquals("channel_01", n.getChannelId());
        View remote = n.contentView.apply(act, new FrameLayout(act));
        remote.findViewById(R.id.volUp).performClick();
        waitFor("VOL+ sent", () -> avr.received().contains("VOL+\r"));

        // The receiver shows a text field: the phone asks for the text and sends it, then Enter.
        avr.reply("KB?", "KB1\r");
        waitFor("text entry dialog", () -> KeyboardInputController.inputDialog != null && KeyboardInputController.inputDialog.isShowing());
        AlertDialog typing = KeyboardInputController.inputDialog;
        EditText field = (EditText) find(typing.getWindow().getDecorView(), v -> v instanceof EditText);
        field.setText("hello");
        typing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("text, then Enter sent", () -> avr.received().contains("TXThello\r") && avr.received().indexOf("KBENTER\r") > avr.received().indexOf("TXThello\r"));
        avr.reply("KB?", "KB0\r");

        // The review flow (Play stand-in) completed and is not asked again.
        assertEquals(1, prefs.getInt("REVIEWQUESTION", 0));

        // Device settings, advanced settings, then Back: the home screen is built again.
        main.findViewWithTag("SETTINGS-MYAV").performClick();
        waitFor("device settings open", () -> main.findViewWithTag("SETTINGS-ADV") != null);
        main.findViewWithTag("SETTINGS-ADV").performClick();
        waitFor("advanced settings open", () -> main.findViewWithTag("VOLUP") == null);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("home again", () -> main.findViewWithTag("VOLUP") != null && main.findViewWithTag("SETUPMENU") != null);
    }
}
