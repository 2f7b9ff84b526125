// Stand-in for the support library's android.support.v4.view.ViewPager (the older name of the
// AndroidX ViewPager, used by the watch screen): the same pager, with the same OnPageChangeListener.
package android.support.v4.view;

import android.content.Context;

public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }
}
