/*
 * Shows a number-entry dialog on the UI thread and writes the typed code into this device's queued
 * commands, its product table row and its saved user info. show() sets MyAV.menuMode to 1 and
 * NetworkState.pendingCount to 10 before the dialog appears. Every way out sets them back to 0 and
 * 11: the keyboard action, OK, Cancel or cancelling the dialog. The keyboard action and OK run the
 * same replace, store and save steps.
 */
package app.avr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.MyAV;

import java.util.Objects;

import app.state.NetworkState;

public class AuthCookieDialog {

	AlertDialog.Builder builder;
	/**
	 * Assigned inside the UI runnable after the listeners are set, so it exists by the time the
	 * editor listener dismisses it.
	 */
	AlertDialog dialog;

	public void show(final Activity activity, final Context context, final int deviceIndex) {

		builder = new AlertDialog.Builder(context);
		MyAV.menuMode = 1;
		NetworkState.pendingCount = 10;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				builder.setTitle("Please enter the code displayed on your TV");
				final EditText text = new EditText(context);
				text.setInputType(InputType.TYPE_CLASS_NUMBER);
				text.setSingleLine();
				text.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						Objects.toString(v.getText());
						String inputText = text.getText().toString();

						// Checks up to 200 queued commands, stops at the first empty slot and
						// fills only the first entry holding the placeholder. replace() swaps
						// every placeholder in that one entry, so "a<authcookie>b" with input 42
						// becomes "a42b".
						for (int i = 0; i < 200; i++) {

							if (MyAV.commandQueueTable[deviceIndex][i][0] == null)
								break;
							if (MyAV.commandQueueTable[deviceIndex][i][0].contains("<authcookie>")) {
								MyAV.commandQueueTable[deviceIndex][i][0] = MyAV.commandQueueTable[deviceIndex][i][0].replace("<authcookie>", inputText);
								break;
							}
						}

						// Column 38 keeps the code, and column 31 gives the key it is saved under.
						MyAV.productTable[deviceIndex][38] = inputText;

						MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[deviceIndex][31], inputText);
						MyAV.menuMode = 0;
						// Unlike OK, this path applies the text without an emptiness check and has
						// to dismiss the dialog itself.
						NetworkState.pendingCount = 11;
						dialog.dismiss();
						return false;
					}
				});
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						String inputText = text.getText().toString();

						// Empty input returns at once and clears the pending flags.
						if (inputText == null || !(inputText.length() > 0)) {

							MyAV.menuMode = 0;
							NetworkState.pendingCount = 11;
							return;
						}
						for (int i = 0; i < 200; i++) {

							if (MyAV.commandQueueTable[deviceIndex][i][0] == null)
								break;
							if (MyAV.commandQueueTable[deviceIndex][i][0].contains("<authcookie>")) {
								MyAV.commandQueueTable[deviceIndex][i][0] = MyAV.commandQueueTable[deviceIndex][i][0].replace("<authcookie>", inputText);
								break;
							}
						}

						MyAV.productTable[deviceIndex][38] = inputText;
						MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[deviceIndex][31], inputText);

						MyAV.menuMode = 0;
						NetworkState.pendingCount = 11;
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						MyAV.menuMode = 0;
						NetworkState.pendingCount = 11;
					}
				});

				builder.setView(text);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {

						MyAV.menuMode = 0;
						NetworkState.pendingCount = 11;
					}
				});

				dialog = builder.create();
				dialog.show();
			}
		});
	}
}
