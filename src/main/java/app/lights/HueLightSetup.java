package app.lights;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Run when a Hue bridge product is loaded: asks the bridge for its lights, makes the product's
 * ADDBULBS count (column 0) the highest light number found, so the room page adds every lamp,
 * and copies the lamps' states as HueUpdater does.
 */
public class HueLightSetup {

	public HueLightSetup(final ComponentActivity activity, final Context context, final int product) {
		new Thread() {
			public void run() {
				JSONObject lights = HueUpdater.readLights(product);
				if (lights == null) return;
				int highest = 0;
				for (Iterator<String> keys = lights.keys(); keys.hasNext(); ) {
					try {
						highest = Math.max(highest, Integer.parseInt(keys.next()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				for (int m = 0; m < 20; m++) {
					String act = MyAV.commandTable[product][2][m];
					if (act != null && act.equals("ADDBULBS") && highest > 0) {
						MyAV.commandTable[product][0][m] = "" + highest;
					}
				}
				HueUpdater.applyStates(product, lights);
			}
		}.start();
	}
}
