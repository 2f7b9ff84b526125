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

import java.util.Date;

/**
 * Sends one AVTransport action (Play, Stop, Pause...) to the renderer at MyAV.dlnaServerName and
 * records the state the renderer is expected to reach: Stop expects STOPPED, any other action
 * PLAYING. Play also restarts the monitor's grace period.
 */
public class TransportActionSender {
	public void sendAction(Activity activity, Context context, String action) {
		String transportCommand = action;
		String speed = "";
		if (action.equals("Play")) {
			speed = "<Speed>1</Speed>";
			MyAV.lastSearchTime = new Date().getTime();
		}
		// StopT stops the renderer but keeps PLAYING expected
		if (action.equals("StopT")) {
			transportCommand = "Stop";
		}
		MyAV.playbackState = action.equals("Stop") ? "STOPPED" : "PLAYING";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3200);
			HttpConnectionParams.setSoTimeout(httpParameters, 3200);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(MyAV.dlnaServerName);
			String soap = "<?xml version=\"1.0\"?>\n"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + transportCommand
					+ " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>" + speed + "</u:" + transportCommand + "></s:Body></s:Envelope>";
			post.setEntity(new StringEntity(soap, "UTF-8"));
			post.addHeader("Content-Type", "text/xml; charset=utf-8");
			post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#" + transportCommand + "\"");
			EntityUtils.toString(httpClient.execute(post).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
