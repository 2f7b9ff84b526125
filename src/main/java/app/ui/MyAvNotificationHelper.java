/*
 * Posts a persistent status-bar notification with custom RemoteViews whose buttons send broadcasts
 * to NoteListener. Each button's Intent carries its action name in the "do_action" extra, and the
 * logo opens the activity in resultIntent. The compact layout gets volume, power and close
 * buttons, and the expanded layout adds channel and mute buttons. From Android O the notification
 * goes through a channel and a compat builder; older versions use Notification.Builder, with the
 * expanded view only from N.
 */
package app.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.NoteListener;
import com.ixveren.myav_trial.R;

public class MyAvNotificationHelper {

    public void showRunningNotification(Activity activity, Context context) {
        // The same intent serves the logo PendingIntent here and the TaskStackBuilder further
        // down.
        Intent resultIntent = new Intent(context, MyAV.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        int flag= 0;
        // Android 12 (S) and newer reject PendingIntents without a mutability flag, so
        // FLAG_IMMUTABLE is used there, and no flags on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag=PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, flag);

        // These flags are set after the logo PendingIntent is made; they are on the intent by the
        // time the TaskStackBuilder adds it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RemoteViews collapsedView=new RemoteViews(activity.getPackageName(),
                R.layout.notification_widglayout);
        collapsedView=new RemoteViews(activity.getPackageName(),
                R.layout.notification_widglayout);
        Intent downIntent = new Intent(context, NoteListener.class);
        downIntent.putExtra("do_action", "VOLDOWN");
        // Request codes 1, 0, 2, 3 and 4, plus 5 to 7 below, keep each action's broadcast apart,
        // since PendingIntents that differ only in extras would match and be shared.
        PendingIntent downbIntent = PendingIntent.getBroadcast(context, 1, downIntent, flag);
        collapsedView.setOnClickPendingIntent(R.id.volDown,downbIntent);

        Intent upIntent = new Intent(context, NoteListener.class);
        upIntent.putExtra("do_action", "VOLUP");
        PendingIntent upbIntent = PendingIntent.getBroadcast(context, 0, upIntent, flag);
        collapsedView.setOnClickPendingIntent(R.id.volUp,upbIntent);

        // The logo button opens the activity through the PendingIntent built first, not through a
        // broadcast.
        collapsedView.setOnClickPendingIntent(R.id.MyAVlogo,pendingIntent);

        Intent poIntent = new Intent(context, NoteListener.class);
        poIntent.putExtra("do_action", "ALLPOWERON");
        PendingIntent pobIntent = PendingIntent.getBroadcast(context, 2, poIntent, flag);
        collapsedView.setOnClickPendingIntent(R.id.powerOn,pobIntent);

        Intent pfIntent = new Intent(context, NoteListener.class);
        pfIntent.putExtra("do_action", "ALLPOWEROFF");
        PendingIntent pfbIntent = PendingIntent.getBroadcast(context, 3, pfIntent, flag);
        collapsedView.setOnClickPendingIntent(R.id.powerOff,pfbIntent);

        Intent cIntent = new Intent(context, NoteListener.class);
        cIntent.putExtra("do_action", "MYAVCLOSE");
        PendingIntent cbIntent = PendingIntent.getBroadcast(context, 4, cIntent, flag);
        collapsedView.setOnClickPendingIntent(R.id.closeapp,cbIntent);

        new RemoteViews(activity.getPackageName(),
                R.layout.notification_widglayout);
        final RemoteViews expandedView=new RemoteViews(activity.getPackageName(),
                R.layout.notification_widglayout_big);
        Intent downIntentB = new Intent(context, NoteListener.class);
        downIntentB.putExtra("do_action", "VOLDOWN");
        // The expanded view uses the same request code and extras per action as the collapsed
        // view, so each pair resolves to one matching PendingIntent.
        PendingIntent downbIntentB = PendingIntent.getBroadcast(context, 1, downIntentB, flag);
        expandedView.setOnClickPendingIntent(R.id.volDown,downbIntentB);

        Intent upIntentB = new Intent(context, NoteListener.class);
        upIntentB.putExtra("do_action", "VOLUP");
        PendingIntent upbIntentB = PendingIntent.getBroadcast(context, 0, upIntentB, flag);
        expandedView.setOnClickPendingIntent(R.id.volUp,upbIntentB);

        expandedView.setOnClickPendingIntent(R.id.MyAVlogo,pendingIntent);

        Intent poIntentB = new Intent(context, NoteListener.class);
        poIntentB.putExtra("do_action", "ALLPOWERON");
        PendingIntent pobIntentB = PendingIntent.getBroadcast(context, 2, poIntentB, flag);
        expandedView.setOnClickPendingIntent(R.id.powerOn,pobIntentB);

        Intent pfIntentB = new Intent(context, NoteListener.class);
        pfIntentB.putExtra("do_action", "ALLPOWEROFF");
        PendingIntent pfbIntentB = PendingIntent.getBroadcast(context, 3, pfIntentB, flag);
        expandedView.setOnClickPendingIntent(R.id.powerOff,pfbIntentB);

        Intent cIntentB = new Intent(context, NoteListener.class);
        cIntentB.putExtra("do_action", "MYAVCLOSE");
        PendingIntent cbIntentB = PendingIntent.getBroadcast(context, 4, cIntentB, flag);
        expandedView.setOnClickPendingIntent(R.id.closeapp,cbIntentB);

        Intent buttonintentChanelUp = new Intent(context, NoteListener.class);
        buttonintentChanelUp.putExtra("do_action", "CHANNELUP");
        // Channel up, channel down and mute exist only in the expanded layout, on request codes 5,
        // 6 and 7.
        PendingIntent bIntentChanelUp = PendingIntent.getBroadcast(context, 5,buttonintentChanelUp,flag);
        expandedView.setOnClickPendingIntent(R.id.chanUp,bIntentChanelUp);

        Intent buttonintentChanelUpS= new Intent(context, NoteListener.class);
        buttonintentChanelUpS.putExtra("do_action", "CHANNELDOWN");
        PendingIntent bIntentChanelUpS = PendingIntent.getBroadcast(context, 6,buttonintentChanelUpS,flag);
        expandedView.setOnClickPendingIntent(R.id.chanDown,bIntentChanelUpS);

        Intent buttonintentMute = new Intent(context, NoteListener.class);
        buttonintentMute.putExtra("do_action", "MUTE");
        PendingIntent bIntentMute = PendingIntent.getBroadcast(context, 7,buttonintentMute,flag);
        expandedView.setOnClickPendingIntent(R.id.mute,bIntentMute);

        final Notification notification;
        final NotificationManager notificationManager;
        final String channelId="channel_01";
        // From Android O a notification must name a channel that exists; this one is created with
        // low importance before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "MyAV", NotificationManager.IMPORTANCE_LOW);

            // A null NotificationManager posts nothing in either branch.
            if (notificationManager!=null) {

                final androidx.core.app.h_2.d_2 builder = new androidx.core.app.h_2.d_2(context, channelId)
                        .j("MyAV")
                        .q(R.drawable.myav_logo_noti)
                        .k(expandedView)
                        .l(collapsedView)
                        .o(true)
                        .f(channelId);

                // A back stack holding only resultIntent becomes the pending intent handed to the
                // builder, with request code 0 and the same mutability flag.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPending = stackBuilder.getPendingIntent(0, flag);
                builder.h(resultPending);
                // Creating channel_01 again on later calls leaves the existing channel in place.
                notificationManager.createNotificationChannel(notificationChannel);
                notification =  builder.b();
                // Both branches post under id 1337, so a later call replaces the existing
                // notification instead of adding a second one.
                notificationManager.notify(1337, notification);
            }
        } else {
            // Before O there is no channel; the builder is made from the context alone, and the
            // notification is marked with PRIORITY_MAX.
            Notification.Builder builderA = new Notification.Builder(context);
            // Only N and newer get the expanded layout via setCustomBigContentView; older versions
            // show just the collapsed view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) notification = builderA.setContentTitle("MyAV")
                    .setContentText("MyAV is Running")
                    .setSmallIcon(R.drawable.myav_logo_noti)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContent(collapsedView)
                    .setCustomBigContentView(expandedView)
                    .setOngoing(true)
                    .build();
            else {
                notification = builderA.setContentTitle("MyAV")
                        .setContentText("MyAV is Running")
                        .setSmallIcon(R.drawable.myav_logo_noti)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContent(collapsedView)
                        .setOngoing(true)
                        .build();
            }

            // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being swiped away or
            // cleared along with the others.
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager!=null) notificationManager.notify(1337, notification);
        }
    }
}
