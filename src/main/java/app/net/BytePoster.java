package app.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import app.state.NetworkState;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class BytePoster {
	/**
	 * Returns null when the URL is invalid or no reply is awaited; otherwise the body with each
	 * response header appended after "%@".
	 */
	public String postBytes(String url, byte[] p_post,int slot,Map<String, List<String>> headersList,int timeout,boolean waitResponse) {
		String stringResponse=null; 
		try {
			URI uriSer=null;
			try {
				uriSer = new URI(url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if(uriSer==null){
				return null;
			}			
			HttpClient client=null;		
			BasicHttpParams httpParameters = new BasicHttpParams();   
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);	
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);  
			client=new DefaultHttpClient(httpParameters);
       	HttpPost post = new HttpPost(uriSer);
			// the pseudo-header SAVEHEADERRESPONSE asks for the reply and its headers to be kept
			if(headersList!=null){
				int numelements=headersList.size();
				for(int i=0;i<numelements;i++){
					String headerName=headersList.get(""+i).get(0);
					String headerValue=headersList.get(""+i).get(1);
					if(headerName!=null && headerName.equals("SAVEHEADERRESPONSE")){
						waitResponse=true;
					}else{	
						post.addHeader(headerName,headerValue);
					}
				}	
			}
       	post.setEntity(new ByteArrayEntity(p_post));
			if(!waitResponse){
				HttpResponse response=client.execute(post);
				return null;
			}else{
				HttpResponse response=client.execute(post);
				stringResponse = EntityUtils.toString(response.getEntity());
         	if(stringResponse!=null){
					// The bare body is stored in pendingCommands[slot] before the headers are
					// appended, so that slot must be within the array.
					NetworkState.pendingCommands[slot]=stringResponse;
         	}
         			
					Header[] responseHeaders = response.getAllHeaders();
					for(int j=0;j<responseHeaders.length;j++){
						// If the body was null, the result begins with the text "null".
						stringResponse = stringResponse+("%@"+responseHeaders[j].toString());
					}         			 
         	
					if(stringResponse!=null){	
						if(slot!=999 && NetworkState.messageBuilders[slot]!=null){										
							NetworkState.messageBuilders[slot].append(stringResponse);
						}
					}else{
						if(slot!=999 && NetworkState.messageBuilders[slot]!=null){		
							NetworkState.messageBuilders[slot].append(response.getStatusLine());
						}						
					}         			
				}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("PANA==ERROR=="+e);	
		}
		return stringResponse;
		}
}
