/*
 * Runs a foreground service that, on each start command, first acquires a shared high-performance
 * Wi-Fi lock and then posts an ongoing notification. The notification's buttons send actions to
 * NoteListener, and tapping it opens MyAV. A UpnpWorker thread starts last. The socket, group
 * address and lock are static, so all instances and the worker share them. onDestroy releases the
 * lock only if it is still held.
 */
package com.ixveren.myav;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixveren.myav_trial.R;

import java.net.InetAddress;
import java.net.MulticastSocket;

public class UpnpListener extends Service
{
	
	Handler handler = new UpnpHandler(this);
	
	public static MulticastSocket multicastSocket;
	
	public static InetAddress multicastGroupAddress;

	/**
	 * The lock is static so that repeated starts reuse one lock, and onDestroy can reach the same
	 * lock to release it.
	 */
	public static WifiManager.WifiLock wifiLock;

	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("bobo");
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		System.out.println("onDestroySERVICE");
		if(wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("Service starting");
         
        /////////////////
        //Wifi Lock
        /////////////////
        WifiManager wlock = (WifiManager)getSystemService(android.content.Context.WIFI_SERVICE);
        if(wlock != null)
        {
        // The lock is created only on the first start; later starts find it non-null and skip
        // creation.
        if (wifiLock == null) wifiLock = wlock.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mywlock");
	    // Calls acquire again on each pass until isHeld reports true.
	    while(!wifiLock.isHeld())
	    	wifiLock.acquire();
        }
        
        /////////////////
        //RemoteControl//
        /////////////////
         // building the intent to open MyAV on click
        Intent notificationIntent = new Intent(this, MyAV.class);
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        
        
        // Tapping the notification logo opens MyAV through this activity PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        PendingIntent.getService(this, 0, new Intent(this, NoteListener.class), 0);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RemoteViews NotificationView = new RemoteViews(getPackageName(), R.layout.notification_widglayout);
        
        NotificationView = new RemoteViews(getPackageName(), R.layout.notification_widglayout);
        // Each button gets its own request code (VOLUP 0, VOLDOWN 1, ALLPOWERON 2, ALLPOWEROFF 3,
        // MYAVCLOSE 4). These intents differ only in their extras, so without distinct codes they
        // would match and share one PendingIntent carrying a single action.
        NotificationView.setOnClickPendingIntent(R.id.volDown, PendingIntent.getBroadcast(this, 1, new Intent(this, NoteListener.class).putExtra("do_action","VOLDOWN"), 0));
        NotificationView.setOnClickPendingIntent(R.id.volUp, PendingIntent.getBroadcast(this, 0, new Intent(this, NoteListener.class).putExtra("do_action","VOLUP"), 0));
        NotificationView.setOnClickPendingIntent(R.id.MyAVlogo, pendingIntent);
        
        NotificationView.setOnClickPendingIntent(R.id.powerOn, PendingIntent.getBroadcast(this, 2, new Intent(this, NoteListener.class).putExtra("do_action","ALLPOWERON"), 0));
        NotificationView.setOnClickPendingIntent(R.id.powerOff, PendingIntent.getBroadcast(this, 3, new Intent(this, NoteListener.class).putExtra("do_action","ALLPOWEROFF"), 0));
        NotificationView.setOnClickPendingIntent(R.id.closeapp, PendingIntent.getBroadcast(this, 4, new Intent(this, NoteListener.class).putExtra("do_action","MYAVCLOSE"), 0));
    
        Notification noti = null;
  
        //below API 16 (Jelly Bean) Notification.Builder is not available
        if (MyAV.androidSdkVersion < 16)
        {
 
        // Below API 16, the notification is built with the legacy constructor and
        // setLatestEventInfo, and contentView is then swapped for the custom button layout.
        noti = new Notification(R.drawable.myav_logo, "Searching for devices",
		        System.currentTimeMillis());
		        
		        noti.setLatestEventInfo(this, "MyAV", "MyAV is running", pendingIntent);
		        // FLAG_NO_CLEAR stops "clear all" from dismissing the remote-control notification.
		        noti.flags |= Notification.FLAG_NO_CLEAR;
		        noti.contentView = NotificationView;
		        // Both branches use id 1337, so repeated starts replace the same notification
		        // rather than adding new ones.
		        startForeground(1337, noti);
        }
        else
        {
        
        	// From API 16 on, the builder sets the custom button layout directly and uses maximum
        	// priority.
        	Notification builder = new Notification.Builder(this)
        	.setContentTitle("MyAV")
        	.setContentText("MyAV is Running")
        	.setSmallIcon(R.drawable.myav_logo_noti)
        	.setPriority(Notification.PRIORITY_MAX)
        	.setContent(NotificationView)
        	.setOngoing(true)
			.build();
		
		        // These flags are ORed in after build() so the built notification carries no-clear
		        // and ongoing behaviour.
		        builder.flags |= Notification.FLAG_NO_CLEAR;
			    builder.flags |= Notification.FLAG_ONGOING_EVENT;       
		        startForeground(1337, builder);
        	
		        
        
        }
        /////////////////
        //Start Worker
        /////////////////
        new Thread(new UpnpWorker(this)).start();
        
        // The lock stays held while the worker runs and is released in onDestroy.
        //Service will not be restarted if it is killed.
        return START_NOT_STICKY;
    }

}
