/*
 * Runs on the UI thread to show a 24-hour TimePickerDialog preset to the captured hour and minute,
 * wired to a TimeSetListener that reads this task's fields. Opening the prompt also cancels the
 * scheduled TimedAlarm and resets the view with id 129545, if present, to "--:--". The old timer
 * therefore stays off until a new time is picked.
 */
package app.control;

import android.app.TimePickerDialog;
import android.widget.TextView;

import com.ixveren.myav.senders.TimedAlarm;

import java.util.Calendar;

class TimePromptTask implements Runnable {

    final BatteryCheck batteryCheck;
    /**
     * Kept so that TimeSetListener measures the picked time against the moment the prompt opened,
     * not the moment the user confirms.
     */
    final long currentMillis;
    final Calendar calendar;
    final int hour;
    final int minute;

    @Override
    public void run() {

        TimePickerDialog alert = new TimePickerDialog(batteryCheck.context,new TimeSetListener(this), hour, minute, true);

        alert.setTitle("All power off sleep timer");
        alert.show();
        alert.setOnDismissListener(SleepTimer.dismissListener);

        TimedAlarm alarm = new TimedAlarm();
        alarm.cancel(batteryCheck.context);

        TextView t = batteryCheck.activity.findViewById(129545);
        if (t!=null)
        {
            t.setText("--:--");
        }
    }

    TimePromptTask(BatteryCheck batteryCheck, long currentMillis, Calendar calendar, int hour, int minute) {
        this.batteryCheck = batteryCheck;
        this.currentMillis = currentMillis;
        this.calendar = calendar;
        this.hour = hour;
        this.minute = minute;
    }
}
