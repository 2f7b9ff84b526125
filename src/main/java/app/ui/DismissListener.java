/*
 * Clears AlertPopup.isShowing on any dismissal of the popup, so waiting AlertThreads may show the
 * next alert.
 */
package app.ui;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener {
    final AlertPopupRunnable runnable;

    DismissListener(AlertPopupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {
        AlertPopup.isShowing = false;
    }
}
