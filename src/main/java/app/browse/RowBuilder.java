/*
 * Adds one clickable browse row to the grid with id 50100, on the UI thread. Each row is a
 * horizontal LinearLayout holding a type icon and the title, wrapped in its own LinearLayout and
 * appended to the grid. The grid is set to one vertical column on every call. The row's tag (item
 * index) and content description (layout index) are what ItemClickListener reads back on a tap.
 */
package app.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.click.ButtonHighlightHolder;

import com.ixveren.myav.MyAV;

public class RowBuilder{

    /**
     * Overwritten from the parameters inside the UI runnable, so the padding and cleanup below act
     * on these copies.
     */
    String title = "";
    String tag = "";
    /**
     * If the grid with id 50100 is not found, nothing is added.
     */
    public void addRow(final Activity activity ,final Context context, final String tagin, final String titlein, final int pagesize, final String layoutIdx, final String type, final BitmapDrawable drawableFolder, final BitmapDrawable drawableMusic) {

        activity.runOnUiThread(new Runnable() {
            public void run() {

                title = titlein;
                tag = tagin;

                final LinearLayout linearView = new LinearLayout(context);
                final TextView text = new TextView(context);


                    /*
                     * Create a row for each item
                     */
                final GridLayout table = (GridLayout) activity.findViewById(50100);
                // On a 1080 px wide screen a row is 486 px wide, or 918 px at 0.85.
                double setwidth = 0.45;

                // Rows take 45% of the screen width, or 85% when lastDensityValue is below 1.
                if (MyAV.lastDensityValue < 1){
                    setwidth = 0.85;
                }

                LinearLayout row = new LinearLayout(context);

                if (table != null) {
                    row.setOnClickListener(new ItemClickListener());
                    row.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                    row.setContentDescription(layoutIdx);

                    // Pad single-digit tags to two characters
                    if (tag.length()==1){
                        tag = "0"+tag;
                    }
                    row.setTag(tag);

                    // If title or type is null, the row keeps its default size, styling and empty
                    // text.
                    if (title != null && type != null) {

                        // Separators and underscores become spaces, e.g. "My_Song - Live" becomes
                        // "My Song Live".
                        title = title.replace(" - ", " ");
                        title = title.replace("_", " ");
                        int len = title.length();

                        text.setText(title);

                        int z = MyAV.screenMode;

                        row.setOrientation(LinearLayout.HORIZONTAL);

                        // Row height is 11% of screen height, e.g. 211 px on a 1920 px tall
                        // screen.
                        row.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * setwidth), (int) (MyAV.screenHeightPx * 0.11)));
                        text.setTextColor(Color.BLACK);

                        row.setPadding(5, 5, 5, 5);

                        GradientDrawable shape = new GradientDrawable();
                        shape.setColor(0xFF98E6F2);
                        shape.setCornerRadius((int) (MyAV.screenHeightPx * 0.018));
                        shape.setStroke(3, Color.BLACK);
                        row.setBackgroundDrawable(shape);

                        text.setMaxLines(3);
                        // The text size is in raw pixels, taken from MyAV.indicatorOffset.
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyAV.indicatorOffset);
                    }

                    LinearLayout imgLL = new LinearLayout(context);
                    ImageView img = new ImageView(context);




                    // F, O and P get the folder icon and M and T the music icon,
                    // case-insensitively. Any other type leaves the image empty and imgLL with
                    // default layout params.
                    if (type.equalsIgnoreCase("F") || type.equalsIgnoreCase("O") || type.equalsIgnoreCase("P")) {
                        imgLL.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.06), (int) (MyAV.screenHeightPx * 0.05)));

                        img.setBackground(drawableFolder);

                    }
                    if (type.equalsIgnoreCase("M") || type.equalsIgnoreCase("T")) {
                        imgLL.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.06), (int) (MyAV.screenHeightPx * 0.05)));

                        img.setBackground(drawableMusic);
                    }


                    imgLL.addView(img);
                    row.addView(imgLL);
                    row.addView(text);

                    linearView.addView(row);


                    // Reapplied on each row; one vertical column stacks rows in the order they are
                    // added.
                    table.setColumnCount(1);
                    table.setOrientation(GridLayout.VERTICAL);
                    table.addView(linearView);


                }

            }
        });
    }
}
