package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.ixveren.myav.TransInfo;

/**
 * Handles transport control button clicks:
 * "Play", "Stop", "skipforward", "skipback"
 */
public class TransportClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		Activity activity = (Activity)v.getContext();
		Context cd = v.getContext();
		while (cd instanceof ContextWrapper) {
			if (cd instanceof Activity) {
				activity = (Activity)cd;
				break;
			}
			cd = ((ContextWrapper)cd).getBaseContext();
		}

		String s = (String)v.getTag();

		// Only Play and Stop go to the controller. The skip tags are handled below.
		switch (s) {
			case "Play":
			case "Stop":
				new PlaybackController().sendTransportCommand(activity, cd, s);
				break;
		}

		if (s.equals("skipforward") && (TransInfo.playlist!=null)) {
			// This moves to the next audio entry searching forward from index+1. The index is
			// stored before the URI is sent.
			TransInfo.nowPlayingIndex = new TypeIndexFinder().findTypeIndex("audio",true, TransInfo.nowPlayingIndex+1);
			new SoapTransportSender().setTransportUri(activity, cd, TransInfo.nowPlayingIndex);
		}
		if (s.equals("skipback") && (TransInfo.playlist!=null)) {
			// This searches backward from index-1 for the previous audio entry.
			TransInfo.nowPlayingIndex = new TypeIndexFinder().findTypeIndex("audio",false, TransInfo.nowPlayingIndex-1);
			new SoapTransportSender().setTransportUri(activity, cd, TransInfo.nowPlayingIndex);
		}

	}
}
