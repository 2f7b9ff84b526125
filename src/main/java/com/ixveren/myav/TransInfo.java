/*
 * Keeps a UPnP AVTransport renderer playing through a playlist from a foreground service.
 * onStartCommand reads the playlist, the current index, the control URL and the expected state
 * from its intent, takes a wake lock and a Wi-Fi lock, and starts a thread that polls
 * GetTransportInfo about every half second. When the reported state disagrees with
 * expectedTransportState for long enough, the thread resends Play or loads the next audio item
 * through SetUriTask, which then sends its own Play through TransportCommandTask. The thread and
 * the tasks all read and write the public static fields, and the loop keeps running until
 * stopRequested becomes true.
 */
package com.ixveren.myav;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ixveren.myav_trial.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TransInfo extends Service {

	/**
	 * Time in milliseconds of the last Play or recovery attempt, starting at class load; the loop
	 * measures its 4000 and 7000 ms waits from this value.
	 */
	public static long lastPlayTime = new Date().getTime();
	/**
	 * Last CurrentTransportState read from the renderer. It is null when a response had no such
	 * element, so the loop checks for null before comparing.
	 */
	public static String transportState = "STOPPED";
	/**
	 * The polling loop checks this once per pass and exits when it becomes true, then releases
	 * both locks.
	 */
	public static boolean stopRequested = false;
	PowerManager.WakeLock wakeLock;
	/**
	 * True from the first pass of the polling loop until just after the loop exits.
	 */
	public static boolean pollingActive = false;
    /**
     * Returns the index of a playlist row whose column 4 (the upnp:class) contains type; for
     * example, "audio" matches "object.item.audioItem.musicTrack". Going up, it scans forward from
     * start and returns 0 if nothing matches. If start equals the list size, for example 6 in a
     * 6-row list, it wraps and searches for "audio" from row 0. Going down, it checks only the row
     * at start and returns start if that row matches, otherwise 0; a start of 0 or below gives 0.
     */
    public int findItemIndex(String type, boolean isUp, int start){

    	System.out.println("type="+type+" start="+start);
    	if(isUp==true){
    		//////////////////////////////////////////////
    		//  play next item
    		//////////////////////////////////////////////
    		if(start != playlist.size() ){
    			for (int i = start; i < playlist.size(); i++) {
    				ArrayList<String> playlistInner = new ArrayList<String>();
    				playlistInner = (ArrayList<String>) playlist.get(i);
    				System.out.println("type="+playlistInner.get(4)+" i="+i );
    				if(playlistInner.get(4) != null){
    					if(playlistInner.get(4).contains(type)){
    						return i;
    					}
    				}
    			}
    		}else{
    			//////////////////////////////////////////////
    			//  jump to first item
    			//////////////////////////////////////////////
    			return findItemIndex("audio", true, 0);
    		}
    	}else{
    		//////////////////////////////////////////////
    		//  play prev item
    		//////////////////////////////////////////////

    		if(start>0 ){
    			if(start < 0){
    				return start+1;
    			}else{
    				ArrayList<String> playlistInner = new ArrayList<String>();
    				playlistInner = (ArrayList<String>) playlist.get(start);
    				if(playlistInner.get(0) != null){
    					System.out.println("type="+playlistInner.get(4)+" i="+start );
    					if(playlistInner.get(4) != null){
    						if(playlistInner.get(4).contains(type)){
    							return start;
    						}
    					}
    				}
    			}
    		}else{
    			//////////////////////////////////////////////
    			//  jump to first item
    			//////////////////////////////////////////////
    			return 0;
    		}

    	}
    	return 0;
    }    
	
	/**
	 * Returns the whole first match of pattern in content, or null when nothing matches. The
	 * search ignores case and lets . match newlines.
	 */
	protected String extractMatch(String pattern,String content) 
	{
		
		java.util.regex.Matcher m=null;
		String groupMatch=null;
		
		Pattern p=Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m=p.matcher(content);
		
		if(m.find())
		{
			groupMatch=m.group(0);
		}
		
		return(groupMatch);
		
	}	
	
	/**
	 * Returning null means the service cannot be bound; it is driven by its start intent and its
	 * static fields.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("bobo");
		return null;
	}
	/**
	 * Rows from the start intent, each a list of strings in the column layout described on
	 * SetUriTask. findItemIndex reads column 4, and SetUriTask reads up to column 14.
	 */
	public static ArrayList<List<String>> playlist;
	/**
	 * Built when the service object is constructed and shown by startForeground under id 33; from
	 * API 26 on it is built again on MyAV's notification channel.
	 */
	Notification notification = new Notification(
			R.drawable.myav_logo, "Application started", System
			.currentTimeMillis());
	/**
	 * State the renderer should be in. It is set from the start intent and by
	 * TransportCommandTask, and each loop pass compares it with transportState.
	 */
	public static String expectedTransportState = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// From API 26 a foreground notification must name a channel: MyAV's running notification
		// creates "channel_01".
		if (Build.VERSION.SDK_INT >= 26) {
			notification = new Notification.Builder(this, "channel_01").setSmallIcon(R.drawable.myav_logo)
					.setContentText("Application started").build();
		}
		startForeground(33, notification);
			
			// A partial wake lock keeps the CPU running with the screen off, so the polling thread
			// keeps going.
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
			// Held while the loop runs; the loop releases it when it ends.
			wakeLock.acquire();
			
			// The extras supply the playlist, the index now playing (0 when absent), the URL every
			// SOAP request posts to, and the expected state.
			playlist =  (ArrayList<List<String>>) intent.getSerializableExtra("nowplaying");
			nowPlayingIndex = intent.getIntExtra("nowplayingint", 0);
			mediaRendererIp = intent.getStringExtra("mediaRendererIP");
			expectedTransportState = intent.getStringExtra("expectedtransportstate") ;
			////////                Acquire lock for the wifi service               /////////////////
			WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			if (wifiMan != null) {
				wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
						"mywlock");
				// Acquire is retried until the lock reports held. The high-performance mode keeps
				// Wi-Fi active for the steady polling.
				while (!wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			}
		
		new Thread() {

			public void run() {
				// Each pass polls on this thread and then reads the fresh transportState, so polls
				// never queue up ahead of Play or SetAVTransportURI on the AsyncTask executor.
				while(stopRequested==false){
					pollingActive = true;

					// A failed request leaves transportState unchanged, so the checks below then
					// act on the previous reading.
					new PollTransportStateTask().doInBackground();
					if(transportState != null){
						// If the renderer is stuck in TRANSITIONING while playback is expected,
						// Play is resent at most once every 4000 ms. For example, with
						// lastPlayTime at 10000 it waits at 13500 and resends at 14000.
						if (transportState.equals("TRANSITIONING") && expectedTransportState.equals("PLAYING")) {
							if(new Date().getTime() - lastPlayTime >= 4000){
								lastPlayTime = new Date().getTime();
								System.out.println("FAIL DETECTED"+transportState);
								transportState = "PLAYING";

								new TransportCommandTask().execute("Play");
								System.out.println("POSTPAUSE");

							}
						}
					}

					if(transportState != null) {
						// STOPPED while PLAYING is expected is treated as the end of a track, and
						// after 7000 ms the loop loads the next audio row. At index 5 of a 6-row
						// list, findItemIndex gets start 6, equal to the size, and wraps to the
						// first audio row from 0.
						if (transportState.equals("STOPPED") && expectedTransportState.equals("PLAYING")) {
							if(new Date().getTime() - lastPlayTime >= 7000){
								// Resetting lastPlayTime first stops the next passes from loading
								// yet another item while SetUriTask and its Play are still under
								// way.
								lastPlayTime = new Date().getTime();
								System.out.println("TRANSPORTINFO==="+transportState+" lastplaytime="+ (new Date().getTime() - lastPlayTime) );

								nowPlayingIndex = findItemIndex("audio", true, nowPlayingIndex+1);
								// SetUriTask takes the index as a string and sends Play itself
								// once the URI is set.
								new SetUriTask().execute(""+nowPlayingIndex);
							}
						}
					}

					try {
						// This pause, plus the time each request takes, sets the polling rate.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println("TRANSPORTINFO====="+transportState+" expTP==="+expectedTransportState);
					
				}
				// Runs once stopRequested ends the loop. The Wi-Fi lock is released only if it was
				// created and is still held.
				pollingActive = false;
				wakeLock.release();
				if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
			}
		}.start();
		System.out.println("SERVICEENDING");
		// 3 is START_REDELIVER_INTENT: a restart after the system killed the service gets this
		// intent again, never a null one.
		return 3;
	}
	/**
	 * Playlist row now loaded. It is set by the start intent, by the loop when it advances, and by
	 * SetUriTask.
	 */
	public static int nowPlayingIndex = 0;
	/**
	 * Posts a GetTransportInfo SOAP request and stores the CurrentTransportState text in
	 * transportState. The polling loop calls doInBackground directly rather than through execute.
	 */
	public class PollTransportStateTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... message) {
			String strResponse = null;

			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				int timeoutConnection = 600;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 600;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

				// The POST goes to mediaRendererIp exactly as given, so it must hold the full
				// control URL.
				HttpPost post = new HttpPost(mediaRendererIp);
				String myNewString =
						"<?xml version=\"1.0\"?>\n" +
								"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>" +
								"</u:GetTransportInfo>  " +
								"</s:Body></s:Envelope>";

				StringEntity entity = new StringEntity(myNewString, "UTF-8");
				post.setEntity(entity);
				post.addHeader("Content-Type", "text/xml; charset=utf-8");
				post.addHeader("SOAPACTION","\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"");
				HttpResponse response = httpClient.execute(post);
				strResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
			}
			if(strResponse!=null){
				// The lookbehind and lookahead keep the tags out of the match:
				// "<CurrentTransportState>PLAYING</CurrentTransportState>" yields PLAYING. A body
				// without that element sets transportState to null.
				transportState = extractMatch("(?<=CurrentTransportState>)(.*?(?=<\\/CurrentTransportState))",strResponse);
			}
			return transportState;
		}
	}

	/**
	 * Created and acquired in onStartCommand, and released by the polling thread when its loop
	 * ends.
	 */
	public static WifiManager.WifiLock wifiLock = null;




	/**
	 * Loads playlist item msgs[0] on the renderer with DIDL-Lite metadata, then starts playback.
	 * Column layout: 0 id, 1 parentID, 3 title, 4 class, 6 creator, 8 artist, 9 album, 10 genre,
	 * 11 track number, 12 res attributes and body, 13 URI, 14 album art. As in DlnaBrowseLoader's
	 * rows, the title comes decoded; the other text and the addresses come escaped once.
	 */
	public class SetUriTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... msgs) {

			// msgs[0] must be a decimal index inside playlist; a bad number or index throws here,
			// before the try.
			int index = Integer.parseInt(msgs[0]);
			nowPlayingIndex = index;
			ArrayList<String> playlistInner =new ArrayList<String>();
			playlistInner = (ArrayList<String>) playlist.get(index);
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpPost post = new HttpPost(mediaRendererIp);
				// The metadata is written already entity-escaped because it is embedded as text
				// inside CurrentURIMetaData, so each value escaped once for the DIDL is escaped
				// again for the SOAP body.
				String metaData = "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"&gt;";
				// The item element is opened only when column 0 holds an id.
				if(playlistInner.get(0) != null){
					metaData = "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"&gt;&lt;item id=&quot;"+playlistInner.get(0)+"&quot; parentID=&quot;"+playlistInner.get(1)+"&quot; restricted=\"true\"&gt;";
				}
				if(playlistInner.get(3) != null){
					// The decoded title is HTML-encoded once and then has its ampersands escaped
					// again. "A&B" becomes "A&amp;amp;B" in the SOAP body, which reads as
					// "A&amp;B" inside the DIDL.
					metaData = metaData + "&lt;dc:title&gt;"+TextUtils.htmlEncode(playlistInner.get(3)).replace("&","&amp;").replace("'","&apos;")+"&lt;/dc:title&gt;";
				}
				if(playlistInner.get(4) != null){
					metaData = metaData + "&lt;upnp:class&gt;"+playlistInner.get(4)+"&lt;/upnp:class&gt;";
				}
				if(playlistInner.get(6) != null){
					// Values that arrive escaped once need only their ampersands, and here
					// apostrophes, escaped again for the SOAP layer.
					metaData = metaData + "&lt;dc:creator&gt;"+playlistInner.get(6).replace("&","&amp;").replace("'","&apos;")+"&lt;/dc:creator&gt;";
				}
				if(playlistInner.get(8) != null){
					metaData = metaData + "&lt;upnp:artist&gt;"+playlistInner.get(8).replace("&","&amp;").replace("'","&apos;")+"&lt;/upnp:artist&gt;";
				}
				if(playlistInner.get(9) != null){
					metaData = metaData + "&lt;upnp:album&gt;"+playlistInner.get(9).replace("&","&amp;").replace("'","&apos;")+"&lt;/upnp:album&gt;";
				}
				if(playlistInner.get(10) != null){
					metaData = metaData + "&lt;upnp:genre&gt;"+playlistInner.get(10).replace("&","&amp;")+"&lt;/upnp:genre&gt;";
				}
				if(playlistInner.get(11) != null){
					// The class and the track number are inserted unchanged.
					metaData = metaData + "&lt;upnp:originalTrackNumber&gt;"+playlistInner.get(11)+"&lt;/upnp:originalTrackNumber&gt;";
				}
				if(playlistInner.get(14) != null){
					metaData = metaData + "&lt;upnp:albumArtURI&gt;"+playlistInner.get(14).replace("&","&amp;")+"&lt;/upnp:albumArtURI&gt;";
				}
				if(playlistInner.get(12) != null){
					// Column 12 must supply, already escaped, everything between "<res" and
					// "/res>": the attributes, the ">" that closes the start tag, the body and the
					// "<" of the end tag.
					metaData = metaData + "&lt;res"+playlistInner.get(12)+"/res&gt;";
				}


				metaData = metaData + "&lt;/item&gt;&lt;/DIDL-Lite&gt;";


				// Column 13 goes into CurrentURI unchanged, which suits a URI that arrives escaped
				// once.
				String newString = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
						"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
						"<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><CurrentURI>"+playlistInner.get(13)+"</CurrentURI>" +
						"<CurrentURIMetaData>"+metaData+"</CurrentURIMetaData>" +
						"</u:SetAVTransportURI>" +
						"</s:Body>" +
						"</s:Envelope>";

				StringEntity entity = new StringEntity(newString, "UTF-8");
				post.setEntity(entity);
				post.addHeader("Content-Type", "text/xml; charset=utf-8");
				post.addHeader("SOAPACTION","\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"");

				HttpResponse response = httpClient.execute(post);
				HttpEntity responseEntity = response.getEntity();
				String responseString = EntityUtils.toString(responseEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Play is sent whether or not SetAVTransportURI succeeded. It also sets
			// expectedTransportState to PLAYING and resets lastPlayTime.
			new TransportCommandTask().execute("Play");

			return index+"";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
	/**
	 * AVTransport control URL that every request in this class posts to; it is set from the start
	 * intent.
	 */
	public static String mediaRendererIp = "";
	/**
	 * Sends the AVTransport action named by msg[0] with InstanceID 0 and records the state the
	 * loop should expect afterwards. "Stop" makes the loop expect STOPPED and leave the renderer
	 * stopped. "StopT" sends the same Stop but keeps PLAYING expected, so after 7000 ms the loop
	 * moves to the next audio item. Any other name also sets PLAYING.
	 */
	public class TransportCommandTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... msg) {
			try {
				String transportCommand = msg[0];
				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpPost post = new HttpPost(mediaRendererIp);
				String speed = "<Speed>1</Speed>";
				if(msg[0].equals("Play")) {
					expectedTransportState = "PLAYING";
					// Play updates lastPlayTime here, so the loop's waits count from the latest
					// Play.
					lastPlayTime = new Date().getTime();
				} else {
					// only Play carries a Speed argument
					speed = "";
					expectedTransportState = "PLAYING";
					if(msg[0].equals("StopT") ) {
						transportCommand = "Stop";
					}
					if(msg[0].equals("Stop") ) {
						expectedTransportState = "STOPPED";
					}
					if(msg[0].equals("Seek") ) {

					}
				}

				String newString = "<?xml version=\"1.0\"?>\n"+
						"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"+transportCommand+" xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"+speed+"</u:"+transportCommand+"></s:Body></s:Envelope>";

				StringEntity entity = new StringEntity(newString, "UTF-8");
				post.setEntity(entity);
				post.addHeader("Content-Type", "text/xml; charset=utf-8");
				// The SOAPACTION header and the body element both use transportCommand, so "StopT"
				// goes out as Stop in both.
				post.addHeader("SOAPACTION","\"urn:schemas-upnp-org:service:AVTransport:1#"+transportCommand+"\"");

				HttpResponse response = httpClient.execute(post);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
