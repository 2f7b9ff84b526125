/*
 * Builds the content of one settings panel at run time: each call clears a single container found
 * by id and refills it with titles, action buttons, check boxes and radio groups for one category,
 * reading what to show from static device tables and global settings. Action buttons hold no logic
 * of their own. Each gets a command string as its tag and, in most cases, the selected row index
 * as its content description, then a highlight touch listener and an ActionClickHandler click
 * listener. Check boxes handle changes in inline listeners that update the static tables or shared
 * preferences at once, and some of them also persist data or send device commands. The category
 * tabs are found by a run of consecutive view ids and the selected one is dimmed, so calling again
 * with another category redraws the whole panel.
 */
package app.avr.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.raltevio.InputManager;
import app.billing.BillingManager;
import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.click.PinClickListener;
import app.control.CommandSender;
import app.data.DialogStore;
import app.data.ProductFoundStore;
import app.util.HexCodec;
import app.text.NameFormatter;
import htc.HtcSensorHelper;
import app.state.NetworkState;
import app.ui.ProfileMenuBuilder;
import app.widgets.CircleBadge;
import app.widgets.RoundedLabelView;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Besides the two fields below, the class keeps no state. Every buildMenu call rebuilds the panel
 * from global tables, so one instance can be reused for any category.
 */
public class SettingsMenuBuilder {

        /**
         * Static and rewritten by each ABOUT build, first with the version lines and then with the
         * device dump shown in the last text view. The other categories leave it unchanged, and
         * because it is static the latest value is shared by every instance.
         */
        public static String infoText = "";

        /**
         * The last category passed to buildMenu. It is assigned before the container lookup, so it
         * reflects the request even when nothing ends up being drawn.
         */
        public String category = null;

        /**
         * Fills the settings menu (layout 50050) for the chosen category:
         * DEVICE, GENERAL, PROFILES, ABOUT or DISPLAY.
         *
         * @param ctx        Activity holding the menu
         * @param appContext Context used to create the views
         * @param counter    Index of the selected device in the product table
         * @param layoutId   Settings category to show
         * @param currentPin Id of the selected category tab, shown dimmed
         */
        public void buildMenu(ComponentActivity ctx, Context appContext, int counter, String layoutId, int currentPin) {


                // Both this field and the global lastSelectedUrl take the category name before the
                // container check, so they change even when container 50050 is not in the current
                // view tree.
                category = layoutId;
                MyAV.lastSelectedUrl = layoutId;
                // Screen height in pixels, used as the base for several text sizes later on. For
                // example, 1080 px gives radio text of (int)(1080 * 0.028) = 30 px.
                int dub = MyAV.screenHeightPx;
                // Only this container is filled. If the current content view does not hold it,
                // findViewById returns null and the whole method does nothing beyond the two
                // assignments above.
                LinearLayout layout = (LinearLayout) ctx.findViewById(50050);


                if (layout != null) {
                        // Removes the previous category's views so each call starts from an empty
                        // panel. Some ids, such as 60001, are reused by more than one category,
                        // and clearing first means only one view with such an id is present at a
                        // time.
                        layout.removeAllViewsInLayout();
                        // Vertical padding for the colour swatch strip in DISPLAY: 1.5% of the
                        // screen height, for example (int)16.2 = 16 px on a screen 1080 px tall.
                        int xb = (int) (0.015 * dub);

                        // Size of every standard wide action button: a quarter of the width by a
                        // tenth of the height, for example 480 x 108 on a 1920 x 1080 screen. The
                        // labels inside them are drawn at 95% of these values.
                        int width = (int) ((MyAV.screenWidthPx) * .25);
                        int height = (int) ((MyAV.screenHeightPx) * .1);
                        // A density value below 1 makes buttons half the screen wide and 8% of its
                        // height, for example 960 x (int)86.4 = 86 on the same 1920 x 1080 screen.
                        if (MyAV.lastDensityValue < 1) {
                                width = (int) ((MyAV.screenWidthPx) * .5);
                                height = (int) ((MyAV.screenHeightPx) * .08);
                        }

                        // Tab views sit at consecutive ids starting at 50440. The loop walks them
                        // up to the first id that is not found, at most 20 of them. The tab whose
                        // id equals currentPin gets 30% opacity and every other tab goes back to
                        // full opacity, so a new selection also clears the old dimming.
                        for (int i = 50440; i < 50460; i++) {
                                LinearLayout button = ctx.findViewById(i);
                                if (button == null) break;


                                // currentPin is compared with the view id, not with a position, so
                                // a value outside 50440..50459 dims no tab.
                                if (i == currentPin) {
                                        button.setAlpha(0.3f);
                                } else {
                                        button.setAlpha(1.0f);
                                }

                        }

                        // Scratch references reused by every section below. Each section assigns a
                        // fresh view before using one, so nothing carries over from one item to
                        // the next.
                        TextView tv;
                        LinearLayout view;
                        RelativeLayout style;
                        RoundedLabelView rl;
                        RelativeLayout.LayoutParams layp;


                        // Categories are compared with equals on layoutId, so it must not be null.
                        // A value that matches none of the five names leaves the panel empty once
                        // the tabs are updated.
                        if (layoutId.equals("DEVICE")) {

                                // Debug output to standard out: the current layout index and the
                                // selected row index.
                                System.out.println("ADVMENU==layout==" + MyAV.currentLayout);
                                System.out.println("ADVMENU==prod==" + counter);

                                NetworkState.callbacks.size();
                                // indexOfProdOrder maps the product-table row to a position in
                                // NetworkState.callbacks. A result of -1 means there is no entry;
                                // name then stays empty and customname stays null.
                                InputManager input = new InputManager();
                                int i = input.indexOfProdOrder(counter);
                                String name = "";
                                String customname = null;
                                if (i > -1) {
                                        // All three labels come from the same callback entry. The
                                        // display label drives the rename-row test further down.
                                        // The user label is preferred for the rename field and
                                        // falls back to the default label when it is null or
                                        // empty.
                                        name = NetworkState.callbacks.get(i).getDisplayLabel();
                                        String defaultname = NetworkState.callbacks.get(i).getDefaultLabel();
                                        customname = NetworkState.callbacks.get(i).getUserLabel();
                                        if (customname == null || customname.length() <= 0) {
                                                customname = defaultname;
                                        }
                                }

                                // Column 42 is read as a decimal index into typeTagList,
                                // deviceIpList, channelNumList and deviceOptionList. When it is
                                // null, prod keeps the 9999 marker that the later checks test for.
                                // A non-numeric value makes Integer.parseInt throw
                                // NumberFormatException.
                                String fp = MyAV.productTable[counter][42];

                                int prod = 9999;
                                if (fp != null) {
                                        prod = Integer.parseInt(fp);
                                }


                                NameFormatter nf = new NameFormatter();
                                // The type code in column 2, passed through NameFormatter, is
                                // placed in the title after the bracketed name.
                                String id = nf.format(MyAV.productTable[counter][2]);


                                tv = new TextView(appContext);

                                // The bracketed name prefers column 1. It switches to column 47
                                // when column 47 is set and column 1 contains a percent sign or an
                                // underscore: column 1 "a_b" with column 47 "Den" shows "Den".
                                // When column 47 is null, column 1 is used as it is.
                                String dname = MyAV.productTable[counter][1];
                                if (dname != null && MyAV.productTable[counter][47] != null) {
                                        if (dname.contains("%")) {
                                                dname = MyAV.productTable[counter][47];
                                        } else {
                                                if (MyAV.productTable[counter][1].contains("_")) {
                                                        dname = MyAV.productTable[counter][47];
                                                }
                                        }
                                }

                                // The title is column 0, then the chosen name in brackets, then
                                // the formatted type, then " Settings".
                                tv.setText(MyAV.productTable[counter][0] + " (" + dname + ") " + id + " Settings");
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                // Gravity 1 is Gravity.CENTER_HORIZONTAL.
                                tv.setGravity(1);
                                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw
                                // pixels: 3.5% of the height, for example (int)37.8 = 37 px at
                                // 1080. Every setTextSize(0, ...) in this method uses pixels in
                                // the same way.
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.035));
                                layout.addView(tv);


                                // ok set to true suppresses the rename-input row below.
                                boolean ok = false;

                                // The row that is the primary layout never gets the rename row.
                                if (counter == MyAV.primaryLayout) {
                                        ok = true;
                                }


                                // While lastLayerIndex is anything other than 999, an input whose
                                // display label contains "[" or equals AVHOME is also excluded.
                                // With 999 the label is not checked. When no callback entry was
                                // found, name is empty and this test excludes nothing.
                                if (MyAV.lastLayerIndex != 999) {

                                        if (name.contains("[") || name.equals("AVHOME")) ok = true;
                                }


                                // The row appears only when neither exclusion applied and
                                // primaryLayout is not 999, so while primaryLayout is 999 no row
                                // gets a rename field.
                                if ((!ok) && (MyAV.primaryLayout != 999)) {

                                        LinearLayout bar4 = new LinearLayout(appContext);

                                        // A small spacer of 0.8% by 0.8% of the screen separating
                                        // the title from the row. The same TableRow.LayoutParams
                                        // spacer pattern, with varying heights, sets the vertical
                                        // gaps everywhere below.
                                        bar4.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                        layout.addView(bar4);

                                        LinearLayout bar5 = new LinearLayout(appContext);
                                        // bar5 lays the label, the field, a spacer and the OK
                                        // button out in one horizontal line, and is added to the
                                        // panel only after all four are in it.
                                        bar5.setOrientation(LinearLayout.HORIZONTAL);
                                        tv = new TextView(appContext);
                                        tv.setText("Current input name:");
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 0);
                                        tv.setGravity(1);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.03));
                                        bar5.addView(tv);
                                        // The field holds customname, meaning the user label or
                                        // else the default label; when no callback entry was found
                                        // it shows nothing.
                                        EditText rn = new EditText(appContext);
                                        rn.setTextSize(0, (int) (MyAV.screenHeightPx * 0.025));
                                        int rnw = (int) (MyAV.screenWidthPx * 0.14);
                                        // The field is 24% of the screen width on low density and
                                        // 14% otherwise, for example 460 or 268 px on a screen
                                        // 1920 px wide.
                                        rn.setWidth(MyAV.lastDensityValue < 1 ? (int) (MyAV.screenWidthPx * 0.24) : rnw);
                                        rn.setText(customname);
                                        rn.setFocusable(true);
                                        rn.setBackgroundColor(Color.WHITE);
                                        // Id 60042 and tag RENAMEI are the only link between this
                                        // field and the OK button beside it. The button itself
                                        // holds only the action tag and the row index.
                                        rn.setId(60042);
                                        rn.setGravity(Gravity.CENTER_HORIZONTAL);
                                        rn.setTag("RENAMEI");

                                        bar5.addView(rn);

                                        LinearLayout space = new LinearLayout(appContext);
                                        space.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                        bar5.addView(space);
                                        // The OK button is 6% of the height, for example (int)64.8
                                        // = 64 px at 1080. The CircleBadge then gets 32 as size /
                                        // 2 and (int)(64 * 0.45) = 28 for its label text.
                                        int size = (int) (MyAV.screenHeightPx * 0.06);
                                        style = new RelativeLayout(appContext);


                                        style.setLayoutParams(new TableRow.LayoutParams(size, size));


                                        double scaling = 0.0;

                                        // The last argument, scaling, is always 0.0 at the calls
                                        // in this file.
                                        CircleBadge cr = new CircleBadge(appContext, size / 2, 255, Color.WHITE, Color.BLACK, (int) (size * 0.45), (int) (MyAV.screenHeightPx * 0.007), "OK", Color.WHITE, MyAV.tf3, null, null, scaling);

                                        style.addView(cr);


                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                        // Touch feedback comes from ButtonHighlightHolder.
                                        // Together with the click listener set below, this touch
                                        // and click pairing is repeated on every action button in
                                        // the panel.
                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);

                                        // The action string goes in the tag and the row index, as
                                        // text, in the content description. These two values are
                                        // all that tells this button apart from every other button
                                        // wired to an ActionClickHandler listener.
                                        style.setTag("RENAMEINPUT");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(size, size));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);
                                        bar5.addView(style);


                                        space = new LinearLayout(appContext);
                                        space.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                        bar5.addView(space);

                                        layout.addView(bar5);
                                }

                                // typeCount bounds the index used in the next condition. main is
                                // final so that the check-box listeners created further down can
                                // capture it.
                                int typeCount = MyAV.typeTagList.size();
                                final int main = prod;

                                // manually added ip device: edit its address
                                if (main < typeCount && MyAV.typeTagList.get(main) != null && MyAV.typeTagList.get(main).equals("YMANIP")) {
                                        // The stored address comes from deviceIpList at the same
                                        // index. An address that starts with WEB gets no editor.
                                        String ip = MyAV.deviceIpList.get(main);
                                        if (!ip.startsWith("WEB")) {
                                                // The label is 3% of the height, or 2.3% on low
                                                // density: (int)32.4 = 32 or (int)24.84 = 24 px at
                                                // 1080.
                                                int fontSize = (int) (MyAV.screenHeightPx * 0.03);
                                                if (MyAV.lastDensityValue < 1) {
                                                        fontSize = (int) (MyAV.screenHeightPx * 0.023);
                                                }
                                                // The split uses an escaped dot, because split takes
                                                // a regular expression. The four fields below read
                                                // parts[0] to parts[3], so the stored address must
                                                // have at least four dot-separated parts; otherwise
                                                // ArrayIndexOutOfBoundsException is thrown here.
                                                String[] parts = ip.split("\\.");
                                                LinearLayout ipbar = new LinearLayout(appContext);
                                                ipbar.setOrientation(LinearLayout.HORIZONTAL);
                                                // Gravity 3 is Gravity.LEFT, so the label and fields
                                                // start at the left edge.
                                                ipbar.setGravity(3);
                                                tv = new TextView(appContext);
                                                tv.setText(new DialogStore().getTextForTag("change_ip"));
                                                tv.setTypeface(MyAV.tf3, 0);
                                                tv.setTextColor(Color.WHITE);
                                                tv.setTextSize(0, fontSize);
                                                ipbar.addView(tv);
                                                // Each octet field is 15% of the screen width, for
                                                // example 288 px at 1920.
                                                int fieldWidth = (int) (MyAV.screenWidthPx * 0.15);

                                                EditText ip1 = new EditText(appContext);
                                                ip1.setWidth(fieldWidth);
                                                ip1.setText(parts[0]);
                                                // Input type 2 is InputType.TYPE_CLASS_NUMBER, which
                                                // brings up a numeric keyboard for each octet.
                                                ip1.setInputType(2);
                                                ip1.setFocusable(true);
                                                ip1.setId(60001);
                                                // Ids 60001 to 60004 with next-focus-down links
                                                // chain the four fields, so focus moves from one
                                                // octet to the next. The tags IPADDPT1 to IPADDPT4
                                                // mark their order.
                                                ip1.setNextFocusDownId(60002);
                                                ip1.setTag("IPADDPT1");
                                                ipbar.addView(ip1);

                                                EditText ip2 = new EditText(appContext);
                                                ip2.setWidth(fieldWidth);
                                                ip2.setText(parts[1]);
                                                ip2.setInputType(2);
                                                ip2.setFocusable(true);
                                                ip2.setId(60002);
                                                ip2.setNextFocusDownId(60003);
                                                ip2.setTag("IPADDPT2");
                                                ipbar.addView(ip2);

                                                EditText ip3 = new EditText(appContext);
                                                ip3.setWidth(fieldWidth);
                                                ip3.setText(parts[2]);
                                                ip3.setInputType(2);
                                                ip3.setFocusable(true);
                                                ip3.setId(60003);
                                                ip3.setNextFocusDownId(60004);
                                                ip3.setTag("IPADDPT3");
                                                ipbar.addView(ip3);

                                                EditText ip4 = new EditText(appContext);
                                                ip4.setWidth(fieldWidth);
                                                ip4.setInputType(2);
                                                ip4.setFocusable(true);
                                                ip4.setText(parts[3]);
                                                ip4.setId(60004);
                                                // The last field has no next-focus link, which ends
                                                // the chain.
                                                ip4.setTag("IPADDPT4");
                                                ipbar.addView(ip4);

                                                LinearLayout space = new LinearLayout(appContext);
                                                space.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                                ipbar.addView(space);

                                                // Same OK-button size as the rename row: 6% of the
                                                // height, with the circle at half of that.
                                                int size = (int) (MyAV.screenHeightPx * 0.06);
                                                style = new RelativeLayout(appContext);
                                                style.setLayoutParams(new TableRow.LayoutParams(size, size));
                                                CircleBadge cr = new CircleBadge(appContext, size / 2, 255, Color.WHITE, Color.BLACK, (int) (size * 0.45), (int) (MyAV.screenHeightPx * 0.007), "OK", Color.WHITE, MyAV.tf3, null, null, 0.0);
                                                style.addView(cr);
                                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                                // Action UPDATEIP with the row index. Until the
                                                // click is handled, the edited address exists only
                                                // in the four fields above.
                                                style.setTag("UPDATEIP");
                                                style.setContentDescription(counter + "");
                                                style.setLayoutParams(new TableRow.LayoutParams(size, size));
                                                style.setOnClickListener(new ActionClickHandler().clickListener);
                                                ipbar.addView(style);

                                                space = new LinearLayout(appContext);
                                                space.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                                ipbar.addView(space);
                                                layout.addView(ipbar);
                                        }
                                }

                                // The country button is for rows whose column 2 is exactly HDR,
                                // TV, SAT, CABLE or IPTV. A null column 2 is stopped by the first
                                // test before the equals calls.
                                String type = MyAV.productTable[counter][2];
                                if (type != null && (type.equals("HDR") || MyAV.productTable[counter][2].equals("TV") || MyAV.productTable[counter][2].equals("SAT")
                                        || MyAV.productTable[counter][2].equals("CABLE") || MyAV.productTable[counter][2].equals("IPTV"))) {

                                        int zone = MyAV.screenMode;
                                        new TextView(appContext);

                                        view = new LinearLayout(appContext);
                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                        layout.addView(view);

                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        // The label sizes come from the button: (int)(height *
                                        // 0.05) and 95% of the width and height, for example 5,
                                        // 456 and 102 for a 480 x 108 button, with text at 1.5% of
                                        // the screen height. The label ends with the current
                                        // countryCode.
                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), "Change country " + MyAV.countryCode, Color.WHITE, MyAV.tf3);
                                        style.addView(rl);
                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                        // CHANGECOUNTRY plus the row index is all the click
                                        // carries; the country in use is read from countryCode,
                                        // not from the row.
                                        style.setTag("CHANGECOUNTRY");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);
                                        layout.addView(style);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("change_country"));
                                        tv.setTextColor(Color.WHITE);
                                        // Style 2 is Typeface.ITALIC. Explanatory notes under
                                        // buttons use it at 2% of the height.
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);
                                }

                                // Removal is offered when column 3 equals IR or the type tag at
                                // main is YMANIP. The tag test runs only for main below 256, so
                                // the 9999 marker from a null column 42 skips it.
                                if (((MyAV.productTable[counter][3] == null) ? false : MyAV.productTable[counter][3].equals("IR")) || ((main < 256 && (MyAV.typeTagList.get(main) != null)) ? MyAV.typeTagList.get(main).equals("YMANIP") : false)) {

                                        view = new LinearLayout(appContext);
                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                        layout.addView(view);


                                        style = new RelativeLayout(appContext);

                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                        // The label text comes from DialogStore under the
                                        // remove_device tag. The sizes follow the same derivation
                                        // as the other wide buttons.
                                        style.addView(new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("remove_device"), Color.WHITE, MyAV.tf3));


                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);

                                        // REMOVEDEV with the row index. Nothing in this method
                                        // changes the tables for this action.
                                        style.setTag("REMOVEDEV");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        layout.addView(style);


                                }

                                // add to profile
                                if ((MyAV.productTable[counter][3] != null) && (MyAV.productTable[counter][2] != null) && (MyAV.productTable[counter][3].equals("IR") != true) && (MyAV.productTable[counter][2].equals("!LIGHTS") != true)) {

                                        // The target profile is the current one, so
                                        // profileNameList must hold an entry at currentProfile.
                                        String profile = MyAV.profileNameList.get(MyAV.currentProfile); //target profile name

                                        // The default label is the set_only_to text followed by
                                        // the profile name and its index in brackets.
                                        String send = new DialogStore().getTextForTag("set_only_to") + profile + "(" + MyAV.currentProfile + ")";

                                        String action = "SETPROF";

                                        // A non-null channelNumList entry at main switches the
                                        // button to REMOVEPROF. main == 9999, meaning column 42
                                        // was null, always gives SETPROF and never looks that
                                        // index up.
                                        if (main != 9999 && MyAV.channelNumList.get(main) != null) {
                                                send = new DialogStore().getTextForTag("remove_from") + profile + "(" + MyAV.currentProfile + ")";
                                                action = "REMOVEPROF";
                                        }

                                        view = new LinearLayout(appContext);
                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                        layout.addView(view);


                                        style = new RelativeLayout(appContext);

                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), send, Color.WHITE, MyAV.tf3);


                                        style.addView(rl);

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        // The tag is whichever action was chosen above, so one
                                        // button covers both directions.
                                        style.setTag(action);
                                        style.setContentDescription(counter + "");


                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        layout.addView(style);

                                        // The note under the button follows the same choice: the
                                        // set text, or the remove text for REMOVEPROF.
                                        String text = new DialogStore().getTextForTag("profile_set_text_set");

                                        if (action.equals("REMOVEPROF")) {
                                                text = new DialogStore().getTextForTag("profile_set_text_remove");
                                        }

                                        tv = new TextView(appContext);
                                        tv.setText(text);
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);


                                }


                                // avr: volume scale, input reset and cec
                                if ((MyAV.productTable[counter][17] != null) && (MyAV.productTable[counter][17].equals("AVR") == true)) {


                                        // The volume button needs column 14 to contain a comma.
                                        // The second comma-separated field decides the label:
                                        // "0,-80" gives -dB because "-80" starts with a minus,
                                        // while "0,98" gives Abs.
                                        if ((MyAV.productTable[counter][14] != null) && (MyAV.productTable[counter][14].contains(",") == true)) {
                                                String vol = "Abs";
                                                if (MyAV.productTable[counter][14].split(",")[1].startsWith("-")) {
                                                        vol = "-dB";
                                                }

                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);

                                                style = new RelativeLayout(appContext);

                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("volume_scale") + vol, Color.WHITE, MyAV.tf3);


                                                style.addView(rl);

                                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                                // The tag ends in a dash with no value after it;
                                                // only the row index travels in the content
                                                // description.
                                                style.setTag("VOLCHANGE-");
                                                style.setContentDescription(counter + "");
                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                                layout.addView(style);
                                        }
                                        // Reset-inputs is shown for every AVR row, whether or not
                                        // the volume button was added.
                                        view = new LinearLayout(appContext);
                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                        layout.addView(view);

                                        style = new RelativeLayout(appContext);

                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("reset_inputs"), Color.WHITE, MyAV.tf3);

                                        style.addView(rl);
                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        // RESETINPUTS with the row index. The same label
                                        // derivation and listeners apply as for the other AVR
                                        // buttons.
                                        style.setTag("RESETINPUTS");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        layout.addView(style);



                                        //add cec device to list

                                        if ((MyAV.productTable[counter][33] != null && MyAV.productTable[counter][33].contains("CEC"))) {

                                                // Column 33 is tested as a substring for CEC. The
                                                // same column is searched for APP and WOLDEVICE
                                                // further down, so it can carry several flags at
                                                // once.
                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);


                                                style = new RelativeLayout(appContext);

                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("bluray_cec"), Color.WHITE, MyAV.tf3);


                                                style.addView(rl);

                                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                                // ADDCEC-BD is a fixed action string with the row
                                                // index in the content description.
                                                style.setTag("ADDCEC-BD");
                                                style.setContentDescription(counter + "");
                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                                layout.addView(style);
                                        }


                                }

                                // lights reset
                                if ((MyAV.productTable[counter][2] != null && (MyAV.productTable[counter][2].equals("!LIGHTS")))) {

                                        // Column 3 must be non-null here, as it is used without a
                                        // null test. Lights rows whose column 3 starts with IR get
                                        // no reset button.
                                        if (!MyAV.productTable[counter][3].startsWith("IR")) {


                                                // Two identical spacers in a row give twice the
                                                // usual 0.8% gap above this button.
                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);

                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);


                                                style = new RelativeLayout(appContext);
                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("reset_lights"), Color.WHITE, MyAV.tf3);


                                                style.addView(rl);

                                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                                // RESETLIGHTING with the row index.
                                                style.setTag("RESETLIGHTING");
                                                style.setContentDescription(counter + "");
                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                                layout.addView(style);
                                        }
                                }


                                // auth reset
                                if ((MyAV.productTable[counter][38] != null)) {

                                        // Shown whenever column 38 is set, whatever the device
                                        // type, except for rows whose column 3 starts with IR.
                                        // Column 3 must be non-null here too.
                                        if (!MyAV.productTable[counter][3].startsWith("IR")) {


                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);

                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);

                                                style = new RelativeLayout(appContext);

                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("reset_auth"), Color.WHITE, MyAV.tf3);


                                                style.addView(rl);

                                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                                // RESETAUTH with the row index.
                                                style.setTag("RESETAUTH");
                                                style.setContentDescription(counter + "");
                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                                layout.addView(style);
                                        }
                                }


                                // The app-list refresh is offered when column 9 equals apps or
                                // column 33 contains APP.
                                if ((MyAV.productTable[counter][9] != null && MyAV.productTable[counter][9].equals("apps")) || (MyAV.productTable[counter][33] != null && MyAV.productTable[counter][33].contains("APP"))) {
                                        view = new LinearLayout(appContext);
                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                        layout.addView(view);

                                        style = new RelativeLayout(appContext);

                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("refresh_applist"), Color.WHITE, MyAV.tf3);


                                        style.addView(rl);

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        // APPLIST with the row index.
                                        style.setTag("APPLIST");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        layout.addView(style);
                                }


                                // The option-list lookup is limited to indexes 0 to 299, so the
                                // 9999 marker skips the whole block. A null option entry hides the
                                // box.
                                if (main >= 0 && main < 300 && MyAV.deviceOptionList.get(main) != null) {
                                        new LinearLayout(appContext);

                                        // fp is reused to hold column 33, the flag string tested
                                        // for WOLDEVICE.
                                        fp = MyAV.productTable[counter][33];

                                        if (fp != null && fp.contains("WOLDEVICE")) {
                                                CheckBox chkbox = new CheckBox(appContext);
                                                String ye = MyAV.deviceOptionList.get(main);
                                                // The box starts checked when the stored option
                                                // begins with START.
                                                if (ye != null && ye.startsWith("START")) {
                                                        chkbox.setChecked(true);
                                                } else {
                                                        chkbox.setChecked(false);
                                                }

                                                chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView,
                                                                                     boolean isChecked) {
                                                                // Checking stores START followed by column 31, and
                                                                // unchecking stores column 31 alone, so "abc"
                                                                // becomes "STARTabc" and back. Column 31 is read
                                                                // when the box is toggled, not when it was built.
                                                                if (isChecked) {
                                                                        String nm = MyAV.productTable[counter][31];
                                                                        MyAV.deviceOptionList.set(main, "START" + nm);
                                                                } else {
                                                                        String nm = MyAV.productTable[counter][31];
                                                                        MyAV.deviceOptionList.set(main, nm);
                                                                }
                                                                // Every toggle saves the product data straight away
                                                                // through ProductFoundStore, using the activity and
                                                                // context captured from this call.
                                                                new ProductFoundStore().saveProducts(ctx, appContext);



                                                        }
                                                });
                                                // The label comes from DialogStore under
                                                // startup_wol. The box has white text and default
                                                // size, unlike the GENERAL boxes, which set a
                                                // typeface and a pixel size.
                                                chkbox.setText(new DialogStore().getTextForTag("startup_wol"));
                                                chkbox.setTextColor(Color.WHITE);
                                                layout.addView(chkbox);
                                        }
                                }



                                if (MyAV.productTable[counter][40] != null) {
                                        CheckBox chkbox = new CheckBox(appContext);
                                        // Column 40 holds "1" for on. Any other non-null value
                                        // shows the box unchecked.
                                        if (MyAV.productTable[counter][40].equals("1")) {
                                                chkbox.setChecked(true);
                                        } else {
                                                chkbox.setChecked(false);
                                        }


                                        chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView,
                                                                             boolean isChecked) {

                                                        String command = null;


                                                        if (isChecked) {
                                                                // The preference (key NETWORKSTANDBY, keyed by
                                                                // column 31) and the table cell are updated before
                                                                // the command is looked up, so the saved state
                                                                // changes even when no matching command exists.
                                                                MyAV.saveUserInfo(ctx, appContext, "NETWORKSTANDBY", MyAV.productTable[counter][31], "1");
                                                                MyAV.productTable[counter][40] = "1";
                                                                command = "NETWORKSTANDBYON";

                                                        } else {
                                                                MyAV.saveUserInfo(ctx, appContext, "NETWORKSTANDBY", MyAV.productTable[counter][31], "0");
                                                                MyAV.productTable[counter][40] = "0";
                                                                command = "NETWORKSTANDBYOFF";

                                                        }

                                                        // Searches the row's command names in
                                                        // commandTable[counter][2] for NETWORKSTANDBYON or
                                                        // NETWORKSTANDBYOFF. Names are packed from slot 0,
                                                        // so the first null ends the search, and at most 400
                                                        // slots are read. Every matching slot is sent, not
                                                        // only the first.
                                                        for (int au = 0; au < 400; au++) {

                                                                String curr = MyAV.commandTable[counter][2][au];

                                                                if (curr != null) {

                                                                        if (curr.equals(command)) {
                                                                                // The sent string is column 5, then the code from
                                                                                // commandTable[counter][0] at the same slot, then
                                                                                // column 6: prefix "P", code "C" and suffix "S" give
                                                                                // "PCS". The raw code and the slot index are passed
                                                                                // as well.
                                                                                CommandSender.send(ctx, appContext, MyAV.productTable[counter][5] + MyAV.commandTable[counter][0][au] + MyAV.productTable[counter][6], counter, MyAV.commandTable[counter][0][au], au, null, null);
                                                                        }

                                                                } else {
                                                                        break;
                                                                }


                                                        }

                                                }
                                        });
                                        // The label comes from DialogStore under network_standby.
                                        chkbox.setText(new DialogStore().getTextForTag("network_standby"));
                                        chkbox.setTextColor(Color.WHITE);
                                        layout.addView(chkbox);

                                }


                                if (MyAV.productTable[counter][69] != null) {
                                        CheckBox chkbox = new CheckBox(appContext);
                                        // Column 69 holds "1" for on. Any other non-null value
                                        // shows the box unchecked.
                                        if (MyAV.productTable[counter][69].equals("1")) {
                                                chkbox.setChecked(true);
                                        } else {
                                                chkbox.setChecked(false);
                                        }


                                        chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView,
                                                                             boolean isChecked) {


                                                        if (isChecked) {
                                                                // This preference is keyed by column 1, whereas
                                                                // network standby used column 31. The table cell is
                                                                // updated too, so a rebuild shows the new state.
                                                                MyAV.saveUserInfo(ctx, appContext, "POWERTOGGLER", MyAV.productTable[counter][1], "1");

                                                                MyAV.productTable[counter][69] = "1";

                                                        } else {
                                                                MyAV.saveUserInfo(ctx, appContext, "POWERTOGGLER", MyAV.productTable[counter][1], "0");

                                                                MyAV.productTable[counter][69] = "0";

                                                        }


                                                }
                                        });
                                        // The label comes from DialogStore under power_toggler. No
                                        // command is sent for this option; only the preference and
                                        // the table cell change.
                                        chkbox.setText(new DialogStore().getTextForTag("power_toggler"));
                                        chkbox.setTextColor(Color.WHITE);
                                        layout.addView(chkbox);

                                }


                                LinearLayout bar8 = new LinearLayout(appContext);

                                // A spacer of 1.5% of the height before the emitter choices.
                                bar8.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.015)));
                                layout.addView(bar8);


                                // Assumes IR blaster entries sit in one contiguous run of typeList,
                                // between the first and last "^IRB". Entries inside that range
                                // with other tags are skipped.
                                int count = Collections.frequency(MyAV.typeList, "^IRB");

                                // count only tells whether any ^IRB entry exists; the bounds of
                                // the run are found next.
                                if (count > 0) { // there are IR blasters

                                        // s1 and e1 are the first and last ^IRB positions in
                                        // typeList. Every parallel list, namely deviceServiceList,
                                        // modelList, uniqueIdList and deviceIpList, is indexed
                                        // with the same position.
                                        int s1 = MyAV.typeList.indexOf("^IRB");
                                        int e1 = MyAV.typeList.lastIndexOf("^IRB");


                                        RadioGroup rg = new RadioGroup(appContext);
                                        rg.setOrientation(RadioGroup.VERTICAL);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("use_emitter"));
                                        tv.setTypeface(MyAV.tf3, 0);
                                        tv.setTextColor(Color.WHITE);
                                        // The size is cut to an int before it is widened to a
                                        // float, for example (int)30.24 = 30.0 at 1080. The radio
                                        // buttons reuse it.
                                        float f1 = (int) (dub * 0.028);
                                        tv.setTextSize(0, f1);
                                        rg.addView(tv);

                                        RadioButton btn2;

                                        // Column 45 holds the current emitter choice as fields
                                        // separated by "!". Field 1 is the emitter id and field 2
                                        // the port number, so "x!ABC!2" gives out ABC and y 2. A
                                        // non-null value needs at least three fields, with a
                                        // numeric third.
                                        String in = MyAV.productTable[counter][45]; //ir blaster

                                        String out = "";
                                        int y = 0;


                                        if (in != null) {
                                                String[] as = in.split("!");
                                                out = as[1];
                                                y = Integer.parseInt(as[2]);

                                        }

                                        // itemcount counts the radio buttons added and decides
                                        // below whether the group is shown.
                                        int itemcount = 0;

                                        // The built-in choice appears when the device has an
                                        // emitter or the onboard IR flag is set. Its tag uses IOB
                                        // for both the code and the id, with port 1, and it is
                                        // checked when the stored emitter is IOB.
                                        if (MyAV.hasIrEmitter || MyAV.irOnboard) {

                                                btn2 = new RadioButton(appContext);
                                                btn2.setText(new DialogStore().getTextForTag("built_in"));

                                                if (out.equals("IOB")) {
                                                        btn2.setChecked(true);
                                                } else {
                                                        btn2.setChecked(false);
                                                }

                                                btn2.setTextSize(0, f1);

                                                btn2.setTag("USEIR-" + "IOB" + "!" + "IOB" + "!" + "1");

                                                btn2.setContentDescription(counter + "");
                                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                                btn2.setTextColor(Color.WHITE);
                                                rg.addView(btn2);
                                                itemcount = 1;

                                        }

                                        // Visits every index from s1 to e1 inclusive. Entries in
                                        // that range that are null, have no service string, or do
                                        // not start with ^IRB are skipped.
                                        for (int x = s1; x < e1 + 1; x++) {

                                                String de = MyAV.typeList.get(x);
                                                String pow = MyAV.deviceServiceList.get(x);


                                                if ((de != null) && (pow != null) && (de.startsWith("^IRB"))) {

                                                        // The service string is separated by "!": field 0 is
                                                        // the code placed in the tag and field 1 the port
                                                        // count, so "K!3" gives code K and three ports. It
                                                        // needs at least two fields, with a numeric second.
                                                        String[] pp = pow.split("!");
                                                        String code = pp[0];
                                                        String irType = MyAV.typeList.get(x);
                                                        String make = MyAV.modelList.get(x);
                                                        String toemit = MyAV.uniqueIdList.get(x);


                                                        int ia = Integer.parseInt(pp[1]);

                                                        // A blaster with more than one port gets one button
                                                        // per port, n = 1..ia, labelled with model, id and
                                                        // port. A button is checked only when both the
                                                        // emitter id and the port match the stored choice:
                                                        // with ia 3 and a stored ABC on port 2, the middle
                                                        // ABC button is checked.
                                                        if (ia > 1) {
                                                                for (int n = 1; n < ia + 1; n++) {

                                                                        itemcount = itemcount + 1;
                                                                        btn2 = new RadioButton(appContext);


                                                                        if (out.equals(toemit) && y == n) {
                                                                                btn2.setChecked(true);

                                                                        } else {

                                                                                btn2.setChecked(false);

                                                                        }
                                                                        btn2.setText(make + " " + toemit + " " + n);
                                                                        btn2.setTextSize(0, f1);

                                                                        // The tag packs code, emitter id and port with "!"
                                                                        // between them, the same layout as the stored value
                                                                        // in column 45 read above, except that field 0 here
                                                                        // is the code.
                                                                        btn2.setTag("USEIR-" + code + "!" + toemit + "!" + n);

                                                                        btn2.setContentDescription(counter + "");
                                                                        btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                                                        btn2.setTextColor(Color.WHITE);
                                                                        // A null address at this index draws the text in
                                                                        // 0xFFC0C0C0 instead of white. The button stays
                                                                        // clickable.
                                                                        String param = MyAV.deviceIpList.get(x);
                                                                        if (param == null) {
                                                                                btn2.setTextColor(0xFFC0C0C0);
                                                                        }

                                                                        rg.addView(btn2);


                                                                }
                                                        } else {
                                                                // A single-port blaster gets one button with port 1
                                                                // in its tag. Its checked state compares only the
                                                                // emitter id, so a stored port other than 1 still
                                                                // checks it.
                                                                itemcount = itemcount + 1;

                                                                btn2 = new RadioButton(appContext);
                                                                btn2.setText(make + " " + toemit);

                                                                if (out.equals(toemit)) {
                                                                        btn2.setChecked(true);

                                                                } else {

                                                                        btn2.setChecked(false);
                                                                }


                                                                btn2.setTextSize(0, f1);

                                                                btn2.setTag("USEIR-" + code + "!" + toemit + "!" + 1);

                                                                btn2.setContentDescription(counter + "");
                                                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                                                btn2.setTextColor(Color.WHITE);
                                                                // Same address test as the multi-port branch: a null
                                                                // address changes only the text colour.
                                                                String param = MyAV.deviceIpList.get(x);
                                                                if (param == null) {
                                                                        btn2.setTextColor(0xFFC0C0C0);
                                                                }


                                                                rg.addView(btn2);


                                                        }


                                                }


                                        }


                                        // The group is added only with two or more choices. The
                                        // built-in emitter plus one single-port blaster gives 2
                                        // and is shown, while one blaster alone gives 1 and adds
                                        // nothing.
                                        if (itemcount > 1) {
                                                // Debug output of the number of choices.
                                                System.out.println("totalBlasters" + itemcount);
                                                layout.addView(rg);


                                        }

                                }


                        }


                        // The GENERAL category reads no device row. counter is only passed along
                        // in content descriptions.
                        if (layoutId.equals("GENERAL")) {

                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("dialog_general_myav_settings"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setGravity(1);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.035));
                                layout.addView(tv);



                                // hv3 is a horizontal row; the manual-IP and manual-search buttons
                                // sit side by side in it.
                                LinearLayout hv3 = new LinearLayout(appContext);

                                hv3.setOrientation(LinearLayout.HORIZONTAL);

                                style = new RelativeLayout(appContext);
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_manual_ip_add"), Color.WHITE, MyAV.tf3);


                                style.addView(rl);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                // MANIP, like the other GENERAL actions, still carries counter in
                                // its content description.
                                style.setTag("MANIP");
                                style.setContentDescription(counter + "");


                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                style.setOnClickListener(new ActionClickHandler().clickListener);


                                hv3.addView(style);


                                view = new LinearLayout(appContext);

                                int xg = (int) (MyAV.screenWidthPx * 0.005);
                                int xf = (int) (MyAV.screenHeightPx * 0.005);
                                view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                // This spacer goes into the outer panel, not into hv3, and hv3 is
                                // added only afterwards, so the gap appears above the button row
                                // rather than between its two buttons.
                                layout.addView(view);

                                style = new RelativeLayout(appContext);
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_manual_search"), Color.WHITE, MyAV.tf3);

                                style.addView(rl);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                style.setTag("MANSEARCH");
                                style.setContentDescription(counter + "");


                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                style.setOnClickListener(new ActionClickHandler().clickListener);


                                hv3.addView(style);


                                layout.addView(hv3);


                                // A new row for the IR add button and the setup button. It is
                                // added to the panel even when irFoundState hides the IR button.
                                hv3 = new LinearLayout(appContext);

                                hv3.setOrientation(LinearLayout.HORIZONTAL);

                                view = new LinearLayout(appContext);

                                xg = (int) (MyAV.screenWidthPx * 0.008);
                                xf = (int) (MyAV.screenHeightPx * 0.008);
                                view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                layout.addView(view);


                                // irFoundState 2 enables the IR add button here and the backup and
                                // restore row below; any other value hides both.
                                if (MyAV.irFoundState == 2) {

                                        view = new LinearLayout(appContext);
                                        xg = (int) (MyAV.screenWidthPx * 0.008);
                                        xf = (int) (MyAV.screenHeightPx * 0.008);
                                        view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                        layout.addView(view);

                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_ir_add"), Color.WHITE, MyAV.tf3);


                                        style.addView(rl);

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        style.setTag("MANIR");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        hv3.addView(style);

                                }

                                // The row goes into the panel before the setup button is appended
                                // to it. Because hv3 is already part of the panel, that later
                                // addView still shows the button in this row, after the IR add
                                // button when there is one.
                                layout.addView(hv3);

                                view = new LinearLayout(appContext);
                                xg = (int) (MyAV.screenWidthPx * 0.008);
                                xf = (int) (MyAV.screenHeightPx * 0.008);
                                view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                layout.addView(view);


                                style = new RelativeLayout(appContext);
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_broadlink_setup"), Color.WHITE, MyAV.tf3);


                                style.addView(rl);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                style.setTag("BRLADDWIFI");
                                style.setContentDescription(counter + "");
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                // BRLADDWIFI is placed in the row added above, so it always
                                // appears, on its own when irFoundState is not 2.
                                hv3.addView(style);


                                if (MyAV.irFoundState == 2) {
                                        view = new LinearLayout(appContext);
                                        xg = (int) (MyAV.screenWidthPx * 0.008);
                                        xf = (int) (MyAV.screenHeightPx * 0.008);
                                        view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                        layout.addView(view);

                                        // A fresh row holds backup and restore with a spacer
                                        // between them. Their labels are fixed text rather than
                                        // DialogStore lookups.
                                        hv3 = new LinearLayout(appContext);
                                        hv3.setOrientation(LinearLayout.HORIZONTAL);


                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), "Backup user IR Database", Color.WHITE, MyAV.tf3);


                                        style.addView(rl);

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        style.setTag("IRDBBACKUP");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        hv3.addView(style);


                                        view = new LinearLayout(appContext);
                                        xg = (int) (MyAV.screenWidthPx * 0.008);
                                        xf = (int) (MyAV.screenHeightPx * 0.008);
                                        view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                        hv3.addView(view);


                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), "Restore user IR Database", Color.WHITE, MyAV.tf3);


                                        style.addView(rl);

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        style.setTag("IRDBRESTORE");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        hv3.addView(style);

                                        layout.addView(hv3);


                                }


                                // The learning box is offered only once NetworkState.started is
                                // true. Its checked state mirrors NetworkState.stopped.
                                if (NetworkState.started) {

                                        CheckBox chkbox = new CheckBox(appContext);
                                        if (NetworkState.stopped) {
                                                chkbox.setChecked(true);
                                        } else {
                                                chkbox.setChecked(false);
                                        }

                                        chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView,
                                                                             boolean isChecked) {
                                                        if (isChecked) {

                                                                // Checking sets the stopped flag and, when
                                                                // deviceBrand equals the literal tested below,
                                                                // starts the sensor helper if one exists and reports
                                                                // not ready. Unchecking only clears the flag.
                                                                NetworkState.stopped = true;


                                                                if (MyAV.deviceBrand.equals("htc")) {

                                                                        HtcSensorHelper setup = MyAV.htcSensorHelper;
                                                                        if (setup != null && setup.isReady() == false) {
                                                                                MyAV.htcSensorHelper.start();
                                                                        }

                                                                }


                                                        } else {
                                                                NetworkState.stopped = false;
                                                        }
                                                }
                                        });
                                        chkbox.setText(new DialogStore().getTextForTag("dialog_enable_ir_learn"));
                                        chkbox.setTextColor(Color.WHITE);
                                        chkbox.setTypeface(MyAV.tf3, 0);
                                        // Check-box text in GENERAL is 3.5% of the screen height
                                        // in pixels, for example 37 px at 1080.
                                        chkbox.setTextSize(0, (int) (dub * 0.035));
                                        layout.addView(chkbox);
                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("dialog_ir_learning"));
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);
                                }

                                CheckBox chkbox = new CheckBox(appContext);
                                // Values of forceWifiOn below 2 show the box checked. Toggling
                                // writes 1 or 2, so after any toggle only those two values occur.
                                if (MyAV.forceWifiOn < 2) {
                                        chkbox.setChecked(true);
                                } else {
                                        chkbox.setChecked(false);
                                }

                                chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView,
                                                                     boolean isChecked) {
                                                if (isChecked) {

                                                        MyAV.forceWifiOn = 1;

                                                } else {
                                                        MyAV.forceWifiOn = 2;

                                                }

                                                // Saved as FORCEWIFION in the UserInfo preferences;
                                                // mode 0 is MODE_PRIVATE. commit writes
                                                // synchronously before it returns.
                                                SharedPreferences smask = ctx.getSharedPreferences("UserInfo", 0);
                                                SharedPreferences.Editor spe = smask.edit();
                                                spe.putInt("FORCEWIFION", MyAV.forceWifiOn);
                                                spe.commit();


                                        }
                                });
                                chkbox.setText(new DialogStore().getTextForTag("dialog_force_wifi"));
                                chkbox.setTextColor(Color.WHITE);
                                chkbox.setTypeface(MyAV.tf3, 0);
                                chkbox.setTextSize(0, (int) (dub * 0.035));
                                layout.addView(chkbox);

                                CheckBox chkbox1 = new CheckBox(appContext);
                                // Haptics use the opposite convention: 2 means on and shows
                                // checked, 1 means off. It is saved as HAPTICON the same way.
                                if (MyAV.hapticOn == 2) {
                                        chkbox1.setChecked(true);
                                } else {
                                        chkbox1.setChecked(false);
                                }

                                chkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView,
                                                                     boolean isChecked) {
                                                if (isChecked) {

                                                        MyAV.hapticOn = 2;

                                                } else {
                                                        MyAV.hapticOn = 1;

                                                }

                                                SharedPreferences smash = ctx.getSharedPreferences("UserInfo", 0);
                                                SharedPreferences.Editor spe = smash.edit();
                                                spe.putInt("HAPTICON", MyAV.hapticOn);
                                                spe.commit();


                                        }
                                });
                                chkbox1.setText(new DialogStore().getTextForTag("dialog_haptic"));
                                chkbox1.setTextColor(Color.WHITE);
                                chkbox1.setTypeface(MyAV.tf3, 0);
                                chkbox1.setTextSize(0, (int) (dub * 0.035));
                                layout.addView(chkbox1);


                                // Each discovery row is a horizontal RadioGroup inside a
                                // HorizontalScrollView, so the label and its choices can scroll
                                // sideways when they are wider than the panel.
                                HorizontalScrollView sb = new HorizontalScrollView(appContext);
                                RadioGroup rg = new RadioGroup(appContext);
                                rg.setOrientation(RadioGroup.HORIZONTAL);

                                tv = new TextView(appContext);
                                tv.setText("UPnP " + new DialogStore().getTextForTag("dialog_search"));
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setTextColor(Color.WHITE);
                                tv.setTextSize(0, (int) (dub * 0.028));
                                // The text label is the group's first child; RadioGroup accepts it
                                // as a plain view next to the buttons.
                                rg.addView(tv);

                                RadioButton btn2;

                                btn2 = new RadioButton(appContext);
                                btn2.setText(new DialogStore().getTextForTag("dialog_off"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                // The tag carries the value for this choice after the dash: 999
                                // for off, 15 for at startup and 1 for continuous.
                                btn2.setTag("UPNPSEARCH-" + 999);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);
                                rg.addView(btn2);

                                // Off is checked only for exactly 999.
                                if (MyAV.upnpAutoDiscovery == 999) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }

                                btn2 = new RadioButton(appContext);
                                btn2.setText(new DialogStore().getTextForTag("dialog_at_startup"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("UPNPSEARCH-" + 15);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);
                                rg.addView(btn2);


                                // At startup covers any value above 1 other than 999, such as 15
                                // or 30. The values 1 and 999 check the other buttons, and 0 or
                                // below checks none.
                                if (MyAV.upnpAutoDiscovery > (1) && (MyAV.upnpAutoDiscovery != (999))) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }


                                btn2 = new RadioButton(appContext);

                                btn2.setText(new DialogStore().getTextForTag("dialog_continuous"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("UPNPSEARCH-" + 1);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);

                                rg.addView(btn2);


                                // Continuous is checked only for exactly 1.
                                if (MyAV.upnpAutoDiscovery == 1) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }

                                sb.addView(rg);
                                layout.addView(sb);


                                sb = new HorizontalScrollView(appContext);
                                rg = new RadioGroup(appContext);
                                rg.setOrientation(RadioGroup.HORIZONTAL);

                                tv = new TextView(appContext);
                                // mDNS uses the same three-way row as UPnP, with 10 in the startup
                                // tag. The startup test again accepts any value above 1 except
                                // 999.
                                tv.setText("MDNS " + new DialogStore().getTextForTag("dialog_search") + " ");
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setTextColor(Color.WHITE);
                                tv.setTextSize(0, (int) (dub * 0.028));
                                rg.addView(tv);


                                btn2 = new RadioButton(appContext);
                                btn2.setText(new DialogStore().getTextForTag("dialog_off"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("MDNSSEARCH-" + 999);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);
                                rg.addView(btn2);

                                // Off is checked only for exactly 999.
                                if (MyAV.mdnsAutoDiscovery == 999) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }

                                btn2 = new RadioButton(appContext);
                                btn2.setText(new DialogStore().getTextForTag("dialog_at_startup"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("MDNSSEARCH-" + 10);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);
                                rg.addView(btn2);


                                if (MyAV.mdnsAutoDiscovery > (1) && (MyAV.mdnsAutoDiscovery != (999))) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }


                                btn2 = new RadioButton(appContext);

                                btn2.setText(new DialogStore().getTextForTag("dialog_continuous"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("MDNSSEARCH-" + 1);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);

                                rg.addView(btn2);


                                if (MyAV.mdnsAutoDiscovery == 1) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }


                                sb.addView(rg);
                                layout.addView(sb);


                                sb = new HorizontalScrollView(appContext);
                                rg = new RadioGroup(appContext);
                                rg.setOrientation(RadioGroup.HORIZONTAL);

                                tv = new TextView(appContext);
                                // Four choices follow: 999 for off, then 1, 2 and 3, with 3
                                // labelled All. Each is checked only on an exact match, so any
                                // other stored value checks none of them.
                                tv.setText("Custom " + new DialogStore().getTextForTag("dialog_search") + " ");
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setTextColor(Color.WHITE);
                                tv.setTextSize(0, (int) (dub * 0.028));
                                rg.addView(tv);


                                btn2 = new RadioButton(appContext);
                                btn2.setText(new DialogStore().getTextForTag("dialog_off"));
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("CUSTOMSEARCH-" + 999);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);
                                rg.addView(btn2);

                                if (MyAV.customDiscoveryMode == 999) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }

                                btn2 = new RadioButton(appContext);
                                btn2.setText("1");
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("CUSTOMSEARCH-" + 1);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);
                                rg.addView(btn2);


                                if (MyAV.customDiscoveryMode == 1) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }


                                btn2 = new RadioButton(appContext);

                                btn2.setText("2");
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("CUSTOMSEARCH-" + 2);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);

                                rg.addView(btn2);


                                if (MyAV.customDiscoveryMode == 2) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }


                                btn2 = new RadioButton(appContext);

                                btn2.setText("All");
                                btn2.setTextSize(0, (int) (dub * 0.028));
                                btn2.setTag("CUSTOMSEARCH-" + 3);
                                btn2.setContentDescription(counter + "");
                                btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                btn2.setTextColor(Color.WHITE);

                                rg.addView(btn2);


                                if (MyAV.customDiscoveryMode == 3) {
                                        btn2.setChecked(true);

                                } else {
                                        btn2.setChecked(false);
                                }


                                sb.addView(rg);
                                layout.addView(sb);


                                // An italic note under the three discovery rows, from DialogStore
                                // under dialog_continuous_warning.
                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("dialog_continuous_warning"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 2);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                layout.addView(tv);


                                view = new LinearLayout(appContext);
                                xg = (int) (MyAV.screenWidthPx * 0.008);
                                xf = (int) (MyAV.screenHeightPx * 0.014);
                                view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                layout.addView(view);


                                style = new RelativeLayout(appContext);
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("reset_myav"), Color.WHITE, MyAV.tf3);


                                style.addView(rl);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                // RESETMYAV with counter; its explanatory note follows directly
                                // under it.
                                style.setTag("RESETMYAV");
                                style.setContentDescription(counter + "");
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                layout.addView(style);


                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("reset_myav_text"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 2);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                layout.addView(tv);

                        }


                        // The PROFILES category mixes a per-device button, which depends on
                        // counter, with entries for the current profile, which depend on
                        // currentProfile.
                        if (layoutId.equals("PROFILES")) {

                                tv = new TextView(appContext);
                                tv.setText("Room Profile Settings");
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setGravity(1);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.035));
                                layout.addView(tv);



                                ProfileMenuBuilder profileMenuBuilder = new ProfileMenuBuilder();
                                // ProfileMenuBuilder adds its own part to the same container,
                                // after the title and before everything below; it also receives
                                // dub and counter.
                                profileMenuBuilder.showProfileMenu(ctx, appContext, dub, layout, counter);

                                // The per-device profile button is only for rows below 20 whose
                                // column 3 is set and does not start with IR.
                                if (counter < 20) {

                                        String dev = MyAV.productTable[counter][3];

                                        if (dev != null && !dev.startsWith("IR")) {

                                                int prod = 9999;
                                                // Unlike DEVICE, the profile index is read from
                                                // column 42 of the currentLayout row, not of
                                                // counter. The name and the label still come from
                                                // counter's row.
                                                if (MyAV.productTable[MyAV.currentLayout][42] != null) {


                                                        String fp = MyAV.productTable[MyAV.currentLayout][42];

                                                        // A non-numeric column 42 makes Integer.parseInt
                                                        // throw NumberFormatException, as in DEVICE.
                                                        prod = Integer.parseInt(fp);
                                                }


                                                String name = MyAV.profileNameList.get(MyAV.currentProfile);

                                                String dname = MyAV.productTable[counter][1];
                                                // The same naming rule as the DEVICE title, written
                                                // as one condition: column 47 replaces column 1 when
                                                // column 1 contains a percent sign or an underscore.
                                                if (dname != null && MyAV.productTable[counter][47] != null && (dname.contains("%") || MyAV.productTable[counter][1].contains("_"))) {
                                                        dname = MyAV.productTable[counter][47];
                                                }

                                                // The set label is the device name, " = ", the
                                                // profile name and its index in brackets, then the
                                                // only text.
                                                String send = dname + " = " + name + "(" + MyAV.currentProfile + ") " + new DialogStore().getTextForTag("only");
                                                String action = "SETPROF";

                                                // A non-null channelNumList entry at that index
                                                // turns the button into REMOVEPROF with a remove
                                                // label and an arrow. An index of 9999 keeps SETPROF
                                                // without looking anything up.
                                                if (prod != 9999 && MyAV.channelNumList.get(prod) != null) {
                                                        send = new DialogStore().getTextForTag("remove") + dname + " ---> " + name + "(" + MyAV.currentProfile + ")";
                                                        action = "REMOVEPROF";
                                                }

                                                view = new LinearLayout(appContext);
                                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.008)));
                                                layout.addView(view);


                                                style = new RelativeLayout(appContext);

                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), send, Color.WHITE, MyAV.tf3);


                                                style.addView(rl);

                                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                                style.setTag(action);
                                                style.setContentDescription(counter + "");


                                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                                layout.addView(style);

                                                // The note follows the chosen action. It uses
                                                // profile_set_text and profile_remove_text, not the
                                                // DEVICE-tab tags.
                                                String text = new DialogStore().getTextForTag("profile_set_text");

                                                if (action.equals("REMOVEPROF")) {
                                                        text = new DialogStore().getTextForTag("profile_remove_text");
                                                }

                                                tv = new TextView(appContext);
                                                tv.setText(text);
                                                tv.setTextColor(Color.WHITE);
                                                tv.setTypeface(MyAV.tf3, 2);
                                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                                layout.addView(tv);
                                        }
                                }

                                // Counted from the names list; fewer than 10 names offer the
                                // extra-profile button, and 10 or more omit it.
                                int profiles = MyAV.profileNameList.size();

                                //check for free profiles
                                if (profiles < 10) {

                                        view = new LinearLayout(appContext);
                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.014)));
                                        layout.addView(view);


                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), "Add extra room profile", Color.WHITE, MyAV.tf3);


                                        style.addView(rl);

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                        // EXTRAROOMPROFILE with counter. The new profile is
                                        // created elsewhere, so the count above is only rechecked
                                        // on the next build.
                                        style.setTag("EXTRAROOMPROFILE");
                                        style.setContentDescription(counter + "");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        layout.addView(style);


                                }


                                view = new LinearLayout(appContext);
                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.014)));
                                layout.addView(view);


                                style = new RelativeLayout(appContext);
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                // The label appends the current profile index to the reset text,
                                // so it names the profile the action applies to.
                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("reset_profile") + MyAV.currentProfile, Color.WHITE, MyAV.tf3);


                                style.addView(rl);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                style.setTag("RESETPROFILE");
                                style.setContentDescription(counter + "");
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                layout.addView(style);


                                view = new LinearLayout(appContext);
                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                layout.addView(view);

                                LinearLayout renamebar = new LinearLayout(appContext);
                                renamebar.setOrientation(LinearLayout.HORIZONTAL);
                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("edit_name"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setGravity(1);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.03));
                                renamebar.addView(tv);

                                EditText rn = new EditText(appContext);
                                rn.setTextSize(0, (int) (MyAV.screenHeightPx * 0.025));
                                int rnw = (int) (MyAV.screenWidthPx * 0.14);
                                rn.setWidth(MyAV.lastDensityValue < 1 ? (int) (MyAV.screenWidthPx * 0.24) : rnw);

                                // Pre-filled with the current profile name. Id 60001 and tag
                                // EDITPNAME link it to the EDITPROFILENAME button beside it, which
                                // holds only the action and the row index.
                                rn.setText(MyAV.profileNameList.get(MyAV.currentProfile));
                                rn.setFocusable(true);
                                rn.setBackgroundColor(Color.WHITE);
                                rn.setId(60001);
                                rn.setGravity(Gravity.CENTER_HORIZONTAL);
                                rn.setTag("EDITPNAME");

                                renamebar.addView(rn);


                                view = new LinearLayout(appContext);
                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                renamebar.addView(view);
                                // The OK knob is 6% of the height, for example 64 px at 1080,
                                // built like the rename button in DEVICE.
                                int sized = (int) (MyAV.screenHeightPx * 0.06);
                                RelativeLayout knob = new RelativeLayout(appContext);
                                knob.setLayoutParams(new TableRow.LayoutParams(sized, sized));
                                CircleBadge cr = new CircleBadge(appContext, sized / 2, 255, Color.WHITE, Color.BLACK, (int) (sized * 0.45), (int) (MyAV.screenHeightPx * 0.007), "OK", Color.WHITE, MyAV.tf3, null, null, 0.0);
                                knob.addView(cr);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                knob.setOnTouchListener(new ButtonHighlightHolder().touchListener);

                                knob.setTag("EDITPROFILENAME");
                                knob.setContentDescription(counter + "");
                                knob.setLayoutParams(new TableRow.LayoutParams(sized, sized));
                                knob.setOnClickListener(new ActionClickHandler().clickListener);

                                knob.setGravity(Gravity.CENTER_VERTICAL);
                                renamebar.addView(knob);
                                knob.setGravity(Gravity.CENTER_VERTICAL);

                                layout.addView(renamebar);


                                view = new LinearLayout(appContext);
                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.01)));
                                layout.addView(view);


                                // Beacon options need the BLE flag, an enabled default Bluetooth
                                // adapter and API level 18 or higher. With && the adapter is
                                // queried only when hasBluetoothLe is true.
                                if (MyAV.hasBluetoothLe && BluetoothAdapter.getDefaultAdapter().isEnabled() && MyAV.androidSdkVersion >= 18) {

                                        HorizontalScrollView sb = new HorizontalScrollView(appContext);
                                        RadioGroup rg = new RadioGroup(appContext);
                                        rg.setOrientation(RadioGroup.HORIZONTAL);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("ble_beacons"));
                                        tv.setTypeface(MyAV.tf3, 0);
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTextSize(0, (int) (dub * 0.028));
                                        rg.addView(tv);


                                        RadioButton btn2 = new RadioButton(appContext);
                                        btn2.setText(new DialogStore().getTextForTag("dialog_off"));
                                        btn2.setTextSize(0, (int) (dub * 0.028));
                                        // Beacon discovery values: 10 for off, 8 for at startup, 9
                                        // for continuous.
                                        btn2.setTag("BTEBEACONS-" + 10);
                                        btn2.setContentDescription(counter + "");
                                        btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                        btn2.setTextColor(Color.WHITE);
                                        rg.addView(btn2);

                                        // Off is checked only when beaconDiscoveryTime is exactly
                                        // 10.
                                        if (MyAV.beaconDiscoveryTime == 10) {
                                                btn2.setChecked(true);

                                        } else {
                                                btn2.setChecked(false);
                                        }


                                        btn2 = new RadioButton(appContext);
                                        btn2.setText(new DialogStore().getTextForTag("dialog_at_startup"));
                                        btn2.setTextSize(0, (int) (dub * 0.028));
                                        btn2.setTag("BTEBEACONS-" + 8);
                                        btn2.setContentDescription(counter + "");
                                        btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                        btn2.setTextColor(Color.WHITE);
                                        rg.addView(btn2);


                                        // Startup is checked for 8 or 7, so both values map to the
                                        // same choice.
                                        if ((MyAV.beaconDiscoveryTime == 8) || (MyAV.beaconDiscoveryTime == 7)) {
                                                btn2.setChecked(true);

                                        } else {
                                                btn2.setChecked(false);
                                        }


                                        btn2 = new RadioButton(appContext);

                                        btn2.setText(new DialogStore().getTextForTag("dialog_continuous"));
                                        btn2.setTextSize(0, (int) (dub * 0.028));
                                        btn2.setTag("BTEBEACONS-" + 9);
                                        btn2.setContentDescription(counter + "");
                                        btn2.setOnClickListener(new ActionClickHandler().clickListener);
                                        btn2.setTextColor(Color.WHITE);

                                        rg.addView(btn2);


                                        // Continuous is checked only for exactly 9.
                                        if (MyAV.beaconDiscoveryTime == 9) {
                                                btn2.setChecked(true);

                                        } else {
                                                btn2.setChecked(false);
                                        }


                                        sb.addView(rg);
                                        layout.addView(sb);


                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("ble_beacon_extra"));
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);



                                        // The nearest-beacon button is left out while discovery is
                                        // off (10).
                                        if (MyAV.beaconDiscoveryTime != 10) {


                                                // Counts BEACON entries in typeList; the search
                                                // below needs at least two.
                                                int m = Collections.frequency(MyAV.typeList, "BEACON");


                                                String in = null;
                                                String beacon = null;
                                                String mac = null;
                                                // beaconset 999 means none chosen yet. ssr starts at
                                                // -9999, so the first parsed strength above that
                                                // replaces it. ts counts entries that have both an
                                                // address and a strength.
                                                int beaconset = 999;
                                                int ssr = -9999;
                                                int ts = 0;


                                                // pick the beacon with the strongest signal
                                                if (m > 1) {
                                                        // Scans from the first to the last BEACON index.
                                                        // Because the block runs only with more than one
                                                        // BEACON entry, a single beacon produces no button.
                                                        int s1 = MyAV.typeList.indexOf("BEACON");
                                                        int e1 = MyAV.typeList.lastIndexOf("BEACON");

                                                        for (int lu = s1; lu < e1 + 1; lu++) {

                                                                String cm = MyAV.typeList.get(lu);


                                                                if ((cm != null) && (cm.equals("BEACON") == true)) {
                                                                        String addr = MyAV.deviceIpList.get(lu);
                                                                        if (addr != null) {
                                                                                // The signal strength is stored as text in
                                                                                // xmlUrlList at the same index and parsed as an int.
                                                                                // The largest value wins and a tie keeps the earlier
                                                                                // entry, so -70 followed by -55 picks the -55 entry.
                                                                                String ssrr = MyAV.xmlUrlList.get(lu);
                                                                                if (ssrr != null) {
                                                                                        ts = ts + 1;

                                                                                        int s = Integer.parseInt(ssrr);
                                                                                        if (s > ssr) {
                                                                                                ssr = s;
                                                                                                beaconset = lu;
                                                                                        }

                                                                                }

                                                                        }

                                                                }

                                                        }


                                                }


                                                // ts > 0 holds whenever beaconset was set, since
                                                // beaconset is only assigned after ts has been
                                                // incremented.
                                                if (beaconset != 999 && ts > 0) {


                                                        // Model, stored strength text and unique id are read
                                                        // from the parallel lists at the chosen index and
                                                        // shown under the button.
                                                        beacon = MyAV.modelList.get(beaconset);
                                                        in = MyAV.xmlUrlList.get(beaconset);
                                                        mac = MyAV.uniqueIdList.get(beaconset);

                                                        view = new LinearLayout(appContext);
                                                        view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.024)));
                                                        layout.addView(view);


                                                        style = new RelativeLayout(appContext);

                                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));

                                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), "Set/clear beacons for " + MyAV.profileNameList.get(MyAV.currentProfile) + "(" + MyAV.currentProfile + ")", Color.WHITE, MyAV.tf3);


                                                        style.addView(rl);

                                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                                        // SETBEACON carries only counter; which beacon is
                                                        // meant is not stored on the button.
                                                        style.setTag("SETBEACON");
                                                        style.setContentDescription(counter + "");
                                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                                        layout.addView(style);

                                                        tv = new TextView(appContext);
                                                        tv.setText("Nearest beacon is " + beacon + ", Signal Strength:" + in + ", Address=" + mac);
                                                        tv.setTextColor(Color.WHITE);
                                                        tv.setTypeface(MyAV.tf3, 2);
                                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                                        layout.addView(tv);
                                                }
                                        }

                                }
                        }


                        // The ABOUT category shows a heading, a linked contact block, build
                        // details, purchase state and a full dump of the device lists, in that
                        // order.
                        if (layoutId.equals("ABOUT")) {

                                tv = new TextView(appContext);
                                tv.setText("About MyAV");
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setGravity(1);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.035));
                                layout.addView(tv);


                                tv = new TextView(appContext);
                                // The text is HTML with anchors. Html.fromHtml turns it into
                                // spans, and LinkMovementMethod makes the links respond to taps.
                                // The year comes from Calendar when the panel is built.
                                String txt = "MyAV Universal Remote by Example Software \u00A9" + Calendar.getInstance().get(Calendar.YEAR) + "<br>Website <a href='https://www.remote-app.example'> www.remote-app.example </a> <br> <br>email <a href='mailto:info@remote-app.example'>info@remote-app.example</a>";
                                tv.setClickable(true);
                                tv.setMovementMethod(LinkMovementMethod.getInstance());
                                tv.setText(Html.fromHtml(txt));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setGravity(3);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.03));
                                layout.addView(tv);

                                tv = new TextView(appContext);
                                tv.setTextColor(Color.WHITE);

                                // infoText is rebuilt from scratch: version code and name, then
                                // the platform release and SDK level, the fontScale value, the
                                // local IP and the MAC address.
                                infoText = "\n\n\nMyAV Version" + MyAV.appVersionCode + " (" + MyAV.versionName + ")";

                                infoText = infoText + "\nAndroid Build=" + MyAV.androidRelease + "(" + MyAV.androidSdkVersion + ") IR Ratio=" + MyAV.fontScale + " ip=" + MyAV.localIpAddress + "\n mac=" + MyAV.deviceMacAddress + "\n\n\n\n";
                                tv.setText(infoText);
                                // Detail text is 2.1% of the height, cut to an int, for example 22
                                // px at 1080, and is reused for the status lines and the dump.
                                float ged = (int) (0.021 * dub);
                                tv.setTextSize(0, ged);
                                layout.addView(tv);

                                // trialVersion 0 means PRO. Otherwise the subscription details
                                // show only when an order id exists.
                                boolean pro = MyAV.trialVersion == 0;
                                // showOrder starts true for PRO and becomes true for a
                                // subscription only when its purchase time is known.
                                boolean showOrder = pro;
                                String status = "\nPurchase Status:";
                                if (pro) {
                                        status = status + "Valid (PRO)";
                                } else if (BillingManager.purchaseId != null) {
                                        status = status + " Subscribed";
                                        // purchaseTime is taken as epoch milliseconds. Zero skips
                                        // the date lines and, for a non-PRO user, the order lines
                                        // too.
                                        long since = BillingManager.purchaseTime;
                                        if (since != 0L) {
                                                Date date = new Date(since);
                                                // Day, month and year are taken out by formatting
                                                // with SimpleDateFormat and parsing back, using the
                                                // default time zone.
                                                int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
                                                int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
                                                int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                                                long now = new Date().getTime();
                                                int nowMonth = Integer.parseInt(new SimpleDateFormat("MM").format(Long.valueOf(now)));
                                                int nowYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(Long.valueOf(now)));
                                                // renewal falls in next year once this year's month has passed
                                                int expiryYear = nowMonth > month ? nowYear + 1 : nowYear;
                                                Calendar expiry = Calendar.getInstance();
                                                // Calendar months are zero-based, hence month - 1.
                                                // With a purchase on day 15 of month 3, a current
                                                // month of 5 moves the expiry to next year, while a
                                                // current month of 2 or 3 keeps this year; the day
                                                // and month stay 15 and 3.
                                                expiry.set(expiryYear, month - 1, day);
                                                // MMM gives the short month name in the default
                                                // locale, so the expiry line reads year, month name,
                                                // day, separated by slashes.
                                                String monthName = new SimpleDateFormat("MMM").format(expiry.getTime());
                                                status = status + "\nSubscription since:" + year;
                                                status = status + "\nExpires: " + expiry.get(Calendar.YEAR) + "/" + monthName + "/" + expiry.get(Calendar.DAY_OF_MONTH);
                                                showOrder = true;
                                        }
                                }

                                // Order id and auto-renew are shown for PRO, or for a subscription
                                // with a known purchase time. A subscription with purchaseTime 0
                                // shows neither.
                                if (showOrder) {
                                        status = status + "\nOrder ID=" + BillingManager.purchaseId;
                                        status = status + "\nAuto Renew=" + BillingManager.autoRenew;
                                }

                                status = status + "\nMyAV Finder installed=" + MyAV.finderInstalled;
                                tv = new TextView(appContext);
                                tv.setTextColor(Color.WHITE);
                                tv.setText(status);
                                tv.setTextSize(0, ged);
                                layout.addView(tv);

                                // The store button appears only with a non-zero purchase time. Its
                                // tag appends productId after the dash, and its content
                                // description is "0" instead of counter.
                                if (BillingManager.purchaseTime != 0L) {
                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("goto_playstore_button"), Color.WHITE, MyAV.tf3);
                                        style.addView(rl);
                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                        style.setTag("PLAYSTORE-" + BillingManager.productId);
                                        style.setContentDescription("0");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);
                                        layout.addView(style);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("goto_playstore_button_text"));
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);
                                }

                                // v bounds the loop below and comes from selectedDeviceList alone.
                                int v = MyAV.selectedDeviceList.size();
                                tv = new TextView(appContext);
                                tv.setTextColor(Color.WHITE);
                                // infoText is reset here. The version text built above is already
                                // in its own view, and the field now collects the device dump.
                                infoText = "\n\n\n\n\n\n\n\n Current devices\n\n ";
                                tv.setText("\n\n\n\n\n\n\n\n Current devices\n\n ");
                                float gd = (int) (0.027 * dub);
                                tv.setTextSize(0, gd);
                                layout.addView(tv);


                                tv = new TextView(appContext);
                                tv.setTextColor(Color.WHITE);

                                // For each index below the size of selectedDeviceList, the same
                                // index is read from about a dozen parallel lists, so each of
                                // those lists must be at least as long.
                                for (int i = 0; i < v; i++) {
                                        String k1 = MyAV.selectedDeviceList.get(i);
                                        String k2 = MyAV.deviceIpList.get(i);
                                        String k3 = MyAV.uniqueIdList.get(i);


                                        // Each device block starts with its index, then the
                                        // selected entry, address and unique id, followed by the
                                        // other fields on labelled lines.
                                        infoText = infoText + i + "\n" + k1 + " " + k2 + " " + k3;
                                        k1 = MyAV.typeList.get(i);
                                        k2 = MyAV.modelList.get(i);
                                        k3 = MyAV.friendlyNameList.get(i);

                                        String k4 = MyAV.modelNumberList.get(i);
                                        String k5 = MyAV.foundMakeList.get(i);
                                        String k6 = MyAV.foundFlagList.get(i);
                                        String k7 = MyAV.channelNumList.get(i);
                                        String k8 = MyAV.deviceNameList.get(i);
                                        String k9 = MyAV.deviceServiceList.get(i);
                                        String k10 = MyAV.deviceStateList.get(i);


                                        infoText = infoText + "\n" + k1 + " mn=" + k2 + " fn=" + k3 + " fnum=" + k4 + " fnm=" + k5 + " fm=" + k6 + " Profile=" + k7 + " LinkedRalteVio=" + k8;
                                        infoText = infoText + "\n poweron=" + k9;
                                        infoText = infoText + "\n poweroncode" + k10;

                                        infoText = infoText + "\n\n";


                                }

                                // The messageBuilders slot at currentLayout is appended as text;
                                // string concatenation writes "null" for an empty slot. The hex
                                // form follows only for a non-null slot and is built from its
                                // UTF-8 bytes.
                                if (counter < 999) {

                                        infoText = infoText + "\n" + NetworkState.messageBuilders[MyAV.currentLayout] + "\n\n";

                                }


                                if (counter < 999 && NetworkState.messageBuilders[MyAV.currentLayout] != null) {

                                        infoText = infoText + "\n" + HexCodec.bytesToHex(NetworkState.messageBuilders[MyAV.currentLayout].toString().getBytes(StandardCharsets.UTF_8)) + "\n\n";
                                }


                                style = new RelativeLayout(appContext);
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                rl = new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), "email device info to Example Software", Color.WHITE, MyAV.tf3);


                                style.addView(rl);

                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                                style.setOnTouchListener(new ButtonHighlightHolder().touchListener);


                                // EMAILINFO- carries no row; its content description is "0".
                                style.setTag("EMAILINFO-");
                                style.setContentDescription("0");
                                style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                style.setOnClickListener(new ActionClickHandler().clickListener);

                                layout.addView(style);

                                // The dump view was created before the email button but is added
                                // after it, so it appears below the button. The order of addView
                                // calls, not the order of creation, sets the position.
                                tv.setText(infoText);
                                tv.setTextSize(0, ged);
                                layout.addView(tv);


                        }

                        // The DISPLAY category shows a colour preview, swatches, style previews,
                        // colour buttons, orientation choices and screen options.
                        if (layoutId.equals("DISPLAY")) {

                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("display_settings"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setGravity(1);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.028));
                                layout.addView(tv);


                                view = new LinearLayout(appContext);
                                int xg = (int) (MyAV.screenWidthPx * 0.008);
                                int xf = (int) (MyAV.screenHeightPx * 0.024);
                                view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                layout.addView(view);


                                // Preview of the display text in the device's colour, shown only
                                // for counter below 900.
                                if (counter < 900) {

                                        LinearLayout d = new LinearLayout(appContext);


                                        d.setBackgroundColor(Color.BLACK);

                                        tv = new TextView(appContext);
                                        tv.setText("888888");
                                        tv.setId(60707);
                                        String fp = MyAV.productTable[counter][2];
                                        // The default colour is 0xFF0178E7, or 0xFF1AB4F4 when
                                        // column 2 is null or AVR. Column 13, when set, overrides
                                        // both and must be a string that Color.parseColor accepts.
                                        int dc = 0xFF0178E7;

                                        if ((fp == null) || (fp.equals("AVR") == true)) {
                                                dc = 0xFF1AB4F4;
                                        }

                                        int of2 = dc;
                                        String em = MyAV.productTable[counter][13];
                                        if (em != null) {
                                                of2 = Color.parseColor(em);
                                        }

                                        tv.setTextColor(of2);
                                        tv.setTypeface(MyAV.typeface2, 0);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.033));
                                        tv.setGravity(1);
                                        d.addView(tv);
                                        d.setGravity(1);

                                        layout.addView(d);
                                }


                                // A fixed swatch list. Each hex string is both the swatch
                                // background and the value after the dash in its DISCOL- tag.
                                List<String> colours = new ArrayList<String>();

                                colours.add("#FF0F0F");
                                colours.add("#FBA807");
                                colours.add("#22E468");
                                colours.add("#1AB4F4");
                                colours.add("#0178E7");
                                colours.add("#FF00FF");
                                colours.add("#FFFFFF");


                                HorizontalScrollView sb = new HorizontalScrollView(appContext);
                                LinearLayout more = new LinearLayout(appContext);
                                more.setOrientation(LinearLayout.HORIZONTAL);


                                LinearLayout colour = new LinearLayout(appContext);

                                // The label box is as wide as its text and 5% of the height tall,
                                // so the swatches after it share its height.
                                colour.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeightPx * 0.05)));


                                tv = new TextView(appContext);

                                tv.setText(new DialogStore().getTextForTag("display_colour"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);
                                tv.setTextSize(0, (int) (dub * 0.028));
                                colour.setGravity(Gravity.CENTER_VERTICAL);
                                colour.addView(tv);
                                more.addView(colour);

                                for (String hex : colours) {
                                        LinearLayout swatch = new LinearLayout(appContext);
                                        swatch.setBackgroundColor(Color.parseColor(hex));
                                        // Swatches are 16% of the width on low density and 8%
                                        // otherwise, 5% of the height tall: 307 or 153 x 54 at
                                        // 1920 x 1080.
                                        if (MyAV.lastDensityValue < 1) {
                                                swatch.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.16), (int) (MyAV.screenHeightPx * 0.05)));
                                        } else {

                                                swatch.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.08), (int) (MyAV.screenHeightPx * 0.05)));
                                        }

                                        swatch.setTag("DISCOL-" + hex);
                                        swatch.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                        swatch.setContentDescription(counter + "");
                                        swatch.setOnClickListener(new ActionClickHandler().clickListener);
                                        more.addView(swatch);
                                }

                                sb.addView(more);
                                // The strip and its note are always built but only added for
                                // counter below 999.
                                sb.setPadding(0, xb, 0, xb);
                                if (counter < 999) {
                                        layout.addView(sb);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("extra_display_colour"));
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);
                                }

                                if (counter < 999) {

                                        LinearLayout bar2 = new LinearLayout(appContext);
                                        bar2.setOrientation(LinearLayout.HORIZONTAL);


                                        LinearLayout z = new LinearLayout(appContext);
                                        z.setOrientation(LinearLayout.VERTICAL);
                                        int width1 = (int) (MyAV.screenHeightPx * 0.18);
                                        int width2 = (int) (MyAV.screenHeightPx * 0.12);
                                        z.setLayoutParams(new TableRow.LayoutParams(width1, width2));

                                        // Two style previews loaded from files under
                                        // filesPath/images. They appear only when column 48 of the
                                        // currentLayout row is set.
                                        Bitmap bmp = MyAV.loadBitmap("btn_rectangle0", MyAV.filesPath + "images/btn_rectangle0.webp");
                                        Drawable bd = new BitmapDrawable(bmp);

                                        if (MyAV.productTable[MyAV.currentLayout][48] != null) {
                                                // Column 48 is parsed as a colour and applied to
                                                // both previews with PorterDuff MULTIPLY. A parsed
                                                // value of 0 leaves them untinted.
                                                int cl = Color.parseColor(MyAV.productTable[MyAV.currentLayout][48]);
                                                if (cl != 0) {
                                                        bd.setColorFilter(cl, PorterDuff.Mode.MULTIPLY);
                                                }
                                                z.setBackgroundDrawable(bd);


                                                // The suffix after the dash, 0 or 1, matches the
                                                // number in the bitmap's file name.
                                                z.setTag("CHANGEBUTTONSTYLE-0");
                                                z.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                                z.setContentDescription(counter + "");
                                                z.setOnClickListener(new ActionClickHandler().clickListener);
                                                bar2.addView(z);

                                                LinearLayout p = new LinearLayout(appContext);
                                                p.setOrientation(LinearLayout.VERTICAL);
                                                width1 = (int) (MyAV.screenHeightPx * 0.18);
                                                width2 = (int) (MyAV.screenHeightPx * 0.12);

                                                p.setLayoutParams(new TableRow.LayoutParams(width1, width2));

                                                Bitmap bmp2 = MyAV.loadBitmap("btn_rectangle1", MyAV.filesPath + "images/btn_rectangle1.webp");
                                                Drawable bd2 = new BitmapDrawable(bmp2);

                                                if (cl != 0) {
                                                        bd2.setColorFilter(cl, PorterDuff.Mode.MULTIPLY);
                                                }
                                                p.setBackgroundDrawable(bd2);

                                                p.setBackgroundDrawable(bd2);


                                                p.setTag("CHANGEBUTTONSTYLE-1");
                                                p.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                                p.setContentDescription(counter + "");
                                                p.setOnClickListener(new ActionClickHandler().clickListener);
                                                bar2.addView(p);


                                                layout.addView(bar2);


                                                LinearLayout bar3 = new LinearLayout(appContext);

                                                bar3.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.025)));
                                                layout.addView(bar3);
                                        }
                                }


                                if (counter < 999) {
                                        LinearLayout lv = new LinearLayout(appContext);
                                        lv.setOrientation(LinearLayout.HORIZONTAL);
                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));


                                        style.addView(new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("button_colour"), Color.WHITE, MyAV.tf3));

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                        style.setTag("BUTTONCOLOUR");
                                        // BUTTONCOLOUR and BACKGROUNDCOLOUR both use "0" as their
                                        // content description instead of counter.
                                        style.setContentDescription("0");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);

                                        lv.addView(style);

                                        style = new RelativeLayout(appContext);
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));


                                        style.addView(new RoundedLabelView(appContext, (int) (height * 0.05), 255, Color.WHITE, Color.BLACK, 35, (int) (width * 0.95), (int) (height * 0.95), (int) (MyAV.screenHeightPx * 0.015), new DialogStore().getTextForTag("background_colour"), Color.WHITE, MyAV.tf3));

                                        layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        style.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                        style.setTag("BACKGROUNDCOLOUR");
                                        style.setContentDescription("0");
                                        style.setLayoutParams(new TableRow.LayoutParams(width, height));
                                        style.setOnClickListener(new ActionClickHandler().clickListener);


                                        lv.addView(style);
                                        layout.addView(lv);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("extra_button_colour"));
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);


                                        view = new LinearLayout(appContext);
                                        xg = (int) (MyAV.screenWidthPx * 0.008);
                                        xf = (int) (MyAV.screenHeightPx * 0.025);
                                        view.setLayoutParams(new TableRow.LayoutParams(xg, xf));
                                        layout.addView(view);
                                }


                                new LinearLayout(appContext);
                                LinearLayout bar = new LinearLayout(appContext);

                                //color picker; the button is built but not added to the menu
                                RelativeLayout picker = new RelativeLayout(appContext);
                                // Picker size is 10% of the height, for example 108 px at 1080.
                                int width3 = (int) (MyAV.screenHeightPx * 0.1);
                                picker.setLayoutParams(new TableRow.LayoutParams(width3, width3));
                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                picker.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                picker.setTag("COLOUR");
                                picker.setContentDescription(counter + "");
                                picker.setLayoutParams(new TableRow.LayoutParams(width3, width3));
                                picker.setOnClickListener(new PinClickListener());
                                bar.addView(picker);

                                view = new LinearLayout(appContext);
                                view.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.024)));
                                layout.addView(view);


                                LinearLayout bar3 = new LinearLayout(appContext);
                                bar3.setOrientation(LinearLayout.HORIZONTAL);


                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("screen"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 0);


                                // od2 is 3.5% of the height as a float, for example 37.0 at 1080.
                                // The screen label and both check boxes below use it.
                                int od = (int) (dub * 0.035);
                                float od2 = od;
                                tv.setTextSize(0, od2);
                                bar3.addView(tv);

                                RelativeLayout style2 = new RelativeLayout(appContext);
                                int width4 = (int) (MyAV.screenHeightPx * 0.11);
                                int h1 = (int) (MyAV.screenHeightPx * 0.08);
                                style2.setLayoutParams(new TableRow.LayoutParams(width4, h1));
                                // Each orientation button is drawn at alpha 125 when its value
                                // equals rotationSetting and 255 otherwise, so the current one
                                // looks dimmed like the selected tab. The values are 0 for AUTO, 2
                                // for Landscape and 1 for Portrait.
                                int d7 = MyAV.rotationSetting == 0 ? 125 : 255;
                                style2.addView(new RoundedLabelView(appContext, (int) (h1 * 0.05), d7, Color.BLACK, Color.WHITE, 15, (int) (width4 * 0.95), (int) (h1 * 0.95), (int) (MyAV.screenHeightPx * 0.01), "AUTO", Color.BLACK, MyAV.tf3));
                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                style2.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                style2.setTag("ROTATE-0");
                                style2.setContentDescription(counter + "");
                                style2.setLayoutParams(new TableRow.LayoutParams(width4, h1));
                                style2.setOnClickListener(new ActionClickHandler().clickListener);
                                style2.setLayoutParams(new TableRow.LayoutParams(width4, h1));
                                bar3.addView(style2);
                                LinearLayout space2 = new LinearLayout(appContext);
                                // The gap is 0.5% of the screen width with zero height, so it only
                                // separates the buttons horizontally.
                                space2.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.005), 0));
                                bar3.addView(space2);


                                style2 = new RelativeLayout(appContext);
                                width3 = (int) (MyAV.screenHeightPx * 0.11);
                                int height2 = (int) (MyAV.screenHeightPx * 0.08);
                                style2.setLayoutParams(new TableRow.LayoutParams(width3, height2));
                                int s7 = MyAV.rotationSetting == 2 ? 125 : 255;
                                style2.addView(new RoundedLabelView(appContext, (int) (height2 * 0.05), s7, Color.BLACK, Color.WHITE, 15, (int) (width3 * 0.95), (int) (height2 * 0.95), (int) (MyAV.screenHeightPx * 0.01), "Landscape", Color.BLACK, MyAV.tf3));
                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                style2.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                style2.setTag("ROTATE-2");
                                style2.setContentDescription(counter + "");
                                style2.setLayoutParams(new TableRow.LayoutParams(width3, height2));
                                style2.setOnClickListener(new ActionClickHandler().clickListener);
                                style2.setLayoutParams(new TableRow.LayoutParams(width3, height2));
                                bar3.addView(style2);

                                LinearLayout space3 = new LinearLayout(appContext);
                                space3.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.005), 0));
                                bar3.addView(space3);


                                style2 = new RelativeLayout(appContext);
                                // Portrait is narrower than it is tall, 9% by 11% of the height
                                // (97 x 118 at 1080), while the other two are 11% by 8% (118 x
                                // 86).
                                h1 = (int) (MyAV.screenHeightPx * 0.09);
                                height2 = (int) (MyAV.screenHeightPx * 0.11);
                                style2.setLayoutParams(new TableRow.LayoutParams(h1, height2));
                                int csize = MyAV.rotationSetting == 1 ? 125 : 255;
                                style2.addView(new RoundedLabelView(appContext, (int) (height2 * 0.05), csize, Color.BLACK, Color.WHITE, 15, (int) (h1 * 0.95), (int) (height2 * 0.95), (int) (MyAV.screenHeightPx * 0.01), "Portrait", Color.BLACK, MyAV.tf3));
                                layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                style2.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                style2.setTag("ROTATE-1");
                                style2.setContentDescription(counter + "");
                                style2.setLayoutParams(new TableRow.LayoutParams(h1, height2));
                                style2.setOnClickListener(new ActionClickHandler().clickListener);
                                style2.setLayoutParams(new TableRow.LayoutParams(h1, height2));
                                bar3.addView(style2);




                                layout.addView(bar3);

                                int zo = MyAV.screenMode;


                                int zoo = MyAV.screenMode;


                                // A single preference editor is created here and captured by the
                                // listener. Each toggle puts SCREENONFULL and commits.
                                final SharedPreferences smash4 = appContext.getSharedPreferences("UserInfo", 0);
                                final SharedPreferences.Editor spe4 = smash4.edit();
                                CheckBox chkbox2 = new CheckBox(appContext);
                                if (MyAV.screenOnFull) {
                                        chkbox2.setChecked(true);
                                } else {
                                        chkbox2.setChecked(false);
                                }

                                chkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView,
                                                                     boolean isChecked) {
                                                if (isChecked) {

                                                        spe4.putBoolean("SCREENONFULL", true);
                                                        // The listener also adds or clears
                                                        // FLAG_KEEP_SCREEN_ON on the activity window, so the
                                                        // change takes effect at once as well as being saved
                                                        // and kept in the global screenOnFull flag.
                                                        ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                        MyAV.screenOnFull = true;
                                                        spe4.commit();

                                                } else {
                                                        spe4.putBoolean("SCREENONFULL", false);
                                                        ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                        MyAV.screenOnFull = false;
                                                        spe4.commit();

                                                }
                                        }
                                });
                                chkbox2.setText(new DialogStore().getTextForTag("screen_on"));
                                chkbox2.setTextColor(Color.WHITE);
                                chkbox2.setTypeface(MyAV.tf3, 0);
                                chkbox2.setTextSize(0, od2);
                                layout.addView(chkbox2);


                                tv = new TextView(appContext);
                                tv.setText(new DialogStore().getTextForTag("extra_screen_on"));
                                tv.setTextColor(Color.WHITE);
                                tv.setTypeface(MyAV.tf3, 2);
                                tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                layout.addView(tv);


                                // The slider option needs a density above 1 and a row index below
                                // 999. Column 44 equal to Y means on; anything else, including
                                // null, shows off.
                                if ((MyAV.lastDensityValue > 1) && (counter < 999)) {


                                        String tb = MyAV.productTable[counter][44];

                                        chkbox2 = new CheckBox(appContext);
                                        if (tb != null && tb.equals("Y")) {
                                                chkbox2.setChecked(true);
                                        } else {
                                                chkbox2.setChecked(false);
                                        }

                                        chkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView,
                                                                             boolean isChecked) {
                                                        if (isChecked) {

                                                                MyAV.productTable[counter][44] = "Y";


                                                        } else {
                                                                MyAV.productTable[counter][44] = "N";


                                                        }

                                                        // Saved as SLIDERDISPLAY keyed by column 1, after
                                                        // the table cell has been set to Y or N.
                                                        MyAV.saveUserInfo(ctx, appContext, "SLIDERDISPLAY", MyAV.productTable[counter][1], MyAV.productTable[counter][44]);

                                                }
                                        });
                                        chkbox2.setText(new DialogStore().getTextForTag("slider_on"));
                                        chkbox2.setTextColor(Color.WHITE);
                                        chkbox2.setTypeface(MyAV.tf3, 0);
                                        chkbox2.setTextSize(0, od2);
                                        layout.addView(chkbox2);

                                        tv = new TextView(appContext);
                                        tv.setText(new DialogStore().getTextForTag("extra_slider_on"));
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(MyAV.tf3, 2);
                                        tv.setTextSize(0, (int) (MyAV.screenHeightPx * 0.02));
                                        layout.addView(tv);


                                }

                                view = new LinearLayout(appContext);
                                xg = (int) (MyAV.screenWidthPx * 0.008);
                                // A final spacer 20% of the screen height tall, for example 216 px
                                // at 1080, after the last DISPLAY item.
                                int xh = (int) (MyAV.screenHeightPx * 0.2);
                                view.setLayoutParams(new TableRow.LayoutParams(xg, xh));
                                layout.addView(view);


                        }


                }
        }
}
