// Stand-in for androidx ConstraintSet (an AAR-only library) under the name ConfirmDialog uses:
// copyFrom = clone; connect(id, 6 start | 3 top, 0 = parent, side, margin); applyTo sets the margins.
package app.constraint;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class ConstraintLayoutSet {
    public static final int TOP = 3;
    public static final int START = 6;

    private final Map<Integer, int[]> margins = new HashMap<>();

    public void copyFrom(ConstraintContainer container) {
        margins.clear();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            margins.put(child.getId(), new int[]{lp.leftMargin, lp.topMargin});
        }
    }

    public void connect(int viewId, int side, int targetId, int targetSide, int margin) {
        int[] m = margins.computeIfAbsent(viewId, k -> new int[2]);
        if (side == START) {
            m[0] = margin;
        } else if (side == TOP) {
            m[1] = margin;
        }
    }

    public void applyTo(ConstraintContainer container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            int[] m = margins.get(child.getId());
            if (m != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.leftMargin = m[0];
                lp.topMargin = m[1];
                child.setLayoutParams(lp);
            }
        }
    }
}
