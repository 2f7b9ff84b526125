package app.net;

import app.state.NetworkState;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET with a time limit (5 s unless given, in ms). Headers are "name,@value" entries joined
 * by "%@". The body is returned and, when slot names a device, appended to its message builder.
 */
public class TimedHttpGet {

    public String fetch(String url, String slot, String headers) {
        return fetch(url, slot, headers, "5000");
    }

    public String fetch(String url, String slot, String headers, String timeout) {
        String body = null;
        try {
            int time = Integer.parseInt(timeout);
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, time);
            HttpConnectionParams.setSoTimeout(httpParameters, time);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet request = new HttpGet(url);
            if (headers != null && headers.contains(",@")) {
                for (String header : headers.split("%@")) {
                    String[] pair = header.split(",@");
                    if (pair.length > 1) {
                        request.addHeader(pair[0], pair[1]);
                    }
                }
            }
            HttpResponse response = client.execute(request);
            body = EntityUtils.toString(response.getEntity());
            if (body != null && slot != null && slot.matches("\\d+")) {
                int index = Integer.parseInt(slot);
                if (index < 100 && NetworkState.messageBuilders[index] != null) {
                    NetworkState.messageBuilders[index].append(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
