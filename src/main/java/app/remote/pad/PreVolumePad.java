/*
 * Builds two side-by-side columns of up/down keys in one horizontal LinearLayout. The left column
 * holds a plus and a minus key sending prefix + "UP" and prefix + "DOWN". The right column holds
 * plus, a "Pre" label and minus, sending prefix + "PREUP" and prefix + "PREDOWN". The layout goes
 * to the pager adapter when one is given, otherwise into buttonRoot.
 */
package app.remote.pad;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.ImagePagerAdapter;
import app.ui.KeyViewBuilder;

public class PreVolumePad {

    public void buildPreVolumePad(ComponentActivity activity, Context context, LinearLayout buttonRoot, int row, String prefix, String buttonStyle, ImagePagerAdapter adapter, int bgColor, int textColor) {

        TableLayout tableLayout = new TableLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        TableRow tableRow = null;
        float preVolWidth = 1;
        // Same width rule as the other pads: below density 1, screenWidthPx * 0.08 is multiplied
        // by 2.5, for example 86.4 to 216 on a 1080 px wide screen.
        if (MyAV.lastDensityValue < 1) {
            preVolWidth = 2.5F;
        }

        linearLayout.setGravity(17);
        // 0 is HORIZONTAL, which places the two tables next to each other.
        linearLayout.setOrientation(0);
        tableRow = new TableRow(context);
        tableRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, "btn_vol" + buttonStyle, "TEXT:+", prefix + "UP", 0.25, MyAV.screenWidthPx * 0.08 * preVolWidth, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        tableRow = new TableRow(context);
        tableRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 180, row, tableRow, "btn_vol" + buttonStyle, "TEXT:-", prefix + "DOWN", 0.25, MyAV.screenWidthPx * 0.08 * preVolWidth, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        linearLayout.addView(tableLayout);
        // A fresh TableLayout starts the second column; the first is already attached to
        // linearLayout.
        tableLayout = new TableLayout(context);
        tableRow = new TableRow(context);
        tableRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, "btn_vol" + buttonStyle, "TEXT:+", prefix + "PREUP", 0.25, MyAV.screenWidthPx * 0.08 * preVolWidth, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        // This label row is not given centered gravity, unlike the key rows around it.
        tableRow = new TableRow(context);
        TextView bubbleText = new TextView(context);
        bubbleText.setText("Pre");
        bubbleText.setTypeface(MyAV.tf3, 0);
        bubbleText.setTextColor(-1);
        bubbleText.setGravity(17);
        // Density of exactly 1.0 takes the smaller 0.028 text size; size unit 0 means pixels.
        if (MyAV.lastDensityValue > 1.0) {
            bubbleText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.038));
        } else {
            bubbleText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.028));
        }
        tableRow.addView(bubbleText);
        tableLayout.addView(tableRow);
        tableRow = new TableRow(context);
        tableRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 180, row, tableRow, "btn_vol" + buttonStyle, "TEXT:-", prefix + "PREDOWN", 0.25, MyAV.screenWidthPx * 0.08 * preVolWidth, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        linearLayout.addView(tableLayout);
        if (adapter != null) {
            // Only the adapter path tags the layout "level"; when added to buttonRoot it stays
            // untagged.
            linearLayout.setTag("level");
            adapter.addView(linearLayout);
        } else {
            buttonRoot.addView(linearLayout);
        }
    }

}
