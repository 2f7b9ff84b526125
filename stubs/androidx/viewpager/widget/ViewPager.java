// Stand-in for androidx.viewpager.widget.ViewPager (an AAR-only library): it shows the adapter's
// current page (its neighbours are built beside it, off screen) and tells its listener of page changes.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private a_2 adapter;
    private int current;
    private OnPageChangeListener listener;
    private final TreeMap<Integer, Object> items = new TreeMap<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        listener = l;
    }

    public void setAdapter(a_2 a) {
        if (adapter != null) {
            for (Map.Entry<Integer, Object> item : items.entrySet()) {
                adapter.a(this, item.getKey(), item.getValue());
            }
        }
        items.clear();
        adapter = a;
        current = 0;
        populate();
    }

    public a_2 getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.d() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.d() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    // Keeps the current page and one page each side built, as the library does.
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.d();
        for (Integer pos : items.keySet().toArray(new Integer[0])) {
            if (pos < current - 1 || pos > current + 1 || pos >= count) {
                adapter.a(this, pos, items.remove(pos));
            }
        }
        for (int pos = Math.max(0, current - 1); pos <= Math.min(count - 1, current + 1); pos++) {
            if (!items.containsKey(pos)) {
                items.put(pos, adapter.g(this, pos));
            }
        }
        requestLayout();
        invalidate();
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> item : items.entrySet()) {
            if (adapter.h(child, item.getValue())) {
                return item.getKey();
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = adapter == null ? -1 : positionOf(child);
            int left = getPaddingLeft() + (pos < 0 ? width : (pos - current) * width);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
