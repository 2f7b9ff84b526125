package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

public class ConnectionStarter {
    /**
     * Starts a connection thread only for an address other than "0" and device indices below 40;
     * returns the thread started, or null when none is.
     */
    public Thread startThread(ComponentActivity activity, Context context, int deviceIndex, String protocolName, int socketIndex, String addressArg) {
        if (addressArg != null && !addressArg.equals("0") && deviceIndex < 40) {
            Thread thread = new ConnectionThread(this, protocolName, deviceIndex, addressArg, activity, context, socketIndex);
            thread.start();
            return thread;
        }
        return null;
    }
}
