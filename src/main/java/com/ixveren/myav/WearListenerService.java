/*
 * Handles each incoming message event by storing one of its values in MyAV.wearMessage and
 * forwarding another to NoteListener as the "do_action" extra. If MyAVrunninglistener reports that
 * MyAV is not running, the service first launches it.
 */
package com.ixveren.myav;

import android.content.Intent;

public class WearListenerService extends
		com.google.android.gms.wearable.x {
	 @Override
	 public void a(com.google.android.gms.wearable.o messageEvent) {
		 Intent launchIntent;
		 Intent passStuff = new Intent(this, NoteListener.class);
		 MyAV.wearMessage = messageEvent.b();		 
		 Boolean isRunning = MyAVrunninglistener.isMyAVRunning();
		 System.out.println("MY AV IS RUNNING="+isRunning);
		 if (!isRunning)
		 {
			 launchIntent = new Intent(this, MyAV.class);		 
			 launchIntent.setAction("android.intent.action.MAIN");
			 launchIntent.addCategory("android.intent.category.LAUNCHER");
			 new Intent();
			 // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
			 // context, not from an activity.
			 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(launchIntent);
		 }
		 passStuff.putExtra("do_action", messageEvent.a());
		 sendBroadcast(passStuff);
	 }
}
