package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Builds and sends a UPnP AVTransport SetAVTransportURI request for one entry of MyAV.dlnaItemLists,
 * then starts playback and refreshes the now-playing view.
 */
public class SoapTransportSender {
	public void setTransportUri(Activity mainActivity,Context baseContext,int j_index){
	    PowerManager pm = (PowerManager)mainActivity.getSystemService(Context.POWER_SERVICE);
	    Thread t = new Thread(){
	    	public void run(){
	    		String mangouid="";
	    		// Records the chosen index first so the playback monitor advances from this entry
	    		// when the renderer stops.
	    		MyAV.dlnaPageIndex=j_index;
		   		ArrayList<String> item_params = new ArrayList<String>();
		   		// The entry is indexed by position: 0 id, 1 parentID, 3 title, 4 class, 5 art
		   		// profile, 6 creator, 8 artist, 9 album, 10 genre, 11 track, 13 resource URI, 14
		   		// art URI, 15 onward res attributes.
		   		item_params = (ArrayList<String>) MyAV.dlnaItemLists.get(j_index);
		   		HttpClient httpclient = null;
					try {
						httpclient = new DefaultHttpClient();
						// a "null" placeholder in the control URL is replaced by the id stored for that address
						if((MyAV.dlnaServerName!=null) && MyAV.dlnaServerName.contains("null")){
							String templookup = "";
							templookup=MyAV.dlnaServerName.replace("http://", "");
							templookup=templookup.replace("null", "");
							// The id is looked up when the stripped address appears in deviceIpList;
							// selectedDeviceList is read at the same positions.
							if (Collections.frequency(MyAV.deviceIpList, templookup) > 0) {
								int tempidx_first = MyAV.deviceIpList.indexOf(templookup);
								int tempidx_last = MyAV.deviceIpList.lastIndexOf(templookup);
								if (tempidx_first >= 0) {
									for (int labcounter = tempidx_first; labcounter < tempidx_last + 1; labcounter++) {
										String loopname = MyAV.deviceIpList.get(labcounter);
										if (loopname != null && loopname.equals(templookup)) {
											String loopvalue = MyAV.selectedDeviceList.get(labcounter);
											if (loopvalue != null) {
												mangouid = loopvalue;
												break;
											}
										}
									}
								}
							}
							// With no matching id, mangouid stays empty and "null" is simply
							// removed from the URL.
							MyAV.dlnaServerName=MyAV.dlnaServerName.replace("null", mangouid);
						} 
						String postURL = MyAV.dlnaServerName;
						System.out.println("mango=== 74postURL="+postURL);
				       HttpPost post = new HttpPost(postURL);	 
				       StringEntity se;
				       String som="<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";				      
				       if(item_params.get(0)!=null){
					       som=som+"<item id=\""+item_params.get(0)+"\" parentID=\""+item_params.get(1)+"\" restricted=\"true\">";
				       } 
				       if(item_params.get(3)!=null){
				         som=som+"<dc:title>"+TextUtils.htmlEncode(item_params.get(3))+"</dc:title>";
				       }
				       if(item_params.get(4)!=null){
				         som=som+"<upnp:class>"+item_params.get(4)+"</upnp:class>";
				       }
				       if(item_params.get(6)!=null){
				         som=som+"<dc:creator>"+item_params.get(6)+"</dc:creator>";
				       }
				       if(item_params.get(8)!=null){
				         som=som+"<upnp:artist>"+item_params.get(8)+"</upnp:artist>";
				       }
				       if(item_params.get(9)!=null){
				         som=som+"<upnp:album>"+item_params.get(9)+"</upnp:album>";
				       }
				       if(item_params.get(10)!=null){
				         som=som+"<upnp:genre>"+item_params.get(10)+"</upnp:genre>";
				       }
				       if(item_params.get(11)!=null){
				         som=som+"<upnp:originalTrackNumber>"+item_params.get(11)+"</upnp:originalTrackNumber>";
				       }
				       
				       if(item_params.get(14)!=null && !item_params.get(14).equals("noart")){				    	   
				    	    String truename =item_params.get(5);
				    	    if(truename!=null && truename.length()>1){
				    	    	som=som+"<upnp:albumArtURI dlna:profileID=\""+truename+"\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"+item_params.get(14)+"</upnp:albumArtURI>"; 
				    	    }else{
				    	    	som=som+"<upnp:albumArtURI>"+item_params.get(14)+"</upnp:albumArtURI>";
				    	    }
				       }						            
				       // entries from index 15 on are res attributes as "name,@value"
				       if(item_params.get(15)!=null){
				    	   som=som+"<res";
				    	   for(int j=15;j<item_params.size();j++){
				    		   // A res entry lacking ",@" leaves resInfo with one element, and
				    		   // resInfo[1] throws, which aborts the whole request.
				    		   String[] resInfo=item_params.get(j).split(",@");
				    		   String st = " "+resInfo[0]+"=\""+resInfo[1]+"\"";
				    		   som=som+st;
				    		   System.out.println("mango============resInfo"+st);
				    	   }	       
				           som=som+">"+item_params.get(13)+"</res>";
				       }
				       String stringDIDL=som+"</item></DIDL-Lite>";
				       // The DIDL-Lite is escaped because it travels as text inside the
				       // CurrentURIMetaData element of the SOAP body.
				       stringDIDL=TextUtils.htmlEncode(stringDIDL);
				       String soap="<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>"+"\n"
				       +"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				       +"<s:Body>"
				       +"<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
				       +"<InstanceID>"+0+"</InstanceID>"
				       +"<CurrentURI>"+item_params.get(13)+"</CurrentURI>"
				       +"<CurrentURIMetaData>"+stringDIDL+"</CurrentURIMetaData>"
				       +"</u:SetAVTransportURI>"				       
				       +"</s:Body>"
				       +"</s:Envelope>";
				       se = new StringEntity(soap, "UTF-8");
				       post.setEntity(se);
				       post.addHeader("Content-Type", "text/xml; charset=utf-8");
				       // The SOAPACTION value must be quoted and name the same action as the body
				       // element.
				       post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"");
				       HttpResponse response=null;
						response=httpclient.execute(post);
						String responseStrig =EntityUtils.toString(response.getEntity());
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("mango=== ERROR PLAYING="+e);
						e.printStackTrace();	
					}
					// Runs even when the request failed, so Play is still sent and the display
					// still updates.
					String albumArtSrc=(String)item_params.get(14);
					NowPlayingUpdater nowPlayer=new NowPlayingUpdater();
					nowPlayer.showNowPlaying(mainActivity,baseContext,j_index);
					TransportActionSender playRequest=new TransportActionSender();
					playRequest.sendAction(mainActivity, baseContext, "Play");
					AlbumArtLoader loader=new AlbumArtLoader();
					loader.loadAlbumArt(mainActivity, baseContext, (String)item_params.get(14));
	    	}	    	
		};
		t.start();    
  }

}
