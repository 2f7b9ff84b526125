/*
 * Opens or closes the text-entry dialog in response to a keyboard state string, where "0" means
 * close. Opening posts an InputDialogTask and starts a poller. The poller copies MyAV.keyboardText
 * into the field once it is available. A static flag stops a second dialog from opening while one
 * is up.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;

import com.ixveren.myav.MyAV;

public class KeyboardInputController {
	public static AlertDialog inputDialog;
	public static Boolean keyboardShowing;
	EditText inputField;

	static {
		keyboardShowing = false;
	}
	
	public void handleKeyboardState(final ComponentActivity activity, final Context context, final int country, final int pos, final String state) {
		System.out.println("KEYBOARD====keyboardShowing="+keyboardShowing+" currText="+MyAV.keyboardText+" state="+state);
		if (keyboardShowing == false && !state.equals("0")) {
			// The flag is set before posting, so a repeat call arriving before the dialog appears
			// does not open another.
			keyboardShowing = true;

			activity.runOnUiThread(new InputDialogTask(this,context,country,activity,pos));
			new Thread() {
				public void run() {
					// The loop stops when pendingCount equals 1, when the dialog has closed, or
					// after one copy of text into an existing field. Otherwise it polls every 200
					// ms.
					while (NetworkState.pendingCount != 1) {
						if (keyboardShowing == false)
							break;
						if (MyAV.keyboardText != null && inputField != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									inputField.setText(MyAV.keyboardText + "");
									inputField.setSelection(inputField.getText().length());
								}
							});
							break;
						} else {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();

		} else if (state.equals("0")) {
			if (inputDialog != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						inputDialog.dismiss();
					}
				});
				// The flag is cleared only when a dialog was stored, so a close request that
				// arrives before any dialog exists leaves the flag as it is.
				keyboardShowing = false;

			}
		}
	}

}
