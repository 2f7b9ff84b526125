/*
 * Handles a click on a view whose tag holds one of two prefixes followed by two keys joined by the
 * marker "&lt&pt". It looks the keys up with PlaylistLookup, then either appends the found entry
 * to the shared MyAV.dlnaItemLists or replaces that list with it. In both cases it locates the
 * playlist ListView, rebuilds its adapter from the shared list, dismisses the shared popup and
 * scrolls the horizontal scroller to its end. The new-playlist case also waits in 200 ms steps
 * while MyAV.dlnaBrowsing is set, then sends the transport URI for entry 0 and starts playback
 * monitoring 5 seconds later.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import app.state.ImagePagerAdapter;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles "Add to playlist" and "Add to new playlist" actions.
 * Tags: "ADDTOPLAYLIST-" and "ADDTONEWPLAYLIST-"
 */
public class PlaylistAddClickListener implements View.OnClickListener {
	/**
	 * Kept as fields rather than locals so the anonymous Runnable and TimerTask below can read
	 * them; every click overwrites both.
	 */
	Activity activity;
	Context cd;

	@Override
	public void onClick(View v) {
		// Unwraps the context chain until an Activity is found; if there is none, activity stays
		// null and cd ends at the first context that is not a ContextWrapper.
		activity = null;
		cd = v.getContext();
		while (cd instanceof ContextWrapper) {
			if (cd instanceof Activity) {
				activity = (Activity)cd;
				break;
			}
			cd = ((ContextWrapper)cd).getBaseContext();
		}

		// Only a hapticOn value of 2 gives the 50 ms vibration on each click.
		if (MyAV.hapticOn==2) MyAV.vibrator.vibrate(50);

		String s = (String)v.getTag();
		int id = v.getId();
		// The content description must be a decimal string, or parseInt throws and the click is
		// lost.
		int index = Integer.parseInt((String)v.getContentDescription());

		// handle add to playlist
		if (s.contains("ADDTOPLAYLIST-")) {
			// Both keys must be present after the prefix; with no marker, t[1] below throws
			// ArrayIndexOutOfBoundsException.
			String entry = s.replace("ADDTOPLAYLIST-", "");
			// The tag text after the prefix holds two lookup keys separated by the marker
			// "&lt&pt".
			String[] t = entry.split("&lt&pt");
			List<String> dt = new ArrayList<String>();
			dt = new PlaylistLookup().findPlaylistEntry(t[0], t[1]);
			// A null lookup result ends the click before the shared list or the display changes.
			if (dt == null) return;
			// Appends, so earlier entries stay and the new one becomes the last row of the rebuilt
			// list.
			MyAV.dlnaItemLists.add(dt);

			// add to displayed list
			ListView playlist = (ListView)activity.findViewById(50106);
			List<String> entryList = new ArrayList<>();
			// When id 50106 is not in the activity's hierarchy, the list is searched for in the
			// pager 50109. Each pass reads page 2 and keeps it if tagged "playlist".
			// ViewerLayoutBuilder puts the playlist there as the third page only when productIndex
			// is 0.
			if (playlist==null) {
				ViewPager viewPager = (ViewPager) activity.findViewById(50109);
				if (viewPager != null) {
					ImagePagerAdapter pa = (ImagePagerAdapter) viewPager.getAdapter();
					for (int i = 0; i < pa.getCount(); i++) {
						View mp = pa.getView(2);
						String tag=(String)mp.getTag();
						if ((tag!=null) && (tag.equals("playlist"))) playlist=(ListView)mp;
					}
				}
			}
			// playlist must have been found by this point, either by id or through the pager.
			playlist.setOnItemClickListener(new ItemClickHandler());

			// Every shared entry needs at least five fields; only entries whose field 4 contains
			// "Item" and whose field 3 is non-null are listed, showing field 3 as the row text.
			for (List<String> mp : MyAV.dlnaItemLists) {
				if ((mp.get(3)!=null) && (mp.get(4).contains("Item")))
					entryList.add(mp.get(3));
			}
			// The adapter is rebuilt from the whole shared list on each click rather than updated
			// in place.
			ArrayAdapter<String> al=new ArrayAdapter(activity, R.layout.simpleline, entryList);
			playlist.setAdapter(al);
			if ((MyAV.popupWindow!=null) && (MyAV.popupWindow.isShowing())) {
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==17687");
			}
			// scroll playlist to end
			HorizontalScrollView hsv=(HorizontalScrollView)activity.findViewById(50107);
			// Asking for x equal to the scroller's width scrolls as far right as it can go,
			// because HorizontalScrollView clamps the target to its maximum scroll.
			if (hsv!=null) hsv.smoothScrollTo(hsv.getWidth(),0);
		}

		// handle add to new playlist
		if (s.contains("ADDTONEWPLAYLIST-")) {
			s=s.replace("ADDTONEWPLAYLIST-", "");
			String[] t=s.split("&lt&pt");
			List<String> dt = new ArrayList<String>();
			dt = new PlaylistLookup().findPlaylistEntry(t[0], t[1]);
			if (dt == null) return;
			// Starting a fresh list puts the new entry at index 0, which is the index passed to
			// setTransportUri below.
			MyAV.dlnaItemLists=new ArrayList<>();
			MyAV.dlnaItemLists.add(dt);
			// wait if busy, checking every 200 ms without blocking the UI thread
			final Handler busyWait = new Handler();
			// The first pass runs at once through run(). While browsing is in progress, it sets
			// dlnaReadyFlag and re-posts itself 200 ms later. Once browsing ends, it clears the
			// flag and sends the URI.
			new Runnable() {
				@Override
				public void run() {
					if (MyAV.dlnaBrowsing) {
						MyAV.dlnaReadyFlag = true;
						busyWait.postDelayed(this, 200);
						return;
					}
					MyAV.dlnaReadyFlag=false;
					new SoapTransportSender().setTransportUri(activity, cd, 0);
					// start playback
					Timer timer = new Timer();
					// The TimerTask runs on the Timer's own background thread, 5000 ms after the
					// URI was sent.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							new PlaybackMonitor().startMonitoring(activity, cd);
						}
					}, 5000);
				}
			}.run();

			// This list refresh runs right away, without waiting for the busy-wait above to
			// finish.
			ListView playlist=(ListView)activity.findViewById(50106);
			List<String> entryList=new ArrayList<String>();
			if (playlist==null) {
				ViewPager viewPager=(ViewPager)activity.findViewById(50109);
				if (viewPager!=null) {
					ImagePagerAdapter pa=(ImagePagerAdapter)viewPager.getAdapter();
					for (int i=0; i<pa.getCount(); i++) {
						View mp=pa.getView(2);
						String tag=(String)mp.getTag();
						if ((tag!=null) && (tag.equals("playlist"))) playlist=(ListView)mp;
					}
				}
			}
			// change onclick listener in built items
			playlist.setOnItemClickListener(new ItemClickHandler());
			for (List<String> mp : MyAV.dlnaItemLists) {
				if ((mp.get(3)!=null) && (mp.get(4).contains("Item")))
					entryList.add(mp.get(3));
			}
			// Uses cd, the unwrapped context, for the adapter, where the append case uses
			// activity.
			ArrayAdapter<String> al = new ArrayAdapter(cd, R.layout.simpleline, entryList);
			playlist.setAdapter(al);
			if ((MyAV.popupWindow!=null) && (MyAV.popupWindow.isShowing())) {
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==17739");
			}

			// scroll playlist to end
			HorizontalScrollView hsv=(HorizontalScrollView)activity.findViewById(50107);
			if (hsv!=null) hsv.smoothScrollTo(hsv.getWidth(), 0);
		}
	}
}
