/*
 * Runs a service whose every start command launches a new MdnsWorker thread and returns
 * START_NOT_STICKY. Binding is unsupported because onBind returns null, and the static group
 * address is shared across instances.
 */
package com.ixveren.myav;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.InetAddress;

public class MdnsListener extends Service {
	
	public static InetAddress mdnsGroupAddress;

	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("MDNS");
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		System.out.println("MDNS onDestroySERVICE");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("Mdns Service starting");
		new Thread(new MdnsWorker(this)).start();
		return START_NOT_STICKY;
	}

}
