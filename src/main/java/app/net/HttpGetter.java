package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import app.state.NetworkState;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import app.util.HexCodec;

public class HttpGetter {
	HttpClient client;
	HttpGet request;
	int logSlot=999;

	/**
	 * Sends a GET. Results are appended to NetworkState.messageBuilders[slot] only when the reply
	 * is awaited; slot 999 means no logging.
	 */
	public void get2(String url, int slot,Map<String, List<String>> headersList,int timeout,boolean waitResponse) {
		logSlot=slot;
			BasicHttpParams httpParameters = new BasicHttpParams();	           
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);	
			HttpConnectionParams.setSoTimeout(httpParameters, timeout); 
			client=new DefaultHttpClient(httpParameters);
			URI uriSer=null;
			try {
				uriSer = new URI(url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		if(uriSer!=null){	
			request = new HttpGet(uriSer);
			request.setParams(httpParameters);
			boolean encodeBytes=false;
			// the pseudo-header RESPONSEREQUIRED asks for the reply to be read; HEXREPLY hex-encodes it
			if(headersList!=null){
				int numelements=headersList.size();
				for(int i=0;i<numelements;i++){
					// headersList is keyed by the strings "0", "1", … up to size-1, and each value
					// is a name/value pair; a missing key throws.
					String headerName=headersList.get(""+i).get(0);
					String headerValue=headersList.get(""+i).get(1);
					if(headerName!=null && headerName.equals("RESPONSEREQUIRED")){
						if(headerValue!=null && headerValue.equals("HEXREPLY")){
							waitResponse=true;
							encodeBytes=true;
						}else{
							waitResponse=true;
						}
					}else{	
						request.addHeader(headerName,headerValue);
					}
				}	
			}
			if(waitResponse){
				final boolean encodeBytesCopy=encodeBytes;
				// An awaited reply is read on a separate thread, so this method returns before the
				// body arrives.
				Thread t = new Thread(){
					public void run(){	                 	  
						try {
						    HttpResponse response = client.execute(request);
						    StatusLine responseStatus = response.getStatusLine();
						    int statusCode = responseStatus.getStatusCode();
						        switch(statusCode){
						            case 200:
						                HttpEntity entity = response.getEntity();
						                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
						                entity.writeTo(ostream);
						                String entityContentAsString;
						                if(encodeBytesCopy){
						                	entityContentAsString = HexCodec.bytesToHex(ostream.toByteArray());
						                }else{
						                	entityContentAsString = ostream.toString();
						                }
						                ostream.close();
						                if(entityContentAsString!=null){	
											if(logSlot!=999 && NetworkState.messageBuilders[logSlot]!=null){	
												NetworkState.messageBuilders[logSlot].append(entityContentAsString);
											}
						                } 
						                break;
						            default:                    
						                if(logSlot!=999 && NetworkState.messageBuilders[logSlot]!=null){	
											NetworkState.messageBuilders[logSlot].append(response.getStatusLine());
										}
						                // A non-200 status is logged first; the exception it then
						                // throws is swallowed below.
						                throw new IOException(responseStatus.getReasonPhrase());
						        }	
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
					}
				};
				t.start();	                 
			}else{
				System.out.println("read==no reply=before");
				try {
				    // Without a wait the request runs on the calling thread and the reply is
				    // dropped.
				    HttpResponse response = client.execute(request);
				    System.out.println("read==no reply=after");
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}							
			}	            	            
		}
	}
}
