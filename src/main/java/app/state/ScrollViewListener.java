/*
 * The callback type for ObservableScrollView: it receives the new and previous scroll offsets.
 */
package app.state;

public interface ScrollViewListener {
	void onScrolled(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy);
}
