package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

public class ConnectionStarter {
    /**
     * Starts a connection thread only for an address other than "0" and device indices below 40.
     */
    public void startThread(ComponentActivity activity, Context context, int deviceIndex, String protocolName, int socketIndex, String addressArg) {
        if (addressArg != null && !addressArg.equals("0") && deviceIndex < 40) {
            new ConnectionThread(this, protocolName, deviceIndex, addressArg, activity, context, socketIndex).start();
        }
    }
}
