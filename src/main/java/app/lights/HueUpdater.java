package app.lights;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.net.UrlRequester;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * HUEUPDATE: reads the lights of a Hue bridge (GET http://<ip>/api/<username>/lights, the user
 * name being the product's auth cookie) and copies each lamp's state into its NetworkState.groupList
 * row (matched by product and light number): 7 on, 6 brightness, 8 hue, 9 saturation, and type
 * COLOUR for lamps that report a hue.
 */
public class HueUpdater {

	public HueUpdater(final ComponentActivity activity, final Context context, final int product) {
		new Thread() {
			public void run() {
				applyStates(product, readLights(product));
			}
		}.start();
	}

	/**
	 * Returns the bridge's lights object, keyed by light number, or null when there is no answer.
	 */
	static JSONObject readLights(int product) {
		String ip = MyAV.productTable[product][3];
		String user = MyAV.productTable[product][38];
		if (ip == null || user == null) return null;
		ArrayList<List<String>> answer = new UrlRequester().request(null, "http://" + ip + "/api/" + user + "/lights", null, null, "GET", null, null, 3000, false);
		if (answer == null) return null;
		try {
			String reply = answer.get(0).get(0).trim();
			// an error answer is a JSON array
			if (reply.startsWith("{")) return new JSONObject(reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static void applyStates(int product, JSONObject lights) {
		if (lights == null || NetworkState.groupList == null) return;
		for (List<String> lamp : NetworkState.groupList) {
			if (lamp.size() < 17 || !("" + product).equals(lamp.get(2)) || lamp.get(16) == null) continue;
			JSONObject light = lights.optJSONObject(lamp.get(16));
			JSONObject state = light == null ? null : light.optJSONObject("state");
			if (state == null) continue;
			lamp.set(7, "" + state.optBoolean("on"));
			if (state.has("bri")) lamp.set(6, "" + state.optInt("bri"));
			if (state.has("hue")) {
				lamp.set(8, "" + state.optInt("hue"));
				lamp.set(9, "" + state.optInt("sat"));
				lamp.set(3, "COLOUR");
			}
		}
	}
}
