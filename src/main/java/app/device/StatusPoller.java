/*
 * Starts the PollThread loop and holds the state that loop shares across passes.
 */
package app.device;

import android.content.Context;

import androidx.activity.ComponentActivity;

public class StatusPoller {

    /**
     * These flags are static, so all instances share them. The thread sets both at start and
     * clears polling on exit, and it stops once running is cleared.
     */
    public static boolean polling = false;
    public static boolean running = true;

    ComponentActivity activity;
    public String album = "";
    public String artist = "";

    public void startPolling(final ComponentActivity activity, final Context context) {
        this.activity = activity;
        if (!polling) {
            PollThread thread = new PollThread(this, activity, context);
            thread.start();
        }
    }

}
