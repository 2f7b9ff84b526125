/*
 * Builds and shows a scrollable popup that lists either DLNA servers (source 999) or every device
 * of one type, read from the parallel lists in MyAV, then attaches it to the main layout.
 * showDeviceList reads those lists by a shared index i and builds one table row per matching
 * device. Selections go through checkListener: per-row checkboxes write MyAV.selectedIndexList and
 * the default-server checkbox writes MyAV.activeSocketCount. Single-choice rows and the bottom
 * buttons carry tags and content descriptions that ActionClickHandler receives on click. The popup
 * is attached only when NetworkState.pendingCount is 11, the value HomeScreenRefresher leaves
 * after lowering the popup depth.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.state.NetworkState;
import app.text.NameFormatter;
import app.widgets.CircleBadge;
import app.widgets.RoundedLabelView;
import app.widgets.RoundedRectView;
import widgets.BackgroundImageSetter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

//@formatter:off
/**
 * Device list popups
 */
//@formatter:on
public class DeviceListScreen {

	/**
	 * Reassigned on every showDeviceList call and read again inside the task posted to the UI
	 * thread.
	 */
	private WeakReference<ComponentActivity> activityRef = null;

	/**
	 * Shared by every checkbox the popup creates and told apart by view id, so row checkboxes must
	 * keep ids above 8999 and the default-server checkbox must stay at or below it.
	 */
	public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton cb, boolean isOn) {

			int cheID = cb.getId();

			System.out.println("DEVICESELECT==cheID==" + cheID + "isChecked=" + isOn);

			// Row checkboxes get id i + 9000, so the row at list index 3 arrives here as 9003, and
			// that id, not 3, is what is stored. The default-server checkbox is given no id, so it
			// reports View.NO_ID (-1) and takes the else branch.
			if (cheID > 8999) {
				if (isOn) {

					MyAV.selectedIndexList.add(cheID); // If checked then add it to the list
				} else {
					// index is an int, so the positional remove overload runs and drops the entry
					// that indexOf found, not an element equal to the index.
					int index = MyAV.selectedIndexList.indexOf(cheID); // If unchecked then remove it from the list
					MyAV.selectedIndexList.remove(index);
				}
			} else {
				if (isOn) {
					// activeSocketCount doubles as the on/off state of the default-server
					// checkbox; each new popup resets it to 0.
					MyAV.activeSocketCount = 1;
				} else {
					MyAV.activeSocketCount = 0;
				}
			}
		}
	};

	/**
	 * A source of 999 means DLNA servers; any other value is an index into MyAV.typeList, and
	 * the popup lists every device of that type. The popup is only built while the activity is
	 * alive and not finishing.
	 */
	public void showDeviceList(ComponentActivity activity, Context contextA, int source) { // A list of dlna servers or devices/beacons

		final int sourceL = source;
		activityRef = new WeakReference<ComponentActivity>(activity);

		// The activity is checked here before posting, and the posted task reads activityRef again
		// when it runs.
		if (activityRef.get() != null && !activityRef.get().isFinishing()) {
			final ComponentActivity activityA = activityRef.get();

			activityRef.get().runOnUiThread(new Runnable() {
				public void run() {

					// NOTE: MyAV.menuMode=1 do not show popups

					MyAV.menuMode = 1;

					String selected = "";

					// Each popup starts with an empty selection list, so ids checked in an earlier
					// popup do not carry over.
					MyAV.selectedIndexList = new ArrayList();
					MyAV.selectedIndexList.clear();

					// Add checkboxes for multiselect

					int orientation = MyAV.screenHeightPx;

					// orientation is a height budget in pixels that scales the text and logo sizes
					// below. With screenHeightPx 1920, density 1.2 gives 1536, while density 0.8
					// passes both checks and the second overwrites the first with 960.
					if (MyAV.lastDensityValue < 1.5) {
						orientation = (int) (MyAV.screenHeightPx * 0.80);
					}

					if (MyAV.lastDensityValue < 1.0) {
						orientation = (int) (MyAV.screenHeightPx * 0.50);
					}

					// The default-server checkbox state starts as off for this popup.
					MyAV.activeSocketCount = 0;

					LinearLayout productViews = null;
					LinearLayout popupContent = null;
					LinearLayout linearHeaderA = null;
					TableLayout devicesExistA = null;
					ScrollView scrollViewA = null;
					TextView invokedText = null;
					String invokedTextA = "";
					String invokedTextB = "";
					String invokedTextC = "";

					scrollViewA = new ScrollView(activityA);
					popupContent = new LinearLayout(activityA);
					popupContent.setOrientation(LinearLayout.VERTICAL);
					popupContent.setId(47888);
					// The content description records which source built the popup, as a string
					// such as "999".
					popupContent.setContentDescription(sourceL + "");
					popupContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					linearHeaderA = new LinearLayout(activityA);
					linearHeaderA.setOrientation(LinearLayout.VERTICAL);

					// ************************************************
					// Header Text
					// ************************************************

					invokedText = new TextView(activityA);
					invokedText.setTypeface(MyAV.tf3, Typeface.NORMAL);
					invokedText.setTextColor(Color.BLACK);

					devicesExistA = new TableLayout(activityA);
					devicesExistA.setId(50004);

					String type = "";

					// For a DLNA list, type stays empty, so every later AVR, AMP and BEACON
					// comparison is false and the type-specific parts are skipped.
					if (sourceL != 999) {
						type = MyAV.typeList.get(sourceL);
					}

					String typeB1 = null;

					if (type != null) {
						NameFormatter formatter = new NameFormatter();
						typeB1 = formatter.format(type);
					}

					// For a device type, the loop runs from the first to the last position of that
					// type in typeList; entries in between with other types are dropped by the
					// filter inside the loop.
					int indexFirst = MyAV.typeList.indexOf(type);
					int indexLast = MyAV.typeList.lastIndexOf(type);

					if (sourceL == 999) {
						indexFirst = 0;
						// DLNA servers can sit anywhere, so the whole selectedDeviceList is
						// scanned and the filter keeps only entries that have a content-directory
						// id.
						indexLast = MyAV.selectedDeviceList.size() - 1;
					}

					if (sourceL != 999) {
						invokedText.setText("Multiple " + typeB1 + "s Found!");
					} else {
						invokedText.setText("Choose your DLNA server");
					}

					// Example: with orientation 1920 the title is 72 px.
					int textsize11 = (int) (orientation * 0.038);

					invokedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize11);
					invokedText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					invokedText.setTextColor(Color.WHITE);
					linearHeaderA.addView(invokedText);

					// Device lists also get the profile menu from ProfileMenuBuilder and a prompt
					// naming the current profile; the single-choice types AVR, AMP and BEACON use
					// the singular wording.
					if (sourceL != 999) {
						invokedText = new TextView(activityA);
						invokedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (orientation * 0.032));
						invokedText.setTextColor(Color.WHITE);

						LinearLayout linearHeaderD = new LinearLayout(activityA);
						linearHeaderA.setOrientation(LinearLayout.VERTICAL);

						ProfileMenuBuilder search = new ProfileMenuBuilder();
						search.showProfileMenu(activityRef.get(), activityA, orientation, linearHeaderD, MyAV.currentLayout);

						linearHeaderD.setGravity(Gravity.CENTER_HORIZONTAL);
						linearHeaderA.addView(linearHeaderD);

						if (type.equals("AVR") || type.equals("AMP") || type.equals("BEACON")) {
							invokedText.setText("Please select the " + typeB1 + " to add to " + MyAV.profileNameList.get(MyAV.currentProfile));
						} else {
							invokedText.setText("\nPlease select the " + typeB1 + "s to add to " + MyAV.profileNameList.get(MyAV.currentProfile));
						}

						invokedText.setTypeface(MyAV.tf3, Typeface.NORMAL);
						invokedText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						linearHeaderA.addView(invokedText);
					}

					linearHeaderA.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					popupContent.addView(linearHeaderA);
					String macs = "";
					boolean beaconsDisplayed = false;
					boolean profilesallowed = true;

					// ************************************************
					// Begin Adding Availible Devices to the List.
					// ************************************************

					for (int i = indexFirst; i < indexLast + 1; i++) {

						// Every list in MyAV is indexed by the same i; rows missing a UUID or IP
						// are skipped before any other list is read.
						selected = MyAV.selectedDeviceList.get(i);
						String ip = MyAV.deviceIpList.get(i);

						if (selected == null || ip == null) {
							continue;
						}

						// In the filter below, && binds tighter than ||, so it splits into a DLNA
						// case and a device case, and types beginning with "$" never match.
						String devicety = MyAV.typeList.get(i);
						String dlnaid = MyAV.contentDirectoryList.get(i);
						String beaconGroup = MyAV.channelNumList.get(i);

						// Show dlna servers with an id, or visible devices of the chosen type not yet assigned to a profile (beacons always)
						if (!(sourceL == 999 && dlnaid != null || sourceL != 999 && devicety != null && !devicety.startsWith("$") && type.equals(devicety)
								&& (beaconGroup == null || type.equals("BEACON")))) {
							continue;
						}

						String profile = null;

						if (type.equals("BEACON") && beaconGroup != null) {

							// The first character of a beacon's group string is its profile index,
							// so a group starting with '2' gives profile 2. A non-digit first
							// character makes parseInt throw NumberFormatException.
							int beaconPro = Integer.parseInt(beaconGroup.substring(0, 1));
							profile = "Assigned to profile " + MyAV.profileNameList.get(beaconPro) + "(" + beaconPro + ")";

							// A beacon in the current profile enables the Clear All Beacons button
							// added after the list.
							if (beaconPro == MyAV.currentProfile) {
								profile = "Assigned to current profile " + MyAV.profileNameList.get(beaconPro) + "(" + beaconPro + ")";
								beaconsDisplayed = true;
							}
						}

						String friendlyNameX = MyAV.friendlyNameList.get(i);
						String deviceVendorL = null;
						String deviceModelNumberL = MyAV.modelList.get(i);
						String deviceModelNameL = MyAV.makeList.get(i);
						String ic = MyAV.deviceIconList.get(i);
						String ma = MyAV.uniqueIdList.get(i);
						deviceVendorL = MyAV.foundMakeList.get(i);

						// Example: vendor "X" and model "Y1" become "X(Y1)"; if either is missing,
						// the bare model number is kept.
						if (deviceModelNumberL != null && deviceVendorL != null) {
							deviceModelNumberL = deviceVendorL + "(" + deviceModelNumberL + ")";
						}

						// START DISPLAYING DEVICE IN SELECTION SCREEN//
						// *********************************************//
						// THIS IS WHERE PRODUCTS ARE ADDED!
						// *********************************************//

						TableRow rowA = new TableRow(activityA);
						rowA.setGravity(Gravity.CENTER);

						productViews = new LinearLayout(activityA);
						productViews.setPadding(3, 6, 3, 3);

						// profile is set only for beacons already in a group, so those rows get a
						// pale tint instead of white.
						if (profile != null) {
							productViews.setBackgroundColor(0xffeefefe);
						} else {
							productViews.setBackgroundColor(Color.WHITE);
						}

						LinearLayout imageHolder = new LinearLayout(activityA);
						// The holder gets a "blank" background first, and PopupIconLoader receives
						// the same id 70000 + i with the icon URL; only icon strings containing
						// "http" are loaded.
						int imageId = 70000 + i;
						imageHolder.setId(imageId);

						if (ic != null && ic.contains("http")) {
							BackgroundImageSetter imageSetter = new BackgroundImageSetter();
							imageSetter.setBackgroundImage(activityRef.get(), activityA, imageHolder, "blank", 0);
							productViews.addView(imageHolder);

							PopupIconLoader loader = new PopupIconLoader();
							loader.loadPopupIcon(activityRef.get(), activityA, ic, imageId);
						}

						// Only multi-select device types get a checkbox, and its id i + 9000 is
						// the value checkListener stores.
						if (sourceL != 999 && !type.equals("AVR") && !type.equals("AMP") && !type.equals("BEACON")) {
							LinearLayout iv = new LinearLayout(activityA);
							iv.setBackgroundColor(Color.WHITE);
							CheckBox cB = new CheckBox(activityA);
							cB.setId(i + 9000);
							cB.setOnCheckedChangeListener(checkListener);
							cB.setBackgroundColor(Color.WHITE);
							iv.setPadding(4, 4, 4, 4);
							iv.addView(cB);
							iv.setGravity(Gravity.CENTER);
							rowA.addView(iv);
						}

						LinearLayout productDesc = new LinearLayout(activityA);
						productDesc.setOrientation(LinearLayout.VERTICAL);

						LinearLayout imageAndName = new LinearLayout(activityA);
						imageAndName.setOrientation(LinearLayout.HORIZONTAL);
						Bitmap bmp = null;
						ImageView imX = new ImageView(activityA);

						// The lowercased make names a logo file under filesPath/images, so make
						// "Acme" looks for images/acme.webp; when no file exists, no logo is
						// shown.
						if (deviceModelNameL != null) {
							String manuf = deviceModelNameL.toLowerCase(Locale.getDefault());
							File imageFile = new File(MyAV.filesPath + "images/" + manuf + ".webp");

							if (imageFile.exists()) {
								bmp = MyAV.loadBitmap(manuf, imageFile.toString());
							}
						}

						TextView tv1 = new TextView(activityA);
						tv1.setTypeface(MyAV.tf3, Typeface.NORMAL);
						tv1.setTextColor(Color.BLACK);

						// Logo height is 5% of orientation and the width keeps the bitmap's aspect
						// ratio: orientation 1920 gives height 96, and a 200×100 bitmap gives
						// width 192. With a logo shown, only the model text follows it.
						if (bmp != null) {
							Drawable d = new BitmapDrawable(bmp);
							double ra = (double) bmp.getWidth() / (double) bmp.getHeight();
							int hClog = (int) (orientation * 0.05);
							int wClo = (int) (hClog * ra);
							TableRow.LayoutParams tbLay = new TableRow.LayoutParams(wClo, hClog);
							imX.setLayoutParams(tbLay);
							imX.setBackgroundDrawable(d);
							imageAndName.addView(imX);
							tv1.setText(" " + deviceModelNumberL);
						} else {
							if (sourceL != 999) {
								tv1.setText(deviceModelNameL + " " + deviceModelNumberL);
							} else {
								tv1.setText(friendlyNameX);
							}
						}

						// Example: orientation 1920 gives 67 px, reduced to 50 px for DLNA
						// servers.
						int textsize = (int) (orientation * 0.035);

						if (sourceL == 999) {
							textsize = (int) (textsize * 0.75);
						}

						tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
						imageAndName.addView(tv1);
						imageAndName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						productDesc.addView(imageAndName);

						TextView tv2 = new TextView(activityA);

						tv2.setTextColor(Color.BLACK);

						// macs collects every non-beacon MAC shown so far, comma-separated. A MAC
						// already present, which contains also matches as a substring, clears
						// profilesallowed.
						if (ma != null) {
							if (macs.contains(ma)) {
								profilesallowed = false;
							}
						}

						if (type.equals("BEACON")) {
							invokedTextA = "Address= " + ip; // If beacon
							invokedTextC = "\nSignal Strength " + MyAV.xmlUrlList.get(i);
						} else {
							// An IP beginning with "WEB" is shown as web control instead of an
							// address.
							if (ip.startsWith("WEB")) {
								ip = " Web Control";
							}

							invokedTextA = "IP Address= " + ip + " \nMAC Address=" + ma;
							macs += ma + ",";
							invokedTextC = "\nFriendly Name=" + friendlyNameX;
						}

						invokedTextB = invokedTextA + invokedTextC;

						if (profile != null) {
							invokedTextB = invokedTextB + "\n" + profile;
						}

						// This check runs after the text is built, so an IP containing "@"
						// replaces the address, name and profile lines with the IR label; the UUID
						// line below can still be appended.
						if (ip.contains("@")) { // If ir
							invokedTextB = "IR (infrared)";
						}

						if (MyAV.pendingProfile == 1) {
							invokedTextB += "\nUUID=" + selected;
						}

						tv2.setText(invokedTextB);
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (orientation * 0.022));
						productDesc.addView(tv2);
						productDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						productViews.addView(productDesc);

						// *********************************************
						// Create your Button Code
						// *********************************************

						if (sourceL == 999 || type.equals("AVR") || type.equals("AMP") || type.equals("BEACON")) {
							String picked = "PRODUCTPICKED-" + sourceL + "-" + i;
							productViews.setTag(picked);
							productViews.setOnTouchListener(new ButtonHighlightHolder().touchListener);
							productViews.setContentDescription(sourceL + "");
							productViews.setOnClickListener(new ActionClickHandler().clickListener);
						}

						// Counts one for each row added to the popup.
						MyAV.menuItemCount = MyAV.menuItemCount + 1;

						// *********************************************
						// End your Product Code
						// *********************************************

						rowA.addView(productViews);

						// For DLNA lists the flag is reset after each row, so duplicate MACs never
						// hide the default-server option.
						if (sourceL == 999) {
							if (profilesallowed == false) {
								profilesallowed = true;
							}
						}

						devicesExistA.addView(rowA);

						// Add spacer

						TableRow rowB = null;

						// A thin black row after each device acts as a divider, with blanker's
						// bottom padding of 2 setting its height.
						rowB = new TableRow(activityA);
						rowB.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

						LinearLayout blanker = new LinearLayout(activityA);
						blanker.setOrientation(LinearLayout.VERTICAL);
						blanker.setPadding(0, 0, 0, 2);
						blanker.setBackgroundColor(Color.BLACK);
						rowB.addView(blanker);

						devicesExistA.addView(rowB);

					}

					// ************************************************
					// End Adding Devices to List.
					// ************************************************

					popupContent.addView(devicesExistA);

					LinearLayout profilesText = new LinearLayout(activityA);
					profilesText.setOrientation(LinearLayout.HORIZONTAL);

					TextView tvPro = new TextView(activityA);
					tvPro.setTypeface(MyAV.tf3, Typeface.NORMAL);
					tvPro.setTextColor(Color.BLACK);
					String deviceTypeT = "";

					// deviceTypeT is used only in the DLNA prompt; for device lists with profiles
					// allowed, tvPro stays empty.
					if (sourceL != 999) {
						deviceTypeT = type;
					} else {
						deviceTypeT = "server";
					}

					if (profilesallowed == true) {
						if (sourceL == 999) {
							tvPro.setText("Set as default " + deviceTypeT + " ");
						}
					} else {
						tvPro.setText("'Profiles not available'" + "\nNetwork Bridge Detected/Duplicate Mac Addresses" + "\nPlease check your network settings");
					}

					tvPro.setGravity(Gravity.CENTER);
					tvPro.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (orientation * 0.022));
					profilesText.addView(tvPro);

					// This checkbox has no id, so checkListener treats it as the default-server
					// switch and writes activeSocketCount.
					if (profilesallowed == true && sourceL == 999) {
						CheckBox iB = new CheckBox(activityA);
						iB.setOnCheckedChangeListener(checkListener);
						iB.setBackgroundColor(Color.WHITE);

						profilesText.setPadding(10, 10, 10, 10);
						profilesText.addView(iB);
					}

					profilesText.setGravity(Gravity.CENTER);

					popupContent.addView(profilesText);

					// ************************************************
					// add/clear reset buttons in popup
					// ************************************************

					if (sourceL != 999 && !type.equals("AVR") && !type.equals("AMP") && !type.equals("BEACON")) {
						// Multi-select lists end with a circular Add button sized at 12% of screen
						// height, so 1920 gives 230 px and radius 115. Its tag names the type and
						// its content description the source, both for ActionClickHandler.
						int buttonSize = (int) (MyAV.screenHeightPx * .12);
						RelativeLayout layoutB = new RelativeLayout(activityA);
						TableRow.LayoutParams horzA = new TableRow.LayoutParams(buttonSize, buttonSize);
						layoutB.setLayoutParams(horzA);
						int circleRaduis = buttonSize / 2;
						int outlineWidth = (int) (buttonSize * (.45));
						int xShift = (int) (MyAV.screenHeightPx * (.010));

						CircleBadge outlineCircle = new CircleBadge(activityA, circleRaduis, 255, Color.WHITE, Color.BLACK, outlineWidth, xShift, "Add", Color.WHITE, MyAV.tf3, null, null,
								0.00);

						layoutB.addView(outlineCircle);
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutB.setOnTouchListener(new ButtonHighlightHolder().touchListener);
						layoutB.setTag("MULTIPRODUCT-" + type);
						layoutB.setContentDescription(sourceL + "");
						layoutB.setLayoutParams(new TableRow.LayoutParams(buttonSize, buttonSize));
						layoutB.setOnClickListener(new ActionClickHandler().clickListener);
						popupContent.addView(layoutB);
					}

					// Shown only when a listed beacon belongs to the current profile; its content
					// description is fixed at "999" instead of the source.
					if (type.equals("BEACON") && beaconsDisplayed == true) {
						LinearLayout spacer = new LinearLayout(activityA);
						spacer.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * .005), (int) (MyAV.screenHeightPx * .005)));
						popupContent.addView(spacer);

						int buttonWidthA = (int) (MyAV.screenWidthPx * .25);
						int buttonHeightA = (int) (MyAV.screenHeightPx * .12);
						RelativeLayout layoutF = new RelativeLayout(activityA);
						TableRow.LayoutParams horzB = new TableRow.LayoutParams(buttonWidthA, buttonHeightA);
						layoutF.setLayoutParams(horzB);

						int cornerA = (int) (buttonHeightA * 0.05);
						RoundedLabelView roundButton = new RoundedLabelView(activityA, cornerA, 255, Color.WHITE, Color.BLACK, 35, (int) (buttonWidthA * 0.95), (int) (buttonHeightA * 0.95),
								(int) (MyAV.screenHeightPx * 0.015), "Clear All Beacons from " + MyAV.profileNameList.get(MyAV.currentProfile), Color.WHITE, MyAV.tf3);
						layoutF.addView(roundButton);

						RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutF.setOnTouchListener(new ButtonHighlightHolder().touchListener);
						layoutF.setTag("CLEARBEACONS");
						layoutF.setContentDescription("999");
						layoutF.setLayoutParams(new TableRow.LayoutParams(buttonWidthA, buttonHeightA));
						layoutF.setOnClickListener(new ActionClickHandler().clickListener);
						popupContent.addView(layoutF);

					}

					// ************************************************
					// Open your main window and then scroll view
					// ************************************************

					popupContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					// The scroll view wraps all content so long lists scroll inside the fixed-size
					// frame built below.
					scrollViewA.addView(popupContent);
					devicesExistA.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					// ************************************************
					// Put everything in a layout to show on screen
					// ************************************************

					RelativeLayout relative = new RelativeLayout(activityA);
					relative.setId(78123);

					// The frame is 70% of screen width by 85% of height, so 1080 × 1920 gives 756
					// × 1632; below density 1.0 it widens to 90% and shortens to 75%.
					int rl = (int) (MyAV.screenWidthPx * 0.70);
					int rw = (int) (MyAV.screenHeightPx * 0.85);

					if (MyAV.lastDensityValue < 1.0) {
						rl = (int) (MyAV.screenWidthPx * 0.90);
						rw = (int) (MyAV.screenHeightPx * 0.75);
					}

					relative.setLayoutParams(new TableRow.LayoutParams(rl, rw));

					RoundedRectView roundRect = new RoundedRectView(activityA, 0, 227, 0xff808080, (int) (MyAV.screenHeightPx * 0.045), (int) (MyAV.screenHeightPx * 0.045), rl, rw, 0);
					relative.addView(roundRect);

					RelativeLayout.LayoutParams paramSB = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					paramSB.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					// cachedLabel keeps the listed type, which is empty for DLNA lists.
					MyAV.cachedLabel = type;

					relative.addView(scrollViewA, paramSB);

					int tempA = MyAV.screenMode;

					popupContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

					// HomeScreenRefresher sets pendingCount to 11 when it finishes. At any other
					// value, or with the app inactive or the main layout missing, the popup is
					// dropped and appActive and menuMode are reset instead.
					if (NetworkState.pendingCount == 11 && MyAV.appActive == true && activityA.findViewById(R.id.main) != null && !activityRef.get().isFinishing()) {
						RelativeLayout main_layout = activity.findViewById(R.id.main);

						if (main_layout != null) {
							main_layout.addView(relative);
							relative.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						}
					} else {
						MyAV.appActive = true;
						MyAV.menuMode = 0;
					}
				}
			});
		}
	}
}
