package app.avr.ui;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.data.DeviceLoader;
import app.state.NetworkState;
import app.ui.HomeScreenRefresher;
import devices.HttpDevice;
import devices.TcpDevice;
import devices.UdpDevice;

import static app.avr.ui.SettingsMenuTest.click;
import static app.avr.ui.SettingsMenuTest.findPicker;
import static com.ixveren.myav.AppStart.waitFor;
import static com.ixveren.myav.AppStart.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TV learned through the IR-learn form, its codes entered in the learned code editor and sent
 * through an iTach IR bridge found on 127.0.0.1; and a colour lamp of a light bridge set from the
 * colour picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LearnedCodeAndLightColourTest {

    static final String PRONTO = "0000 006D 0022 0000 0156 00AB 0015 0015 0015 0040 0015 0015 0015 0040 0015 05F0";

    static String[] row(MyAV act) {
        try (Cursor c = act.openOrCreateDatabase("myuserIRDB", 0, null).rawQuery("SELECT name, code FROM buttons WHERE make='MYTV' AND command='POWER'", null)) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    @Test
    public void learnedCodeEditorAndLightColour() throws Exception {
        MyAV act = AppStart.start();
        ViewGroup main = act.findViewById(R.id.main);
        try (TcpDevice itach = new TcpDevice(4998); UdpDevice beacon = new UdpDevice(9132, "239.255.250.250")) {
            // search again, while an iTach IR bridge announces itself
            click(main, "SETTINGS-ADV");
            click(main, "MANSEARCH");
            for (int i = 0; i < 30 && MyAV.irFoundState != 2; i++) {
                beacon.send("239.255.250.250", 9131, "AMXB<-UUID=GlobalCache_000C1E012345><-SDKClass=Utility><-Make=GlobalCache><-Model=iTachIP2IR><-Status=Ready>\r".getBytes());
                waitFor(() -> MyAV.irFoundState == 2, 500);
            }
            assertEquals("the bridge is found", 2, MyAV.irFoundState);

            // in IR learning mode a TV is added by make and model: it starts from the blank TV keys
            click(main, "GENERAL");
            ((CheckBox) withText(main, "IR learning mode")).performClick();
            click(main, "MANIR");
            click(main, "TV");
            ((EditText) main.findViewById(60001)).setText("MyTv");
            ((EditText) main.findViewById(60002)).setText("Bedroom");
            click(main, "IRLEARNMAKE-TV");
            assertTrue(waitFor(() -> main.findViewWithTag("CHANNELUP") != null, 30000));

            // a key opens its code editor; the code entered there is what the key sends
            click(main, "POWER");
            assertTrue(MyAV.popupWindow.isShowing());
            View editor = MyAV.popupWindow.getContentView();
            assertEquals("Power", ((EditText) editor.findViewById(60001)).getText().toString());
            EditText pronto = editor.findViewById(60005);
            assertEquals("0000 006D 0000 0000", pronto.getText().toString());
            pronto.setText(PRONTO);
            assertEquals(PRONTO, row(act)[1]);
            click(editor, "POWER");
            assertTrue(itach.received(), itach.await("sendir,1:1,0,38028,1,1,342,171,21,21,21,64,21,21,21,64,21,1520\r", 10000));

            ((EditText) editor.findViewById(60001)).setText("TV on");
            assertEquals("TV on", row(act)[0]);
            click(editor, "COPY");
            click(editor, "CLEAR");
            assertEquals("", row(act)[1]);
            click(editor, "PASTE");
            assertEquals(PRONTO, row(act)[1]);
            click(editor, "REMOVEIRCODE");
            assertNull(row(act)[1]);
            assertFalse(MyAV.popupWindow.isShowing());
        }

        // a light bridge's colour lamp: the picker sends the colour touched
        try (HttpDevice bridge = new HttpDevice()) {
            bridge.answer("/api/user1/lights", "application/json", "{\"1\":{\"name\":\"Desk\",\"state\":{\"on\":true,\"bri\":200,\"hue\":21845,\"sat\":254}}}");
            bridge.answer("/api/user1/lights/", "application/json", "[{\"success\":{}}]");
            MyAV.saveUserInfo(act, act, "AUTHCOOKIE", "00:11:22:33:44:bb", "user1");
            new Thread(() -> new DeviceLoader().loadDevice(act, act, "127.0.0.1:" + bridge.port(), "PHILIPSHUE1", "!LIGHTS", null,
                    "uuid:bridge", null, "00:11:22:33:44:bb", null, false, 1)).start();
            // back home until the bridge has told which lamp takes colours
            for (int i = 0; i < 10 && main.findViewWithTag("CLICKCOLOURPICKER") == null; i++) {
                waitFor(() -> false, 2000);
                new HomeScreenRefresher().refreshHome(act, act, 0);
                waitFor(() -> main.findViewWithTag("CLICKCOLOURPICKER") != null, 1000);
            }
            click(main, "CLICKCOLOURPICKER");
            PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View picker = findPicker(colours.getContentView());
            long now = SystemClock.uptimeMillis();
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.6f, picker.getHeight() * 0.5f, 0));
            assertTrue(waitFor(() -> bridge.requests().contains("\"hue\""), 30000));
            assertTrue(bridge.requests(), bridge.requests().matches("(?s).*PUT /api/user1/lights/1/state\n\\{\"hue\":\\d+,\"sat\":\\d+\\}.*"));
        }
    }
}
