// Stand-in for the wearable support library's WatchViewStub (a layout holder that inflates a
// round or square layout on a watch). This one has no layout to choose, so it counts as inflated
// at once and tells its listener so.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }
}
