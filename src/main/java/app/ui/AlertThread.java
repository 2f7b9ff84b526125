/*
 * Delays and throttles one alert on a background thread, then posts an AlertPopupRunnable to the
 * UI thread. While waiting it polls AlertPopup.isShowing and NetworkState.pendingCount every five
 * seconds. It records each shown title in AlertPopup.shownAlerts, and a title already there skips
 * the wait.
 */
package app.ui;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;

class AlertThread extends Thread {
    final int delayMs;
    final double heightRatio;
    final double widthRatio;
    final int fillColor;
    final int strokeColor;
    final String title;
    final String message;
    final String iconSpec;
    final ComponentActivity activity;
    final Context context;
    final AlertPopup popup;
    @Override
    public void run() {
        // A title already in shownAlerts skips both the delay and the wait, yet the popup is still
        // posted below.
        if(AlertPopup.shownAlerts.indexOf(title)<0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // wait until no other alert is showing and the state is either 1 or at least 10
            while ((AlertPopup.isShowing && NetworkState.pendingCount != 1) || (NetworkState.pendingCount<10 && NetworkState.pendingCount!=1)) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // When pendingCount is 1, the alert is shown without recording its title or setting
            // isShowing, so a later call with that title waits again.
            if (NetworkState.pendingCount!=1 && AlertPopup.shownAlerts.indexOf(title)<0) {
                 AlertPopup.shownAlerts.add(title);
                 AlertPopup.isShowing = true;
             }
        }
        activity.runOnUiThread(new AlertPopupRunnable(this));
    }

    /**
     * The parameter order differs from showAlert's; the ratios are multiplied by screen size in
     * AlertPopupRunnable.
     */
    AlertThread(AlertPopup popup, String title, int delayMs, ComponentActivity activity, Context context, String message, String iconSpec, double heightRatio, double widthRatio, int fillColor, int strokeColor) {
        this.popup = popup;
        this.title=title;
        this.delayMs=delayMs;
        this.activity=activity;
        this.context=context;
        this.message=message;
        this.iconSpec=iconSpec;
        this.heightRatio=heightRatio;
        this.widthRatio=widthRatio;
        this.fillColor=fillColor;
        this.strokeColor=strokeColor;
    }
}
