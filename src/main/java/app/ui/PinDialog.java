/*
 * Builds the PIN entry dialog a device needs for registration: a message naming the device, a
 * numeric field and a circular OK button. The dialog goes into the popup base with id 50001 when
 * one is on screen, or straight into the main layout otherwise. The OK button hands off to
 * PinClickListener, carrying tag "PIN" and the device index as its content description, and the
 * field can be found by id 60001. Opening the dialog sets keypadMode to 2 and menuMode to 1.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ButtonHighlightHolder;
import app.click.PinClickListener;
import app.widgets.CircleBadge;

//@formatter:off
/**
 * Show PIN popup
 */
//@formatter:on
public class PinDialog {

	/**
	 * The message must be "PIN" to build anything. The dev value indexes MyAV.productTable; the name is
	 * read only below 21, else the text says "device".
	 */
	public void showPinEntry(Activity activity, Context context, String message, int dev) {

		RelativeLayout containFullPopup = (RelativeLayout) activity.findViewById(R.id.main);
		RelativeLayout containPopupBase = null;

		containPopupBase = (RelativeLayout) activity.findViewById(50001);

		LinearLayout popBack = null;
		int orientation = MyAV.screenHeightPx;
		// menuMode is set before the main-layout check, so it becomes 1 even when nothing is
		// built.
		MyAV.menuMode = 1;

		if (containFullPopup != null) {

			// With a popup base (id 50001) on screen, the PIN dialog replaces its content and adds
			// one to the popup depth; otherwise the whole main layout is cleared and the dialog is
			// added to it.
			if (containPopupBase != null) {
				MyAV.currentLayer++;
				containPopupBase.removeAllViews();
			} else {
				containFullPopup.removeAllViews();
			}

			int tempA = MyAV.screenMode;

			popBack = new LinearLayout(context);
			popBack.setId(50010);
			popBack.setOrientation(LinearLayout.VERTICAL);

			LinearLayout popX = null;

			// **************************************************
			popX = new LinearLayout(context);
			popX.setOrientation(LinearLayout.HORIZONTAL);

			// For any other message the chosen container is left emptied, with nothing added.
			if (message.equals("PIN")) {
				MyAV.keypadMode = 2;
				LinearLayout popText = new LinearLayout(context);
				popText.setBackgroundColor(Color.BLACK);
				TextView textO = new TextView(context);
				textO.setText("MyAV needs to register with your " + (dev < 21 ? MyAV.productTable[dev][1] : "device") + " to connect.\n Please enter the code shown on your TV.");
				textO.setTextColor(Color.WHITE);

				// Example: with screenHeightPx 1920 the text is 69 px, or 49 px below density 1.0.
				int textS = (int) (orientation * 0.036);

				if (MyAV.lastDensityValue < 1.0) {
					textS = (int) (orientation * 0.026);
				}

				textO.setTextSize(TypedValue.COMPLEX_UNIT_PX, textS);
				textO.setGravity(Gravity.CENTER);
				popText.addView(textO);
				popBack.addView(popText);

				LinearLayout popUpK = null;
				// ***************************************************
				popUpK = new LinearLayout(context);
				// EditText
				EditText editT = new EditText(context);
				// The field is 30% of screen width, so a 1080-wide screen gives 324 px, and it
				// accepts digits only.
				int pin = (int) (MyAV.screenWidthPx * 0.3);
				editT.setWidth(pin);
				editT.setFocusable(true);
				editT.setId(60001);
				editT.setInputType(InputType.TYPE_CLASS_NUMBER);
				editT.setTag("PIN");
				popUpK.addView(editT);

				popX.addView(popUpK);

				LinearLayout pkLAY = null;
				pkLAY = new LinearLayout(context);
				// OK button
				RelativeLayout buttonA = new RelativeLayout(context);
				// Example: screenHeightPx 1920 gives a 192 px button and radius 96, and passes the
				// derived values 86 and 13 to CircleBadge.
				int buttonSize = (int) (MyAV.screenHeightPx * .1);
				TableRow.LayoutParams horz = new TableRow.LayoutParams(buttonSize, buttonSize);
				buttonA.setLayoutParams(horz);
				int circleRadius = buttonSize / 2;

				int xShiftC = (int) (buttonSize * (.45));
				int yShift = (int) (MyAV.screenHeightPx * (.007));

				CircleBadge outlineCircle = new CircleBadge(context, circleRadius, 255, Color.WHITE, Color.BLACK, xShiftC, yShift, "OK", Color.WHITE, MyAV.tf3, null, null, 0.00);
				buttonA.addView(outlineCircle);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				buttonA.setOnTouchListener(new ButtonHighlightHolder().touchListener);
				buttonA.setTag("PIN");
				// dev travels as text in the content description.
				buttonA.setContentDescription(dev + "");
				buttonA.setLayoutParams(new TableRow.LayoutParams(buttonSize, buttonSize));
				PinClickListener listener = new PinClickListener();
				buttonA.setOnClickListener(listener);
				pkLAY.addView(buttonA);
				// *****************************************************************************************************
				popX.addView(pkLAY);
				popX.setGravity(Gravity.CENTER);
				popBack.addView(popX);
				// *********************************************
				popBack.setGravity(Gravity.CENTER);
				// Looked up again here: an emptied base is still attached, so when it existed
				// earlier the dialog goes inside it.
				containPopupBase = (RelativeLayout) activity.findViewById(50001);
				if (containPopupBase != null) {
					containPopupBase.setGravity(Gravity.CENTER);
					containPopupBase.addView(popBack);
				} else {
					containFullPopup.setGravity(Gravity.CENTER);
					containFullPopup.addView(popBack);
				}
			}
		}
	}
}
