/*
 * Builds a vertical column for the image area: a centred ImageView with a fixed id on top, then a
 * compose view filled by ModeButtons.loadList using MyAV.primaryLayout. Its size is a fraction of
 * the screen in pixels, and the fraction depends on MyAV.lastDensityValue.
 */
package app.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.w0_2;

import com.ixveren.myav.MyAV;

public class ImageLayoutBuilder {

	public LinearLayout createImageLayout(ComponentActivity activity, Context con, int prodctts) {
		
		LinearLayout elementsLinLay = new LinearLayout(con);

		View img1View = new ImageView(con);
		// The fixed id is the only handle set on the image view; nothing here loads an image into
		// it.
		img1View.setId(50055);
		LinearLayout blank = new LinearLayout(con);
		blank.setGravity(Gravity.CENTER);
		blank.addView(img1View);
		elementsLinLay.addView(blank);


		int width = (int) (MyAV.screenWidthPx * 0.17);
		int height = (int) (MyAV.screenHeightPx * 0.14);
		elementsLinLay.setOrientation(LinearLayout.VERTICAL);
		// When lastDensityValue is below 1 the column takes a third of the width and 15% of the height;
		// otherwise 17% by 14%.
		if (MyAV.lastDensityValue < 1) {
			width = (int) (MyAV.screenWidthPx * 0.33);
			height = (int) (MyAV.screenHeightPx * 0.15);
		}
		// Example on a 1080 by 1920 px screen: 183 by 268 normally (1080 × 0.17 = 183.6 is
		// truncated), 356 by 288 when lastDensityValue is below 1.
		elementsLinLay.setLayoutParams(new LinearLayout.LayoutParams(width, height));



		w0_2 modeButtonsView  = new w0_2(con);
		ModeButtons modeButtons = new ModeButtons();
		modeButtons.loadList(activity, con, modeButtonsView, MyAV.primaryLayout);
		elementsLinLay.addView(modeButtonsView);

		return elementsLinLay;
	}

}
