/*
 * Turns a tap on a make, model or code-set menu entry into the next setup screen. It reads the
 * device type or types from the tapped view's String tag and the step from its "%%"-separated
 * content description. onClick tests its cases in a fixed order, and the first match wins: an
 * AVR/AMP guard, then a multi-type device table, then a hand-entry form, then the MAKESELECTED,
 * MODELSELECTED and CONNECT steps, and finally a default make menu. State passes between taps
 * through static MyAV fields, mainly lastControlLayout, menuTable, pendingDeviceMake, currentLayer
 * and scanDoneFlag. It also passes through views found again by numeric id, so MAKESELECTED must
 * run before MODELSELECTED, and CONNECT depends on an earlier screen having added its four text
 * fields.
 */
package app.clicks;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.raltevio.InputRowBuilder;
import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.data.MultiDbQuery;
import app.data.ProductModelLookup;
import app.discovery.DescriptionFetcher;
import app.discovery.XfinityDiscovery;
import app.state.NetworkState;
import app.ui.KeyViewBuilder;
import app.widgets.RoundedLabelView;
import app.widgets.TileBuilder;

import java.util.List;
import java.util.Objects;

// ============================================================================
// MenuClickListener
//
// Shared click listener for the make / model / code-set menus.
// The view tag holds the device type(s); the content description selects the step.
// ============================================================================
public class MenuClickListener implements View.OnClickListener {

    /** Activity found by walking up the view's context. */
    ComponentActivity act;

    /** Context reached by the walk up the ContextWrapper chain. */
    Context mContext;

    /**
     * Both fields are reassigned on every tap. The anonymous listeners created below read these
     * fields, not copies, so a later tap on another view changes the activity and context that an
     * earlier screen's spinner, text watcher and add button will use.
     */
    @Override
    public void onClick(View v) {
        // Walk up the ContextWrapper chain until the Activity is found.
        act = v.getContext() instanceof ComponentActivity ? (ComponentActivity) v.getContext() : null;
        mContext = v.getContext();
        // Unwraps ContextWrapper layers until an Activity turns up. When one is found, both act
        // and mContext end on it. If none is found, act is null and mContext ends on
        // the innermost base context.
        while (mContext instanceof ContextWrapper) {
            // The test is for any Activity, but the next line casts to ComponentActivity. An
            // Activity of another class therefore throws ClassCastException here instead of being
            // skipped.
            if (mContext instanceof Activity) {
                act = (ComponentActivity) mContext;
                break;
            }
            // Moves one wrapper layer inward. The loop stops as soon as the context is no longer a
            // ContextWrapper, which happens at the innermost base context.
            mContext = ((ContextWrapper) mContext).getBaseContext();
        }

        // The tag must be a String or null, because any other object throws ClassCastException. It
        // holds one device type such as "DVD", or several joined by commas such as "DVD,CD".
        final String ccd = (String) v.getTag();

        v.getId();
        v.getId();

        // The description is cast from CharSequence to String, so a non-String description would
        // throw. Its leading token before "%%" chooses which step below runs.
        String condes = (String) v.getContentDescription();
        System.out.println("MODELMENU==condes=" + condes + " ccd=" + ccd + " menuType=" + MyAV.lastControlLayout);

        // With no tag the tap does nothing at all. Even a TYPE%% description is ignored, because
        // the layout is read only inside this block.
        if (ccd != null) {

            // BUILD TYPE FILTER FROM THE COMMA SEPARATED TAG
            final String[] untypedList = ccd.split(",");
            String tmpTypesStr = untypedList[0];
            for (int i = 1; i < untypedList.length; i++) {
                tmpTypesStr += "' OR type='" + untypedList[i];
            }

            // Menu type comes from the content description
            if (condes != null && condes.startsWith("TYPE%%")) {
                // "TYPE%%1" splits into "TYPE" and "1", which stores layout 1 for this tap and
                // every later one. A non-numeric second part throws NumberFormatException. A bare
                // "TYPE%%" has no second element once trailing empties are dropped, so it throws
                // ArrayIndexOutOfBoundsException. Because no later branch tests for TYPE%%, such a
                // tap ends in the make menu unless an earlier return fires.
                String[] parts = condes.split("%%");
                MyAV.lastControlLayout = Integer.parseInt(parts[1]);
            }

            // If in primary mode, only one AVR or AMP can be added
            if (MyAV.primaryLayout != 999) {
                if (ccd.equals("AVR") || ccd.equals("AMP")) {
                    MyAV.showWaitDialog(
                            act,
                            mContext,
                            "Cannot add another AVR/AMP to this room profile.\n Please change to a different room profile first",
                            true
                    );
                    // Returning leaves the current screen in place under the dialog and skips
                    // every branch below.
                    return;
                }
            }

            // Several device types in one tag: fill the device table
            if (MyAV.lastControlLayout == 1 && ccd.contains(",")) {

                // The table is rebuilt on each such tap. Row 0 holds a type code, row 1 a display
                // name, row 2 a second type string, row 3 a colour string and row 4 an image name.
                // Each matched type takes the next column. Unmatched columns stay null.
                MyAV.menuTable = new String[5][8];

                // dty counts the filled columns. Columns follow the order of these checks, not the
                // order in the tag, so "SAT,DVD" puts DVD in column 0 and SAT in column 1.
                int dty = 0;

                // contains() checks substrings of the whole tag, so the match does not depend on
                // where the type sits in the comma list.
                if (ccd.contains("BDP")) {
                    MyAV.menuTable[0][dty] = "BDP";
                    MyAV.menuTable[1][dty] = "Blu-Ray Player";
                    MyAV.menuTable[2][dty] = "BDP";
                    MyAV.menuTable[3][dty] = "#4980FB";
                    MyAV.menuTable[4][dty] = "device_bdp";
                    dty++;
                }
                if (ccd.contains("DVD")) {
                    MyAV.menuTable[0][dty] = "DVD";
                    MyAV.menuTable[1][dty] = "DVD Player";
                    MyAV.menuTable[2][dty] = "DVD";
                    MyAV.menuTable[3][dty] = "#4980FB";
                    MyAV.menuTable[4][dty] = "device_bdp";
                    dty++;
                }
                if (ccd.contains("LD")) {
                    MyAV.menuTable[0][dty] = "LD";
                    MyAV.menuTable[1][dty] = "Laserdisc Player";
                    MyAV.menuTable[2][dty] = "LD";
                    MyAV.menuTable[3][dty] = "#4980FB";
                    MyAV.menuTable[4][dty] = "device_bdp";
                    dty++;
                }
                if (ccd.contains("MD")) {
                    MyAV.menuTable[0][dty] = "MD";
                    MyAV.menuTable[1][dty] = "Minidisc Player";
                    MyAV.menuTable[2][dty] = "MD";
                    MyAV.menuTable[3][dty] = "#4980FB";
                    MyAV.menuTable[4][dty] = "device_bdp";
                    dty++;
                }
                if (ccd.contains("CD")) {
                    MyAV.menuTable[0][dty] = "CD";
                    MyAV.menuTable[1][dty] = "CD Player";
                    MyAV.menuTable[2][dty] = "CD";
                    MyAV.menuTable[3][dty] = "#4980FB";
                    MyAV.menuTable[4][dty] = "device_bdp";
                    dty++;
                }
                if (ccd.contains("HDR")) {
                    MyAV.menuTable[0][dty] = "HDR";
                    MyAV.menuTable[1][dty] = "HDR/STB";
                    MyAV.menuTable[2][dty] = "STB";
                    MyAV.menuTable[3][dty] = "#000000";
                    MyAV.menuTable[4][dty] = "device_set-top-box";
                    dty++;
                }
                if (ccd.contains("CABLE")) {
                    MyAV.menuTable[0][dty] = "CABLE";
                    MyAV.menuTable[1][dty] = "Cable Box";
                    MyAV.menuTable[2][dty] = "CABLE";
                    MyAV.menuTable[3][dty] = "#000000";
                    MyAV.menuTable[4][dty] = "device_set-top-box";
                    dty++;
                }
                if (ccd.contains("SAT")) {
                    MyAV.menuTable[0][dty] = "SAT";
                    MyAV.menuTable[1][dty] = "Satellite Receiver";
                    MyAV.menuTable[2][dty] = "SAT";
                    MyAV.menuTable[3][dty] = "#000000";
                    MyAV.menuTable[4][dty] = "device_set-top-box";
                    dty++;
                }
                if (ccd.contains("IPTV")) {
                    MyAV.menuTable[0][dty] = "IPTV";
                    MyAV.menuTable[1][dty] = "IPTV STB";
                    MyAV.menuTable[2][dty] = "IPTV";
                    MyAV.menuTable[3][dty] = "#000000";
                    // The last check has no increment because nothing is written after it. If all
                    // nine types matched, this write would go to column 8 of an eight-column array
                    // and throw ArrayIndexOutOfBoundsException.
                    MyAV.menuTable[4][dty] = "device_set-top-box";
                }

                // Hands the filled menuTable to the channel search. The return keeps the make
                // menu from also being built.
                ChannelSearchLauncher channelSearchLauncher = new ChannelSearchLauncher();
                // The launcher builds its menu from the static MyAV.menuTable filled above, so the
                // table must be complete before this call.
                channelSearchLauncher.buildDeviceMenu(act, mContext, 1);
                return;
            }

            // ============================================================
            // IR learning: enter make and model by hand
            // ============================================================
            if (NetworkState.stopped && !ccd.contains("--")) {

                // act must be non-null here and in every branch below that calls findViewById. A
                // null act throws NullPointerException on the lookup.
                RelativeLayout mainGroup = (RelativeLayout) act.findViewById(R.id.main);
                // Clearing every child of the main group replaces the whole previous screen. The
                // addView at the end of this branch triggers the new layout pass.
                mainGroup.removeAllViewsInLayout();

                LinearLayout learnLayout = new LinearLayout(mContext);
                learnLayout.setId(50056);
                learnLayout.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidthPx, MyAV.screenHeightPx));
                learnLayout.setBackgroundColor(0xFF727272);
                learnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout learnFields = new LinearLayout(mContext);
                learnFields.setId(50057);
                learnFields.setOrientation(LinearLayout.VERTICAL);
                learnFields.setGravity(Gravity.CENTER_HORIZONTAL);

                // Both sizes scale with the screen. On a 1080×1920 screen each field is 540 px
                // wide and each label is 67 px tall.
                int fieldWidth = (int) (MyAV.screenWidthPx * 0.5);
                int labelFontSize = (int) (MyAV.screenHeightPx * 0.035);

                TextView makeLabel = new TextView(mContext);
                makeLabel.setText("Make:");
                makeLabel.setTextColor(0xFFFFFFFF);
                makeLabel.setTypeface(MyAV.tf3, Typeface.NORMAL);
                makeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
                makeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                learnFields.addView(makeLabel);

                EditText makeText = new EditText(mContext);
                makeText.setWidth(fieldWidth);
                makeText.setFocusable(true);
                // The ids 60001 and 60002 let other code read the make and model text by id. The
                // down-focus chain moves from make to model, and model points to itself, so focus
                // stays on the last field.
                makeText.setId(60001);
                makeText.setNextFocusDownId(60002);
                learnFields.addView(makeText);

                LinearLayout spaceLayout = new LinearLayout(mContext);
                spaceLayout.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        (int) (MyAV.screenHeightPx * 0.018)
                ));
                learnFields.addView(spaceLayout);

                TextView modelLabel = new TextView(mContext);
                modelLabel.setText("Model:");
                modelLabel.setTextColor(0xFFFFFFFF);
                modelLabel.setTypeface(MyAV.tf3, Typeface.NORMAL);
                modelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
                modelLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                learnFields.addView(modelLabel);

                EditText modelText = new EditText(mContext);
                modelText.setWidth(fieldWidth);
                modelText.setFocusable(true);
                modelText.setId(60002);
                modelText.setNextFocusDownId(60002);
                learnFields.addView(modelText);

                // The Add tile is 19% of the screen height, which is 364 px on a 1920 px screen.
                // Its text size is 45% of that, 163 px.
                int addKeyHeight = (int) (MyAV.screenHeightPx * 0.19);

                LinearLayout addKeyLayout = new LinearLayout(mContext);
                addKeyLayout.setOrientation(LinearLayout.VERTICAL);

                // The tile's strings are built from the device type, so the shared
                // ActionClickHandler can tell which type was being learned. With tag "DVD" the
                // string passed is "IRLEARNMAKE-DVD".
                new TileBuilder().addTile(
                        mContext,
                        new ActionClickHandler().clickListener,
                        addKeyLayout,
                        addKeyHeight,
                        null,
                        "Add",
                        "IRLEARNMAKE-" + ccd,
                        "999",
                        Color.BLACK,
                        0xFFB4ACAC,
                        0xFFFFFFFF,
                        255,
                        (int) (addKeyHeight * 0.45),
                        (int) (MyAV.screenHeightPx * 0.015),
                        null,
                        0.55
                );

                addKeyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                learnFields.addView(addKeyLayout);
                learnLayout.addView(learnFields);
                mainGroup.addView(learnLayout);
                // Returning here keeps the MAKESELECTED, MODELSELECTED, CONNECT and make-menu
                // branches from also rebuilding the screen.
                return;
            }

            // ============================================================
            // 19a: condes="MAKESELECTED%%..." -> code set or model list
            // ============================================================
            if (condes != null && condes.startsWith("MAKESELECTED%%")) {

                // For "MAKESELECTED%%MAKEA" the make is "MAKEA". A description of just
                // "MAKESELECTED%%" splits to a single element and throws
                // ArrayIndexOutOfBoundsException.
                String make = condes.split("%%")[1];
                // The make is kept in pendingDeviceMake. The MODELSELECTED step later compares it
                // with "COMCAST".
                MyAV.pendingDeviceMake = make;

                // Layout 1 shows the code sets for the make, each with test keys. Any other layout
                // shows the model list and its search field instead.
                if (MyAV.lastControlLayout == 1) {
                    // MODEL -> SET LISTS
                    MyAV.currentLayer++;

                    RelativeLayout mainGroup = (RelativeLayout) act.findViewById(R.id.main);
                    mainGroup.removeAllViewsInLayout();

                    ScrollView scroll = new ScrollView(mContext);
                    // The scroll area is 80% of the width and 80% of the height, for example
                    // 864×1536 on a 1080×1920 screen.
                    TableRow.LayoutParams scroll_TableRowParams = new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.8),
                            (int) (MyAV.screenHeightPx * 0.8)
                    );
                    scroll.setLayoutParams(scroll_TableRowParams);

                    LinearLayout mVerticalChannelMenuLayout = new LinearLayout(mContext);
                    mVerticalChannelMenuLayout.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams layersTableRowParams = new TableRow.LayoutParams(MyAV.screenWidthPx, MyAV.screenHeightPx);
                    mVerticalChannelMenuLayout.setLayoutParams(layersTableRowParams);
                    mVerticalChannelMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    mVerticalChannelMenuLayout.setBackgroundColor(0xFF727272);
                    // The id 50054 marks the outer container. The model-list branch uses the same
                    // id, and the search field is attached by finding it.
                    mVerticalChannelMenuLayout.setId(50054);

                    // Get this make's code set numbers
                    String[] myirCodeArray = {"myIRDB", "myuserIRDB"};
                    MultiDbQuery myDbA2 = new MultiDbQuery();
                    List<String> myirdbmodelList = myDbA2.queryFirstColumnAll(
                            act,
                            mContext,
                            myirCodeArray,
                            "SELECT setnumber FROM products WHERE type='" + ccd
                                    + "' AND make='" + make
                                    + "' GROUP by setnumber ORDER BY setnumber DESC"
                    );

                    // TITLE BACK BUTTON LAYOUT
                    LinearLayout buttonsLayout = new LinearLayout(mContext);
                    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // The back bar is 8% of the screen height, or 6% when the stored density is
                    // below 1.0. That is 153 px or 115 px on a 1920 px screen.
                    int cleartempkey_height0 = (int) (MyAV.screenHeightPx * 0.08);
                    if (MyAV.lastDensityValue < 1.0) {
                        cleartempkey_height0 = (int) (MyAV.screenHeightPx * 0.06);
                    }

                    TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(
                            (int) TableRow.LayoutParams.MATCH_PARENT,
                            cleartempkey_height0
                    );
                    buttonsLayout.setLayoutParams(rowParams2);

                    // This small value, 0.5% of the height (9 px on a 1920 px screen), is passed
                    // to the back tile together with its full height.
                    int cleartempkey_height = (int) ((MyAV.screenHeightPx * 0.005));
                    int keweighttype_height = cleartempkey_height0;

                    final LinearLayout mMakeTitleBarLayout = new LinearLayout(mContext);

                    LinearLayout keysLayoutc = new LinearLayout(mContext);

                    // keysLayoutc2 is the same object as keysLayoutc under a second name, so
                    // setting its orientation also sets it for keysLayoutc.
                    LinearLayout keysLayoutc2 = keysLayoutc;
                    keysLayoutc2.setOrientation(LinearLayout.VERTICAL);

                    // The "MENUBACK" string goes to the shared ActionClickHandler, which handles
                    // the back press. This class does not handle it.
                    new TileBuilder().addTile(
                            mContext,
                            new ActionClickHandler().clickListener,
                            keysLayoutc2,
                            keweighttype_height,
                            "back",
                            null,
                            "MENUBACK",
                            "999",
                            Color.BLACK,
                            0xFFB4ACAC,
                            Color.BLACK,
                            255,
                            (int) (keweighttype_height * 0.45),
                            cleartempkey_height,
                            "",
                            0.55
                    );

                    buttonsLayout.addView(keysLayoutc2);

                    mVerticalChannelMenuLayout.addView(buttonsLayout);

                    // MAKE TITLE
                    int modfontSize = (int) ((MyAV.screenHeightPx * 0.035));

                    TextView titleText = new TextView(mContext);
                    // With exactly one code set the title asks the user to test buttons instead of
                    // choosing. With zero or several it stays "Select a code set".
                    String tmpText = "Select a code set for \n" + make + " " + ccd;

                    if (myirdbmodelList.size() == 1) {
                        tmpText = "Test buttons for \n" + make + " " + ccd;
                    }

                    titleText.setText(tmpText + "");
                    titleText.setTextColor(0xFFFFFFFF);
                    titleText.setTypeface(MyAV.tf3, Typeface.NORMAL);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, modfontSize);
                    titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                    mVerticalChannelMenuLayout.addView(titleText);

                    LinearLayout horizontalChannelMenuLayout2 = new LinearLayout(mContext);
                    TextView titleText2 = new TextView(mContext);
                    titleText2.setText("(Usually the highest number is the newest code set)");
                    titleText2.setTextColor(0xFFFFFFFF);

                    modfontSize = (int) ((MyAV.screenHeightPx * 0.022));
                    titleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, modfontSize);
                    titleText2.setGravity(Gravity.CENTER);
                    horizontalChannelMenuLayout2.addView(titleText2);
                    horizontalChannelMenuLayout2.setGravity(Gravity.CENTER);

                    // The hint about the highest number is shown only when at least one code set
                    // was found.
                    if (myirdbmodelList.size() != 0) {
                        mVerticalChannelMenuLayout.addView(horizontalChannelMenuLayout2);
                    }

                    LinearLayout horizontalChannelMenuLayout3 = new LinearLayout(mContext);
                    Spinner spinner2 = new Spinner(mContext);
                    // The spinner gets id 60017 so that it can be found again a few lines below.
                    spinner2.setId(60017);
                    spinner2.setGravity(Gravity.CENTER);
                    horizontalChannelMenuLayout3.setGravity(Gravity.CENTER);
                    horizontalChannelMenuLayout3.addView(spinner2);
                    mVerticalChannelMenuLayout.addView(horizontalChannelMenuLayout3);

                    LinearLayout mTopMenu = new LinearLayout(mContext);
                    mTopMenu.setOrientation(LinearLayout.VERTICAL);
                    // The id 50055 lets the spinner listener find this inner list again and refill
                    // it on each selection.
                    mTopMenu.setId(50055);
                    mTopMenu.setGravity(Gravity.CENTER_HORIZONTAL);

                    TableRow.LayoutParams rowParams3 = new TableRow.LayoutParams(
                            (int) (MyAV.screenWidthPx * 0.8),
                            (int) TableRow.LayoutParams.WRAP_CONTENT
                    );
                    mTopMenu.setLayoutParams(rowParams3);

                    // mTopMenu sits inside the scroll view, so a long set of keys, notes and input
                    // buttons scrolls instead of being cut off.
                    scroll.addView(mTopMenu);
                    mVerticalChannelMenuLayout.addView(scroll);

                    // The container must be attached to the activity before the findViewById calls
                    // for 60017 and 50055 run, or those lookups return null.
                    mainGroup.addView(mVerticalChannelMenuLayout);

                    // Action Button height
                    int cbutton_height = (int) (MyAV.screenHeightPx * 0.015);

                    // Text size of the selected code set
                    int modfontSize1 = (int) (MyAV.screenHeightPx * 0.032);

                    if (MyAV.lastDensityValue < 1.0) {
                        modfontSize1 = (int) (MyAV.screenHeightPx * 0.022);
                    }

                    Spinner spinnerx = (Spinner) act.findViewById(60017);
                    // The raw adapter shows each set number string with the app's spinner_layout
                    // row. A Spinner reports its initial selection of position 0 once it is laid
                    // out, so the keys for the first code set appear without a tap. With an empty
                    // list nothing is selected and mTopMenu stays empty.
                    ArrayAdapter dataAdapter = new ArrayAdapter(mContext, R.layout.spinner_layout, myirdbmodelList);
                    spinnerx.setAdapter(dataAdapter);

                    // The listener needs a final copy because modfontSize1 may be reassigned
                    // above.
                    final int modfontSize2 = modfontSize1;

                    spinnerx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                            LinearLayout mTopMenu = (LinearLayout) act.findViewById(50055);
                            // Removing the old children first keeps keys from earlier selections
                            // from piling up.
                            mTopMenu.removeAllViews();

                            LinearLayout horizontalChannelMenuLayout = new LinearLayout(mContext);
                            TextView footerText = new TextView(mContext);

                            // All three test keys are drawn with this black shape colour.
                            int popshapecolor = 0xFF000000;

                            footerText.setText("Use the buttons to arpTest before adding");
                            footerText.setGravity(Gravity.CENTER);
                            footerText.setTextColor(0xFFFFFFFF);
                            int displayfontSize55 = (int) (MyAV.screenHeightPx * 0.03);

                            if (MyAV.lastDensityValue < 1.0) {
                                displayfontSize55 = (int) (MyAV.screenHeightPx * 0.022);
                            }

                            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayfontSize55);
                            horizontalChannelMenuLayout.addView(footerText);
                            horizontalChannelMenuLayout.setGravity(Gravity.CENTER);

                            mTopMenu.addView(horizontalChannelMenuLayout);

                            // Child 0 of the spinner is the view showing the current selection.
                            // The cast assumes spinner_layout's root is a TextView. Its text, the
                            // set number, becomes pastCodeSet for every query below.
                            TextView selectedtext = (TextView) parent.getChildAt(0);
                            selectedtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, modfontSize2);

                            String pastCodeSet = selectedtext.getText() + "";

                            View fview = (View) view.getParent().getParent();

                            Objects.toString(selectedtext.getText());

                            // Each test key needs the stored code for one command in this type,
                            // make and code set. Only the first matching row is used.
                            String[] myirCodeArray2 = {"myIRDB", "myuserIRDB"};
                            MultiDbQuery myDbA3 = new MultiDbQuery();
                            List<String> myirdbmodelList2 = myDbA3.queryFirstColumnAll(
                                    act,
                                    mContext,
                                    myirCodeArray2,
                                    "SELECT code FROM buttons WHERE type='" + ccd
                                            + "' AND make='" + make
                                            + "' AND codeset='" + pastCodeSet
                                            + "' AND command='POWER' "
                            );

                            // A key is added only when the command exists in the chosen code set.
                            // A set with no POWER code shows no power key.
                            if (myirdbmodelList2.size() > 0) {
                                String code1 = myirdbmodelList2.get(0);

                                KeyViewBuilder kvb0 = new KeyViewBuilder();
                                // The key's action string is "NOAVR-IRTEST>>IR--1--0--" followed
                                // by the stored code text, so tapping the key sends that code as a
                                // test.
                                kvb0.buildKey(
                                        act,
                                        mContext,
                                        0,
                                        998,
                                        mTopMenu,
                                        "btn_circle0",
                                        "powersymbol",
                                        "NOAVR-IRTEST>>IR--1--0--" + code1,
                                        0.1,
                                        MyAV.screenHeightPx * 0.1,
                                        0.5,
                                        0.00,
                                        popshapecolor,
                                        0
                                );
                            }

                            // The same lookup is repeated for the command "1", and the list
                            // variable is reused.
                            MultiDbQuery myDbB3 = new MultiDbQuery();
                            myirdbmodelList2 = myDbB3.queryFirstColumnAll(
                                    act,
                                    mContext,
                                    myirCodeArray2,
                                    "SELECT code FROM buttons WHERE type='" + ccd
                                            + "' AND make='" + make
                                            + "' AND codeset='" + pastCodeSet
                                            + "' AND command='1' "
                            );

                            if (myirdbmodelList2.size() > 0) {
                                String code1 = myirdbmodelList2.get(0);

                                KeyViewBuilder kvb0 = new KeyViewBuilder();
                                // Number and play keys are 11% of the height and scaled by 1.2,
                                // giving 253.44 on a 1920 px screen, compared with 10% (192) for
                                // the power key.
                                kvb0.buildKey(
                                        act,
                                        mContext,
                                        0,
                                        998,
                                        mTopMenu,
                                        "btn_rectangle0",
                                        "TEXT:1:#FFFFFF",
                                        "NOAVR-IRTEST>>IR--1--0--" + code1,
                                        0.11,
                                        MyAV.screenHeightPx * 0.11 * 1.2,
                                        0.5,
                                        0.00,
                                        popshapecolor,
                                        0
                                );
                            }

                            // A third lookup covers the PLAY command.
                            MultiDbQuery myDbC3 = new MultiDbQuery();
                            myirdbmodelList2 = myDbC3.queryFirstColumnAll(
                                    act,
                                    mContext,
                                    myirCodeArray2,
                                    "SELECT code FROM buttons WHERE type='" + ccd
                                            + "' AND make='" + make
                                            + "' AND codeset='" + pastCodeSet
                                            + "' AND command='PLAY' "
                            );

                            if (myirdbmodelList2.size() > 0) {
                                String code1 = myirdbmodelList2.get(0);

                                KeyViewBuilder kvb0 = new KeyViewBuilder();
                                kvb0.buildKey(
                                        act,
                                        mContext,
                                        0,
                                        998,
                                        mTopMenu,
                                        "btn_rectangle0",
                                        "transport_playb",
                                        "NOAVR-IRTEST>>IR--1--0--" + code1,
                                        0.11,
                                        MyAV.screenHeightPx * 0.11 * 1.2,
                                        0.5,
                                        0.00,
                                        popshapecolor,
                                        0
                                );
                            }

                            // The notes for the chosen set are read from the products table. Only
                            // the first row's value is shown.
                            MultiDbQuery myDbD3 = new MultiDbQuery();
                            List<String> myirdbmodelList3 = myDbD3.queryFirstColumnAll(
                                    act,
                                    mContext,
                                    myirCodeArray2,
                                    "SELECT notes FROM products WHERE type='" + ccd
                                            + "' AND make='" + make
                                            + "' AND setnumber=" + pastCodeSet
                                            + "  GROUP by setnumber ORDER BY setnumber DESC"
                            );

                            // A notes line appears only when a row exists and its value is
                            // non-null.
                            if (myirdbmodelList3 != null && myirdbmodelList3.size() > 0 && myirdbmodelList3.get(0) != null) {

                                TextView footerText0 = new TextView(mContext);
                                footerText0.setText("Extra info about this codeset :" + myirdbmodelList3.get(0));
                                footerText0.setGravity(Gravity.CENTER);
                                footerText0.setTextColor(0xFFFFFFFF);

                                // Uses the same 3% or 2.2% size as the hint at the top of the
                                // list.
                                displayfontSize55 = (int) (MyAV.screenHeightPx * 0.03);
                                if (MyAV.lastDensityValue < 1.0) {
                                    displayfontSize55 = (int) (MyAV.screenHeightPx * 0.022);
                                }

                                footerText0.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayfontSize55);

                                LinearLayout mLL555 = new LinearLayout(mContext);
                                mLL555.addView(footerText0);
                                mLL555.setGravity(Gravity.CENTER);

                                mTopMenu.addView(mLL555);
                            }

                            // The inputs column for the chosen set is carried in the device
                            // descriptor built below.
                            MultiDbQuery myDbA4 = new MultiDbQuery();
                            List<String> myirdbmodelList4 = myDbA4.queryFirstColumnAll(
                                    act,
                                    mContext,
                                    myirCodeArray2,
                                    "SELECT inputs FROM products WHERE type='" + ccd
                                            + "' AND make='" + make
                                            + "' AND setnumber='" + pastCodeSet
                                            + "'  "
                            );

                            // The flag is cleared on each selection, and the add button reads it
                            // only when it is tapped.
                            MyAV.scanDoneFlag = false;
                            // When no products row matches, inputs stays empty and the descriptor
                            // ends with "@".
                            String inputs = "";
                            if (myirdbmodelList4 != null && myirdbmodelList4.size() > 0) {
                                inputs = myirdbmodelList4.get(0);
                            }

                            // Input-assignment buttons appear only when primaryLayout is not 999,
                            // the type does not start with "!", and the type is not AVR or AMP.
                            // Every other case gets the single add-device button.
                            if (MyAV.primaryLayout != 999 && !ccd.startsWith("!")
                                    && !ccd.equals("AVR") && !ccd.equals("AMP")) {

                                InputRowBuilder inputRowBuilder = new InputRowBuilder();
                                // The descriptor has the form make@type@codeset@inputs, for
                                // example "MAKEA@DVD@12@" when no inputs were found. Each input
                                // button's action begins with "NOAVR-ASSIGN-".
                                inputRowBuilder.addInputButtons(
                                        act,
                                        mContext,
                                        "",
                                        cbutton_height,
                                        mTopMenu,
                                        make + "@" + ccd + "@" + pastCodeSet + "@" + inputs,
                                        "NOAVR-ASSIGN-"
                                );

                                TextView footerText2 = new TextView(mContext);
                                footerText2.setText("Please select the input to assign this device to.");
                                footerText2.setGravity(Gravity.CENTER);
                                // This text is drawn in black, unlike the white hint and notes
                                // above it.
                                footerText2.setTextColor(0xFF000000);

                                displayfontSize55 = (int) (MyAV.screenHeightPx * 0.03);
                                if (MyAV.lastDensityValue < 1.0) {
                                    displayfontSize55 = (int) (MyAV.screenHeightPx * 0.022);
                                }

                                footerText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayfontSize55);
                                mTopMenu.addView(footerText2);

                            } else {

                                // The add button is 20%×10% of the screen, or 80%×11% at low
                                // density. On a 1080×1920 screen that is 216×192 px.
                                int cwidth = (int) (MyAV.screenWidthPx * 0.2);
                                int cheight = (int) (MyAV.screenHeightPx * 0.1);

                                if (MyAV.lastDensityValue < 1.0) {
                                    cwidth = (int) (MyAV.screenWidthPx * 0.8);
                                    cheight = (int) (MyAV.screenHeightPx * 0.11);
                                }

                                LinearLayout mLL23 = new LinearLayout(mContext);

                                // A spacer of 0.8% in each direction sits before the button.
                                LinearLayout spaceHorizontalLayout = new LinearLayout(mContext);
                                TableRow.LayoutParams rowSpaceParams = new TableRow.LayoutParams(
                                        (int) (MyAV.screenWidthPx * 0.008),
                                        (int) (MyAV.screenHeightPx * 0.008)
                                );
                                spaceHorizontalLayout.setLayoutParams(rowSpaceParams);
                                mLL23.addView(spaceHorizontalLayout);

                                // Add-device button
                                RelativeLayout mMainMenuView = new RelativeLayout(mContext);
                                TableRow.LayoutParams confRowParams = new TableRow.LayoutParams(cwidth, cheight);
                                mMainMenuView.setLayoutParams(confRowParams);

                                RoundedLabelView roundedLabelView = new RoundedLabelView(
                                        mContext,
                                        (int) (cheight * 0.05),
                                        255,
                                        0xFFFFFFFF,
                                        0xFF000000,
                                        35,
                                        (int) (cwidth * 0.95),
                                        (int) (cheight * 0.95),
                                        (int) (MyAV.screenHeightPx * 0.015),
                                        "Add this device",
                                        0xFFFFFFFF,
                                        MyAV.tf3
                                );
                                mMainMenuView.addView(roundedLabelView);

                                RelativeLayout.LayoutParams confTextParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT
                                );
                                confTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                // The shared touch listener handles the pressed look, and the
                                // click listener below does the work.
                                mMainMenuView.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                                mMainMenuView.setTag("APPLIST");
                                mMainMenuView.setContentDescription("");

                                // These layout params replace the earlier ones with the same size.
                                TableRow.LayoutParams rowParams5 = new TableRow.LayoutParams(cwidth, cheight);
                                mMainMenuView.setLayoutParams(rowParams5);

                                // inputs is reassigned above, so the click handler needs this
                                // final copy.
                                final String inputsf = inputs;

                                mMainMenuView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The same descriptor as the input buttons is passed to
                                        // MyAV. The scan flag is read at the moment of the tap,
                                        // not when the code set was chosen.
                                        boolean aok = MyAV.addOrRemoveSelected(
                                                act,
                                                mContext,
                                                make + "@" + ccd + "@" + pastCodeSet + "@" + inputsf,
                                                -1,
                                                false,
                                                MyAV.scanDoneFlag
                                        );

                                        // A false result is reported as a new device added, and a
                                        // true result as already present.
                                        if (aok != true) {
                                            System.out.println("ADDTO=13697=");
                                            MyAV.showWaitDialog(
                                                    act,
                                                    mContext,
                                                    make + " " + ccd + " Device added, to remove it see settings",
                                                    true
                                            );
                                        } else {
                                            MyAV.showWaitDialog(act, mContext, make + " " + ccd + "Already found", true);
                                        }
                                    }
                                });

                                // The button row is padded above and below by cbutton_height.
                                mLL23.setPadding(0, cbutton_height, 0, cbutton_height);
                                mLL23.setGravity(Gravity.CENTER);
                                mLL23.addView(mMainMenuView);

                                mTopMenu.addView(mLL23);
                            }

                            mTopMenu.setGravity(Gravity.CENTER_HORIZONTAL);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                } else { // ---- ELSE OF : if(MyAV.lastControlLayout==1){ ----
                    // Only at low density is a new screen built here with ids 50054 and 50055. At
                    // other densities the current screen stays, and the search field below is
                    // added only if a view with id 50054 already exists in the activity.
                    if (MyAV.lastDensityValue < 1.0) {
                        // MODEL NAME SELECTOR FOR CONTROLS
                        MyAV.currentLayer++;

                        RelativeLayout mainGroup = (RelativeLayout) act.findViewById(R.id.main);
                        mainGroup.removeAllViewsInLayout();

                        ScrollView scroll = new ScrollView(mContext);
                        TableRow.LayoutParams scroll_TableRowParams = new TableRow.LayoutParams(
                                (int) (MyAV.screenWidthPx * 0.8),
                                (int) (MyAV.screenHeightPx * 0.8)
                        );
                        scroll.setLayoutParams(scroll_TableRowParams);

                        LinearLayout mVerticalChannelMenuLayout = new LinearLayout(mContext);
                        mVerticalChannelMenuLayout.setOrientation(LinearLayout.VERTICAL);
                        TableRow.LayoutParams layersTableRowParams = new TableRow.LayoutParams(MyAV.screenWidthPx, MyAV.screenHeightPx);
                        mVerticalChannelMenuLayout.setLayoutParams(layersTableRowParams);
                        mVerticalChannelMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        mVerticalChannelMenuLayout.setBackgroundColor(0xFF727272);
                        mVerticalChannelMenuLayout.setId(50054);

                        int modfontSize = (int) (MyAV.screenHeightPx * 0.035);

                        TextView titleText = new TextView(mContext);
                        // The title here is black on the grey background, unlike the white titles
                        // elsewhere in this class.
                        titleText.setText("Please select the model number");
                        titleText.setTextColor(0xFF000000);
                        titleText.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, modfontSize);
                        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                        mVerticalChannelMenuLayout.addView(titleText);

                        LinearLayout mTopMenu = new LinearLayout(mContext);
                        mTopMenu.setId(50055);
                        mTopMenu.setGravity(Gravity.CENTER_HORIZONTAL);

                        TableRow.LayoutParams rowParams3 = new TableRow.LayoutParams(
                                (int) (MyAV.screenWidthPx * 0.8),
                                (int) TableRow.LayoutParams.WRAP_CONTENT
                        );
                        mTopMenu.setLayoutParams(rowParams3);

                        scroll.addView(mTopMenu);
                        mVerticalChannelMenuLayout.addView(scroll);

                        mainGroup.addView(mVerticalChannelMenuLayout);
                    }

                    // Loads the model list for this type and make with a null filter. The search
                    // field's watcher calls the same method with the typed text.
                    new ModelListBuilder().loadModels(act, mContext, ccd, make, null);

                    // MODEL SEARCH FIELD
                    LinearLayout mMakeTitleBarLayout = (LinearLayout) act.findViewById(50054);

                    // The search field is added only when the container exists and no view with id
                    // 60007 exists yet, so tapping the same make again does not stack a second
                    // field.
                    EditText tmp = (EditText) act.findViewById(60007);
                    if (mMakeTitleBarLayout != null && tmp == null) {

                        LinearLayout buttonsLayout = new LinearLayout(mContext);
                        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

                        // At low density the search row takes the full width and the field 70% of
                        // it. Otherwise they take 70% and 50%.
                        if (MyAV.lastDensityValue < 1.0) {
                            TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(
                                    MyAV.screenWidthPx,
                                    (int) (MyAV.screenHeightPx * 0.1)
                            );
                            buttonsLayout.setLayoutParams(rowParams2);
                        } else {
                            TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(
                                    (int) (MyAV.screenWidthPx * 0.7),
                                    (int) (MyAV.screenHeightPx * 0.1)
                            );
                            buttonsLayout.setLayoutParams(rowParams2);
                        }

                        int redfontSize = (int) (MyAV.screenHeightPx * 0.035);
                        TextView titleText = new TextView(mContext);
                        titleText.setText("Search:");
                        titleText.setTextColor(0xFFFFFFFF);
                        titleText.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, redfontSize);
                        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                        buttonsLayout.addView(titleText);

                        EditText edittext = new EditText(mContext);

                        if (MyAV.lastDensityValue < 1.0) {
                            edittext.setWidth((int) (MyAV.screenWidthPx * 0.7));
                        } else {
                            edittext.setWidth((int) (MyAV.screenWidthPx * 0.5));
                        }

                        edittext.setInputType(

                                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        // setAllCaps only changes how the text is shown, so the watcher still
                        // receives the text exactly as typed.
                        edittext.setAllCaps(true);

                        edittext.setFocusable(true);
                        edittext.setId(60007);
                        edittext.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            // Each change reloads the model list. Dashes, spaces and underscores
                            // are removed first, so "ab-12 3" becomes the filter "ab123".
                            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                                if (sequence != null) {
                                    String search = sequence + "";
                                    search = search.replace("-", "");
                                    search = search.replace(" ", "");
                                    search = search.replace("_", "");
                                    ModelListBuilder modelListBuilder = new ModelListBuilder();
                                    modelListBuilder.loadModels(act, mContext, ccd, make, search);
                                }
                            }
                        });
                        // The tag "MODEL" marks this field.
                        edittext.setTag("MODEL");
                        buttonsLayout.addView(edittext);
                        mMakeTitleBarLayout.addView(buttonsLayout);
                    }

                } // ---- END ELSE ---- lastControlLayout != 1

            } // ---- END condes startsWith("MAKESELECTED%%") ----

            // ============================================================
            // 19c: condes="MODELSELECTED%%..." -> ProductModelLookup (model) -> IpAddressScreen
            // ============================================================
            else if (condes != null && condes.startsWith("MODELSELECTED%%")) {

                // For "MODELSELECTED%%M100" the model is "M100". Nothing after a second "%%" is
                // read.
                String modelSelected = condes.split("%%")[1];

                String[] parametersArray = null;
                // The address screen is the default. Only a usable URL from the lookup turns it
                // off.
                Boolean needlocation = true;

                ProductModelLookup productLookup = new ProductModelLookup();
                // When the lookup returns an array, it must have at least five elements, because
                // index 4 is read here and indexes 2 and 3 in the CONNECT step.
                parametersArray = productLookup.findProductByModel(act, mContext, modelSelected);

                if (parametersArray != null) {

                    String paramselected = parametersArray[4];

                    // A URL with <controlip> still needs the address entered by the user
                    if (paramselected != null && paramselected.startsWith("http")
                            && !paramselected.contains("<controlip>")) {
                        needlocation = false;
                    }
                }

                if (needlocation) {
                    // The make saved by the MAKESELECTED step is passed along. If no make was
                    // chosen earlier, whatever MyAV last held goes through, which may be null.
                    new IpAddressScreen().showIpEntry(act, mContext, modelSelected, MyAV.pendingDeviceMake);
                } else {
                    // Web discovery path
                    if (MyAV.pendingDeviceMake != null && MyAV.pendingDeviceMake.equals("COMCAST")) {
                        XfinityDiscovery xfinityDiscovery = new XfinityDiscovery();
                        xfinityDiscovery.startWebDiscovery(act, mContext);
                    }
                }
            }

            // ============================================================
            // 19d: condes="CONNECT%%..." -> ProductModelLookup -> DescriptionFetcher + DeviceConnector
            // ============================================================
            else if (condes != null && condes.startsWith("CONNECT%%")) {

                String url2 = null;
                String[] parametersArray = null;

                // The expected form is "CONNECT%%make%%model". With fewer parts, reading index 2
                // throws ArrayIndexOutOfBoundsException.
                String[] names0 = condes.split("%%");

                String modelSelected = names0[2];
                String foundMake = names0[1];

                // Only the first address field is checked for presence. The other three are cast
                // and read as though they exist whenever it does, and a missing one throws
                // NullPointerException.
                EditText edittextB = (EditText) act.findViewById(60001);
                if (edittextB != null) {

                    // Appending "" makes each string non-null, so only the length tests below
                    // decide whether to continue.
                    String ipA = edittextB.getText() + "";
                    String ipB = ((EditText) act.findViewById(60002)).getText() + "";
                    String ipC = ((EditText) act.findViewById(60003)).getText() + "";
                    String ipD = ((EditText) act.findViewById(60004)).getText() + "";

                    // All four parts must be non-empty. Their contents are not checked, so
                    // "a","b","c","d" becomes the host "a.b.c.d".
                    if (ipA != null && ipA.length() > 0) {

                        if (ipB != null && ipB.length() > 0) {

                            if (ipC != null && ipC.length() > 0) {

                                if (ipD != null && ipD.length() > 0) {

                                    System.out.println("modelSelected=" + modelSelected + " make=" + foundMake + ipA + "." + ipB + "." + ipC + "." + ipD);

                                    ProductModelLookup productLookup = new ProductModelLookup();
                                    parametersArray = productLookup.findProductByModel(act, mContext, modelSelected);

                                    if (parametersArray != null) {

                                        // Index 3 of the lookup holds the path appended after the
                                        // host.
                                        String urlselected = parametersArray[3];

                                        String ipselected = ipA + "." + ipB + "." + ipC + "." + ipD;

                                        if (urlselected != null) {

                                            // A leading "#" is always at index 0, so the substring
                                            // drops just that character: "#/desc.xml" becomes
                                            // "/desc.xml".
                                            if (urlselected.startsWith("#")) {
                                                int colonpos = urlselected.indexOf("#");
                                                urlselected = urlselected.substring(colonpos + 1);
                                            }

                                            url2 = "http://" + ipselected + urlselected;
                                            System.out.println(" pre url==LOCATION:" + url2 + "\n");

                                            int PORTDESCRIPTION = 5000;
                                            // The text is built as a "LOCATION:" header line
                                            // ending in "\n\r", and the fetcher receives it with
                                            // the host and the label "MANIP".
                                            String prestam = "LOCATION: http://" + ipselected + urlselected + "\n" + "\r";
                                            new DescriptionFetcher().fetchDescription(
                                                    mContext,
                                                    PORTDESCRIPTION,
                                                    prestam,
                                                    ipselected,
                                                    "MANIP"
                                            );

                                        }

                                        // The connector runs whenever the lookup found the model,
                                        // even when the path is null and no description fetch was
                                        // started. It receives index 4 and index 2 of the lookup
                                        // along with the make, model, host and path.
                                        new DeviceConnector().connect(
                                                act,
                                                mContext,
                                                foundMake,
                                                modelSelected,
                                                ipselected,
                                                urlselected,
                                                parametersArray[4],
                                                parametersArray[2]
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // ============================================================
            // Anything else -> make menu for the tagged device type
            // ============================================================
            else {
                // Descriptions with no known prefix end here, including null and "TYPE%%n", and
                // the make menu for the tagged type is shown.
                new MakeMenuScreen().showMakeMenu(act, mContext, ccd);
            }

        } // ---- END if(ccd != null) ----
    } // ---- END onClick ----

} // ---- END class ----
