package app.clicks;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.KeyboardInputController;
import devices.HttpDevice;
import devices.TcpDevice;

import static com.ixveren.myav.AppStart.idle;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A streamer's keyboard keys (ORBITA OB50 on 127.0.0.1:50065): the phone's own keyboard, and a text typed on the phone. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardKeysTest {

    @Test
    public void theKeyboardKeysOpenThePhonesKeyboardAndSendTypedText() throws Exception {
        try (TcpDevice streamer = new TcpDevice(50065);
             HttpDevice upnp = new HttpDevice(50095).answer("/description.xml", "text/xml",
                     AddDeviceTest.description("Den", "OB-50", "0b500000-0000-4000-8000-00a0de123456"))) {
            MyAV activity = AppStart.start();
            ViewGroup main = activity.findViewById(R.id.main);
            AddDeviceTest.addByIp(activity, "STREAMER,IPTV", "ORBITA", "OB50", "KEYBOARDINPUT");
            assertNotNull(AppStart.withText(main.findViewWithTag("KEYBOARDINPUT"), "Type"));

            main.findViewWithTag("KEYBOARD").performClick();
            assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

            main.findViewWithTag("KEYBOARDINPUT").performClick();
            waitFor("text entry", () -> KeyboardInputController.inputDialog != null && KeyboardInputController.inputDialog.isShowing());
            ((EditText) AppStart.find(KeyboardInputController.inputDialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("hello");
            KeyboardInputController.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the text sent", () -> streamer.received().contains("TXThello\r"));
            idle(300);
            assertFalse("the keyboard key sends nothing", streamer.received().contains("ANDROIDKEYBOARD"));
        }
    }
}
