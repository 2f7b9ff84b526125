/*
 * Builds and shows a popup for editing one learned IR command, picked by a device index and a
 * command index into MyAV.commandTable. The popup holds a test key, an editable label (only when
 * the command already has one), an editable pronto-code field with Clear, Copy and Paste buttons,
 * and a Delete Learned Code button. Every edit in either field is written at once into the
 * in-memory command table and then into the buttons table of the "myuserIRDB" database. Database
 * rows are matched by command, codeset, make and type, taken from MyAV.productTable.
 * NetworkState.stopped is set false when the popup opens and true when it is dismissed or the code
 * is deleted. The window is kept in the shared MyAV.popupWindow field, and the delete handler
 * closes it through that field.
 */
package app.avr.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ButtonHighlightHolder;
import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import app.ui.KeyViewBuilder;
import app.widgets.RoundedLabelView;
import app.widgets.RoundedRectView;

/**
 * Popup for editing a learned IR code: label, pronto text (Clear / Copy / Paste),
 * and removal of the stored code from the command table and the database.
 *
 * <p>
 * The buttons carry <code>device%-%command</code> as their content description.
 */
public class LearnedCodeEditor {


    /**
     * Builds the whole view tree, wires every listener and shows the popup in one call. Device and
     * command must be valid indexes into MyAV.commandTable and MyAV.productTable, because the
     * listeners read and write those tables on every edit. The tapped view is only read later, by
     * the delete handler, for its id.
     */
    public void showLearnedCodePopup(
            final ComponentActivity activity,
            final Context context,
            String btnLabel,
            final int device,
            final int command,
            //Rectangle tapped. So we get the identity of the rectangle.
            final View view
    ) {
        // Cleared on open and set again to true both by the delete handler and by the dismiss
        // listener, so each way of closing the popup restores it.
        NetworkState.stopped = false;
        // Full screen height at density 1.5 and above. The second check overrides the first, so a
        // height of 1000 px gives 800 at density 1.2 but 500 at density 0.75. The value only sizes
        // the captions' text.
        int screenPopupHeight = MyAV.screenHeightPx;
        if (MyAV.lastDensityValue < 1.5) {
            screenPopupHeight = (int) (MyAV.screenHeightPx * 0.80);
        }
        if (MyAV.lastDensityValue < 1.0) {
            screenPopupHeight = (int) (MyAV.screenHeightPx * 0.50);
        }


        ScrollView popupScreenScrollView = new ScrollView(context);
        popupScreenScrollView.setScrollbarFadingEnabled(false);
        LinearLayout popupScreenLinLayout = new LinearLayout(context);
        popupScreenLinLayout.setOrientation(LinearLayout.VERTICAL);


        //Background color for views on popup window
        int viewBackColor = Color.parseColor("#FFFFFF");

        // Debug output of the device index and the button label.
        System.out.println("IRLEARN=LAY=" + device + " tag=" + btnLabel);

        //
        // Use the same key view builder as on the main remote to show the test button
        //
        KeyViewBuilder btnMakeButtons = new KeyViewBuilder();
        // The test key is built first, so it sits at the top of the vertical column.
        btnMakeButtons.buildKey(activity, context,
                0,
                device,
                popupScreenLinLayout,
                "btn_rectangle0",
                "TEXT:TEST1",
                btnLabel,
                0.13,
                //
                //Scaled 13% height for button
                0.13 * MyAV.screenHeightPx,
                (double) 0.5,
                (double) 0,
                viewBackColor,
                //
                //Button stroke color
                Color.parseColor("#000000"));

        //&&&&&&&&&&&&&&&&&&&&
        // ADD THE WIDGETS
        //&&&&&&&&&&&&&&&&&&&&
        TextView btn1 = new TextView(context);

        btn1.setText("Test Button");
        btn1.setTypeface(MyAV.tf3, Typeface.NORMAL);
        btn1.setTextColor(Color.BLACK);

        // The cast truncates before the float is stored: a popup height of 800 gives 800 * 0.038 =
        // 30.4, so 30 px.
        float txtSize = (int) (screenPopupHeight * 0.038);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        btn1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        popupScreenLinLayout.addView(btn1);

        //################################################################
        //               ADD Horizontal Spacer
        //################################################################

        LinearLayout myLinLayout = new LinearLayout(context);
        // An empty LinearLayout of fixed size acts as a vertical gap. A 1920 px tall screen gives
        // 1920 * 0.016 = 30 px. TableRow.LayoutParams extends LinearLayout.LayoutParams, so the
        // vertical column accepts it.
        TableRow.LayoutParams llp = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.016));
        myLinLayout.setLayoutParams(llp);

        popupScreenLinLayout.addView(myLinLayout);

        //
        // get the label and the learned code text for the command tapped
        //
        String brand = MyAV.commandTable[device][8][command];
        // The middle index picks the field: 8 holds the label, 0 holds the learned code with its
        // "IR--1--0--" prefix, and 2 holds the command key that the database updates match on.
        String lCode = MyAV.commandTable[device][0][command];

        if (lCode != null) {
            // Only the pronto text after the prefix is shown for editing. A null code is left as
            // it is, and the field below then shows the text null.
            lCode = lCode.replace("IR--1--0--", "");
        }

        // The label editor appears only when the command already has a non-empty label, so here an
        // unlabelled command cannot be given one.
        if ((brand != null) && (brand.length() > 0)) {

            //
            // ###############################################
            // add edit text with the label
            // ###############################################

            EditText et1 = new EditText(context);
            et1.setInputType(InputType.TYPE_CLASS_TEXT);
            et1.setWidth((int) (MyAV.screenWidthPx * 0.4));
            et1.setSingleLine();
            et1.setId(60001);
            et1.setText("" + brand);

            popupScreenLinLayout.addView(et1);

            TextWatcher textWatcher = new TextWatcher() {

                // Fires on every change, so each keystroke updates the table and runs one UPDATE.
                // Apostrophes are dropped from the stored value, but the field still shows them.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        String strValue = "" + s;

                        //################################
                        // NO APOSTROPHES IN LABEL
                        //################################
                        strValue = strValue.replace("\'", "");

                        System.out.println("IRLEARN:" + strValue + " COMMAND="
                                + MyAV.commandTable[device][2][command] + " MAKE=" + MyAV.productTable[device][0]
                                + "CODESET=" + MyAV.productTable[device][11] + " TYPE=" + MyAV.productTable[device][2]);
                        //
                        // UPDATE THE TABLE WITH EDIT
                        //
                        MyAV.commandTable[device][8][command] = strValue;


                        SQLiteOpenHelper irDbHelper;
                        // A fresh helper is opened for each change, at version 1, and it is closed
                        // right after its single statement.
                        irDbHelper = new IrDatabaseHelper(context,
                                "myuserIRDB",
                                null, 1);

                        //
                        // UPDATE THE db  WITH EDIT
                        //
                        SQLiteDatabase irDb = irDbHelper.getWritableDatabase();

                        // Name, command, make and type are bound parameters, while the codeset
                        // value is joined into the SQL text. Every row matching all four values
                        // gets the new name.
                        irDb.execSQL("UPDATE buttons set name=? WHERE COMMAND=? AND codeset="
                                        + MyAV.productTable[device][11]
                                        + " and make=? AND type=? ",
                                new Object[]{strValue, MyAV.commandTable[device][2][command],
                                        MyAV.productTable[device][0], MyAV.productTable[device][2]});

                        // Closing the helper releases the database opened just above.
                        irDbHelper.close();

                    }
                }


                // Left empty because TextWatcher requires it; all work happens in onTextChanged.
                public void afterTextChanged(Editable s) {
                }

                // Also required by the interface and left empty.
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

            };
            et1.addTextChangedListener(textWatcher);

            // Caption shown under the label field.
            TextView btn2 = new TextView(context);
            btn2.setText("Edit Label");
            btn2.setTypeface(MyAV.tf3, Typeface.NORMAL);
            btn2.setTextColor(Color.BLACK);

            txtSize = (int) (screenPopupHeight * 0.038);

            btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            btn2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            popupScreenLinLayout.addView(btn2);

        }

        //################################################################
        //               ADD Horizontal Spacer
        //################################################################

        myLinLayout = new LinearLayout(context);
        llp = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.016));
        myLinLayout.setLayoutParams(llp);

        popupScreenLinLayout.addView(myLinLayout);


        //
        // #################################################
        // ADD MULTI-LINE TEXTVIEW WITH THE PRONTO CODE TEXT
        // #################################################
        //


        final EditText et1 = new EditText(context);
        // A new final variable. The label field of the same name is scoped to the if block, and
        // final lets the anonymous listeners below capture this one.
        et1.setInputType(InputType.TYPE_CLASS_TEXT);
        et1.setWidth((int) (MyAV.screenWidthPx * 0.5));
        et1.setLines(4);
        et1.setId(60005);
        // The stripped code from above. The prefix is added back on save.
        et1.setText("" + lCode);


        popupScreenLinLayout.addView(et1);

        TextWatcher textWatcher = new TextWatcher() {

            // Apostrophes, CR and LF are removed before saving. The table gets the prefix added
            // back, while the database gets the bare text. Typing "0000 006D" and Enter and "0022"
            // stores "IR--1--0--0000 006D0022" in the table and "0000 006D0022" in the database.
            // An emptied field stores just the prefix and an empty string.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String strValue = "" + s;

                    //##################################################
                    // NO APOSTROPHES OR CR/LF IN PRONTO TEXT
                    //##################################################
                    strValue = strValue.replace("\'", "").replace("\r", "").replace("\n", "");

                    //
                    // UPDATE THE TABLE WITH EDIT
                    //
                    MyAV.commandTable[device][0][command] = "IR--1--0--" + strValue;

                    SQLiteOpenHelper irDbHelper;
                    irDbHelper = new IrDatabaseHelper(context,
                            "myuserIRDB",
                            null, 1);

                    //
                    // UPDATE THE db WITH EDIT
                    //

                    SQLiteDatabase irDb = irDbHelper.getWritableDatabase();

                    // Same row match as the label update, but it writes the code column.
                    irDb.execSQL("UPDATE buttons set code=? WHERE COMMAND=? AND codeset="
                                    + MyAV.productTable[device][11]
                                    + " and make=? AND type=? ",
                            new Object[]{strValue, MyAV.commandTable[device][2][command],
                                    MyAV.productTable[device][0], MyAV.productTable[device][2]});

                    // Released after each write, as in the label watcher.
                    irDbHelper.close();

                }
            }

            // Interface method with no work to do.
            public void afterTextChanged(Editable s) {
            }

            // Interface method with no work to do.
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

        };
        et1.addTextChangedListener(textWatcher);

        //
        // #################################################
        // Add THREE BUTTONS: CLEAR, COPY, PASTE
        // #################################################
        //

        int textBtnWidthPx = (int) (MyAV.screenWidthPx * 0.15);
        // Each text button takes 15% of the screen width and 5% of its height. At density below
        // 1.0 this becomes 25% and 4%, so a 480 px wide screen gets 120 px buttons.
        int textBtnHeightPx = (int) (MyAV.screenHeightPx * 0.05);

        if (MyAV.lastDensityValue < 1.0) {
            textBtnWidthPx = (int) (MyAV.screenWidthPx * 0.25);
            textBtnHeightPx = (int) (MyAV.screenHeightPx * 0.04);
        }

        LinearLayout myLinLayoutBtns = new LinearLayout(context);
        myLinLayoutBtns.setOrientation(LinearLayout.HORIZONTAL);

        // Each small button is a RelativeLayout holding a RoundedLabelView. The RelativeLayout
        // receives the touches and clicks.
        RelativeLayout rr0 = new RelativeLayout(context);
        TableRow.LayoutParams rrlp = new TableRow.LayoutParams(textBtnWidthPx, textBtnHeightPx);
        rr0.setLayoutParams(rrlp);

        RoundedLabelView rrTest = new RoundedLabelView(
                context,
                (int) (textBtnHeightPx * 0.05),
                255,
                Color.WHITE,
                Color.BLACK,
                35,
                (int) (textBtnWidthPx * 0.95),
                (int) (textBtnHeightPx * 0.95),
                //
                (int) (MyAV.screenHeightPx * 0.005), "Clear", Color.WHITE, MyAV.tf3);

        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rr0.addView(rrTest);

        // Every button gets the listener from its own new ButtonHighlightHolder.
        View.OnTouchListener touchEffect = new ButtonHighlightHolder().touchListener;

        rr0.setOnTouchListener(touchEffect);

        // The tag names the action. For device 3 and command 12 the content description below
        // reads "3%-%12".
        rr0.setTag("CLEAR");

        //Identifies the button: device and command separated by "%-%".
        rr0.setContentDescription(device + "%-%" + command);

        // Replaces the params set a few lines above with ones of the same size.
        rr0.setLayoutParams(new TableRow.LayoutParams(textBtnWidthPx, textBtnHeightPx));

        // Emptying the field fires the pronto watcher, so Clear also saves an empty code to the
        // table and the database.
        rr0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (et1 != null) {
                    et1.setText("");

                }

            }
        });

        // The buttons sit side by side in the horizontal row, with spacers between them.
        myLinLayoutBtns.addView(rr0);

        //Horizontal Spacer
        LinearLayout myLinLayout2 = new LinearLayout(context);

        llp = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.016));

        myLinLayout2.setLayoutParams(llp);

        // Horizontal gap between Clear and Copy.
        myLinLayoutBtns.addView(myLinLayout2);

        RelativeLayout rr1 = new RelativeLayout(context);
        rrlp = new TableRow.LayoutParams(textBtnWidthPx, textBtnHeightPx);
        rr1.setLayoutParams(rrlp);

        RoundedLabelView rr2 = new RoundedLabelView(
                context,
                (int) (textBtnHeightPx * 0.05),
                255,
                Color.WHITE,
                Color.BLACK,
                35,
                (int) (textBtnWidthPx * 0.95),
                (int) (textBtnHeightPx * 0.95),
                //
                (int) (MyAV.screenHeightPx * 0.005), "Copy", Color.WHITE, MyAV.tf3);

        prms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rr1.addView(rr2);

        touchEffect = new ButtonHighlightHolder().touchListener;

        rr1.setOnTouchListener(touchEffect);

        rr1.setTag("COPY");

        //Identifies the button: device and command separated by "%-%".
        rr1.setContentDescription(device + "%-%" + command);

        rr1.setLayoutParams(new TableRow.LayoutParams(textBtnWidthPx, textBtnHeightPx));

        // Copies the field's current text under the clip label "prontotext". This is the text as
        // shown, apostrophes and line breaks included, not the cleaned stored value.
        rr1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                final ClipboardManager clipboard =
                        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // getText() returns the live Editable, and newPlainText keeps it as the clip's
                // text.
                final ClipData clip = ClipData.newPlainText("prontotext", et1.getText());
                clipboard.setPrimaryClip(clip);
            }
        });

        myLinLayoutBtns.addView(rr1);

        //Horizontal Spacer
        LinearLayout myLinLayout3 = new LinearLayout(context);

        llp = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.016));

        myLinLayout3.setLayoutParams(llp);

        // Horizontal gap between Copy and Paste.
        myLinLayoutBtns.addView(myLinLayout3);

        RelativeLayout rr3 = new RelativeLayout(context);
        rrlp = new TableRow.LayoutParams(textBtnWidthPx, textBtnHeightPx);
        rr3.setLayoutParams(rrlp);

        RoundedLabelView rr4 = new RoundedLabelView(
                context,
                (int) (textBtnHeightPx * 0.05),
                255,
                Color.WHITE,
                Color.BLACK,
                35,
                (int) (textBtnWidthPx * 0.95),
                (int) (textBtnHeightPx * 0.95),
                //
                (int) (MyAV.screenHeightPx * 0.005), "Paste", Color.WHITE, MyAV.tf3);

        prms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rr3.addView(rr4);

        touchEffect = new ButtonHighlightHolder().touchListener;

        rr3.setOnTouchListener(touchEffect);

        rr3.setTag("PASTE");

        //Identifies the button: device and command separated by "%-%".
        rr3.setContentDescription(device + "%-%" + command);

        rr3.setLayoutParams(new TableRow.LayoutParams(textBtnWidthPx, textBtnHeightPx));

        // Replaces the whole field with the first clipboard item. The watcher then saves it with
        // apostrophes and line breaks removed.
        rr3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clip = clipboard.getPrimaryClip();
                // Nothing to paste when the clipboard holds no text
                if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                    return;
                }
                // Converted to a String so the field gets a plain copy of the clipboard text.
                final CharSequence prontoText = clip.getItemAt(0).getText().toString();

                if (et1 != null) {
                    et1.setText("" + prontoText);

                }

            }
        });

        // Paste is the last of the three buttons in the row.
        myLinLayoutBtns.addView(rr3);

        // The button row is added below the pronto field, and its caption comes after it.
        popupScreenLinLayout.addView(myLinLayoutBtns);


        // Caption below the Clear, Copy and Paste row.
        TextView btn2 = new TextView(context);
        btn2.setText("Edit Pronto Code");
        btn2.setTypeface(MyAV.tf3, Typeface.NORMAL);
        btn2.setTextColor(Color.BLACK);

        txtSize = (int) (screenPopupHeight * 0.038);

        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

        btn2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        popupScreenLinLayout.addView(btn2);


        //################################################################
        //               ADD EMPHASIZED BUTTON TO DELETE LEARNED CODE
        //               OF THE COMMAND IN TABLE AND DATABASE
        //################################################################

        int buttonWidthPx = (int) (MyAV.screenWidthPx * 0.25);
        // The delete button is larger than the text buttons: 25% by 10% of the screen, or 50% by
        // 8% below density 1.0.
        int buttonHeightPx = (int) (MyAV.screenHeightPx * 0.1);

        if (MyAV.lastDensityValue < 1.0) {
            buttonWidthPx = (int) (MyAV.screenWidthPx * 0.5);
            buttonHeightPx = (int) (MyAV.screenHeightPx * 0.08);
        }

        myLinLayout2 = new LinearLayout(context);

        llp = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.016));

        myLinLayout2.setLayoutParams(llp);

        popupScreenLinLayout.addView(myLinLayout2);

        rr0 = new RelativeLayout(context);
        rrlp = new TableRow.LayoutParams(buttonWidthPx, buttonHeightPx);
        rr0.setLayoutParams(rrlp);

        rrTest = new RoundedLabelView(
                context,
                (int) (buttonHeightPx * 0.05),
                255,
                Color.WHITE,
                Color.BLACK,
                35,
                (int) (buttonWidthPx * 0.95),
                (int) (buttonHeightPx * 0.95),
                //
                (int) (MyAV.screenHeightPx * 0.015), "Delete Learned Code", Color.WHITE, MyAV.tf3);

        prms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rr0.addView(rrTest);

        touchEffect = new ButtonHighlightHolder().touchListener;

        rr0.setOnTouchListener(touchEffect);

        // Tag for the delete action. The content description uses the same device%-%command form
        // as the other buttons.
        rr0.setTag("REMOVEIRCODE");

        //Identifies the button: device and command separated by "%-%".
        rr0.setContentDescription(device + "%-%" + command);

        rr0.setLayoutParams(new TableRow.LayoutParams(buttonWidthPx, buttonHeightPx));

        rr0.setOnClickListener(new View.OnClickListener() {

            // The handler's own parameter is named clicked, so view below still means the
            // rectangle tapped on the remote.
            public void onClick(View clicked) {//remove

                // The table keeps the bare prefix, the same value an emptied pronto field leaves.
                // The database column is set to NULL instead of an empty string.
                MyAV.commandTable[device][0][command] = "IR--1--0--"; //learned code

                MyAV.sendMessageBundle("Code Removed", "#00FF00", 50028, 1f, false, 0);
                // id of the rectangle tapped on the remote
                int btnToBeExecuted = view.getId();


                //
                // UPDATE THE db  TO DELETE
                //


                SQLiteOpenHelper irDbHelper;
                irDbHelper = new IrDatabaseHelper(context,
                        "myuserIRDB",
                        null, 1);

                //
                // UPDATE THE DB
                //
                SQLiteDatabase irDb = irDbHelper.getWritableDatabase();


                // Same four-value row match as the edit watchers. Null clears the learned code in
                // every matching row.
                irDb.execSQL("UPDATE buttons set code=Null WHERE COMMAND=? AND codeset="
                                + MyAV.productTable[device][11]
                                + " and make=? AND type=? ",
                        new Object[]{MyAV.commandTable[device][2][command],
                                MyAV.productTable[device][0], MyAV.productTable[device][2]});

                irDbHelper.close();

                // Passes the tapped rectangle's id, read before the database update.
                MyAV.sendMessageBundle("", "", btnToBeExecuted, 0.3f, false, 0);

                // Set before dismissing. onDismiss then sets it to true again.
                NetworkState.stopped = true;
                // Closes whatever window the shared field holds, which is the one created below
                // unless something reassigns the field before the tap.
                MyAV.popupWindow.dismiss();

                // Debug marker for this dismissal path.
                System.out.println("DIMISS==15877");
            }
        });

        popupScreenLinLayout.addView(rr0);


        // ############ CREATE NEW POPUP WINDOW  ###############
        MyAV.popupWindow = new PopupWindow(context);

        // Outside touches close the window. Focusable is needed so the EditTexts can take keyboard
        // input inside a PopupWindow.
        MyAV.popupWindow.setOutsideTouchable(true);

        MyAV.popupWindow.setFocusable(true);

        MyAV.popupWindow.setTouchable(true);

        // Put the column of widgets into the scroll view

        popupScreenScrollView.addView(popupScreenLinLayout);
        // Transparent, so the rounded rectangle behind the scroll view forms the visible panel.
        MyAV.popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        // Create layout objects for Pop up

        RelativeLayout popupScreenRelLayout = new RelativeLayout(context);

        // The panel is 45% of the screen wide, or 85% below density 1.0. An 800 px wide screen
        // gives 360 px or 680 px.
        double popupScrWidth = 0.45;

        if (MyAV.lastDensityValue < 1.0) {
            popupScrWidth = .85;
        }

        // The container is 80% of the screen tall, but the window is set to 70% below, so the
        // window height limits what shows.
        popupScreenRelLayout.setLayoutParams(
                new TableRow.LayoutParams((int) (MyAV.screenWidthPx * popupScrWidth), (int) (MyAV.screenHeightPx * 0.8))
        );


        // Added first, so the scroll view added afterwards draws on top of it.
        RoundedRectView myRRView4 = new RoundedRectView(
                context,
                0,
                237,
                -6382708,
                (int) (MyAV.screenHeightPx * 0.045),
                (int) (MyAV.screenHeightPx * 0.045),
                (int) (MyAV.screenWidthPx * popupScrWidth),
                (int) (MyAV.screenHeightPx * 0.7),
                0
        );

        popupScreenRelLayout.addView(myRRView4);
        android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        prm.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The scroll view fills the container, so the column scrolls when it is taller than the
        // window.
        popupScreenRelLayout.addView(popupScreenScrollView, prm);

        MyAV.popupWindow.setContentView(popupScreenRelLayout);

        //--Height of popup window
        MyAV.popupWindow.setHeight((int) (MyAV.screenHeightPx * 0.7));

        // Runs on every dismissal (outside tap, back key or the delete button), so stopped always
        // ends up true.
        MyAV.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                NetworkState.stopped = true;

            }

        });

        // Matches the width of the rounded panel.
        MyAV.popupWindow.setWidth((int) (MyAV.screenWidthPx * popupScrWidth));

        MyAV.popupWindow.setContentView(popupScreenRelLayout);
        // Shown near the top of the activity's main view, centred horizontally and 60 px down. The
        // activity's layout must contain R.id.main.
        MyAV.popupWindow.showAtLocation((View) activity.findViewById(R.id.main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);

    }
}
