/*
 * Stores the chosen alarm moment under "ALARMTIME" in the "UserInfo" preferences and schedules a
 * TimedAlarm for it. It runs on the thread TimeSetListener starts and reads
 * SleepTimer.alarmCalendar, which that listener sets just before.
 */
package app.control;

import android.content.SharedPreferences;

import com.ixveren.myav.senders.TimedAlarm;

class SaveAlarmTask implements Runnable {

    final TimeSetListener timeSetListener;

    @Override
    public void run() {

        System.out.println("TIMED== sleeps==" + SleepTimer.alarmCalendar.getTimeInMillis());

        SharedPreferences getPrefs = timeSetListener.promptTask.batteryCheck.activity.getSharedPreferences("UserInfo", 0);
        final SharedPreferences.Editor editor = getPrefs.edit();
        editor.putLong("ALARMTIME", SleepTimer.alarmCalendar.getTimeInMillis());
        // commit blocks until the value is written, which keeps the UI responsive only because
        // this runs on a worker thread.
        editor.commit();

        TimedAlarm alarm = new TimedAlarm();
        alarm.schedule(timeSetListener.promptTask.batteryCheck.context, SleepTimer.alarmCalendar.getTimeInMillis());
    }

    SaveAlarmTask(TimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }
}
