/*
 * Shows a short or long toast by posting the work to the given activity's UI thread, so it can be
 * called from any thread.
 */
package app.state;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public void showToast(Activity activity, Context con, String str, Boolean length) {
        // A null activity means nothing is shown, with no error.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // length is a boxed Boolean that is unboxed here, so a null value throws on
                    // the UI thread.
                    if (length)
                        Toast.makeText(con, str, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
