package com.ixveren.myav;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import com.google.android.gms.wearable.o;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing.TrialPopupBuilder;
import app.data.DeviceLoader;
import app.state.NetworkState;
import devices.TcpDevice;
import devices.UdpDevice;
import devices.WebSocketDevice;

import static com.ixveren.myav.AppStart.count;
import static com.ixveren.myav.AppStart.waitFor;
import static com.ixveren.myav.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote with a KESTRAL KR-900 receiver (TCP 50023, myDB), a KS-200 satellite box (UDP 50026, replies on
 * 45400+slot+20, SSDP-style notifications on 239.255.255.250:50028) and a MERIDEL MT-400 TV (websocket 50082), all on
 * this machine and loaded as discovery loads them: every control route of the app ends at bytes these devices get.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    static TcpDevice receiver;
    static UdpDevice box;
    static WebSocketDevice tv;
    static MyAV app;
    static int boxSlot;

    /**
     * One app run (each test method would get fresh app files under the same statics): every route from the user to
     * the devices, in turn.
     */
    @Test
    public void remoteRoutesReachTheDevices() throws Exception {
        receiver = new TcpDevice(50023).reply("VOL?", "VOL045\r").reply("PWR?", "PWR1\r").reply("SI?", "SITV\r");
        box = new UdpDevice(50026, null);
        tv = new WebSocketDevice(50082, null);
        app = AppStart.start();
        new Thread(() -> {
            new DeviceLoader().loadDevice(app, app, "127.0.0.1", "KR900", "AVR", null, "uuid-kr900", null, "00AA11BB22CC", null, false, 1);
            new DeviceLoader().loadDevice(app, app, "127.0.0.1", "KS200", "SAT", null, "uuid-ks200", null, "00AA11BB22CD", null, false, 2);
            new DeviceLoader().loadDevice(app, app, "127.0.0.1", "MT400", "TV", null, "uuid-mt400", null, "00AA11BB22CF", null, false, 3);
        }).start();
        assertTrue("the receiver's screen shows its volume", waitFor(() -> "45".equals(text("VOLCHANGE-")), 20000));
        assertTrue(waitFor(() -> "KS200".equals(MyAV.productTable[1][1]) && "MT400".equals(MyAV.productTable[2][1]), 5000));
        boxSlot = 1;

        connectionsCarryCommandsAndReplies();
        volumeKeysGoToTheReceiver();
        typedTextGoesToTheReceiver();
        notificationButtonsControlTheDevices();
        widgetButtonsControlTheReceiver();
        watchMessagesControlTheReceiver();
        inputToggleStepsThroughTheReceiverInputs();
        allPowerKeys();
        holdingVolumeUpRepeatsIt();
        soundModeAndInputSelectors();
        connectionsReopenWhenTheAppComesBack();
    }

    /** Control connections: TCP with its connect command and polls, UDP and multicast replies, a websocket. */
    private void connectionsCarryCommandsAndReplies() throws Exception {
        assertTrue("connect command", receiver.received().contains("HELLO\r"));
        assertTrue("polled over TCP", receiver.received().contains("VOL?\r"));
        // the box reports to the phone's UDP port and announces itself by multicast; a stranger's multicast is dropped
        box.send("127.0.0.1", 45400 + boxSlot + 20, "CH012\r".getBytes());
        try (MulticastSocket fromBox = new MulticastSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
             MulticastSocket fromOther = new MulticastSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0))) {
            byte[] other = "NOTIFY OTHER\r".getBytes(), own = "NOTIFY POWER=ON\r".getBytes();
            fromOther.send(new DatagramPacket(other, other.length, InetAddress.getByName("239.255.255.250"), 50028));
            fromBox.send(new DatagramPacket(own, own.length, InetAddress.getByName("239.255.255.250"), 50028));
        }
        assertTrue("UDP report", waitFor(() -> boxReplies().contains("CH012"), 3000));
        assertTrue("multicast notification", waitFor(() -> boxReplies().contains("NOTIFY POWER=ON"), 3000));
        assertFalse(boxReplies().contains("OTHER"));
        assertTrue("websocket greeting", tv.await("HELLO", 5000));
        tv.send("READY");
        assertTrue("websocket message", waitFor(() -> NetworkState.messageBuilders[2] != null && NetworkState.messageBuilders[2].toString().contains("READY"), 3000));
    }

    /** Hardware volume keys. */
    private void volumeKeysGoToTheReceiver() throws Exception {
        int from = receiver.received().length();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        sent(from, "VOL+\r");
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        sent(from, "VOL+\rVOL-\r");
    }

    /** Typing on the phone's keyboard: letters upper-cased, space replaced, Enter and Delete; a key within 150 ms of the last letter is dropped. */
    private void typedTextGoesToTheReceiver() throws Exception {
        Thread.sleep(200);
        int from = receiver.received().length();
        String expected = "";
        for (String[] key : new String[][]{{"" + KeyEvent.KEYCODE_A, "KBA\r"}, {"" + KeyEvent.KEYCODE_SPACE, "KB_\r"},
                {"" + KeyEvent.KEYCODE_ENTER, "KBENTER\r"}, {"" + KeyEvent.KEYCODE_DEL, "KBDEL\r"}}) {
            app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(key[0])));
            sent(from, expected += key[1]);
            Thread.sleep(200);
        }
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        sent(from, expected + "KBB\r");
    }

    /** The ongoing notification's buttons: volume and mute to the receiver, channels to the box, all power. */
    private void notificationButtonsControlTheDevices() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1337);
        View buttons = notification.bigContentView.apply(app, new FrameLayout(app));
        int from = receiver.received().length();
        buttons.findViewById(R.id.volUp).performClick();
        sent(from, "VOL+\r");
        buttons.findViewById(R.id.mute).performClick();
        sent(from, "VOL+\rMUTT\r");
        buttons.findViewById(R.id.chanUp).performClick();
        assertTrue("channels go to the box", waitFor(() -> box.received().contains("CH+\r"), 3000));
        buttons.findViewById(R.id.powerOff).performClick();
        assertTrue(waitFor(() -> commands(from).endsWith("PWR0\r") && box.received().contains("PWR0\r"), 5000));
        buttons.findViewById(R.id.powerOn).performClick();
        assertTrue(waitFor(() -> commands(from).endsWith("PWR1\r") && box.received().contains("PWR1\r"), 5000));
    }

    /** The home-screen widget. */
    private void widgetButtonsControlTheReceiver() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidgets(WidgetListener.class, R.layout.widget_layout, 1)[0];
        View widget = shadowOf(widgets).getViewFor(id);
        int from = receiver.received().length();
        widget.findViewById(R.id.volUp).performClick();
        sent(from, "VOL+\r");
        widget.findViewById(R.id.volDown).performClick();
        sent(from, "VOL+\rVOL-\r");
        widget.findViewById(R.id.mute).performClick();
        sent(from, "VOL+\rVOL-\rMUTT\r");
    }

    /** A watch message reaches the phone's listener service, which hands its path on as the action. */
    private void watchMessagesControlTheReceiver() throws Exception {
        int from = receiver.received().length();
        WearListenerService service = Robolectric.setupService(WearListenerService.class);
        service.a(new o("VOLDOWN", "watch-1"));
        sent(from, "VOL-\r");
        // a message while MyAV is not on screen starts it first
        MyAVrunninglistener.stopListening();
        service.a(new o("MUTE", "watch-1"));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MyAV.class.getName(), started.getComponent().getClassName());
        sent(from, "VOL-\rMUTT\r");
        MyAVrunninglistener.startListening();
    }

    /**
     * INPUTTOGGLE steps to the next input, then to the box and the TV (on no input, each listed on its own, which the
     * receiver is not sent), and wraps; ?CURRENTINPUT sends the current one again.
     */
    private void inputToggleStepsThroughTheReceiverInputs() throws Exception {
        int from = receiver.received().length();
        String expected = "";
        for (String[] step : new String[][]{{"INPUTTOGGLE", "SIBD\r"}, {"INPUTTOGGLE", "SIGAME\r"}, {"INPUTTOGGLE", ""}, {"INPUTTOGGLE", ""},
                {"INPUTTOGGLE", "SITV\r"}, {"?CURRENTINPUT", "SITV\r"}}) {
            note(step[0]);
            sent(from, expected += step[1]);
        }
    }

    /** All power on from the screen; all power off from the screen is a Pro feature, so the trial offers Pro instead. */
    private void allPowerKeys() throws Exception {
        int from = receiver.received().length();
        ViewGroup main = app.findViewById(R.id.main);
        main.findViewWithTag("ALLPOWERON").performClick();
        assertTrue(waitFor(() -> commands(from).equals("PWR1\r") && count(box.received(), "PWR1\r") == 2 && tv.received().contains("POWER ON"), 5000));
        main.findViewWithTag("ALLPOWEROFF").performClick();
        assertTrue("Pro offer", waitFor(() -> TrialPopupBuilder.popup != null && TrialPopupBuilder.popup.isShowing(), 15000));
        TrialPopupBuilder.popup.dismiss();
        assertEquals("PWR1\r", commands(from));
    }

    /** Holding a key with a repeat time sends it again every 200 ms until released. */
    private void holdingVolumeUpRepeatsIt() throws Exception {
        View volumeUp = ((ViewGroup) app.findViewById(R.id.main)).findViewWithTag("VOLUP");
        int from = receiver.received().length();
        long down = SystemClock.uptimeMillis();
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> false, 1000);
        int held = count(commands(from), "VOL+\r");
        assertTrue("sent every 200 ms while held: " + held, held >= 5 && held <= 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> false, 500);
        assertEquals("stops on release", held, count(commands(from), "VOL+\r"));
    }

    /** The sound-mode selector sends the chosen mode; the input selector lists the inputs and keeps a renamed one. */
    private void soundModeAndInputSelectors() throws Exception {
        ComposeView modes = compose("Mode");
        modes.getClickActions().get(0).run();
        idle(300);
        assertEquals(List.of("Mode", "Stereo", "Movie"), modes.getTexts());
        int from = receiver.received().length();
        modes.getClickActions().get(2).run();
        sent(from, "MSMOVIE\r");

        ComposeView inputs = compose("(3) devices found");
        inputs.getClickActions().get(0).run();
        idle(300);
        assertEquals(List.of("TV", "Blu-ray", "Game"), inputs.getTexts().subList(2, 5));
        inputs.getClickActions().get(3).run();
        idle(300);
        assertEquals("Save", inputs.getTexts().get(inputs.getTexts().size() - 1));
        inputs.getTextFields().get(0).accept("Console");
        idle(300);
        inputs.getClickActions().get(inputs.getClickActions().size() - 1).run();
        idle(300);
        assertEquals("[SITV TV  0, SIBD Blu-ray  1, SIGAME Game Console 2]", savedInputs());
    }

    /** Leaving the app closes the connections; coming back opens them all again (MyAV.openAllConnections). */
    private void connectionsReopenWhenTheAppComesBack() throws Exception {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(app);
        instrumentation.callActivityOnStop(app);
        assertEquals(null, MyAV.tcpSockets[0]);
        instrumentation.callActivityOnRestart(app);
        instrumentation.callActivityOnStart(app);
        instrumentation.callActivityOnResume(app);
        assertTrue("greeted again", waitFor(() -> count(receiver.received(), "HELLO\r") == 2, 10000));
        assertTrue(waitFor(() -> count(tv.received(), "HELLO") == 2, 5000));
        int from = receiver.received().length();
        note("VOLUP");
        sent(from, "VOL+\r");
        note("CHANNELDOWN");
        assertTrue(waitFor(() -> box.received().contains("CH-\r"), 3000));
    }

    // ---- helpers

    /** Waits for the receiver to have got exactly these commands since from. */
    private static void sent(int from, String expected) throws InterruptedException {
        waitFor(() -> commands(from).equals(expected), 3000);
        assertEquals(expected, commands(from));
    }

    /** What the receiver got since from, without the app's status polls. */
    private static String commands(int from) {
        return receiver.received().substring(from).replaceAll("(PWR|VOL|MUT|SI)\\?\r", "");
    }

    private static String boxReplies() {
        StringBuilder replies = NetworkState.messageBuilders[boxSlot];
        return replies == null ? "" : replies.toString();
    }

    private static String text(String tag) {
        View view = ((ViewGroup) app.findViewById(R.id.main)).findViewWithTag(tag);
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) return null;
        View child = ((ViewGroup) view).getChildAt(0);
        return child instanceof TextView ? ((TextView) child).getText().toString() : null;
    }

    /** The app's broadcast for a notification, widget or watch button. */
    private static void note(String action) {
        app.sendBroadcast(new Intent(app, NoteListener.class).putExtra("do_action", action));
        shadowOf(Looper.getMainLooper()).idle(300);
    }

    private static ComposeView compose(String text) {
        List<ComposeView> found = new ArrayList<>();
        find(app.findViewById(R.id.main), found);
        for (ComposeView view : found) if (view.getTexts().contains(text)) return view;
        throw new AssertionError("no composed view shows " + text);
    }

    private static void find(View view, List<ComposeView> found) {
        if (view instanceof ComposeView) found.add((ComposeView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
    }

    private static String savedInputs() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MyAV.filesPath + "databases/settings", null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT command,defaultlabel,userlabel,prodorder FROM avrinputs WHERE avrmodel='KR900' ORDER BY prodorder", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
        }
        return rows.toString();
    }
}
