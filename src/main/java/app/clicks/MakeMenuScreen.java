/*
 * Replaces the main layout with the screen for choosing a device make, then calls
 * MakeListLoader.loadMakes. Above density 1.0 the screen is split side by side. A 20% wide left
 * column holds the back tile and a scrollable menu (id 50053), and an 80% wide right pane (ids
 * 50054 and 50055) is topped by the title and home tile. At density 1.0 or below, a single
 * full-width column carries one header with back, title and home above the scrollable menu, and no
 * right pane is built.
 */
package app.clicks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import app.avr.ui.MakeListLoader;
import app.click.ActionClickHandler;
import app.widgets.TileBuilder;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

public class MakeMenuScreen {

    /**
     * Increments MyAV.currentLayer and sets menuMode to 1; DeviceConnector resets currentLayer to
     * 0 once a device is connected.
     */
    public void showMakeMenu(Activity activity,
                             Context context,
                             String manuf) {

        MyAV.currentLayer++;

        int iconSize = MyAV.screenMode;

        // Every branch assigns the same screenMode value, so iconSize does not depend on the screen
        // ratio.
        if (MyAV.lastDensityValue < 1.5) {
            iconSize = MyAV.screenMode;
        }

        if (MyAV.lastDensityValue < 1.0) {
            iconSize = MyAV.screenMode;
        }

        MyAV.menuMode = 1;

        RelativeLayout layout =
                (RelativeLayout) activity.findViewById(R.id.main);

        layout.removeAllViewsInLayout();

        LinearLayout mainHolder = new LinearLayout(context);
        mainHolder.setId(50052);

        LinearLayout menuList = new LinearLayout(context);
        menuList.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Header height is 8% of screen height, or 6% below density 1.0, and both header tiles use
        // 45% of it for the icon. On a 1000 px screen that is 80 px and 36 px, with 5 px padding.
        int iconHeight = (int) (MyAV.screenHeightPx * 0.08);

        if (MyAV.lastDensityValue < 1.0) {
            iconHeight = (int) (MyAV.screenHeightPx * 0.06);
        }

        headerLayout.setLayoutParams(
                new TableRow.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        iconHeight));

        int iconPadding =
                (int) (MyAV.screenHeightPx * 0.005);

        int iconSizeTile =
                (int) (iconHeight * 0.45);

        LinearLayout horizontalButtons =
                new LinearLayout(context);

        LinearLayout back =
                new LinearLayout(context);

        back.setOrientation(LinearLayout.VERTICAL);

        TileBuilder tb = new TileBuilder();

        tb.addTile(
                context,
                new ActionClickHandler().clickListener,
                back,
                iconHeight,
                "back",
                null,
                "MENUBACK",
                "999",
                Color.BLACK,
                -4936532,
                Color.BLACK,
                255,
                iconSizeTile,
                iconPadding,
                "",
                0.55);

        headerLayout.addView(back);

        LinearLayout title =
                new LinearLayout(context);

        // In the single-column case the title leaves room for the back and home tiles: a 1000 px
        // wide screen with 80 px tiles gives a title of 840 px.
        title.setLayoutParams(
                new TableRow.LayoutParams(
                        MyAV.screenWidthPx - (iconHeight * 2),
                        iconHeight));

        // Above density 1.0, the header holding only the back tile goes to the left column, and a
        // fresh header is started for the title and home tile. Its title width is the screen minus
        // one tile and minus the 20% column, e.g. 1000 - 80 - 200 = 720 px, which with the 80 px
        // home tile fills the 800 px right pane.
        if (MyAV.lastDensityValue > 1.0) {

            menuList.addView(headerLayout);

            headerLayout = new LinearLayout(context);

            headerLayout.setOrientation(LinearLayout.HORIZONTAL);

            headerLayout.setLayoutParams(
                    new TableRow.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            iconHeight));

            title.setLayoutParams(
                    new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx
                                    - iconHeight
                                    - (MyAV.screenWidthPx * 0.2)),
                            iconHeight));
        }

        String instruction;

        // The make-and-model wording is used only on the split layout with lastControlLayout 0;
        // every other case names the make alone.
        if (MyAV.lastControlLayout == 0 &&
                MyAV.lastDensityValue > 1.0) {

            instruction =
                    "Please choose the make and then the model (slide down for more)";

        } else {

            instruction =
                    "Please choose the make (slide down for more)";
        }

        TextView instructText = new TextView(context);

        instructText.setText(instruction);
        instructText.setTextColor(Color.WHITE);

        instructText.setTypeface(
                MyAV.tf3,
                Typeface.NORMAL);

        instructText.setGravity(Gravity.CENTER_HORIZONTAL);

        int textSize;

        // Instruction text is 1.9% of screen height below density 1.0 and 2.9% otherwise (19 px or
        // 29 px on a 1000 px screen).
        if (MyAV.lastDensityValue < 1.0) {

            textSize =
                    (int) (MyAV.screenHeightPx * 0.019);

            instructText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        } else {

            textSize =
                    (int) (MyAV.screenHeightPx * 0.029);

            instructText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        title.setGravity(Gravity.CENTER_HORIZONTAL);

        title.addView(instructText);

        headerLayout.addView(title);

        LinearLayout home =
                new LinearLayout(context);

        home.setOrientation(LinearLayout.VERTICAL);

        new TileBuilder().addTile(
                context,
                new ActionClickHandler().clickListener,
                home,
                iconHeight,
                null,
                "X",
                "AVHOME",
                "999",
                Color.WHITE,
                -4936532,
                Color.BLACK,
                255,
                iconSizeTile,
                iconPadding,
                "",
                0.55);

        home.setGravity(Gravity.RIGHT);

        headerLayout.addView(home);

        // At density 1.0 or below, the single header, now holding back, title and home, goes on
        // top of the menu column. Above 1.0 the header is added to the right pane further down
        // instead.
        if (MyAV.lastDensityValue <= 1.0) {

            menuList.addView(headerLayout);
        }

        ScrollView scrollMenu = new ScrollView(context);

        LinearLayout menu =
                new LinearLayout(context);

        menu.setOrientation(LinearLayout.VERTICAL);

        menuList.setBackgroundColor(-9276814);

        menu.setId(50053);

        // Density exactly 1.0 takes the single-column branch here but keeps the larger sizes
        // chosen by the < 1.0 tests above.
        if (MyAV.lastDensityValue > 1.0) {

            mainHolder.setOrientation(LinearLayout.HORIZONTAL);

            // Both column variants are 90% of screen height tall; the menu inside wraps its
            // content and scrolls.
            menuList.setLayoutParams(
                    new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.2),
                            (int) (MyAV.screenHeightPx * 0.9)));

            menu.setLayoutParams(
                    new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.2),
                            LayoutParams.WRAP_CONTENT));

        } else {

            mainHolder.setOrientation(LinearLayout.VERTICAL);

            menuList.setLayoutParams(
                    new TableRow.LayoutParams(
                            MyAV.screenWidthPx,
                            (int) (MyAV.screenHeightPx * 0.9)));

            menu.setLayoutParams(
                    new TableRow.LayoutParams(
                            MyAV.screenWidthPx,
                            LayoutParams.WRAP_CONTENT));
        }

        menu.setGravity(Gravity.CENTER_HORIZONTAL);

        scrollMenu.addView(menu);

        menuList.addView(scrollMenu);

        mainHolder.addView(menuList);

        if (MyAV.lastDensityValue > 1.0) {

            // The right pane puts the header above a scroll view 80% of screen height tall, inside
            // a full-height holder (id 50054). The selection area (id 50055) sits inside the
            // scroll view.
            ScrollView scrollSelect =
                    new ScrollView(context);

            scrollSelect.setLayoutParams(
                    new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.8),
                            (int) (MyAV.screenHeightPx * 0.8)));

            LinearLayout preSelect =
                    new LinearLayout(context);

            preSelect.setOrientation(LinearLayout.VERTICAL);

            preSelect.setLayoutParams(
                    new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.8),
                            MyAV.screenHeightPx));

            preSelect.setBackgroundColor(-9276814);

            preSelect.setGravity(Gravity.CENTER_HORIZONTAL);

            preSelect.setId(50054);

            LinearLayout select =
                    new LinearLayout(context);

            select.setBackgroundColor(-9276814);

            select.setId(50055);

            select.setGravity(Gravity.CENTER_HORIZONTAL);

            select.setLayoutParams(
                    new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.8),
                            LayoutParams.WRAP_CONTENT));

            scrollSelect.addView(select);

            preSelect.addView(headerLayout);

            preSelect.addView(scrollSelect);

            mainHolder.addView(preSelect);
        }

        layout.addView(mainHolder);

        MakeListLoader mll =
                new MakeListLoader();

        // Runs after mainHolder is attached, so the menu and, on the split layout, the selection
        // area are already in the activity's layout when it is called; manuf is passed straight
        // through.
        mll.loadMakes(activity, context, manuf);
    }
}
