package crypto;

import android.app.Activity;
import android.content.Context;

import app.state.NetworkState;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Asks a Samsung 2014/15 TV for a socket.io session (GET :8000/socket.io/1/); the session id
 * becomes NetworkState.socketUrl, which fills the {@code <samsungsocketurl>} placeholder of the
 * websocket address. Runs on its own thread: up to 3 attempts, then NetworkState.running is
 * cleared, with or without a session.
 */
public class SocketUrlRequest {
    public static int attempts = 0;

    public void request(Activity activity, Context context, final String ip, int deviceId, String cookie, String deviceMac) {
        attempts = 0;
        NetworkState.socketUrl = null;
        new Thread() {
            public void run() {
                while (attempts < 3 && NetworkState.socketUrl == null) {
                    try {
                        BasicHttpParams httpParameters = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                        HttpConnectionParams.setSoTimeout(httpParameters, 3000);
                        HttpClient client = new DefaultHttpClient(httpParameters);
                        HttpResponse response = client.execute(new HttpGet("http://" + ip + ":8000/socket.io/1/?t=" + System.currentTimeMillis()));
                        String body = EntityUtils.toString(response.getEntity());
                        if (response.getStatusLine().getStatusCode() == 200 && body != null && body.contains(":")) {
                            NetworkState.socketUrl = body.substring(0, body.indexOf(':'));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (NetworkState.socketUrl == null) {
                        attempts++;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                NetworkState.running = false;
            }
        }.start();
    }
}
