/*
 * Gathers battery and clock state on a worker thread and then hands the time prompt to the UI
 * thread. SleepTimer builds it with the charging flag and the power-saving setting. It reads the
 * battery-optimization exemption and a stored prompt flag, then converts the current time to
 * milliseconds since midnight. It posts a TimePromptTask that keeps this object for its context
 * and activity.
 */
package app.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.Calendar;

class BatteryCheck implements Runnable {

    /**
     * Used here for the power service, and later by TimePromptTask and SaveAlarmTask for the
     * dialog and alarm scheduling.
     */
    final Context context;
    final boolean isCharging;
    final String powerSaving;
    final Activity activity;

    @Override
    public void run() {
        // What package does this app use?
        String packageName = context.getPackageName();

        // Get the Power manager object from the context
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        System.out.println("TIMED== isCharging==" + isCharging);
        System.out.println("TIMED== powerSaving==" + powerSaving);

        Boolean isIgnoringBatteryOptimization = pm.isIgnoringBatteryOptimizations(packageName);
        System.out.println("TIMED==isBattOptIgnored " + isIgnoringBatteryOptimization);


        SharedPreferences getPrefs = activity.getSharedPreferences("UserInfo", 0);
        boolean boardfirstrun = getPrefs.getBoolean("BATTERYPROMPTED", false);



        final Calendar calendar = Calendar.getInstance();
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);


        // Milliseconds since midnight, with seconds dropped. For 14:30 this is 14*3600000 +
        // 30*60000 = 52200000, and TimeSetListener compares the picked time against it.
        final long currentMillis = (mHour * 60 * 60 * 1000 + mMinute * 60 * 1000);

        // The dialog has to be built on the UI thread, so the prompt goes through runOnUiThread
        // instead of running on this worker thread.
        activity.runOnUiThread(new TimePromptTask(this, currentMillis, calendar, mHour, mMinute));

    }

    BatteryCheck(Context context, boolean isCharging, String powerSaving, Activity activity) {
        this.context = context;
        this.isCharging = isCharging;
        this.powerSaving = powerSaving;
        this.activity = activity;
    }

}
