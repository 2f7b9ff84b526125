// Stand-in for the AndroidX ViewPager's PagerAdapter (an AAR-only library), under the shrunk name
// the app's adapters extend: g = instantiateItem, a = destroyItem, d = getCount,
// e = getItemPosition, h = isViewFromObject.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 {
    public abstract Object g(ViewGroup container, int position);

    public abstract void a(ViewGroup container, int position, Object object);

    public abstract int d();

    public int e(Object object) {
        return -1;
    }

    public abstract boolean h(View view, Object object);

    public int getCount() {
        return d();
    }
}
