/*
 * Builds a three-by-four grid of circular keys whose codes are the given prefix followed by the
 * key label. Keys 1 to 9 fill three rows, then a last row holds 90, 0 and 91. Every key gets the
 * same size value, screenHeightPx * 0.13, so the grid scales with screen height rather than width.
 * The table is wrapped in a centered LinearLayout tagged "num" with 7 px side padding, which goes
 * to the pager adapter when one is given and otherwise into buttonRoot.
 */
package app.remote.pad;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.ImagePagerAdapter;
import app.ui.KeyViewBuilder;

public class NumberPad {

    public void buildNumberPad(ComponentActivity activity, Context context, LinearLayout buttonRoot, String prefix, int row, String buttonStyle, ImagePagerAdapter adapter, int bgColor, int textColor) {

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setTag("num");
        TableLayout tableLayout = new TableLayout(context);
        // Typed as LinearLayout so the same variable can hold each new TableRow, since TableRow
        // extends LinearLayout.
        LinearLayout tableRow = new TableRow(context);
        // The style suffix is appended once and shared by all twelve keys.
        String btnStyle = "btn_circle" + buttonStyle;
        tableRow.setGravity(17);
        // With prefix "TV" this key sends "TV1"; on a 1920 px high screen its size value is 249.6.
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:1", prefix + "1", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:2", prefix + "2", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:3", prefix + "3", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        // A row is added to the table only after its three keys are built into it; a new TableRow
        // then starts the next three.
        tableLayout.addView(tableRow);
        tableRow = new TableRow(context);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:4", prefix + "4", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:5", prefix + "5", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:6", prefix + "6", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        tableRow = new TableRow(context);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:7", prefix + "7", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:8", prefix + "8", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:9", prefix + "9", 0.13, MyAV.screenHeightPx * 0.13, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        tableRow = new TableRow(context);
        // Key codes here are prefix + "90" and prefix + "91"; the trailing * 1.0 leaves the size
        // value unchanged.
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:90", prefix + "90", 0.13, MyAV.screenHeightPx * 0.13 * 1.0, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:0", prefix + "0", 0.13, MyAV.screenHeightPx * 0.13 * 1.0, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, tableRow, btnStyle, "TEXT:91", prefix + "91", 0.13, MyAV.screenHeightPx * 0.13 * 1.0, 0.5, 0.0, bgColor, textColor);
        tableLayout.addView(tableRow);
        tableRow = new TableRow(context);
        // -2 is WRAP_CONTENT, so the table takes only the width and height its rows need.
        tableLayout.setLayoutParams(new  TableRow.LayoutParams(-2, -2));
        rootLayout.addView(tableLayout);
        rootLayout.setPadding(7, 0, 7, 0);
        rootLayout.setGravity(17);
        if (adapter != null) {
            adapter.addView(rootLayout);
        } else {
            buttonRoot.addView(rootLayout);
        }
    }
}
