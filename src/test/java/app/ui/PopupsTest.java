package app.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import devices.TcpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static com.ixveren.myav.AppStart.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pop-ups over the remote: the list of found devices, the yes/no question, the alert and the PIN entry. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void popupsOverTheRemote() throws Exception {
        TcpDevice avr = new TcpDevice(50023).reply("PWR?", "PWR1\r").reply("VOL?", "VOL030\r");
        MyAV act = AppStart.start();
        ViewGroup main = act.findViewById(R.id.main);
        // Discovery found two KR700 receivers (127.0.0.1 and 127.0.0.2), neither in a profile yet.
        for (int i = 0; i < 2; i++) {
            MyAV.selectedDeviceList.add("uuid:kr700-" + i);
            MyAV.deviceIpList.set(i, "127.0.0." + (i + 1));
            MyAV.typeList.set(i, "AVR");
            MyAV.makeList.set(i, "KESTRAL");
            MyAV.modelList.set(i, "KR700");
            MyAV.friendlyNameList.set(i, "Living room " + i);
            MyAV.uniqueIdList.set(i, "00:11:22:33:44:5" + i);
        }
        MyAV.menuMode = 1;
        new DeviceListScreen().showDeviceList(act, act, 0);
        waitFor("device list shown", () -> act.findViewById(78123) != null);
        String list = texts(act.findViewById(78123));
        assertTrue(list, list.startsWith("Multiple AV Receivers Found!|"));
        assertTrue(list, list.contains("Please select the AV Receiver to add to Room1"));
        // The brand logo (images/kestral.webp) stands before the model, so the make is not written out.
        assertTrue(list, list.contains("| KR700|IP Address= 127.0.0.2 \nMAC Address=00:11:22:33:44:51\nFriendly Name=Living room 1|"));
        assertFalse(list, list.contains("KESTRAL KR700"));
        // The profile choice shows the current room and, opened, offers the rooms by number.
        assertTrue(list, list.contains(new app.data.DialogStore().getTextForTag("dialog_profile") + "| Room1 |"));
        ((View) withText(act.findViewById(78123), " Room1 ").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Room2", ((TextView) ((ViewGroup) main.findViewWithTag("PROFILE-2")).getChildAt(0)).getText().toString());
        assertNotNull(main.findViewWithTag("PROFILE-8"));
        main.findViewById(199998).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewWithTag("PROFILE-2"));

        act.findViewById(78123).findViewWithTag("PRODUCTPICKED-0-0").performClick();
        waitFor("the picked receiver's remote", () -> main.findViewWithTag("VOLUP") != null && act.findViewById(78123) == null);
        assertTrue(avr.await("PWR?", 5000));

        // A device asks for its pairing PIN: the entry replaces the pads; OK returns to them.
        new PinDialog().showPinEntry(act, act, "PIN", 999);
        EditText pin = act.findViewById(60001);
        assertNotNull(pin);
        assertTrue(texts(act.findViewById(50010)), texts(act.findViewById(50010)).contains("Please enter the code shown on your TV."));
        pin.setText("1234");
        View ok = ((ViewGroup) ((ViewGroup) pin.getParent().getParent()).getChildAt(1)).getChildAt(0);
        assertEquals("PIN", ok.getTag());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(act.findViewById(50010));
        assertNotNull(main.findViewWithTag("PWON"));

        // A yes/no question blocks its worker thread until a button is tapped.
        CompletableFuture<Boolean> reset = CompletableFuture.supplyAsync(() ->
                new ConfirmDialog().askConfirmation(act, act, 0.3f, 0.5f, 0.5f, 0.3f, "Reset MyAV", "Remove all settings?"));
        waitFor("question shown", () -> act.findViewById(43990) != null);
        assertTrue(texts(act.findViewById(43990)), texts(act.findViewById(43990)).startsWith("Reset MyAV|Remove all settings?|"));
        main.findViewWithTag("NO").performClick();
        assertFalse(reset.get(5, TimeUnit.SECONDS));
        assertNull(act.findViewById(43990));
        // The same question again is answered from the earlier answer.
        assertFalse(new ConfirmDialog().askConfirmation(act, act, 0.3f, 0.5f, 0.5f, 0.3f, "Reset MyAV", "Remove all settings?"));
        shadowOf(Looper.getMainLooper()).idle();
        // A question asked while the main layout is hidden shows no box and ends unanswered (no).
        main.setVisibility(View.GONE);
        CompletableFuture<Boolean> hidden = CompletableFuture.supplyAsync(() ->
                new ConfirmDialog().askConfirmation(act, act, 0.3f, 0.5f, 0.5f, 0.3f, "Xfinity X1", "Set up the box?"));
        waitFor("unshown question ended", hidden::isDone);
        assertFalse(hidden.get());
        main.setVisibility(View.VISIBLE);

        // An alert pops up over the screen with its OK button, which closes it.
        new AlertPopup().showAlert(act, act, "IR Blaster found", "This phone has <b>IR</b> on-board", 0.88, 1.0, 240, null, 0xffddffff, 0);
        waitFor("alert shown", () -> AlertPopup.isShowing && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow alert = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(alert.isShowing());
        String shown = texts(alert.getContentView());
        assertTrue(shown, shown.startsWith("IR Blaster found|This phone has IR on-board|"));
        alert.getContentView().findViewWithTag("ALERTCANCELIR Blaster found").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(AlertPopup.isShowing);
    }
}
