/*
 * Builds a form for a network name, password and security type, passes them to
 * BroadlinkRemote.setupWifi, then returns to the current profile screen. show() stores the
 * activity and context in fields and lays out the form on the UI thread. buttonListener later
 * finds the inputs again by fixed ids: 60001 for the name, 60002 for the password and 60003 for
 * the security spinner, so show() must run first. OK also starts discovery ten seconds later on a
 * background thread. Both OK and Cancel remove the form, reset the shared menu and network state
 * and relaunch MyAV.currentProfile.
 */
package app.avr.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;

import app.control.BroadlinkRemote;
import app.data.DialogStore;
import app.profile.ScreenLauncher;
import app.state.NetworkState;
import app.ui.AlertPopup;
import app.widgets.CircleBadge;

public class WifiSetupScreen {

	/**
	 * Set by show() and read by buttonListener, which has no other reference to the activity or
	 * context.
	 */
	Context context;
	ComponentActivity activity;

	String defaultText = "";
	int deviceIndex = 999;
	int groupIndex = 999;
	Boolean flag = false;
	/**
	 * Created fresh on each show() and added, empty and red, above the form.
	 */
	TextView statusView = null;

	public View.OnClickListener buttonListener =

			new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Both buttons carry a String tag, "OK" or "Cancel". Any view given this
					// listener needs a non-null tag.
					final String buttonCode = (String) view.getTag();

					if (buttonCode.equals("OK")) {
						EditText editText1 = (EditText) activity.findViewById(60001);
						EditText editText2 = (EditText) activity.findViewById(60002);
						Spinner spinner = (Spinner) activity.findViewById(60003);

						final String text1 = editText1.getText().toString();
						final String text2 = editText2.getText().toString();

						System.out.println("DBG==setupWIFI=" + text1);

						// The index follows the spinner list order: 0 None, 1 WEP, 2 WPA1, 3 WPA2,
						// 4 WPA1/2.
						final int spinnerIndex = spinner.getSelectedItemPosition();
						System.out.println("DBG==setupSPINNER=" + spinner.getSelectedItemPosition());

						BroadlinkRemote brlRemote = new BroadlinkRemote();

						brlRemote.setupWifi(activity, context, text1, text2, spinnerIndex);

						// Discovery waits 10 seconds on its own thread, keeping the UI thread
						// free. If the wait is interrupted, the stack trace is printed and
						// discovery starts at once.
						Thread discoveryThread = new Thread(new Runnable() {
							public void run() {

								try {
									Thread.sleep(10000);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}

								BroadlinkRemote brlRemote = new BroadlinkRemote();
								brlRemote.startDiscovery(activity, context);
							}
						});
						discoveryThread.start();
					}

					// This runs for either button, so Cancel also toggles the keyboard and closes
					// the form.
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

					activity.runOnUiThread(new Runnable() {

						public void run() {

							RelativeLayout main;
							main = (RelativeLayout) activity.findViewById(R.id.main);

							// If the main layout is not found, no state is reset and no profile is
							// relaunched.
							if (main != null) {

								main.removeAllViewsInLayout();

								main.removeAllViews();

								// The shared flags go back to their idle values before
								// ScreenLauncher rebuilds the profile screen.
								NetworkState.pendingCount = 11;
								MyAV.currentLayer = 0;
								MyAV.menuMode = 0;
								AlertPopup.isShowing = false;
								ScreenLauncher launcher = new ScreenLauncher();
								launcher.launch(activity, context, MyAV.currentProfile);
							}
						}
					});
				}
			};

	public void show(ComponentActivity activity, Context context) {

		this.activity = activity;
		this.context = context;
		MyAV.currentLayer = 0;

		final RelativeLayout main;
		statusView = new TextView(context);

		main = (RelativeLayout) activity.findViewById(R.id.main);

		final RelativeLayout pinArea = (RelativeLayout) activity.findViewById(50001);

		System.out.println("PINENTRY===mainarea= main=" + main);

		// CREATE OVERLAY
		if (activity.findViewById(50010) == null) {

			activity.runOnUiThread(new Runnable() {

				public void run() {

					// When area 50001 exists, the form goes inside it and counts as one more
					// layer. Otherwise the whole main layout is cleared.
					if (pinArea != null) {
						MyAV.currentLayer++;
						pinArea.removeAllViews();
					} else {

						main.removeAllViews();
					}

					// SCREEN MODE SET DURING GUI BUILDER
					int screenMode = MyAV.screenMode;
					LinearLayout parentLayer = new LinearLayout(context);
					parentLayer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					parentLayer.setId(50010);

					parentLayer.setOrientation(LinearLayout.VERTICAL);

					LinearLayout pinRow = new LinearLayout(context);

					pinRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					pinRow.setOrientation(LinearLayout.HORIZONTAL);

					// TITLE

					LinearLayout usernameTitle = new LinearLayout(context);
					usernameTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					usernameTitle.setBackgroundColor(Color.BLACK);
					TextView progressText = new TextView(context);
					progressText.setId(60010);

					DialogStore dialogStore = new DialogStore();

					String pinText = dialogStore.getTextForTag("broadlink_wifi_text");

					progressText.setText(pinText);

					progressText.setTextColor(Color.WHITE);

					// Title text is 3.6% of screen height, or 2.6% at low density, so 38 px on a
					// 1080 px screen. statusView reuses this size.
					int textSize = (int) (0.036 * MyAV.screenHeightPx);
					if (MyAV.lastDensityValue < 1.0)
						textSize = (int) (0.026 * MyAV.screenHeightPx);
					progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					progressText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					usernameTitle.addView(progressText);

					parentLayer.addView(usernameTitle);

					LinearLayout formLayout = new LinearLayout(context);
					// The form is 60% of screen width, or 95% at low density. Labels get 20% of it
					// and inputs 70%, so a 1920 px screen gives a 1152 px form, 230 px labels and
					// 806 px inputs.
					int formWidth = (int) (0.6 * MyAV.screenWidthPx);
					if (MyAV.lastDensityValue < 1.0)
						formWidth = (int) (0.95 * MyAV.screenWidthPx);

					formLayout.setLayoutParams(new TableRow.LayoutParams(formWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					formLayout.setOrientation(LinearLayout.VERTICAL);

					// EDITTEXT SSID
					LinearLayout line1 = new LinearLayout(context);
					line1.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout layerPinTitle1 = new LinearLayout(context);
					TableRow.LayoutParams ssidParams = new TableRow.LayoutParams(

							(int) (0.2 * formWidth),

							LinearLayout.LayoutParams.MATCH_PARENT);
					layerPinTitle1.setLayoutParams(ssidParams);

					layerPinTitle1.setGravity(Gravity.CENTER_HORIZONTAL);

					layerPinTitle1.setGravity(Gravity.CENTER_VERTICAL);

					TextView textPinTitle1 = new TextView(context);
					textPinTitle1.setText("SSID");
					textPinTitle1.setTypeface(MyAV.tf3, Typeface.NORMAL);
					int textSize2 = (int) (0.033 * MyAV.screenHeightPx);
					if (MyAV.lastDensityValue < 1.0) {
						textSize2 = (int) (0.02 * MyAV.screenHeightPx);
					}
					textPinTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
					layerPinTitle1.addView(textPinTitle1);
					line1.addView(layerPinTitle1);

					EditText editSSID = new EditText(context);

					int inputWidth = (int) (0.7 * formWidth);
					editSSID.setWidth(inputWidth);
					editSSID.setFocusable(true);

					editSSID.setId(60001);
					editSSID.setTag("TEXT");

					editSSID.setContentDescription("");

					line1.addView(editSSID);
					formLayout.addView(line1);

					// EDITTEXT PASSWORD
					LinearLayout line2 = new LinearLayout(context);
					line2.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout layerPinTitle2 = new LinearLayout(context);
					TableRow.LayoutParams passwordParams = new TableRow.LayoutParams(

							(int) (0.2 * formWidth),

							LinearLayout.LayoutParams.MATCH_PARENT);
					layerPinTitle2.setLayoutParams(passwordParams);

					layerPinTitle2.setGravity(Gravity.CENTER_HORIZONTAL);

					layerPinTitle2.setGravity(Gravity.CENTER_VERTICAL);

					TextView textPinTitle2 = new TextView(context);
					textPinTitle2.setText("Password");
					textPinTitle2.setTypeface(MyAV.tf3, Typeface.NORMAL);
					// The password and security labels use a fixed 1.9% of height with no
					// low-density size.
					textSize2 = (int) (0.019 * MyAV.screenHeightPx);
					textPinTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
					// the label goes straight into the row; layerPinTitle2 is not used
					line2.addView(textPinTitle2);

					formLayout.addView(line2);

					EditText editPassword = new EditText(context);
					editPassword.setWidth(inputWidth);
					editPassword.setFocusable(true);

					editPassword.setId(60002);
					editPassword.setTag("TEXT");

					editPassword.setContentDescription("");

					line2.addView(editPassword);

					// SECURITY
					// EDITTEXT SPINNER
					TextView securityTextview = new TextView(context);
					securityTextview.setText("Security");
					securityTextview.setTypeface(MyAV.tf3, Typeface.NORMAL);
					securityTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.019 * MyAV.screenHeightPx));
					formLayout.addView(securityTextview);

					// The order of this list sets the index that setupWifi receives.
					ArrayList<String> spinnerList = new ArrayList<String>();
					spinnerList.add("None");
					spinnerList.add("WEP");
					spinnerList.add("WPA1");
					spinnerList.add("WPA2");
					spinnerList.add("WPA1/2");

					Spinner editSpinner =

							new Spinner(context);
					editSpinner.setId(60003);
					SpinnerAdapter spinnerAdapter =

							new ArrayAdapter<String>(context,

									R.layout.spinner_dropdown_item, spinnerList);
					editSpinner.setAdapter(spinnerAdapter);

					formLayout.addView(editSpinner);

					// CREATE
					LinearLayout okRow = new LinearLayout(context);
					okRow.setOrientation(LinearLayout.HORIZONTAL);

					okRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					RelativeLayout.LayoutParams paramsButton;

					RelativeLayout buttonSpace = new RelativeLayout(context);

					// Both buttons are squares 10% of screen height, each holding a circle badge
					// of half that radius; a 1080 px screen gives 108 px buttons.
					int buttonWidth = (int) (0.1 * MyAV.screenHeightPx);

					TableRow.LayoutParams paramsIcons = new TableRow.LayoutParams(buttonWidth, buttonWidth);
					buttonSpace.setLayoutParams(paramsIcons);

					CircleBadge circleButton = new CircleBadge(activity, buttonWidth / 2, 255, -1, -16777216,

							(int) (buttonWidth * 0.45),

							(int) (0.007 * MyAV.screenHeightPx), "Cancel", -1, MyAV.tf3,

							null, null, 0.00d);
					buttonSpace.addView(circleButton);

					paramsButton = new RelativeLayout.LayoutParams(

							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

					paramsButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					buttonSpace.setTag("Cancel");
					buttonSpace.setContentDescription("");

					paramsIcons = new TableRow.LayoutParams(buttonWidth, buttonWidth);
					buttonSpace.setLayoutParams(paramsIcons);
					// One listener serves both buttons and tells them apart by their tags.
					buttonSpace.setOnClickListener(buttonListener);
					buttonSpace.setGravity(Gravity.CENTER);
					// the cancel button goes first in the row
					okRow.addView(buttonSpace);
					TableRow.LayoutParams paramsIcons2 = null;
					int buttonWidth2 = (int) (0.1 * MyAV.screenHeightPx);
					paramsIcons2 = new TableRow.LayoutParams(buttonWidth2, buttonWidth2);

					RelativeLayout buttonSpace2 = new RelativeLayout(context);
					buttonSpace2.setLayoutParams(paramsIcons2);

					circleButton = new CircleBadge(activity, buttonWidth / 2, 255, -1, -16777216,

							(int) (buttonWidth * 0.45),

							(int) (0.007 * MyAV.screenHeightPx),
							"OK", -1, MyAV.tf3,

							null, null, 0.00d);
					buttonSpace2.addView(circleButton);

					paramsButton = new RelativeLayout.LayoutParams(

							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

					paramsButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					buttonSpace2.setTag("OK");
					buttonSpace2.setContentDescription("");
					paramsIcons2 = new TableRow.LayoutParams(buttonWidth2, buttonWidth2);
					buttonSpace2.setLayoutParams(paramsIcons2);
					buttonSpace2.setOnClickListener(buttonListener);
					buttonSpace2.setGravity(Gravity.CENTER);
					okRow.addView(buttonSpace2);

					formLayout.addView(okRow);

					pinRow.addView(formLayout);

					pinRow.setGravity(Gravity.CENTER);

					statusView.setText("");
					statusView.setTextColor(Color.RED);
					statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					statusView.setGravity(Gravity.CENTER);
					parentLayer.addView(statusView);
					parentLayer.addView(pinRow);
					parentLayer.setGravity(Gravity.CENTER);

					// Looked up again here instead of reusing pinArea. The form goes into it when
					// present, otherwise into main.
					RelativeLayout mainarea2 = (RelativeLayout) activity.findViewById(50001);

					System.out.println("USERPASS===mainarea2=" + mainarea2);

					if (mainarea2 != null) {
						mainarea2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						mainarea2.addView(parentLayer);
					} else {
						main.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

						main.addView(parentLayer);
					}

				}

			});

		}

	}

}
