/*
 * A horizontal scroll view that forwards every scroll change to one optional ScrollViewListener
 * after the base class has handled it.
 */
package app.state;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {

    private ScrollViewListener listener = null;


    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, scroll changes are handled only by the base class; a new listener
        // replaces the old one.
        if (listener != null) {

            listener.onScrolled(this, l, t, oldl, oldt);

        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.listener = scrollViewListener;
    }

}
