// Stand-in for the result handler that HTC's IR blaster SDK (a device library) reports to; MyAV
// creates it on HTC phones and nothing is reported here.
package htc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HtcIrHandler extends Handler {

    public HtcIrHandler(Activity activity) {
        super(Looper.getMainLooper());
    }
}
