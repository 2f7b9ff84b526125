// Stand-in for androidx ConstraintLayout (an AAR-only library) under the name ConfirmDialog uses:
// children are placed at the start/top margins a ConstraintLayoutSet gives them.
package app.constraint;

import android.content.Context;
import android.widget.FrameLayout;

public class ConstraintContainer extends FrameLayout {
    public static class ContainerLayoutParams extends FrameLayout.LayoutParams {
        public ContainerLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public ConstraintContainer(Context context) {
        super(context);
    }

    public void setConstraintSet(ConstraintLayoutSet set) {
    }
}
