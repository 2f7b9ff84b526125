/*
 * Turns the picked hour and minute into an absolute alarm moment in SleepTimer.alarmCalendar and
 * shows it as HH:mm. It then hands saving and scheduling to SaveAlarmTask on a new thread.
 */
package app.control;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final TimePromptTask promptTask;

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {

        SleepTimer.alarmCalendar = Calendar.getInstance();
        SleepTimer.alarmTime = (hour * 60 * 60 * 1000 + minute * 60 * 1000);
        // a time earlier than now means the same time tomorrow
        if (SleepTimer.alarmTime < promptTask.currentMillis) {
            SleepTimer.alarmTime += 24 * 60 * 60 * 1000;
        }

        // Captured instant minus milliseconds since midnight gives that day's midnight, keeping
        // the captured seconds; adding alarmTime gives the alarm. Example: opened at 22:00
        // (79200000), picking 01:30 gives 5400000 + 86400000 = 91800000, which is 01:30 the next
        // day.
        SleepTimer.alarmCalendar.setTimeInMillis(promptTask.calendar.getTimeInMillis() - promptTask.currentMillis + SleepTimer.alarmTime);
        TextView t = promptTask.batteryCheck.activity.findViewById(129545);
        if (t!=null)
        {
            int hh=SleepTimer.alarmCalendar.get(Calendar.HOUR_OF_DAY);
            int mm=SleepTimer.alarmCalendar.get(Calendar.MINUTE);

            // Pads each part to two digits, so 7 and 5 show as "07:05".
            String hourstr = ""+hh;
            String minutestr = ""+mm;
            if (minutestr.length()==1)
            {
                minutestr = "0"+minutestr;
            }
            if (hourstr.length()==1)
            {
                hourstr = "0"+hourstr;
            }
            String tmp = hourstr+":"+minutestr;
            t.setText(tmp);
        }

        Thread thread = new Thread(new SaveAlarmTask(this));
        thread.start();
    }

    TimeSetListener(TimePromptTask promptTask) {
        this.promptTask = promptTask;
    }
}
