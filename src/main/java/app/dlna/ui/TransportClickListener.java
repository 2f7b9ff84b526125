/*
 * Routes transport button clicks by their string tag. "Play" and "Stop" go to PlaybackController.
 * "skipforward" and "skipback" move the shared MyAV.dlnaPageIndex to the next or previous "audio"
 * entry through TypeIndexFinder, then send that entry's transport URI. Skips need a non-null
 * MyAV.dlnaItemLists, and any other tag does nothing.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.ixveren.myav.MyAV;

/**
 * Handles transport control button clicks:
 * "Play", "Stop", "skipforward", "skipback"
 */
public class TransportClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Same unwrapping as the playlist listener: stops at the first Activity, or leaves
		// activity null.
		Activity activity = null;
		Context cd = v.getContext();
		while (cd instanceof ContextWrapper) {
			if (cd instanceof Activity) {
				activity = (Activity)cd;
				break;
			}
			cd = ((ContextWrapper)cd).getBaseContext();
		}

		String s = (String)v.getTag();

		// A switch on a String throws NullPointerException if the view has no tag.
		switch (s) {
			case "Play":
			case "Stop":
				new PlaybackController().sendTransportCommand(activity, cd, s);
				break;
		}

		if (s.equals("skipforward") && (MyAV.dlnaItemLists!=null)) {
			// The search starts one past the current index. For example, from index 3 it begins at
			// 4, and whatever index it returns becomes the new current index.
			MyAV.dlnaPageIndex = new TypeIndexFinder().findTypeIndex("audio",true, MyAV.dlnaPageIndex+1);
			new SoapTransportSender().setTransportUri(activity, cd, MyAV.dlnaPageIndex);
		}
		if (s.equals("skipback") && (MyAV.dlnaItemLists!=null)) {
			// Backward search starts one before the current index; from index 3 it begins at 2.
			MyAV.dlnaPageIndex = new TypeIndexFinder().findTypeIndex("audio",false, MyAV.dlnaPageIndex-1);
			new SoapTransportSender().setTransportUri(activity, cd, MyAV.dlnaPageIndex);
		}

	}
}
