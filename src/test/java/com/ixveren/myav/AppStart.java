package com.ixveren.myav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixveren.myav_trial.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import startup.Preloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MyAV as the launcher does and takes it through its first start, as a user would. */
public class AppStart {

    /**
     * The phone is on a Wi-Fi network as 10.0.2.15; the devices the tests run are on this machine
     * (127.0.0.1), where the app reaches them by the address it is given.
     */
    public static void wifiConnected() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadow.setInetAddress(InetAddress.getByName("10.0.2.15"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Launches MyAV, agrees to the EULA when it is asked, and waits for the first screen. */
    public static MyAV start() throws Exception {
        wifiConnected();
        MyAV activity = Robolectric.buildActivity(MyAV.class).setup().get();
        AlertDialog eula = null;
        long end = System.currentTimeMillis() + 20000;
        ViewGroup main = activity.findViewById(R.id.main);
        while (System.currentTimeMillis() < end && !(Preloader.preloaderFinished && main.getChildCount() > 0)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (eula == null && dialog != null && dialog.isShowing()) {
                eula = dialog;
                eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until done, for at most ms milliseconds; whether it is done. */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Runs the main looper until done, for at most 15 seconds; fails with what if it is not done. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue(what, waitFor(done, 15000));
    }

    /** Waits ms milliseconds, running the main looper meanwhile and once more at the end. */
    public static void idle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** Holds a finger on v long enough for a long click, then lifts it. */
    public static void longPress(View v) throws InterruptedException {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** The first view under root, depth first, that passes the test. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        return null;
    }

    /** The first TextView under root that shows exactly text. */
    public static TextView withText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** How many times part occurs in text. */
    public static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The views under root, one line each: class, tag, content description and text. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getTag() != null) out.append(" tag=").append(view.getTag());
        if (view.getContentDescription() != null) out.append(" desc=").append(view.getContentDescription());
        if (view instanceof TextView) out.append(" text=\"").append(((TextView) view).getText()).append('"');
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }
}
