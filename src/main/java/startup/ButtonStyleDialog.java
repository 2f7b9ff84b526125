package startup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

/**
 * The notice shown while the screens are rebuilt in a newly chosen button style: it closes by
 * itself after the given number of seconds.
 */
public class ButtonStyleDialog {

    public void show(final ComponentActivity activity, final Context context, final int seconds, final boolean cancelable) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final ProgressDialog dialog = ProgressDialog.show(activity, "Button style", "Changing the button style...", true, cancelable);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                }, seconds * 1000L);
            }
        });
    }
}
