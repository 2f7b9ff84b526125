/*
 * Builds a navigation pad as a three-row table and places it in the custom pad pager when one is
 * given, otherwise in the supplied vertical layout. The top and bottom rows each hold three
 * rectangle keys whose label and command are commandPrefix followed by a fixed suffix. The middle
 * row holds one cell spanning all three columns, with a square area where the four arrows and the
 * OK key sit at absolute offsets. Every key is created through KeyViewBuilder.buildKey, and all
 * sizes follow MyAV.screenHeightPx and MyAV.lastDensityValue as they are at call time.
 */
package app.remote.pad;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.ImagePagerAdapter;
import app.ui.KeyViewBuilder;

public class CursorPadBuilder {
    /**
     * Returns pad_size, the side of the square arrow area in pixels (31% of screen height),
     * whichever container received the table; attaching the table is a side effect. dialogTitle is
     * only appended to image names.
     */
    public int buildCursorPad(ComponentActivity ac, Context ctxt, LinearLayout vl, int deviceIndex, String commandPrefix, String dialogTitle, ImagePagerAdapter customPads, int defaultKeycolor, int defaultScan) {

        TableLayout tl = new TableLayout(ctxt);
        // The tag "nav" marks this table once it sits inside customPads or vl.
        tl.setTag("nav");
        //scale
        double buttonScale = 0.11;
        // On low-density screens the outer keys of the top and bottom rows use scale 0.1 instead
        // of 0.11, so on a 1000 px tall screen their size argument drops from 132 to 120.
        if (MyAV.lastDensityValue < 1.0) {
            buttonScale = 0.1;
        }
        //Create TableRow for buttons
        TableRow buttonlayout = new TableRow(ctxt);
        buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        //direction keys: generate top row
        int cursor_size = 0;
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonlayout, "btn_rectangle" + dialogTitle, "TEXT:" + commandPrefix + "92", commandPrefix + "92", buttonScale, MyAV.screenHeightPx * buttonScale * 1.2, 0.5, 0, defaultKeycolor, defaultScan);
        buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The centre key of each outer row ignores buttonScale and always uses 0.09 with a 1.5
        // factor, e.g. 135 on a 1000 px screen.
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonlayout, "btn_rectangle" + dialogTitle, "TEXT:" + commandPrefix + "93", commandPrefix + "93", 0.09, MyAV.screenHeightPx * 0.09 * 1.5, 0.5, 0, defaultKeycolor, defaultScan);

        buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonlayout, "btn_rectangle" + dialogTitle, "TEXT:" + commandPrefix + "94", commandPrefix + "94", buttonScale, MyAV.screenHeightPx * buttonScale * 1.2, 0.5, 0, defaultKeycolor, defaultScan);

        buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The three keys of this row define the table's three columns, which the middle row spans
        // below.
        tl.addView(buttonlayout);


        buttonlayout = new TableRow(ctxt);
        RelativeLayout cursoc = new RelativeLayout(ctxt);

        //size of the cursor pad, returned to the caller
        int pad_size = (int) (MyAV.screenHeightPx * 0.31);

        //top
        cursor_size = (int) (MyAV.screenHeightPx * 0.33);

        LinearLayout clayout1 = new LinearLayout(ctxt);
        // Arrow offsets are fractions of cursor_size (33% of height) while the area is pad_size
        // (31%). On a 1000 px screen cursor_size is 330, so up and down sit at x 56, left and
        // right at y 56, and right and down are moved to 227.
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, clayout1, "btn_arrow" + dialogTitle, null, commandPrefix + "CURSORUP", 0.085, MyAV.screenHeightPx * 0.085 * 2.36, 0.9, 0, defaultKeycolor, defaultScan);
        clayout1.setX((int) (0.17 * (double) cursor_size));
        clayout1.setY(0);

        cursoc.addView(clayout1);


        //left button
        LinearLayout clayout5 = new LinearLayout(ctxt);
        // Left reuses the horizontal arrow image of the right key and differs only in the 180
        // passed as the third argument; down does the same with the up image.
        new KeyViewBuilder().buildKey(ac, ctxt, 180, deviceIndex, clayout5, "btn_arrow_90" + dialogTitle, null, commandPrefix + "CURSORLEFT", 0.2, MyAV.screenHeightPx * 0.2 * 0.42, 0.9, 0, defaultKeycolor, defaultScan);
        clayout5.setX(1);
        clayout5.setY((int) (0.17 * (double) cursor_size));
        cursoc.addView(clayout5);

        //right button
        LinearLayout clayout6 = new LinearLayout(ctxt);
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, clayout6, "btn_arrow_90" + dialogTitle, null, commandPrefix + "CURSORRIGHT", 0.2, MyAV.screenHeightPx * 0.2 * 0.42, 0.9, 0, defaultKeycolor, defaultScan);
        clayout6.setX((int) (0.69 * (double) cursor_size));
        clayout6.setY((int) (0.17 * (double) cursor_size));

        cursoc.addView(clayout6);

        //down button
        LinearLayout clayout2 = new LinearLayout(ctxt);
        new KeyViewBuilder().buildKey(ac, ctxt, 180, deviceIndex, clayout2, "btn_arrow" + dialogTitle, null, commandPrefix + "CURSORDOWN", 0.085, MyAV.screenHeightPx * 0.085 * 2.36, 0.9, 0, defaultKeycolor, defaultScan);
        clayout2.setX((int) (0.17 * (double) cursor_size));
        clayout2.setY((int) (0.69 * (double) cursor_size));
        cursoc.addView(clayout2);

        LinearLayout clayout;
        clayout = new LinearLayout(ctxt);
        // OK is a circle key sized 0.125 of screen height, placed at about 0.285 of cursor_size on
        // both axes, i.e. (94, 94) on a 1000 px screen, between the four arrows.
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, clayout, "btn_circle" + dialogTitle, "TEXT:OK", commandPrefix + "CURSORENTER", 0.125, MyAV.screenHeightPx * 0.125, 0.9, 0, defaultKeycolor, defaultScan);
        clayout.setX((int) (0.285 * (double) cursor_size));
        clayout.setY((int) (0.286 * (double) cursor_size));

        cursoc.addView(clayout);
        // Fixes the arrow area to a pad_size square, e.g. 310 x 310 on a 1000 px screen,
        // regardless of the children's offsets.
        cursoc.setLayoutParams(new TableRow.LayoutParams(pad_size, pad_size));

        buttonlayout.setGravity(Gravity.CENTER);
        //span 3 columns
        TableRow.LayoutParams paramsx = new TableRow.LayoutParams();
        // span 3 lets the single cell of this row stretch across the three columns set up by the
        // top row, so the pad centres under all three keys.
        paramsx.span = 3;

        //install into linear layout
        LinearLayout vbuttonlayout = new LinearLayout(ctxt);
        vbuttonlayout.setLayoutParams(paramsx);
        vbuttonlayout.setGravity(Gravity.CENTER);
        vbuttonlayout.addView(cursoc);
        buttonlayout.addView(vbuttonlayout);
        tl.addView(buttonlayout);


        //direction keys bottom row
        buttonlayout = new TableRow(ctxt);

        buttonlayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Baseline alignment is off so keys of different heights in this row are placed by gravity
        // alone.
        buttonlayout.setBaselineAligned(false);

        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonlayout, "btn_rectangle" + dialogTitle, "TEXT:" + commandPrefix + "95", commandPrefix + "95", buttonScale, MyAV.screenHeightPx * buttonScale * 1.2, 0.5, 0, defaultKeycolor, defaultScan);
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonlayout, "btn_rectangle" + dialogTitle, "TEXT:" + commandPrefix + "96", commandPrefix + "96", 0.09, MyAV.screenHeightPx * 0.09 * 1.5, 0.5, 0, defaultKeycolor, defaultScan);

        buttonlayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonlayout, "btn_rectangle" + dialogTitle, "TEXT:" + commandPrefix + "97", commandPrefix + "97", buttonScale, MyAV.screenHeightPx * buttonScale * 1.2, 0.5, 0, defaultKeycolor, defaultScan);

        buttonlayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        tl.addView(buttonlayout);


        //draw table
        tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        //add custom pad?
        if (customPads != null) {
            //add custom layout

            customPads.addView(tl);
        } else {

            // Without a pager the table goes straight into the caller's vertical layout.
            vl.addView(tl);

        }

        return pad_size;
    }
}
