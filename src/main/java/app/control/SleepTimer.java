/*
 * Entry point of the sleep timer. startSleepTimer asks for the overlay permission if it is
 * missing, cancels any scheduled TimedAlarm, and reads the charging state and the "psm_switch"
 * system setting. It then starts a BatteryCheck thread, which leads to the time picker. The static
 * alarmCalendar and alarmTime are written by TimeSetListener and read by SaveAlarmTask.
 */
package app.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;

import com.ixveren.myav.senders.TimedAlarm;

import java.util.Calendar;

public class SleepTimer {

    /**
     * Request code passed to startActivityForResult for the overlay settings screen, so the result
     * comes back to the activity tagged with this code.
     */
    public static int overlayRequestCode = 5469;

    /**
     * Set on the time picker by TimePromptTask; it does nothing when the dialog closes.
     */
    public static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {

        }
    };
    public static Calendar alarmCalendar;
    public static long alarmTime;

    public static void requestOverlayPermission(Activity activityInstance,Context c) {
        // The settings screen opens only when the permission is missing, and the package URI
        // points it at this app.
        if (!Settings.canDrawOverlays(c)) {
            activityInstance.startActivityForResult(
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activityInstance.getPackageName())
                ),
                overlayRequestCode);
        }
    }

    public static void startSleepTimer(Activity activityInstance,Context c){

        if (!Settings.canDrawOverlays(c)) {
            requestOverlayPermission(activityInstance,c);

        }

        TimedAlarm alarm = new TimedAlarm();
        alarm.cancel(c);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to updates.
        Intent batteryStatus = c.registerReceiver(null, ifilter);

        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery is treated as charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL;

        String powerSaving = Settings.System.getString(activityInstance.getContentResolver(), "psm_switch");

        // The rest of the flow runs on this thread, so startSleepTimer returns right after
        // starting it.
        Thread thread = new Thread(new BatteryCheck(c, isCharging, powerSaving, activityInstance));
        thread.start();


    }
}
