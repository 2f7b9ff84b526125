/*
 * Replaces the main layout with a manual IP entry screen for a chosen make and model. It shows a
 * back tile, the make and model as a title, setup instructions, four numeric fields for the
 * address, and a Connect tile handled by MenuClickListener. The Connect tile's string carries the
 * make and model. The empty text view with id 60009 at the bottom is the status line that
 * DeviceConnector.appendStatus writes its progress into, so that id must stay in step with it.
 */
package app.clicks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.click.ActionClickHandler;
import app.widgets.TileBuilder;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

public class IpAddressScreen {

    /**
     * Increments MyAV.currentLayer and sets menuMode to 1 as side effects; DeviceConnector resets
     * currentLayer to 0 after a successful connect.
     */
    public void showIpEntry(Activity activity,
                            Context context,
                            String models,
                            String mfr) {

        MyAV.currentLayer++;

        int iconSize = MyAV.screenMode;

        if (MyAV.lastDensityValue < 1.5) {
            iconSize = MyAV.screenMode;
        }

        if (MyAV.lastDensityValue < 1.0) {
            iconSize = MyAV.screenMode;
        }

        MyAV.menuMode = 1;

        RelativeLayout layout =
                (RelativeLayout) activity.findViewById(R.id.main);

        // Old views are removed first, so views from the previous screen that share these ids are
        // gone before the new ones are added.
        layout.removeAllViewsInLayout();

        LinearLayout mainHolder = new LinearLayout(context);
        mainHolder.setId(50056);

        // The holder is sized to the full screen from MyAV's pixel dimensions instead of matching
        // its parent.
        mainHolder.setLayoutParams(
                new TableRow.LayoutParams(
                        MyAV.screenWidthPx,
                        MyAV.screenHeightPx));

        mainHolder.setBackgroundColor(-9276814);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Header height is 8% of screen height, or 6% below density 1.0. On a 1000 px tall screen
        // that is 80 px or 60 px, and the back tile's icon is 45% of it (36 px from 80) with 5 px
        // padding.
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
                (int) (iconHeight * 0.45),
                iconPadding,
                "",
                0.55);

        headerLayout.addView(back);

        mainHolder.addView(headerLayout);

        mainHolder.setOrientation(LinearLayout.VERTICAL);

        // Title text is 4.5% of screen height in pixels, e.g. 45 px on a 1000 px screen.
        int textSize =
                (int) (MyAV.screenHeightPx * 0.045);

        TextView makeModel =
                new TextView(context);

        makeModel.setText(mfr + " " + models);

        makeModel.setTextColor(Color.WHITE);

        makeModel.setTypeface(
                MyAV.tf3,
                Typeface.NORMAL);

        makeModel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        makeModel.setGravity(Gravity.CENTER_HORIZONTAL);

        mainHolder.addView(makeModel);

        new LinearLayout(context);

        LinearLayout statusLayout =
                new LinearLayout(context);

        TextView status =
                new TextView(context);

        status.setText(
                "Please look in the setup menu for the unit you want to connect to and set a static IP address in its menu\n Then "
                        + "enter that IP address here, this must be set to a static IP rather than via DHCP, DHCP must be off.\n"
                        + " If DHCP is left 'on' MyAV might not be able to find your device after it is powered off");

        status.setTypeface(MyAV.tf3, Typeface.NORMAL);

        status.setTextColor(Color.WHITE);

        // Instruction and status text use 3% of the height, or 2.3% below density 1.0 (30 px or 23
        // px for 1000 px).
        int statusSize =
                (int) (MyAV.screenHeightPx * 0.03);

        if (MyAV.lastDensityValue < 1.0) {
            statusSize =
                    (int) (MyAV.screenHeightPx * 0.023);
        }

        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusSize);

        statusLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        statusLayout.addView(status);

        mainHolder.addView(statusLayout);

        String ipNumber = MyAV.localIpAddress;

        // split takes a regex, so the dot is escaped. The local address must have at least three
        // dot-separated parts, because indexes 0 to 2 are read. For a local address a.b.c.d the
        // first three fields start as a, b and c, and the fourth is left blank for the user.
        String[] byteNum = ipNumber.split("\\.");

        LinearLayout outerIpAdd =
                new LinearLayout(context);

        outerIpAdd.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView label =
                new TextView(context);

        label.setText("IP ");

        label.setTypeface(MyAV.tf3, Typeface.NORMAL);

        label.setTextColor(Color.BLACK);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusSize);

        outerIpAdd.addView(label);

        // Each field is 15% of the screen width, so the four together take 60% beside the IP
        // label.
        int ipAddWidth =
                (int) (MyAV.screenWidthPx * 0.15);

        EditText byte1 = new EditText(context);
        byte1.setWidth(ipAddWidth);
        byte1.setText(byteNum[0]);
        byte1.setInputType(InputType.TYPE_CLASS_NUMBER);
        byte1.setFocusable(true);
        // Ids 60001 to 60004 chain the focus forward from field to field; the fourth field sets no
        // next target.
        byte1.setId(60001);
        byte1.setNextFocusDownId(60002);
        byte1.setTag("IPADDPT1");
        outerIpAdd.addView(byte1);

        EditText byte2 = new EditText(context);
        byte2.setWidth(ipAddWidth);
        byte2.setText(byteNum[1]);
        byte2.setInputType(InputType.TYPE_CLASS_NUMBER);
        byte2.setFocusable(true);
        byte2.setId(60002);
        byte2.setNextFocusDownId(60003);
        byte2.setTag("IPADDPT2");
        outerIpAdd.addView(byte2);

        EditText byte3 = new EditText(context);
        byte3.setWidth(ipAddWidth);
        byte3.setText(byteNum[2]);
        byte3.setInputType(InputType.TYPE_CLASS_NUMBER);
        byte3.setFocusable(true);
        byte3.setId(60003);
        byte3.setNextFocusDownId(60004);
        byte3.setTag("IPADDPT3");
        outerIpAdd.addView(byte3);

        EditText byte4 = new EditText(context);
        byte4.setWidth(ipAddWidth);
        byte4.setInputType(InputType.TYPE_CLASS_NUMBER);
        byte4.setFocusable(true);
        byte4.setId(60004);
        byte4.setTag("IPADDPT4");
        outerIpAdd.addView(byte4);

        mainHolder.addView(outerIpAdd);

        TileBuilder Sl =
                new TileBuilder();

        iconSize = MyAV.screenMode;

        // The Connect tile is 19% of screen height wide, with an icon 45% of that: 190 px and 85
        // px on a 1000 px screen, with int truncation dropping the half.
        int scanWidth =
                (int) (MyAV.screenHeightPx * 0.19);

        int scanIcon =
                (int) (scanWidth * 0.45);

        LinearLayout forScan =
                new LinearLayout(context);

        forScan.setOrientation(LinearLayout.VERTICAL);

        // Unlike the back tile, this one uses MenuClickListener. The string
        // CONNECT%%<mfr>%%<models> is passed along, so the chosen make and model go with the tile.
        Sl.addTile(
                context,
                new MenuClickListener(),
                forScan,
                scanWidth,
                null,
                "Connect",
                "999",
                "CONNECT%%" + mfr + "%%" + models,
                Color.BLACK,
                -4936532,
                Color.WHITE,
                255,
                scanIcon,
                (int) (MyAV.screenHeightPx * 0.015),
                null,
                0.55);

        forScan.setGravity(Gravity.CENTER_HORIZONTAL);

        mainHolder.addView(forScan);

        TextView status2 =
                new TextView(context);

        status2.setText("");

        status2.setTypeface(MyAV.tf3, Typeface.NORMAL);

        status2.setGravity(Gravity.CENTER_HORIZONTAL);

        // DeviceConnector.appendStatus looks up id 60009 on every message; the view starts empty,
        // with black text under the Connect tile.
        status2.setId(60009);

        status2.setTextColor(Color.BLACK);

        status2.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusSize);

        mainHolder.addView(status2);

        // Attached last, so the screen is added in a single addView once it is fully built.
        layout.addView(mainHolder);
    }
}
