/*
 * Gates pro access on MyAV.trialVersion: the value 999 denies access and starts a new
 * BillingManager that checks purchases again and may offer a trial; any other value grants access.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

public class ProChecker {
    public boolean checkProAccess(Activity activity, Context context, String tag) {
        System.out.println("BILLING===CHECKPRO" + MyAV.trialVersion + " TAG=" + tag);
        if (MyAV.trialVersion == 999) {
            // Returns false at once, because the manager works on background threads; only a later
            // call can see a trialVersion that it has updated.
            new BillingManager(activity,context, false, true);
            return false;
        }
        return true;
    }
}
