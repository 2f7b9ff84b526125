package app.net;

import android.util.Base64;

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

public class BytePosterWithHeaders {
	// returns the Base64 body, the response headers and the status line
	public String[] postBytesWithHeaders(String url, byte[] p_post,int slot,Map<String, List<String>> headersList,int timeout,boolean waitResponse) {
		String stringResponse=null; 
		String[] responseArray=new String[3];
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
         System.out.println("PS5===HTTPPOST==URL2="+url);
        	System.out.println("PS5===HTTPPOST==headersList="+headersList);
			if(headersList!=null){
				int numelements=headersList.size();
				for(int i=0;i<numelements;i++){
					String headerName=headersList.get(""+i).get(0);
					String headerValue=headersList.get(""+i).get(1);
					if(headerName!=null && headerName.equals("SAVEHEADERRESPONSE")){
						waitResponse=true;
					}else{
						System.out.println("PS5==APPLETV==HTTPPOST==header="+headerName+"  "+headerValue);
						post.addHeader(headerName,headerValue);
					}
				}	
			}
         post.setEntity(new ByteArrayEntity(p_post));
			if(!waitResponse){
				HttpResponse response=client.execute(post);
				return null;
			}else{
				System.out.println("PS5==APPLETV==HTTPPOST==SENDING"+post.toString());
				HttpResponse response=client.execute(post);
				// The body is Base64-encoded, so binary replies survive as text.
				responseArray[0] = (Base64.encodeToString(EntityUtils.toByteArray(response.getEntity()),Base64.DEFAULT));
	         	
						Header[] responseHeaders = response.getAllHeaders();
						for(int j=0;j<responseHeaders.length;j++){
							// responseArray[1] starts out null, so the joined headers begin with
							// the text "null".
							responseArray[1] = responseArray[1]+("%@"+responseHeaders[j].toString());
						}
						stringResponse=responseArray[0].toString();
	         	if(stringResponse!=null){									
						if(slot!=999 && NetworkState.messageBuilders[slot]!=null){		
							NetworkState.messageBuilders[slot].append(stringResponse);
						}
					}
						
					// Index 2 holds the status line as text.
					responseArray[2] = ""+String.valueOf(response.getStatusLine());
			}       	       	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Once a reply is awaited, a failure returns the array with whatever slots were filled
		// before the error.
		return responseArray;
	}
}
