package app.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class TextPoster {

	// p_return holds headers as "name,@value", several joined by "%@"
	public String postText(String p_url,String p_post,String p_return,int timeout) {
		String stringResponse=null;
		try {		
			HttpClient client=null;
			BasicHttpParams httpParameters = new BasicHttpParams();	           
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);	
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);	
			client=new DefaultHttpClient(httpParameters);
       	
       	HttpPost post = new HttpPost(p_url);
			StringEntity se = new StringEntity(p_post, "UTF-8");
       	post.setEntity(se);
       	// A p_return of one character or less adds no headers.
       	if(p_return!=null&&p_return.length()>1){
       		String multiALinesCheck=p_return;
				if(multiALinesCheck.contains("%@")){ 
					String[]lines = p_return.split("%@");	
					for (String multiALine:lines){
						String[]elements = multiALine.split(",@");
						// Each part must contain ",@" or elements[1] throws and the request is
						// never sent.
						post.addHeader(elements[0],elements[1]);  
					}
				}else{
					String[]elements = p_return.split(",@");
					post.addHeader(elements[0],elements[1]);  
				}       		
       	}	
       	HttpResponse response=null;
			response=client.execute(post);
			stringResponse = EntityUtils.toString(response.getEntity());
			Header[] responseHeaders = response.getAllHeaders();
			// Headers are appended after "%@" in the same format BytePoster returns.
			if(stringResponse!=null){
				for(int j=0;j<responseHeaders.length;j++){
					stringResponse = stringResponse+("%@"+responseHeaders[j].toString());
				}
			}	        	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringResponse;
		}

}
