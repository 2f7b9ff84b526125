/*
 * Moves a device's network-audio list cursor to a chosen entry and opens it. startSync reads the
 * status on a new thread and pulls the title, play status and list position out of it with
 * regexes. It scrolls by the difference between position+1 and the reported position, then sends
 * CurRight. Folder classes then get a fresh empty grid, one more folder level and a NetAudioPoller
 * fetch from 0, and play classes load album art. On the "Now Playing" screen it first sends
 * CurLeft and repeats itself in "refresh" mode, and classes starting with "rtrt" are always
 * repeated in that mode.
 */
package app.fenterix;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import app.net.TimedHttpGet;

public class NetAudioSync {

	public NetAudioSync() {
	}

	String playStatus;
	String titleText;
	ComponentActivity act;
	Context con;
	boolean refreshNeeded=true;
	/**
	 * Cleared when another instance takes over or the work is done; every later step checks it.
	 */
	Boolean active=true;
	int deviceIndex;
	/**
	 * The device's last reported list position, counted from 1, shared with NetAudioPoller, which
	 * also writes it.
	 */
	public static int listPosition;

	public void  startSync(ComponentActivity activity,Context context, final int deviceid, final int position,final String itemClass,final String doStatusFinalCheck) {
		deviceIndex=deviceid;
		act=activity;
		con=context;		
		// Adding one puts the entry index on the device's 1-based scale; for example, position 3
		// becomes 4, and a device at 6 is scrolled with direction 1 by 2.
		final int position2=position+1;
		new Thread() {
			public void run() 	{

				if(itemClass.startsWith("rtrt") && !doStatusFinalCheck.equals("refresh")){

					// The repeat runs on a new instance; after 550 ms this instance stands down,
					// so only the repeat moves the cursor.
					new NetAudioSync().startSync(act, con, deviceIndex, position,itemClass, "refresh");

					try {Thread.sleep(550);} catch (InterruptedException e) {e.printStackTrace();}
					active=false;
					refreshNeeded=false;
				}
				
				if(active){
					try {
						HttpClient myHTTPClient = new DefaultHttpClient();
						String deviceIP=MyAV.productTable[deviceIndex][3];
						String statusUrl="http://"+deviceIP+"/goform/AppCommand.xml";
						HttpPost myConnection01 = new HttpPost(statusUrl);
						myConnection01.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r"+
								"<tx>\r"+
								"<cmd id=\"1\">GetNetAudioStatus</cmd>\r"+
								"</tx>\r", "UTF-8"));

						myConnection01.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
						myConnection01.addHeader("User-Agent", " CyberGarage-HTTP/1.1 DLNADOC/1.50");  

						HttpResponse myResponse01 = myHTTPClient.execute(myConnection01);
						// If the request fails, the regexes below read whatever reply is already
						// in MyAV.lastCommandText.
						MyAV.lastCommandText =EntityUtils.toString(myResponse01.getEntity());

					} catch (Exception e1) {
						e1.printStackTrace();
					}

				
					titleText=MyAV.regexFind("(?<=\"title\">)(?!\"title\">)(.*?(?=</text>))",MyAV.lastCommandText);
					playStatus=MyAV.regexFind("(?<=<playstatus>)(?!<playstatus>)(.*?(?=</playstatus>))",MyAV.lastCommandText);				
					System.out.println("FENTERIX==new====getdenonstatusandmove== itemclass="+itemClass+" ttitle="+titleText+" =playstat="+playStatus+" denopos="+NetAudioSync.listPosition);				



					// CurLeft leaves the Now Playing screen, and the 550 ms pause gives the device
					// time before the list is read again in refresh mode.
					if(titleText!=null && titleText.equals("Now Playing") && !doStatusFinalCheck.equals("refresh"))	{
						new TimedHttpGet().fetch("http://"+MyAV.productTable[deviceIndex][3]+"/goform/formiPhoneAppNetAudioCommand.xml?CurLeft","","");
						try {Thread.sleep(550);} catch (InterruptedException e) {e.printStackTrace();}

						if(!itemClass.equals("MOVEBACK"))
							new NetAudioSync().startSync(act, con, deviceIndex, position,itemClass, "refresh");
						active=false;
						refreshNeeded=false;
					}

					if(active){
						// MOVEBACK only needs the step back, so it stops here with no scroll and
						// no CurRight.
						if( itemClass.equals("MOVEBACK")){
							active=false;
							refreshNeeded=false;
						}
						if(active){
							String tempListPos=MyAV.regexFind("(?<=<listposition>)(?!<listposition>)(.*?(?=</listposition>))",MyAV.lastCommandText);
							if(tempListPos!=null) {
								NetAudioSync.listPosition=Integer.parseInt(tempListPos);//listposition;
							}
							if(active){
								if(position2>listPosition){
									new NetAudioPoller().sendLineScroll(0,(position2-listPosition),deviceIndex);
									refreshNeeded=true;
								}
								if(position2<listPosition){
									new NetAudioPoller().sendLineScroll(1,(listPosition-position2),deviceIndex);
									refreshNeeded=true;
								}

								// In refresh mode it waits 450 ms after scrolling so the device
								// settles before the entry is opened.
								if(doStatusFinalCheck.equals("refresh"))
									try {Thread.sleep(450);} catch (InterruptedException e) {e.printStackTrace();}
							}
							// refreshNeeded starts as true, so CurRight is sent even when the
							// cursor already sat on the entry.
							if(refreshNeeded){
								new TimedHttpGet().fetch("http://"+MyAV.productTable[deviceIndex][3]+"/goform/formiPhoneAppNetAudioCommand.xml?CurRight","","");

								if(itemClass!=null && itemClass.startsWith("d")) {
									// The old list is replaced on the UI thread with an empty
									// GridLayout that has the id 50100, which ListItemBuilder
									// looks up.
									act.runOnUiThread(new Runnable() {
										public void run() {
											ScrollView myScroll = (ScrollView) act.findViewById(50103);
											if (myScroll != null) {
												myScroll.removeAllViews();
											}

											GridLayout gridLayout2 = new GridLayout(con);
											gridLayout2.setId(50100);
											gridLayout2.setOrientation(GridLayout.VERTICAL);
											TableRow.LayoutParams gridParamsx = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
											gridLayout2.setLayoutParams(gridParamsx);
											if (myScroll != null) {
												myScroll.addView(gridLayout2);
											}
										}
									});

									// Depth 1 holds off tile building until NetAudioPoller's fetch
									// from position 0 returns it to 0.
									MyAV.layerDepth=1;
									MyAV.dlnaFolderLevel++;
									if(!itemClass.equals("ds$")){
										new NetAudioPoller().fetchStatus(act, con, deviceIndex, MyAV.productTable[deviceIndex][17], "0");
									}
								}
								if(itemClass.startsWith("p")  || itemClass.startsWith("cp")) {
									MyAV.layerDepth=1;
									// Album art is requested after a 4050 ms delay, starting with
									// a retry count of 0.
									new AlbumArtLoader().load(act, con, deviceIndex, 0, "http://" + MyAV.productTable[deviceIndex][3] + "/NetAudio/art.asp-jpg", 4050, 8250, null);
								}
							}
						}
					}
				}
			}}.start();
		}
}
