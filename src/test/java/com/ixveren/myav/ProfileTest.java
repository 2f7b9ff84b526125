package com.ixveren.myav;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.DeviceLoader;
import app.state.NetworkState;
import devices.HttpDevice;

import static com.ixveren.myav.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A profile without a receiver: the KESTRAL KH-300 player on HTTP (port 50081, myDB), an infra-red TV added by hand,
 * and leaving the app. One app run, as the app keeps its state in statics while each test method gets fresh files.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static MyAV app;
    static HttpDevice player;
    static int slot;
    static long lastBack;

    @Test
    public void playerTvAndLeaving() throws Exception {
        player = new HttpDevice(50081).answer("/api", "text/plain", "OK");
        app = AppStart.start();
        new Thread(() -> new DeviceLoader().loadDevice(app, app, "127.0.0.1", "KH300", "BDP", null, "uuid-kh300", null, "00AA11BB22CE", null, false, 1)).start();
        assertTrue("the player's screen", waitFor(() -> MyAV.currentLayout != 999 && main().findViewWithTag("PLAY") != null, 20000));
        slot = MyAV.currentLayout;

        playerCommandsArePostedAndPut();
        httpRequestRules();
        backClosesTheDeviceDialog();
        infraRedTvIsAddedToAndRemovedFromTheProfile();
        closeButtonEndsTheApp();
        backTwiceWithinTwoSecondsLeaves();
    }

    /** The player's keys send HTTP POST (PUT for a "<put>" code) and its answers are kept as its replies. */
    private void playerCommandsArePostedAndPut() throws Exception {
        main().findViewWithTag("PLAY").performClick();
        assertTrue(player.await("POST /api\nplay\n", 3000));
        main().findViewWithTag("STOP").performClick();
        assertTrue(player.await("PUT /api\nstop\n", 3000));
        waitFor("the answers are kept", () -> replies().equals("OKOK"));
        // no receiver or TV for the volume keys, no channel device for the notification's channel button
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        app.sendBroadcast(new Intent(app, NoteListener.class).putExtra("do_action", "CHANNELUP"));
        waitFor(() -> false, 1500);
        assertEquals("POST /api\nplay\nPUT /api\nstop\n", player.requests());
    }

    /** The HTTP helpers as CommandSender calls them: NOREPLY keeps no answer, SAVEHEADERRESPONSE adds the headers, NOCODE sends nothing. */
    private void httpRequestRules() throws Exception {
        NetworkState.messageBuilders[slot].setLength(0);
        MyAV.httpPostRequest(player.base() + "/api/a", "one", "X-Id,@1%@NOREPLY,@1", slot, 0, null);
        assertTrue(player.await("POST /api/a\none\n", 3000));
        MyAV.httpPostRequest(player.base() + "/api/b", "two", "X-Id,@2%@SAVEHEADERRESPONSE,@1", slot, 0, null);
        assertTrue(replies(), replies().startsWith("OK%@") && replies().toLowerCase().contains("%@content-type: text/plain"));
        MyAV.httpPutRequest(player.base() + "/api/c", "three", "NOHEADERS", slot, 0, null);
        assertTrue(player.await("PUT /api/c\nthree\n", 3000));
        MyAV.httpPostRequest("http://NOCODE/api/d", "four", "X-Id,@4", slot, 0, null);
        assertFalse(player.requests().contains("four"));
        assertTrue(replies(), replies().endsWith("OK"));
    }

    /** An infra-red TV from the make list joins the profile (a products_found row) and leaves it again. */
    private void infraRedTvIsAddedToAndRemovedFromTheProfile() throws Exception {
        String tv = "NOVARA@TV@1@HDMI 1!HDMI1;HDMI 2!HDMI2";
        assertFalse("added", MyAV.addOrRemoveSelected(app, app, tv, -1, false, false));
        assertEquals("[NOVARA TV 1TV YIR]", profileRows());
        assertTrue("already there", MyAV.addOrRemoveSelected(app, app, tv, -1, false, false));
        assertEquals("[NOVARA TV 1TV YIR]", profileRows());
        assertTrue("the TV is loaded and shown", waitFor(() -> "NOVARA".equals(MyAV.productTable[MyAV.currentLayout][0]), 10000));
        assertTrue("removed", MyAV.addOrRemoveSelected(app, app, tv, -1, true, false));
        assertEquals("[]", profileRows());
    }

    /** The notification's close button: the notification goes and the app ends. */
    private void closeButtonEndsTheApp() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1337));
        assertTrue("exits", exits(() -> new NoteListener().onReceive(app, new Intent(app, NoteListener.class).putExtra("do_action", "MYAVCLOSE"))));
        assertNull(shadowOf(notifications).getNotification(1337));
    }

    /** Back closes the device dialog, and warns that a second back leaves. */
    private void backClosesTheDeviceDialog() throws Exception {
        main().findViewWithTag("SETTINGS-MYAV").performClick();
        assertTrue(waitFor(() -> main().findViewById(50005) != null, 3000));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lastBack = System.currentTimeMillis();
        assertNull(main().findViewById(50005));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNotNull(main().findViewWithTag("PLAY"));
    }

    /** Long after the last back, back only warns; a second back within 2 s ends the app and clears its screen. */
    private void backTwiceWithinTwoSecondsLeaves() throws Exception {
        ShadowToast.reset();
        Thread.sleep(Math.max(0, lastBack + 2100 - System.currentTimeMillis()));
        assertFalse(exits(() -> app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        assertTrue("exits", exits(() -> app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(app.isFinishing());
        assertEquals(0, main().getChildCount());
    }

    // ---- helpers

    private static ViewGroup main() {
        return app.findViewById(R.id.main);
    }

    private static String replies() {
        return NetworkState.messageBuilders[slot].toString();
    }

    private static String profileRows() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MyAV.filesPath + "databases/products_found", null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT make,type,profilenumber,isfixed,mac FROM productsfound WHERE mac LIKE 'IR%'", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        return rows.toString();
    }

    /** Runs action with System.exit turned into an exception; true when the app asked to exit. */
    private static boolean exits(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
