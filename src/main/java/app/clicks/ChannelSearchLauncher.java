/*
 * Replaces the main layout with a device-picker screen: a fixed header row with back and home
 * tiles around a prompt, and below it a scrolling grid with one tile per table entry. Sizes are
 * fractions of MyAV's screen width and height and switch to a two-column layout when
 * lastDensityValue is below 1. The method reads the shared MyAV state (tables, sizes, typeface,
 * SDK level) and writes menuMode and currentLayer. Tile clicks go to MenuClickListener, which
 * receives each entry's key and a "TYPE%%" string that carries the input.
 */
package app.clicks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.widgets.TileBuilder;

public class ChannelSearchLauncher {

    /**
     * Replaces everything under R.id.main with a device picker: a header bar with back and home
     * tiles, then a scrollable grid of tiles. The grid is built from menuTable when it is set, otherwise
     * from inputTable. An input of 1 shows the IR prompt. The input is also appended to each grid tile's
     * "TYPE%%" string.
     */
    public void buildDeviceMenu(Activity activity, Context context, int input) {
        int proceed10 = MyAV.screenMode;
        if (MyAV.lastDensityValue < 1.5) {
            proceed10 = MyAV.screenMode;
        }
        if (MyAV.lastDensityValue < 1) {
            proceed10 = MyAV.screenMode;
        }
        // Writes shared MyAV state before the build: menuMode becomes 1, and each call raises
        // currentLayer by one.
        MyAV.menuMode = 1;
        MyAV.currentLayer++;
        RelativeLayout m = (RelativeLayout) activity.findViewById(R.id.main);
        // Clears the previous screen first, so the picker is the only content under R.id.main.
        m.removeAllViewsInLayout();
        LinearLayout scrollEntire = new LinearLayout(context);
        scrollEntire.setOrientation(LinearLayout.VERTICAL);
        scrollEntire.setBackgroundColor(0xffdedcdc);
        // The container id depends on the data source: 50058 when menuTable is set, 50051 when it is not.
        int ttempID = 50051;
        if (MyAV.menuTable == null) {
            ttempID = 50051;
        } else {
            ttempID = 50058;
        }
        scrollEntire.setId(ttempID);
        TableRow.LayoutParams tp345 = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        scrollEntire.setLayoutParams(tp345);
        m.addView(scrollEntire);
        ScrollView myScroll = new ScrollView(context);
        LinearLayout scroll = new LinearLayout(context);
        tp345 = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        scroll.setLayoutParams(tp345);
        scroll.setOrientation(LinearLayout.VERTICAL);
        scroll.setBackgroundColor(0xff727272);
        LinearLayout s7 = new LinearLayout(context);
        s7.setOrientation(LinearLayout.HORIZONTAL);
        // The bar is 8% of screen height, or 6% when lastDensityValue < 1. For example, a 1920 px
        // height gives 153 px or 115 px.
        int mainBarHeight = (int) (MyAV.screenHeightPx * 0.080);
        if (MyAV.lastDensityValue < 1) {
            mainBarHeight = (int) (MyAV.screenHeightPx * 0.060);
        }
        // Header tiles are square at the bar height. For example, a 1920 px height gives a 153 px
        // tile, a 68 px inner size (came, 45%) and a 9 px wed5 (0.5%).
        int backextent = mainBarHeight;
        int wed5 = (int) (MyAV.screenHeightPx * 0.005);
        int came = (int) (backextent * 0.45);
        LinearLayout b7 = new LinearLayout(context);
        b7.setOrientation(LinearLayout.VERTICAL);
        TileBuilder u = new TileBuilder();
        ActionClickHandler q12 = new ActionClickHandler();
        View.OnClickListener w12 = q12.clickListener;
        // Back tile. It uses ActionClickHandler's listener with the "MENUBACK" string, not
        // MenuClickListener.
        u.addTile(context, w12, b7, backextent, "back", null, "MENUBACK", "999", 0xFF000000, 0xFFb4acac, 0xFF000000, 255, came, wed5, "", 0.55);
        s7.addView(b7);
        LinearLayout s5 = new LinearLayout(context);
        // The title strip takes the width left between the two header tiles. For example, on a
        // 1080 px wide screen with 153 px tiles it gets 774 px, so the home tile sits at the right
        // edge.
        tp345 = new TableRow.LayoutParams(MyAV.screenWidthPx - backextent - backextent, backextent);
        s5.setLayoutParams(tp345);
        TextView textView345 = new TextView(context);
        if (input == 1) {
            textView345.setText("Please choose an IR Infrared based device\n Scroll down for more");
        } else {
            textView345.setText("Please choose the Smart IP based device");
        }
        textView345.setTextColor(0xff000000);
        textView345.setTypeface(MyAV.tf3, 0);
        textView345.setGravity(Gravity.CENTER_HORIZONTAL);
        // Prompt text size is 1.9% or 2.9% of screen height. At 1920 px that gives 36 px or 55 px.
        if (MyAV.lastDensityValue < 1) {
            textView345.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.019));
        } else {
            textView345.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.029));
        }
        s5.setGravity(Gravity.CENTER_HORIZONTAL);
        s5.addView(textView345);
        s7.addView(s5);
        b7 = new LinearLayout(context);
        b7.setOrientation(LinearLayout.VERTICAL);
        u = new TileBuilder();
        q12 = new ActionClickHandler();
        w12 = q12.clickListener;
        // Home tile. It shows "X" in place of a text label and passes "AVHOME" to the same
        // ActionClickHandler listener type.
        u.addTile(context, w12, b7, backextent, null, "X", "AVHOME", "999", 0xFFFFFFFF, 0xFFb4acac, 0xFF000000, 255, came, wed5, "", 0.55);
        b7.setGravity(Gravity.RIGHT);
        s7.addView(b7);
        scrollEntire.addView(s7);
        // divheight is used only as the pixel text size of the captions under grid tiles, for
        // example 48 px at a height of 1920.
        int divheight = (int) (MyAV.screenHeightPx * 0.025);
        int adivheight = 0;
        int bdivheight = 0;
        int cdivheight = 0;
        // Defaults for the four-column case. Each cell is a quarter of the screen width and 40% of
        // the height, and the padding values apply only on the pre-16 SDK path.
        int cellwidth = (int) (MyAV.screenWidthPx * 0.25);
        int columnCount345 = 4;
        int cellheight = (int) (MyAV.screenHeightPx * 0.4);
        cdivheight = (int) (MyAV.screenHeightPx * 0.015);
        bdivheight = (int) (MyAV.screenWidthPx * 0.014);
        adivheight = (int) (MyAV.screenWidthPx * 0.009);
        GridLayout grid = new GridLayout(context);
        grid.setOrientation(GridLayout.HORIZONTAL);
        tp345 = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        grid.setLayoutParams(tp345);
        int tilesize;
        // When lastDensityValue < 1 the grid has two half-width columns with cells 23% of height. Above
        // a ratio of 0.6, tiles grow to 20% and vertical padding is dropped. Otherwise the grid
        // has four quarter-width columns.
        if (MyAV.lastDensityValue < 1) {
            tilesize = (int) (MyAV.screenHeightPx * 0.18);
            adivheight = (int) (MyAV.screenWidthPx * 0.14);
            bdivheight = (int) (MyAV.screenWidthPx * 0.009);
            cellwidth = (int) (MyAV.screenWidthPx * 0.50);
            cellheight = (int) (MyAV.screenHeightPx * 0.23);
            columnCount345 = 2;
            grid.setColumnCount(columnCount345);
            if (MyAV.lastDensityValue > 0.6) {
                tilesize = (int) (MyAV.screenHeightPx * 0.20);
                bdivheight = 0;
            }
        } else {
            columnCount345 = 4;
            grid.setColumnCount(columnCount345);
            // In the four-column case this cdivheight value replaces the 1.5% set above before it
            // reaches any tile.
            cdivheight = (int) (MyAV.screenHeightPx * 0.024);
            tilesize = (int) (MyAV.screenHeightPx * 0.33);
        }
        double Factor = 0.55;
        // The inner size of every grid tile is 45% of tilesize. For example, a 634 px tile (33% of
        // 1920) gives 285 px.
        int internalcircle_intw = (int) (tilesize * 0.45);
        LinearLayout block;
        TileBuilder u6;
        MenuClickListener q15;
        TextView textView10;
        if (MyAV.menuTable != null) {
            // Entries are the columns of a string table. Row 0 is the key passed to the tile, row
            // 1 the last string argument, row 2 the caption, row 3 a colour string and row 4 the
            // tile label. The loop ends at the first null in row 0, so if [0][3] is null only
            // entries 0 to 2 appear.
            for (int n286 = 0; n286 < MyAV.menuTable[1].length; n286++) {
                if (MyAV.menuTable[0][n286] == null) {
                    break;
                }
                block = new LinearLayout(context);
                block.setOrientation(LinearLayout.VERTICAL);
                u6 = new TileBuilder();
                MenuClickListener q14 = new MenuClickListener();
                // Color.parseColor throws IllegalArgumentException on a colour string it cannot
                // parse, which ends the whole build. The type string for input 1 is "TYPE%%1".
                u6.addTile(context, q14, block, tilesize, MyAV.menuTable[4][n286], null, MyAV.menuTable[0][n286], "TYPE%%" + input, Color.parseColor(MyAV.menuTable[3][n286]),
                        0xFFb4acac, 0xFF000000, 255, internalcircle_intw, cdivheight, MyAV.menuTable[1][n286], Factor);
                textView10 = new TextView(context);
                textView10.setText(MyAV.menuTable[2][n286]);
                textView10.setTextColor(0xffffffff);
                textView10.setTypeface(MyAV.tf3, 0);
                textView10.setGravity(Gravity.CENTER_HORIZONTAL);
                textView10.setTextSize(TypedValue.COMPLEX_UNIT_PX, divheight);
                // On SDK 16 and later each block gets a fixed cell size. Older levels get padding
                // instead and size to their content.
                if (MyAV.androidSdkVersion > 15) {
                    tp345 = new TableRow.LayoutParams(cellwidth, cellheight);
                    block.setLayoutParams(tp345);
                } else {
                    block.setPadding(adivheight, bdivheight, adivheight, bdivheight);
                }
                block.setGravity(Gravity.CENTER_HORIZONTAL);
                // The caption is added after the tile, so in the vertical block it sits below the
                // tile.
                block.addView(textView10);
                grid.addView(block);
            }
        } else {
            // This builds the same grid from inputTable with the same entry layout, so the rules above
            // apply to inputTable too.
            for (int n286 = 0; n286 < MyAV.inputTable[1].length; n286++) {
                if (MyAV.inputTable[0][n286] == null) {
                    break;
                }
                block = new LinearLayout(context);
                // Here the size or padding is set before the tile is added and not after. Because
                // both happen before the block is attached, the result matches the menuTable
                // branch.
                if (MyAV.androidSdkVersion > 15) {
                    tp345 = new TableRow.LayoutParams(cellwidth, cellheight);
                    block.setLayoutParams(tp345);
                } else {
                    block.setPadding(adivheight, bdivheight, adivheight, bdivheight);
                }
                block.setOrientation(LinearLayout.VERTICAL);
                u6 = new TileBuilder();
                q15 = new MenuClickListener();
                u6.addTile(context, q15, block, tilesize, MyAV.inputTable[4][n286], null, MyAV.inputTable[0][n286], "TYPE%%" + input,
                        Color.parseColor(MyAV.inputTable[3][n286]), 0xFFb4acac, 0xFF000000, 255, internalcircle_intw, cdivheight, MyAV.inputTable[1][n286], 0.55);
                textView10 = new TextView(context);
                textView10.setText(MyAV.inputTable[2][n286]);
                textView10.setTextColor(0xffffffff);
                textView10.setTypeface(MyAV.tf3, 0);
                textView10.setGravity(Gravity.CENTER_HORIZONTAL);
                textView10.setTextSize(TypedValue.COMPLEX_UNIT_PX, divheight);
                block.setGravity(Gravity.CENTER_HORIZONTAL);
                block.addView(textView10);
                grid.addView(block);
            }
        }
        // The grid goes inside the ScrollView, which goes below the header in scrollEntire, so
        // only the grid scrolls and the header row stays fixed.
        scroll.addView(grid);
        myScroll.addView(scroll);
        scrollEntire.addView(myScroll);
    }
}
