// Stand-in for the control object of HTC's IR blaster SDK (a device library, only on HTC phones
// of Android 5): it is started once and then reports itself ready; there is no blaster here.
package htc;

import android.content.Context;

public class HtcSensorHelper {

    private static HtcSensorHelper instance;
    private boolean started;

    public static HtcSensorHelper getInstance(Context context) {
        if (instance == null) instance = new HtcSensorHelper();
        return instance;
    }

    public void start() {
        started = true;
    }

    public boolean isReady() {
        return started;
    }

    /** Sends an IR pattern at the carrier frequency; with no blaster here nothing goes out. */
    public void transmit(int frequency, int[] pattern) {
    }
}
