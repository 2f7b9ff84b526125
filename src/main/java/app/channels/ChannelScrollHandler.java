package app.channels;

import app.state.ObservableScrollView;
import app.state.ScrollViewListener;

/**
 * Scroll listener of the channel strip (50035): keeps the strip's last horizontal offset.
 */
public class ChannelScrollHandler {
	public static int scrollX;

	public ScrollViewListener scrollListener = new ScrollViewListener() {
		@Override
		public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
			scrollX = x;
		}
	};
}
