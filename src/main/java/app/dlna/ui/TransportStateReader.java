package app.dlna.ui;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Asks the renderer at MyAV.dlnaServerName for GetTransportInfo and returns its
 * CurrentTransportState (PLAYING, STOPPED, TRANSITIONING...), or null when there is no answer.
 */
public class TransportStateReader {
	public String readTransportState(Activity activity, Context context) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 600);
			HttpConnectionParams.setSoTimeout(httpParameters, 600);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(MyAV.dlnaServerName);
			String soap = "<?xml version=\"1.0\"?>\n"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
					+ "</u:GetTransportInfo></s:Body></s:Envelope>";
			post.setEntity(new StringEntity(soap, "UTF-8"));
			post.addHeader("Content-Type", "text/xml; charset=utf-8");
			post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"");
			String reply = EntityUtils.toString(httpClient.execute(post).getEntity());
			return MyAV.regexFind("(?<=CurrentTransportState>)(.*?(?=</CurrentTransportState))", reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
