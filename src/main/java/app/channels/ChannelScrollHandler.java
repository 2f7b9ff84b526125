package app.channels;

import app.state.ObservableScrollView;
import app.state.ScrollViewListener;

/**
 * Scroll listener of the channel strip (50035); a scroll needs nothing done.
 */
public class ChannelScrollHandler {
	public ScrollViewListener scrollListener = new ScrollViewListener() {
		@Override
		public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		}
	};
}
