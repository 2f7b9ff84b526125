package app.dlna.ui;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

/**
 * Play and Stop keys of the DLNA viewer: stops the running playback monitor, sends the action to
 * the renderer and, for Play, starts the monitor again.
 */
public class PlaybackController {
	public void sendTransportCommand(final Activity activity, final Context context, final String command) {
		new Thread() {
			public void run() {
				// wait until the running monitor has seen dlnaReadyFlag and ended
				while (MyAV.dlnaBrowsing) {
					MyAV.dlnaReadyFlag = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MyAV.dlnaReadyFlag = true;
				new TransportActionSender().sendAction(activity, context, command);
				if (command.equals("Play")) {
					MyAV.dlnaReadyFlag = false;
					new PlaybackMonitor().startMonitoring(activity, context);
				}
			}
		}.start();
	}
}
