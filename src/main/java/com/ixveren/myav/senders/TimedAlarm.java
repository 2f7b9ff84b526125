package com.ixveren.myav.senders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixveren.myav.MyAV;

/**
 * The sleep timer's alarm: at the chosen time AlarmManager reopens MyAV, whose onResume then finds
 * ALARMTIME passed and turns every device off. cancel removes a pending alarm.
 */
public class TimedAlarm {

    private PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, MyAV.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void schedule(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
    }

    public void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
