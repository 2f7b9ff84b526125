/*
 * Builds a vertical channel control. It holds a plus key, a "Ch" label and a minus key, each in
 * its own centered row of one table, and the keys send the fixed codes CHANNELUP and CHANNELDOWN.
 * The table is tagged "level" on both paths and goes to the pager adapter when one is given,
 * otherwise into buttonRoot.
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

public class ChannelPad {

    public void buildChannelPad(ComponentActivity activity, Context context, LinearLayout buttonRoot, int row, String buttonStyle, ImagePagerAdapter adapter, int bgColor, int textColor) {

        TableLayout channelTable = new TableLayout(context);
        channelTable.setTag("level");
        TableRow channelRow = new TableRow(context);
        float channelScale = 1;

        // Below density 1 the key width value grows 2.5 times: on a 1080 px wide screen, 1080 *
        // 0.08 = 86.4 becomes 216.
        if (MyAV.lastDensityValue < 1) {
            channelScale = 2.5f;
        }
        // 17 is Gravity.CENTER, used for every row here.
        channelRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 0, row, channelRow, "btn_vol" + buttonStyle, "TEXT:+", "CHANNELUP", 0.23, MyAV.screenWidthPx * 0.08 * channelScale, 0.5, 0.0, bgColor, textColor);
        channelTable.addView(channelRow);
        channelRow = new TableRow(context);
        channelRow.setGravity(17);
        TextView channelText = new TextView(context);
        channelText.setText("Ch");
        channelText.setTypeface(MyAV.tf3, 0);
        channelText.setTextColor(-1);
        channelText.setGravity(17);
        // Density of exactly 1 falls to the else branch and gets the smaller 0.028 size. Unit 0 is
        // pixels, so on a 1920 px high screen the label is 72 or 53 px.
        if (MyAV.lastDensityValue > 1) {
            channelText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.038));
        } else {
            channelText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.028));
        }
        channelRow.addView(channelText);
        channelTable.addView(channelRow);
        channelRow = new TableRow(context);
        channelRow.setGravity(17);
        // The minus key passes 180 where the plus key passes 0; every other argument matches.
        new KeyViewBuilder().buildKey(activity, context, 180, row, channelRow, "btn_vol" + buttonStyle, "TEXT:-", "CHANNELDOWN", 0.23, MyAV.screenWidthPx * 0.08 * channelScale, 0.5, 0.0, bgColor, textColor);
        channelTable.addView(channelRow);
        if (adapter != null) {
            adapter.addView(channelTable);
        } else {
            buttonRoot.addView(channelTable);
        }
    }
}
