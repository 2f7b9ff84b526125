/*
 * Builds a vertical volume column of plus, minus and mute keys that send the fixed codes TVVOLUP,
 * TVVOLDOWN and TVMUTE with no prefix. It can add a text level readout between plus and minus.
 * When includeChannelPad is true, a square spacer and a channel column built like ChannelPad's are
 * placed to the right in the same horizontal layout. The layout goes to the pager adapter, tagged
 * "level", when one is given, otherwise untagged into buttonRoot.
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

public class VolumePad {

    public void buildVolumePad(ComponentActivity activity, Context context, LinearLayout buttonRoot, int row, String buttonStyle, ImagePagerAdapter adapter, boolean includeChannelPad, int bgColor) {

        TableLayout volumeTable = new TableLayout(context);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setGravity(17);
        rootLayout.setOrientation(0);
        TableRow volumeRow = new TableRow(context);
        // Width factor by density: 2.0 gives 0.06, 1.0 gives 0.08, and 0.75 gives 0.08 times the
        // 2.5 scale below, which is 0.2 of screenWidthPx.
        double buttonWidth = MyAV.lastDensityValue > 1.0 ? 0.06 : 0.08;
        float volumeScale = 1;
        if (MyAV.lastDensityValue < 1.0) {
            volumeScale = 2.5F;
        }
        double volumeBtnHeight = 0.215;
        boolean tvVolumeRequired = false;

        // tv volume required to display volume level
        if (MyAV.primaryLayout == 999 && MyAV.productTable[row][2].equals("TV")) {
            // tv layout so no
        } else {
            // Field 33 is searched for "TVVOLUME" to turn on the readout; a null field leaves it
            // off.
            String isTV = MyAV.productTable[row][33];
            if (isTV != null) {
                if (isTV.contains("TVVOLUME")) {
                    tvVolumeRequired = true;
                }
            }
        }

        if (tvVolumeRequired) {
            // The volume keys get a shorter value, 0.18 instead of 0.215, when the readout sits
            // between them.
            volumeBtnHeight = 0.18;
        }

        volumeRow.setGravity(17);
        // Every key here passes 0 in the text-colour position, since this method takes no
        // textColor parameter.
        new KeyViewBuilder().buildKey(activity, context, 0, row, volumeRow, "btn_vol" + buttonStyle, "TEXT:+", "TVVOLUP", volumeBtnHeight, MyAV.screenWidthPx * buttonWidth * volumeScale, 0.5, 0.0, bgColor, 0);

        volumeTable.addView(volumeRow);
        if (tvVolumeRequired) {
            // display level
            TextView volTextView = new TextView(context);
            // The fixed id makes the readout findable by id, and its text starts as "--".
            volTextView.setId(50057);
            volTextView.setTypeface(MyAV.typeface2, 0);
            volTextView.setTextColor(-15026956);
            int textSize = (int) (MyAV.screenHeightPx * 0.06);
            // Text is 0.06 of screen height, or 0.036 below density 1, for example 64 or 38 px on
            // a 1080 px high screen.
            if (MyAV.lastDensityValue < 1) {
                textSize = (int) (MyAV.screenHeightPx * 0.036);
            }
            volTextView.setTextSize(0, textSize);
            volTextView.setText("--");
            volTextView.setGravity(17);
            volTextView.setPadding(0, 0, 0, 5);
            // Added straight to the table rather than inside a TableRow, so it sits between the
            // plus row and the minus row.
            volumeTable.addView(volTextView);
        }
        volumeRow = new TableRow(context);
        volumeRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 180, row, volumeRow, "btn_vol" + buttonStyle, "TEXT:-", "TVVOLDOWN", volumeBtnHeight, MyAV.screenWidthPx * buttonWidth * volumeScale, 0.5, 0.0, bgColor, 0);
        volumeTable.addView(volumeRow);
        volumeRow = new TableRow(context);
        volumeRow.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 0, row, volumeRow, "btn_circle" + buttonStyle, "icon_mute", "TVMUTE", 0.08, MyAV.screenWidthPx * buttonWidth * volumeScale, 0.5, 0.0, bgColor, 0);
        volumeTable.addView(volumeRow);

        rootLayout.addView(volumeTable);
        if (includeChannelPad) {
            LinearLayout spaceBar = new LinearLayout(context);
            // A square gap of screenHeightPx * 0.1 on each side separates the volume and channel
            // columns.
            spaceBar.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.1), (int) (MyAV.screenHeightPx * 0.1)));
            rootLayout.addView(spaceBar);
            TableLayout channelTable = new TableLayout(context);
            TableRow channelRow = new TableRow(context);
            channelRow.setGravity(17);
            // Channel keys reuse the volume key width instead of ChannelPad's fixed 0.08 factor,
            // so above density 1 they are narrower.
            new KeyViewBuilder().buildKey(activity, context, 0, row, channelRow, "btn_vol" + buttonStyle, "TEXT:+", "CHANNELUP", 0.23, MyAV.screenWidthPx * buttonWidth * volumeScale, 0.5, 0.0, bgColor, 0);
            channelTable.addView(channelRow);
            channelRow = new TableRow(context);
            channelRow.setGravity(17);
            TextView channelText = new TextView(context);
            channelText.setText("Ch");
            channelText.setTypeface(MyAV.tf3, 0);
            channelText.setTextColor(-1);
            channelText.setGravity(17);
            if (MyAV.lastDensityValue > 1) {
                channelText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.038));
            } else {
                channelText.setTextSize(0, (int) (MyAV.screenHeightPx * 0.028));
            }
            channelRow.addView(channelText);
            channelTable.addView(channelRow);
            channelRow = new TableRow(context);
            channelRow.setGravity(17);
            new KeyViewBuilder().buildKey(activity, context, 180, row, channelRow, "btn_vol" + buttonStyle, "TEXT:-", "CHANNELDOWN", 0.23, MyAV.screenWidthPx * buttonWidth * volumeScale, 0.5, 0.0, bgColor, 0);
            channelTable.addView(channelRow);
            rootLayout.addView(channelTable);
        }

        if (adapter != null) {
            // The tag is set only on the adapter path.
            rootLayout.setTag("level");
            adapter.addView(rootLayout);
        } else {
            buttonRoot.addView(rootLayout);
        }
    }
}
