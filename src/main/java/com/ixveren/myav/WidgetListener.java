/*
 * Builds the home-screen widget's controls. On each update, every instance of this provider gets a
 * RemoteViews in which seven buttons broadcast to NoteListener with a do_action extra, and the
 * logo opens the MyAV activity. Each broadcast is an ACTION_APPWIDGET_UPDATE intent that also
 * carries the widget ids passed to onUpdate, and the receiver tells the buttons apart only by
 * do_action.
 */
package com.ixveren.myav;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixveren.myav_trial.R;

import java.util.Random;

public class WidgetListener extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		System.out.println("Widget===");
		ComponentName thisWidget = new ComponentName(context, WidgetListener.class);

		// All ids for this provider are fetched, so every placed widget is rebuilt, not only those
		// listed in appWidgetIds.
		int allWidgetIds[] = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			Random rand = new Random();

			int num_to_display = rand.nextInt(100);

			RemoteViews remoteViews = new RemoteViews(context
					.getPackageName(), R.layout.widget_layout);


			Intent intent = new Intent(context, NoteListener.class);

              // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE
              // is used there. Earlier versions use FLAG_UPDATE_CURRENT, which replaces the extras
              // of a matching existing PendingIntent with the new ones.
              int res = 0;
              if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
                  res = PendingIntent.FLAG_IMMUTABLE;
              }else{
                  res = PendingIntent.FLAG_UPDATE_CURRENT;
              }
			// The action and ids are set again before each button, though only do_action changes
			// between buttons.
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "VOLUP");
			// A distinct request code (0 to 7) for each button keeps the PendingIntents separate.
			// The same Intent object is reused, so without different codes they would match and
			// share one do_action; each PendingIntent gets a copy, as later buttons change it.
			PendingIntent volup = PendingIntent.getBroadcast(context, 0,

					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.volUp, volup);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "VOLDOWN");
			PendingIntent voldown = PendingIntent.getBroadcast(context, 1,
					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.volDown, voldown);
			// Each updateAppWidget call pushes the views with every binding set so far, so the
			// widget gains its buttons in steps.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "ALLPOWERON");
			PendingIntent allpoweron = PendingIntent.getBroadcast(context, 2,
					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.powerOn, allpoweron);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "ALLPOWEROFF");
			PendingIntent allpoweroff = PendingIntent.getBroadcast(context, 3,
					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.powerOff, allpoweroff);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "CHANNELUP");
			PendingIntent channelup = PendingIntent.getBroadcast(context, 4,
					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.chanup, channelup);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "CHANNELDOWN");
			PendingIntent channeldown = PendingIntent.getBroadcast(context, 5,
					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.chandown, channeldown);

			Intent launchIntent = new Intent(context , MyAV.class);
			launchIntent.setAction("android.intent.action.MyAV");
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// Request code 6 and getActivity keep this PendingIntent apart from the broadcast
			// ones.
			PendingIntent launchapp = PendingIntent.getActivity(context, 6, launchIntent, res);
			remoteViews.setOnClickPendingIntent(R.id.MyAVlogo, launchapp);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra("do_action", "MUTE");
			PendingIntent mutesound = PendingIntent.getBroadcast(context, 7,
					new Intent(intent), res);
			remoteViews.setOnClickPendingIntent(R.id.mute, mutesound);
			// Only this last call pushes the mute button's binding, completing the widget's set of
			// buttons.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);

		}

	}

}
