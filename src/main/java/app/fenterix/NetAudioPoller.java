/*
 * Reads a device's network-audio status, turns the listed entries into grid tiles, and keeps the
 * device's list cursor lined up with the page being shown. fetchStatus works on its own thread. It
 * waits until the shared MyAV.dlnaShuffle flag is clear, claims it, posts GetNetAudioStatus,
 * parses the reply with XmlStatusHandler, and passes each entry to a new ListItemBuilder. If the
 * device reports a list position other than the one expected, it sends SetNetAudioLineScroll by
 * the difference and starts another fetch. After a page is added, it scrolls by 7 and fetches from
 * listPos+7 while entries remain. The flag is cleared before each return shown and at the end of
 * the thread.
 */
package app.fenterix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.dlna.ui.HomeNavigator;
import app.net.TextPoster;
import app.status.ParsedStatus;
import app.status.XmlStatusHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetAudioPoller {

	/**
	 * Posts a SetNetAudioLineScroll command to the device, using the host in productTable column
	 * 3; the reply is only printed. Direction is 1 when the device is ahead of the wanted position
	 * and 0 when it is behind.
	 */
	protected void sendLineScroll(int direction,int value,int deviceid) {
		String postdata="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<tx>\r"+
				"<cmd id=\"1\">SetNetAudioLineScroll</cmd>\n"+
				"<direction>"+direction+"</direction>\n"+
				"<value>"+value+"</value>\n"+
				"</tx>\n";

		String response =new TextPoster().postText("http://"+MyAV.productTable[deviceid][3]+"/goform/AppCommand.xml",postdata,"Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50",1000);
		System.out.println("XML==="+response);
	}	


	/**
	 * 999 marks "not yet known"; totalCount and windowEnd keep it until a page arrives whose
	 * position matches.
	 */
	int totalCount=999;
	int listPos;
	int startIndex;
	int windowEnd=999;
	int deviceIndex=0;
	public static String statusUrl;

	public void fetchStatus(final ComponentActivity act,final Context con, final int device, final String sourcecode, final String listPosition){	


		new Thread() {
			public void run() 	{

				// The icons are loaded on this worker thread each time fetchStatus is called.
				Bitmap iconB1=MyAV.loadBitmap("folder_icon",MyAV.filesPath+"images/folder_icon.webp");
				BitmapDrawable folder_icon=new BitmapDrawable(iconB1);
				Bitmap iconB2=MyAV.loadBitmap("music_icon",MyAV.filesPath+"images/music_icon.webp");
				BitmapDrawable music_icon=new BitmapDrawable(iconB2);

				Bitmap musicB=MyAV.loadBitmap("video_icon",MyAV.filesPath+"images/video_icon.webp");
				BitmapDrawable video_icon=new BitmapDrawable(musicB);

				System.out.println("DENON==new====starting=="+sourcecode+" stnIN="+listPosition+" LOOPER=="+Looper.myLooper());
				String originalListPosition=listPosition;
				// "START" is a first load: it waits 1450 ms and then reads from position 0.
				if(originalListPosition.equals("START")) {
					try {
						Thread.sleep(1250+200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					originalListPosition="0";
				}
				listPos=Integer.parseInt(originalListPosition);

				// Busy-waits while another poll holds dlnaShuffle, forcing layerDepth to 1 meanwhile.
				// Check and set happen together under the class lock.
				synchronized(NetAudioPoller.class){
				while(MyAV.dlnaShuffle){
					MyAV.layerDepth=1;
					System.out.println("DENON===gui99isrunning");
				}
				// For the first page, after a 950 ms pause, depth goes back to 0 so that tiles may
				// be built again, including when NetAudioSync or the wait loop above had raised it
				// to 1.
				if(listPos==0) {
					try {
						Thread.sleep(750+200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyAV.layerDepth=0;
				}
				MyAV.dlnaShuffle=true;
				}
				startIndex=999;


				try {
					System.out.println("FENTERIX===HTTP START");
					HttpClient myHTTPClient = new DefaultHttpClient();
					String deviceIP=MyAV.productTable[device][3];
					String commandUrl="http://"+deviceIP+"/goform/AppCommand.xml";
					HttpPost myConnection01 = new HttpPost(commandUrl);
					myConnection01.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r"+
							"<tx>\r"+
							"<cmd id=\"1\">GetNetAudioStatus</cmd>\r"+
							"</tx>\r", "UTF-8"));

					myConnection01.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
					myConnection01.addHeader("User-Agent", " CyberGarage-HTTP/1.1 DLNADOC/1.50");  

					HttpResponse myResponse01 = myHTTPClient.execute(myConnection01);
					// The reply is stored in the shared MyAV.lastCommandText, which NetAudioSync
					// also reads and overwrites.
					MyAV.lastCommandText =EntityUtils.toString(myResponse01.getEntity());
					System.out.println("FENTERIX==CURRENTURI RESPONSE="+MyAV.lastCommandText.replace("\n","").replace("\r",""));

				} catch (Exception e1) {
					e1.printStackTrace();
					MyAV.dlnaShuffle=false;
					return;
				}

				// The reply is only processed while the list view is active; leaving depth 0 drops
				// it.
				if(MyAV.lastCommandText!=null && MyAV.layerDepth==0){
					// Replacing &amp; with "and" stops the SAX parser from meeting a bare
					// ampersand when it decodes entities.
					MyAV.lastCommandText =MyAV.lastCommandText.replaceAll("&apos;","'");
					MyAV.lastCommandText =MyAV.lastCommandText.replaceAll("&amp;","and");
					ParsedStatus status=null;
					try{
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XmlStatusHandler statusReader = new XmlStatusHandler();
						xr.setContentHandler(statusReader);
						InputSource linksInput = new InputSource(new ByteArrayInputStream(MyAV.lastCommandText.getBytes()));
						xr.parse(linksInput);
						// The parsed result is read from a static field only after a parse that
						// succeeded.
						status=XmlStatusHandler.status;
					}catch(Exception e){
					}


					if(status!=null){
						ArrayList<String> navTitle=status.getTitles();
						ArrayList<String> navId=status.getIds();
						ArrayList<String> navPath=status.getPaths();
						ArrayList<String> navMyStuff=status.getFields();

						// Path index 1 and field indices 3 and 4 are read below, so replies with
						// fewer paths or fields are ignored.
						if(navTitle.size()>0 && navPath.size()>3 && navMyStuff.size()>5){

							String attrib="";

							attrib=navPath.get((1))+"";
							// A home or popup path refreshes the home tile and starts a fetch from
							// 0; the entries of this reply are still processed afterwards.
							if(attrib!=null && attrib.equals("home") || attrib!=null && attrib.contains("popup")){
								new HomeNavigator().updateTile(act,con,"");
								new NetAudioPoller().fetchStatus(act,con,device,MyAV.productTable[device][17],"0");
								MyAV.dlnaShuffle=false;
							}
							// Field 4 is the device's own list position, stored in the static
							// NetAudioSync.listPosition that NetAudioSync reads as well.
							attrib=navMyStuff.get((4))+"";//(listposition)
							if(attrib!=null){
								try{
									NetAudioSync.listPosition=Integer.parseInt(attrib);//listpposition from xml
								}catch(NumberFormatException nfe){
									MyAV.dlnaShuffle=false;
									return;
								}
							}

							// The device counts from 1 and listPos counts from 0; for example,
							// listPos 7 expects the device to report 8.
							int check=listPos+1;
							if((NetAudioSync.listPosition==check) ){
								attrib=navMyStuff.get((3))+"";//(totalititemx)
								try{
									totalCount=Integer.parseInt(attrib);
								}catch(NumberFormatException nfe){
									MyAV.dlnaShuffle=false;
									return;
								}
								for(int loop1=0;loop1<navTitle.size();loop1++){
									// Entries are numbered from listPos, so the third title on a
									// page that starts at 7 gets index 9; that index becomes the
									// position in the tile's tag.
									int thisIndex=listPos+loop1;

									if(MyAV.layerDepth==0){
										new ListItemBuilder().addItem(act,con,""+(thisIndex),""+navTitle.get(loop1),totalCount,""+device,""+navId.get(loop1),folder_icon,music_icon);

									}

									// Stops at the last entry. For example, device position 15
									// with a total of 20 reaches 20 at loop1 5, which scrolls by
									// 15 and ends the loop after adding that tile.
									if(	NetAudioSync.listPosition>7 &&  NetAudioSync.listPosition+loop1==totalCount) {
										sendLineScroll(1,NetAudioSync.listPosition,device);
										break;
									}
								}

								// Seven entries make up a page, so the next page starts at
								// listPos+7.
								windowEnd=listPos+7;


							}else{
								// On a mismatch, scrolls by the size of the gap toward listPos and refetches the same
								// listPos. For example, device 12 against listPos 7 scrolls by 4.
								int gap=NetAudioSync.listPosition-(listPos+1);

								if(NetAudioSync.listPosition>(listPos+1)) {
									gap=NetAudioSync.listPosition-(listPos+1);
									sendLineScroll(1,gap,device);
								}else {								
									gap=(listPos+1)-NetAudioSync.listPosition;
									sendLineScroll(0,gap,device);
								}
								System.out.println( "currentlistpos not expected, restarting");
								MyAV.dlnaShuffle=false;
								if(MyAV.layerDepth==0){
									NetAudioSync.listPosition=0;
									new NetAudioPoller().fetchStatus(act,con,device,MyAV.productTable[device][17],""+listPos);
								}
								MyAV.dlnaShuffle=false;


							}

						}
					}
				}

				// Fetches the next page while entries remain. With a total of 20, listPos 7 gives
				// windowEnd 14, which scrolls by 7 and fetches from 14; that page gives 21, which
				// stops the chain.
				if(MyAV.layerDepth==0 && windowEnd!=999  && totalCount!=999 && totalCount>windowEnd){
					sendLineScroll(0,7,device);
					new NetAudioPoller().fetchStatus(act,con,device,MyAV.productTable[device][17],""+windowEnd);
				}
				MyAV.dlnaShuffle=false;

				MyAV.dlnaShuffle=false;

			}}.start();

	}


	public NetAudioPoller() {

	}


}
