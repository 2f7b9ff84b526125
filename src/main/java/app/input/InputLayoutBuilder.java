/*
 * Builds the input strip: a compose view filled by HomeButton, a small blank spacer, then a
 * compose view filled by InputScreen.loadList using MyAV.primaryLayout. The strip's orientation
 * and pixel size depend on MyAV.lastDensityValue.
 */
package app.input;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.w0_2;

import com.ixveren.myav.MyAV;

public class InputLayoutBuilder {

	public LinearLayout createInputLayout(ComponentActivity activity, Context con, int prodctts) {

		LinearLayout inputsLinLay = new LinearLayout(con);
		int width = (int) (MyAV.screenWidthPx * 0.17);
		int height = (int) (MyAV.screenHeightPx * 0.08);
		inputsLinLay.setOrientation(LinearLayout.HORIZONTAL);
		// When lastDensityValue is below 1 the strip is vertical and takes a third of the width and 15%
		// of the height; otherwise it is horizontal at 17% by 8%.
		if (MyAV.lastDensityValue < 1) {
			inputsLinLay.setOrientation(LinearLayout.VERTICAL);
			width = (int) (MyAV.screenWidthPx * 0.33);
			height = (int) (MyAV.screenHeightPx * 0.15);
		}
		// Example on a 1080 by 1920 px screen: horizontal at 183 by 153 normally, vertical at 356
		// by 288 when lastDensityValue is below 1.
		inputsLinLay.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		w0_2 homeButtonView = new w0_2(con);
		// prodctts is used only in this log line.
		System.out.println("JETPACK==inputsLinlay2  prod==" + prodctts);
		HomeButton homeButton = new HomeButton();
		homeButton.load(activity, con, homeButtonView);
		inputsLinLay.addView(homeButtonView);

		LinearLayout blank = new LinearLayout(con);
		// The spacer is 0.5% of each screen side; on 1080 by 1920 px it becomes 5 by 9 after
		// truncation.
		TableRow.LayoutParams shortBlankLayout = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.005), (int) (MyAV.screenHeightPx * 0.005));
		blank.setLayoutParams(shortBlankLayout);
		inputsLinLay.addView(blank);

		w0_2 scrollInputView = new w0_2(con);
		// The order of addView calls sets the order on screen: home button, spacer, scroll input.
		InputScreen scrollInput = new InputScreen();
		scrollInput.loadList(activity ,con, scrollInputView, MyAV.primaryLayout);
		inputsLinLay.addView(scrollInputView);

		return inputsLinLay;
	}

}
