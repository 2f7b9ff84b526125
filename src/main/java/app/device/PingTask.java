package app.device;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import widgets.ViewTagTinter;

/**
 * ISALIVE status rows: checks on a worker thread whether the product answers within the timeout
 * (a GET of the given url, or a reachability test of its IP when there is none) and stores PWON or
 * PWOFF as its power state in column 19; the power LED of the shown product is tinted to match.
 */
public class PingTask {

    public void ping(final ComponentActivity activity, final Context context, final int timeoutMs, final int product, final String url) {
        new Thread() {
            public void run() {
                boolean alive = false;
                try {
                    if (url != null && url.length() > 0) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(timeoutMs);
                        connection.setReadTimeout(timeoutMs);
                        alive = connection.getResponseCode() > 0;
                        connection.disconnect();
                    } else {
                        alive = InetAddress.getByName(MyAV.productTable[product][3]).isReachable(timeoutMs);
                    }
                } catch (IOException e) {
                }
                MyAV.productTable[product][19] = alive ? "PWON" : "PWOFF";
                if (product == MyAV.currentLayout && activity != null && activity.findViewById(MyAV.channelCounts[0]) != null) {
                    new ViewTagTinter().tintBackground(context, activity, alive ? "#00C000" : "#FF4040", MyAV.channelCounts[0], "POWER");
                }
            }
        }.start();
    }
}
