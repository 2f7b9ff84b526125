/*
 * A pager adapter backed by an in-memory list of views: the list position is the page position,
 * and each view object is its own page key. Pages are added to or removed from the container as
 * the pager asks, and e returns a view's current index.
 */
package app.state;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImagePagerAdapter extends androidx.viewpager.widget.a_2 {
	
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	public Object g(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int d() {
		return views.size();
	}
	
	@Override
	public int e(Object object) {
		int index = views.indexOf(object);
		if (index == -1)
			return -2; // POSITION_NONE
		else
			return index;
	}

	@Override
	public boolean h(View view, Object object) {
		// This matches because g returns the view itself as the page key.
		return view == object;
	}
	
	public int addView(View v) {
		return addView(v, views.size());
	}

	/**
	 * Inserting at a position shifts later pages up by one; the returned value is simply the
	 * position passed in.
	 */
	public int addView(View v, int position) {
		views.add(position, v);
		return position;
	}

	public View getView(int position) {
		return views.get(position);
	}
}
