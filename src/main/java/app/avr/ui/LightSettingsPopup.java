/*
 * Shows a popup with per-light settings and writes every change straight back into the device's
 * entry in NetworkState.groupList. showSettings reads positions 3, 4, 13, 14 and 15 of that entry
 * and builds a close button, a group radio row, a profile radio row when more than one profile
 * exists, and a shortcut checkbox. Radio buttons and the checkbox store the new value at once, at
 * positions 14, 13 and 15. Closing the popup, by the close button or by dismissal, builds a
 * LightingLoader for "lightingsettings". showSettings must run before createButton or the
 * listeners, because it sets the context, activity and popup fields they use.
 */
package app.avr.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.List;

import app.lights.LightingLoader;
import app.profile.ScreenLauncher;
import app.state.NetworkState;
import app.ui.AlertPopup;
import app.widgets.CircleBadge;

public class LightSettingsPopup extends Activity {

	/**
	 * Set by showSettings and dismissed from the click and dismiss listeners; it is null until
	 * showSettings runs.
	 */
	public PopupWindow popup;
	public ComponentActivity activity;
	
	int noSelection=999;
	/**
	 * Set by showSettings and used by createButton to build its views, so showSettings must assign
	 * it before calling createButton.
	 */
	Context context;
	

	
	/**
	 * Runs on any dismissal of the popup, including a tap outside it, since the popup is
	 * outside-touchable. It rebuilds the lighting state via LightingLoader before the dismiss is
	 * posted to the UI thread.
	 */
	public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            new LightingLoader(activity, context, "lightingsettings",true);
		    
		    activity.runOnUiThread(new Runnable() {
			    public void run() {
				    
				    popup.dismiss();
			    }
		    });
        }
    };

	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View vw) {
			// Each branch is keyed on the view's tag. A tag such as "GROUP-3" contains only one of
			// the keys, so only one branch runs per tap.
			String myTag=(String)vw.getTag();

			if (myTag != null) {

				// popup.dismiss() here also fires dismissListener, which builds another
				// LightingLoader.
				if(myTag.equals("CLOSEPW")) {
					new LightingLoader(activity, context, "lightingsettings",true);

					activity.runOnUiThread(new Runnable() {
						public void run() {

							popup.dismiss();
						}
					});
				}

				// "GROUP-3" splits into ["GROUP", "3"], so "3" is stored at position 14 of the
				// entry whose index is held in the content description.
				if (myTag.contains("GROUP-")) {
					String[] tagData = myTag.split("-");
					int deviceIndex = Integer.parseInt("" + vw.getContentDescription());
					List<String> dL = NetworkState.groupList.get(deviceIndex);
					dL.set(14, tagData[1]);
					NetworkState.groupList.set(deviceIndex, dL);
				}

				// The selected profile number goes to position 13, the field showSettings reads as
				// groupNumb.
				if (myTag.contains("PROFILE-")) {
					String[] tagData = myTag.split("-");
					int deviceIndex = Integer.parseInt("" + vw.getContentDescription());
					List<String> dL = NetworkState.groupList.get(deviceIndex);
					dL.set(13, tagData[1]);
					NetworkState.groupList.set(deviceIndex, dL);
				}

				// The popup is not dismissed here. The main layer is cleared, the layer and menu
				// state and pendingCount are reset, and ScreenLauncher redraws the current
				// profile.
				if(myTag.equals("AVHOME")) {
					new LightingLoader(activity, context, "lightingsettings",true);

					activity.runOnUiThread(new Runnable() {
						public void run() {
							// If R.id.main is not found, nothing is reset or relaunched.
							ViewGroup mainLayer 			= (RelativeLayout)activity.findViewById(R.id.main);
							if(mainLayer!=null) {
								mainLayer.removeAllViewsInLayout();
								mainLayer.removeAllViews();

								NetworkState.pendingCount = 11;
								MyAV.currentLayer = 0;
								MyAV.menuMode = 0;
								AlertPopup.isShowing=false;
								ScreenLauncher n = new ScreenLauncher();
								n.launch(activity, context, MyAV.currentProfile);
							}

						}
					});
				}

				// A down event followed by an up event is sent to the activity, so it handles the
				// tap as a full back-key press.
				if (myTag.equals("MENUBACK")) {
					KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
					activity.dispatchKeyEvent(event1);
					KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
					activity.dispatchKeyEvent(event2);

				}
			}

		}
	};

	/**
	 * Pressing a tagged view dims it to half opacity; lifting or cancelling restores it. Untagged
	 * views are ignored.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			String myTag=(String)view.getTag();
			if(myTag==null) { return false; }

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
					view.setAlpha(1);
					break;
				case MotionEvent.ACTION_CANCEL:
					view.setAlpha(1);
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after the visual feedback.
					break;
			}	return false;


		}
	};

	/**
	 * deviceIndex selects the entry in NetworkState.groupList. Positions 13 and 14 must hold
	 * integer strings or parseInt throws; 999 in either means nothing is preselected.
	 */
	public void showSettings(final ComponentActivity act, int parent, final Context ct, final int deviceIndex) {

		List<String> dLL = NetworkState.groupList.get(deviceIndex);
		String name=dLL.get(4);
		String os=dLL.get(3);
		int groupNumb = Integer.parseInt(dLL.get(13));
		int selGroup = Integer.parseInt(dLL.get(14));
		boolean shortcut = Boolean.parseBoolean(dLL.get(15));

		// The fields are assigned before createButton runs, because createButton builds its views
		// with the context field.
		context=ct;
		activity=act;

		int height = MyAV.screenHeightPx;
		int width = MyAV.screenWidthPx;
		double ratio = (double) MyAV.lastDensityValue;

		// reduced height used for some of the text sizes
		double scrollViewHeight = height;
		boolean vertLayout = false;
		// Below density 1 the popup switches to a tall, narrow layout. Between 1 and 1.5 the
		// reduced height is 80% of the screen, so a 1000 px screen gives 800 and a label size of
		// 0.033*800 = 26 px.
		if (ratio < 1) {
			vertLayout = true;
			scrollViewHeight = (int)(height * 0.5);
		} else  if (ratio < 1.5) {
			scrollViewHeight = (int)(height * 0.8);
		}

		LinearLayout mainlayout = new LinearLayout(ct);
		mainlayout.setOrientation(LinearLayout.VERTICAL);

		mainlayout.setBackgroundColor(0xffdedcdc);

		mainlayout.setId(50051);
		mainlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mainlayout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

		LinearLayout mainlayout3 = new LinearLayout(ct);
		mainlayout3.setGravity(Gravity.CENTER);

		mainlayout3.setOrientation(LinearLayout.VERTICAL);
		mainlayout.setOrientation(LinearLayout.VERTICAL);


		LinearLayout buttonLayout = new LinearLayout(ct);

		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The close button is a square 8% of screen height wide, or 6% below density 1; on a 1000
		// px screen that is 80 or 60 px.
		int buttonWidth = (int)(height*0.08);
		if (ratio < 1) { buttonWidth = (int)(height*0.06); }

		float buttonTextSize;
		Typeface bf= MyAV.tf3;

		LinearLayout tvLayout = new LinearLayout(ct);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		String clTxt="X";

		LinearLayout leftButtonLayout =new LinearLayout(ct);
		leftButtonLayout.setOrientation(LinearLayout.VERTICAL);

		// Arguments are positional. createButton passes them to CircleBadge in its own order, so
		// -1, 0xffb4acac, 0xff000000, 255 and buttonWidth*0.45 land in the color1, color1a,
		// color2, alpha2 and color3 slots.
		createButton(clickListener,leftButtonLayout,buttonWidth,null,clTxt,
				"CLOSEPW","999",-1, 0xffb4acac, 0xff000000,
				(int)(255),(int)(buttonWidth*0.45),(int) (height *0.005),"",0.55);

		leftButtonLayout.setGravity(Gravity.RIGHT);
		buttonLayout.addView(leftButtonLayout);

		TextView textView = new TextView(ct);

		textView.setText("Settings for "+name+"\n"+os);
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(bf,0);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		// Title text is 2.9% of screen height, or 1.9% below density 1.
		buttonTextSize = (int)((double)(0.029*(double)height));
		if(ratio < 1) {
			buttonTextSize = (int)((double)(0.019*(double)height)); }

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextSize);

		tvLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		tvLayout.addView(textView);
		buttonLayout.addView(tvLayout);

		mainlayout3.addView(buttonLayout);

		HorizontalScrollView gvFrame = new HorizontalScrollView(ct);
		RadioGroup buttonGroup = new RadioGroup(ct);
		buttonGroup.setOrientation(RadioGroup.HORIZONTAL);

		TextView groupText = new TextView(ct);
		groupText.setText("Group ");
		groupText.setTypeface(bf, Typeface.NORMAL);
		groupText.setTextColor(Color.BLACK);
		buttonTextSize = (int) ((double) (0.033 * (double)scrollViewHeight));
		groupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		buttonGroup.addView(groupText);


		RadioButton newButton = new RadioButton(ct);

		// Six choices, 0 to 5, where 0 is labelled "None". Each button carries its number in the
		// tag and the device index in the content description for clickListener.
		for (int i = 0; i < 6; i++) {

			newButton = new RadioButton(ct);


			int groupCount = i;


			if (groupCount == 0) {
				String buttonLabel = "None";
				newButton.setText(buttonLabel);
			} else {
				String buttonLabel = "" + groupCount;
				newButton.setText(buttonLabel);
			}

			buttonTextSize = (int) ((double) (0.028 * (double) height));
			newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);


			newButton.setTag("GROUP-" + groupCount);
			newButton.setContentDescription("" + deviceIndex);
			newButton.setOnClickListener(clickListener);
			newButton.setTypeface(bf, Typeface.NORMAL);

			newButton.setTextColor(Color.BLACK);
			buttonGroup.addView(newButton);
			// A button is preselected only when its number equals the stored group. A stored 999
			// or any value outside 0..5 leaves all six unchecked.
			if (groupCount == selGroup && selGroup != 999) { newButton.setChecked(true); } else {
				newButton.setChecked(false);
			}

		}

		gvFrame.addView(buttonGroup);
		mainlayout3.addView(gvFrame);

		TextView desc2Text = new TextView(ct);
		desc2Text.setText("Group lights together (within this profile)");
		desc2Text.setTextColor(Color.BLACK);
		desc2Text.setTypeface(bf, Typeface.ITALIC);
		buttonTextSize = (int) (height*0.02);
		desc2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		desc2Text.setGravity(Gravity.CENTER_HORIZONTAL);
		mainlayout3.addView(desc2Text);


		// The profile row and its description appear only when more than one profile name exists.
		int profileCount = MyAV.profileNameList.size();
		if(profileCount>1) {
			HorizontalScrollView gvFrame2 = new HorizontalScrollView(ct);
			RadioGroup buttonGroup4 = new RadioGroup(ct);
			buttonGroup4.setOrientation(RadioGroup.HORIZONTAL);
			TextView profileText = new TextView(ct);
			profileText.setText("Profile ");
			profileText.setTypeface(bf, Typeface.NORMAL);
			profileText.setTextColor(Color.BLACK);
			buttonTextSize = (int) ((double) (0.033 * (double)scrollViewHeight));
			profileText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			buttonGroup4.addView(profileText);
			RadioButton newButton4 = new RadioButton(ct);

			// Index 0 is never offered. With three profile names, only profiles 1 and 2 get
			// buttons, labelled "name(1)" and "name(2)".
			for (int j = 1; j < profileCount; j++) {

				newButton4 = new RadioButton(ct);
				int profileCount2 = j;
				String buttonLabel = (String) MyAV.profileNameList.get(profileCount2)+"(" + profileCount2 + ")";
				newButton4.setText(buttonLabel);
				buttonTextSize = (int) ((double) (0.028 * (double) height));
				newButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
				newButton4.setTag("PROFILE-" + profileCount2);
				newButton4.setContentDescription("" + deviceIndex);
				newButton4.setOnClickListener(clickListener);
				newButton4.setTypeface(bf, Typeface.NORMAL);
				newButton4.setTextColor(Color.BLACK);
				buttonGroup4.addView(newButton4);
				// As with groups, the stored profile number preselects its button unless it is
				// 999.
				if (profileCount2 == groupNumb && groupNumb != 999) {
					newButton4.setChecked(true);
				} else {
					newButton4.setChecked(false);
				}

			}

			gvFrame2.addView(buttonGroup4);
			mainlayout3.addView(gvFrame2);

			TextView desc3Text = new TextView(ct);
			desc3Text.setText("Assign this light to a specfic profile, it will no longer appear in this profile");
			desc3Text.setTextColor(Color.BLACK);
			desc3Text.setTypeface(bf, Typeface.ITALIC);
			buttonTextSize = (int) (height*0.02);
			desc3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			desc3Text.setGravity(Gravity.CENTER_HORIZONTAL);
			mainlayout3.addView(desc3Text);

		}


		CheckBox shortcutBox = new CheckBox(ct);

		// The initial state is set before the listener is attached, so opening the popup does not
		// write position 15.
		if(shortcut) {
			shortcutBox.setChecked(true);
		} else {
			shortcutBox.setChecked(false);
		}
		shortcutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton v, boolean isChecked){
				// The entry is fetched again at toggle time and stores the strings "true" or
				// "false", which showSettings later reads with Boolean.parseBoolean.
				List<String> dLL = NetworkState.groupList.get(deviceIndex);
				if(isChecked) {
					dLL.set(15,"true");
				}else {
					dLL.set(15,"false");
				}
				NetworkState.groupList.set(deviceIndex,dLL);
			}
		});

		shortcutBox.setText("Add to shortcut bar");
		shortcutBox.setTextColor(Color.BLACK);
		shortcutBox.setTypeface(bf, Typeface.NORMAL);
		buttonTextSize = (int) (scrollViewHeight * 0.025);
		shortcutBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);


		TextView desc4Text = new TextView(ct);
		desc4Text.setText("Adds on/off button to the shortcut bar, long click on bulb to dim");
		desc4Text.setTextColor(Color.BLACK);
		desc4Text.setTypeface(bf, Typeface.ITALIC);
		buttonTextSize = (int) (height * 0.02);
		desc4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		desc4Text.setGravity(Gravity.CENTER_HORIZONTAL);

		mainlayout3.addView(shortcutBox);
		mainlayout3.addView(desc4Text);

		mainlayout.addView(mainlayout3);

		popup = new PopupWindow(act);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);

		// Tall layouts get 90% of the width and 70% of the height; others get 30% of the width and
		// 60% of the height, so on 1920x1080 that is 576x648 px.
		if (vertLayout) {
			int popupHeight = (int)(height * 0.7);
			int popupWidth = (int)(width*0.9);
			popup.setWidth(popupWidth);
			popup.setHeight(popupHeight);
		} else {
			int popupHeight = (int)(height * 0.6);
			int popupWidth = (int)(width*0.3);
			popup.setHeight(popupHeight);
			popup.setWidth(popupWidth);
		}


		popup.setContentView(mainlayout);
		mainlayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);

		// Shown centred over the R.id.main view of the passed activity, which must be laid out.
		popup.showAtLocation((View) act.findViewById(R.id.main), Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);

		// Attached after showing; it applies to every later dismissal.
		popup.setOnDismissListener(dismissListener);

	}







	/**
	 * Builds a square maxWidth x maxWidth button holding a CircleBadge of radius maxWidth/2 and
	 * appends it to outterRow. It uses the context field, so showSettings must have run first.
	 */
	public void createButton(View.OnClickListener clickListener, LinearLayout outterRow, int maxWidth, String icon, String tagLabel,String packageName, String packageDescription,int color1,int color1a,int color2, int alpha2,int color3 ,int labelHoriz, String roundedLabel, double labelScale2) {
		RelativeLayout	sizeLayout3 = new RelativeLayout(context);

		Bitmap iconImage=null;
		// The icon is optional. A non-null name loads images/<name>.webp under MyAV.filesPath, and
		// null passes no image to the badge.
		if(icon!=null) { iconImage = MyAV.loadBitmap(icon, MyAV.filesPath+"images/"+icon+".webp");}

		sizeLayout3.setLayoutParams(new TableRow.LayoutParams(maxWidth,maxWidth));
		// The colour and size arguments reach CircleBadge in a different order from this method's
		// parameter list, so keep the mapping in mind when changing either.
		sizeLayout3.addView(new CircleBadge(context,maxWidth/2,alpha2,color1a,color1,color3,labelHoriz,tagLabel,color2,MyAV.tf3,iconImage,roundedLabel,labelScale2));
		RelativeLayout.LayoutParams params1=  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		sizeLayout3.setTag(packageName);//save in tag so we know what button it is
		sizeLayout3.setContentDescription(packageDescription);
		sizeLayout3.setLayoutParams(new TableRow.LayoutParams(maxWidth,maxWidth));
		// Without a click listener the button also gets no press-dimming touch listener and stays
		// fully opaque.
		if (clickListener!=null) {
			sizeLayout3.setOnClickListener(clickListener);
			sizeLayout3.setOnTouchListener(touchListener);
		} else {
			sizeLayout3.setAlpha(1);
		}

		sizeLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
		outterRow.addView(sizeLayout3);

	}




}
