/*
 * Dismisses the popup when its OK button is tapped and clears AlertPopup.isShowing.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener implements View.OnClickListener {
    final PopupWindow window;
    final AlertPopupRunnable runnable;
    DismissClickListener( AlertPopupRunnable runnable, PopupWindow window) {
        this.runnable = runnable;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        // window.dismiss() also fires DismissListener, which clears the same flag.
        AlertPopup.isShowing = false;
    }
}
