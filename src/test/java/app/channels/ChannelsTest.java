package app.channels;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.DeviceLoader;
import app.state.NetworkState;
import app.ui.HomeScreenRefresher;
import devices.HttpDevice;
import devices.TcpDevice;

import static com.ixveren.myav.AppStart.count;
import static com.ixveren.myav.AppStart.idle;
import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel and app strip under TV-type devices (a satellite box's own channel list, reorder, renumber and filters,
 * a box's apps, a TV's country list and its languages; a tapped channel or app sent) and the room page of a light
 * bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Test
    public void channelStripsAndLightRooms() throws Exception {
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);

        // J18, J16: the satellite box sends its own channel list; it is stored for this box and shown, with no
        // country's list picked (the box's app list marks it as bringing its channels).
        String[] stations = {"News One", "Sport Two", "Film Three", "Kids Four", "Music Five", "Docs Six", "Drama Seven", "Radio Eight"};
        StringBuilder list = new StringBuilder("CHL");
        for (int i = 0; i < stations.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"id\":\"s").append(i + 1).append("\",\"num\":\"").append(101 + i)
                    .append("\",\"name\":\"").append(stations[i]).append("\",\"genre\":\"").append(i == 1 ? "Sport" : "General").append("\"}");
        }
        TcpDevice sat = new TcpDevice(50062).reply("CHL?", list + "END\r");
        new Thread(() -> new DeviceLoader().loadDevice(activity, activity, "127.0.0.1", "KS300", "SAT", null, null, null,
                "00:11:22:33:44:99", null, false, 1)).start();
        assertTrue(waitFor(() -> names(activity).size() == 8, 20000));
        assertEquals(java.util.Arrays.asList(stations), names(activity));
        assertTrue(new File(MyAV.filesPath + "databases/device_channels_001122334499").exists());

        // J20: a tile dragged to the front of the strip stays there when the strip is read again.
        View radio = tiles(activity).get(7);
        radio.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(50036).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(50048).getVisibility());
        drag(activity.findViewById(50099), radio, tiles(activity).get(0).getLeft() + 1);
        assertEquals("[Radio Eight, News One, Sport Two]", names(activity).subList(0, 3).toString());
        new HomeScreenRefresher().refreshHome(activity, activity, 0);
        assertTrue(waitFor(() -> names(activity).size() == 8, 10000));
        assertEquals("[Radio Eight, News One, Sport Two]", names(activity).subList(0, 3).toString());

        // J21: a tile dropped on the number pad is renumbered.
        View sport = tiles(activity).get(2);
        sport.performLongClick();
        drag(activity.findViewById(50048), sport, 5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("120");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> tiles(activity).get(2).getTag().toString().contains("---CHSEND---120---"), 10000));
        assertTrue(tiles(activity).get(2).getTag().toString().contains("---CHSEND---120---"));

        // The box's strip filtered: a tile dropped on the star is a favourite, shown alone under "favourites";
        // a genre shows its channels only.
        View film = tiles(activity).get(3);
        film.performLongClick();
        drag(activity.findViewById(50039), film, 5);
        filter(activity, "CHTYPE-FAVS");
        waitFor("favourites only", () -> names(activity).equals(List.of("Film Three")));
        filter(activity, "CHTYPE-ALL");
        filter(activity, "CHGENRE-SPORT");
        waitFor("one genre", () -> names(activity).equals(List.of("Sport Two")));

        // A tapped channel tunes the box by its station id, once Pro is bought (the store stand-in's test call).
        BillingClient.addPurchase("inapp", new Purchase("{\"productId\":\"pro\",\"orderId\":\"T-1\",\"purchaseTime\":1,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        tiles(activity).get(0).performClick();
        waitFor("the check finds Pro", () -> MyAV.trialVersion == 0);
        assertFalse(sat.received().contains("TUNE"));
        tiles(activity).get(0).performClick();
        assertTrue(sat.received(), sat.await("TUNEs2\r", 5000));

        // J16, J17: the streaming box's strip lists the apps it reports over HTTP; a tapped app is launched.
        HttpDevice box = new HttpDevice();
        String icon = box.base() + "/icon/";
        box.answer("/apps", "text/xml", "<apps><app id=\"11\" name=\"News 24\" icon=\"" + icon + "11\"/>"
                + "<app id=\"12\" name=\"Weather\" icon=\"" + icon + "12\"/></apps>");
        box.answer("/icon/", "image/vnd.wap.wbmp", "\0\0\2\2\0\0");
        new Thread(() -> new DeviceLoader().loadDevice(activity, activity, "127.0.0.1:" + box.port(), "KB10", "IPTV", null, null, null,
                "00:11:22:33:44:aa", null, false, 0)).start();
        assertTrue(waitFor(() -> tiles(activity).size() == 2, 15000));
        assertEquals("[News 24, Weather]", names(activity).toString());
        assertTrue(tiles(activity).get(0).getTag().toString().contains("---CHSENDAPP---11---"));
        assertTrue(box.requests().contains("GET /apps"));
        tiles(activity).get(1).performClick();
        assertTrue(box.requests(), box.await("POST /apps/12\nlaunch", 5000));

        // J19: each icon is fetched and fitted into a 4:3 logo on black.
        File logo = new File(MyAV.filesPath + "channellogos/applogos/news24.webp");
        assertTrue(waitFor(() -> logo.length() > 0, 5000));
        Bitmap fitted = BitmapFactory.decodeFile(logo.getPath());
        assertEquals(4.0 / 3, (double) fitted.getWidth() / fitted.getHeight(), 0.05);

        // The TV: its country's list picked in its settings; the languages of that list filter the strip, and a
        // tapped channel sends its number.
        TcpDevice tv = new TcpDevice(50036);
        new Thread(() -> new DeviceLoader().loadDevice(activity, activity, "127.0.0.1", "NV40", "TV", null, null, null,
                "00:11:22:33:44:cc", null, false, 3)).start();
        waitFor("the TV's screen", () -> main.findViewWithTag("SETTINGS-MYAV") != null && "NV40".equals(MyAV.productTable[MyAV.currentLayout][1]));
        main.findViewWithTag("SETTINGS-MYAV").performClick();
        idle(300);
        main.findViewWithTag("SETTINGS-ADV").performClick();
        idle(300);
        main.findViewWithTag("CHANGECOUNTRY").performClick();
        idle(300);
        MyAV.popupWindow.getContentView().findViewWithTag("CHANGECOUNTRY-GB").performClick();
        waitFor("the country's channels", () -> names(activity).equals(List.of("Harbour One", "Harbour News", "Coast Sport")));
        filter(activity, "CHLANGUAGE-Welsh");
        waitFor("one language", () -> names(activity).equals(List.of("Coast Sport")));
        tiles(activity).get(0).performClick();
        assertTrue(tv.received(), tv.await("CH7\r", 5000));

        // J22: a light bridge: its lamps on the room page, switched and dimmed from it.
        HttpDevice bridge = new HttpDevice();
        bridge.answer("/api/user1/lights", "application/json", "{\"1\":{\"name\":\"Desk\",\"state\":{\"on\":true,\"bri\":200,\"hue\":21845,\"sat\":254}},"
                + "\"2\":{\"name\":\"Hall\",\"state\":{\"on\":false,\"bri\":50}}}");
        bridge.answer("/api/user1/lights/", "application/json", "[{\"success\":{}}]");
        // The bridge was paired before: its user name is kept as the device's auth cookie.
        MyAV.saveUserInfo(activity, activity, "AUTHCOOKIE", "00:11:22:33:44:bb", "user1");
        new Thread(() -> new DeviceLoader().loadDevice(activity, activity, "127.0.0.1:" + bridge.port(), "PHILIPSHUE1", "!LIGHTS", null,
                "uuid:bridge", null, "00:11:22:33:44:bb", null, false, 2)).start();

        // The room page has a column per lamp the bridge reports; once the lamps' states are read again (every
        // 2 s), the page shows their brightness and state.
        assertTrue(waitFor(() -> count(bridge.requests(), "GET /api/user1/lights") >= 1, 15000));
        Thread.sleep(500);
        new HomeScreenRefresher().refreshHome(activity, activity, 0);
        assertTrue(waitFor(() -> tagged(main, "ONOFF").size() == 2, 10000));
        int reads = count(bridge.requests(), "GET /api/user1/lights");
        assertTrue(waitFor(() -> count(bridge.requests(), "GET /api/user1/lights") > reads, 10000));
        Thread.sleep(500);
        new HomeScreenRefresher().refreshHome(activity, activity, 0);
        assertTrue(waitFor(() -> main.findViewWithTag("ONOFF") != null, 10000));
        assertEquals("[200, 50]", values(activity).toString());
        List<View> onOff = tagged(main, "ONOFF");
        assertEquals(2, onOff.size());
        // a lit lamp's key is as opaque as it is bright
        assertEquals(200 / 255f, onOff.get(0).getAlpha(), 0.01);
        // The colour lamp gets the colour picker; the white one a blank key.
        assertEquals(1, tagged(main, "CLICKCOLOURPICKER").size());

        // A tap switches the lit lamp off.
        onOff.get(0).performClick();
        assertTrue(bridge.await("PUT /api/user1/lights/1/state\n{\"on\":false}", 5000));
        // Holding "+" on the second lamp turns it on and raises its brightness one step (50 + 25).
        View up = tagged(main, "UP").get(1);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(waitFor(() -> bridge.requests().contains("lights/2/state\n{\"bri\":"), 5000));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
        assertTrue(bridge.requests(), bridge.requests().contains("PUT /api/user1/lights/2/state\n{\"on\":true}"));
        assertTrue(bridge.requests(), bridge.requests().contains("PUT /api/user1/lights/2/state\n{\"bri\":75}"));
        assertEquals("75", values(activity).get(1));

        // The lamp settings: put the lamp in room group 2; closing saves the groups for the next start.
        tagged(main, "CLICKLIGHTSETTINGS").get(1).performClick();
        idle(100);
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        settings.findViewWithTag("GROUP-2").performClick();
        settings.findViewWithTag("CLOSEPW").performClick();
        idle(100);
        NetworkState.groupList = null;
        new app.lights.LightingLoader(activity, activity, "lightingsettings", false);
        assertEquals(2, NetworkState.groupList.size());
        assertEquals("2", NetworkState.groupList.get(1).get(14));
    }

    /** Picks a channel filter in the settings of the device on screen, as its user does. */
    static void filter(MyAV activity, String tag) throws Exception {
        View main = activity.findViewById(R.id.main);
        main.findViewWithTag("SETTINGS-MYAV").performClick();
        idle(300);
        main.findViewWithTag(tag).performClick();
        idle(300);
    }

    /** A drag of tile ending over target at x, delivered to the drag listener the screen gave target. */
    static void drag(View target, View tile, int x) throws Exception {
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        ClipDescription plain = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            listener.onDrag(target, DragEventBuilder.newBuilder().setAction(action).setX(x).setY(5).setLocalState(tile)
                    .setClipDescription(plain).setClipData(ClipData.newPlainText("", "")).build());
        }
        idle(100);
    }

    static List<View> tiles(MyAV activity) {
        List<View> out = new ArrayList<>();
        ViewGroup row = activity.findViewById(50099);
        if (row != null) for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i).getVisibility() == View.VISIBLE) out.add(row.getChildAt(i));
        return out;
    }

    static List<String> names(MyAV activity) {
        List<String> out = new ArrayList<>();
        for (View tile : tiles(activity)) out.add(((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString());
        return out;
    }

    static List<String> values(MyAV activity) {
        List<String> out = new ArrayList<>();
        for (int id = 70100; id < 70100 + 13 * 4; id += 13) {
            TextView value = activity.findViewById(id);
            if (value != null) out.add(value.getText().toString());
        }
        return out;
    }

    static List<View> tagged(View view, String tag) {
        List<View> out = new ArrayList<>();
        if (tag.equals(view.getTag())) out.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(tagged(((ViewGroup) view).getChildAt(i), tag));
        return out;
    }
}
