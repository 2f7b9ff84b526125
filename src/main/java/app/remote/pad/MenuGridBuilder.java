/*
 * Lays out a grid of remote keys from the column-oriented table commands: for entry i, row 2 holds
 * the command, row 7 the button type, row 8 the legend, row 9 an optional device index and row 0 a
 * format string. Keys are stacked into vertical columns of up to five slots inside a TableRow, and
 * finished tables go to the caller's layout or, page by page, to the custom pad pager. Type 20
 * keys and legend displays store their view ids in column 15 of the matching
 * MyAV.commandQueueTable entry. Type 99 keys go to a separate horizontal strip instead of the
 * grid.
 */
package app.remote.pad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;

import app.device.ImageDownloader;
import app.state.ImagePagerAdapter;
import app.ui.KeyViewBuilder;

public class MenuGridBuilder {
    /**
     * Counter for ids given to legend text views; it is incremented before use, so the first id a
     * new builder hands out is 67001, and ids already stored in the queue table are reused instead
     * of drawing a new one.
     */
    public int nextTagId = 67000;

    /**
     * The loop stops at the first entry whose command is null, or after 200 entries. A positive
     * defaultCounter is the number of columns the first table may hold before it is flushed into
     * vl; after that flush, or when it is zero from the start, a non-null customPads gets a new
     * page each time the fifth column is opened.
     */
    public void buildButtonGrid(ComponentActivity ac, Context ctxt, LinearLayout vl, int deviceIndex, String command, String dialogTitle, ImagePagerAdapter customPads, String[][] commands, int defaultCounter, int defaultKeycolor, int defaultScan) {
        LinearLayout volumeLayout;
        // Used only for volume key sizes: 7% of screen width per unit of volumeScale, or 6% above
        // density 1.
        double scaleCorrection = 0.07;
        int volumeIndex = 1;

        LinearLayout tempvl = (LinearLayout) ac.findViewById(R.id.UIvbuttonlayout1);

        if (MyAV.lastDensityValue > 1) {
            scaleCorrection = 0.06;
        }
        volumeLayout = new LinearLayout(ctxt);

        // Type 99 keys are placed in volumeLayout; that strip is attached, inside a horizontal
        // scroller, only when the activity has UIvbuttonlayout1.
        if (tempvl != null) {
            HorizontalScrollView scrollView = new HorizontalScrollView(ctxt);
            scrollView.setHorizontalScrollBarEnabled(false);
            //create layout to host buttons
            volumeLayout.setOrientation(0);
            volumeLayout.setId(0x1869f);
            //fill Horizontal Scrollview
            scrollView.addView(volumeLayout);
            tempvl.addView(scrollView);

        }

        int numberofRows = 1;
        TableLayout tl = new TableLayout(ctxt); //create new table layout; (for table in scrollview, if activated)
        //scale - less scale for more 16:9
        float buttonScale = 1.1f;
        // The checks run in increasing order so the last one met wins: density 0.5 gives 1.1, 1.0
        // gives 1.0, 2.0 gives 1.4.
        if (MyAV.lastDensityValue >= 0.6) {
            buttonScale = 1.0f;
        }
        if (MyAV.lastDensityValue >= 1.6) {
            buttonScale = 1.4f;
        }

        //Create TableRow for buttons
        TableRow buttonlayout = new TableRow(ctxt);

        buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


        //Create LinearLayout - holds layout for single button row with each button with extra legend
       LinearLayout vbuttonlayout = new LinearLayout(ctxt);
        // vbuttonlayout is the column being filled; it is added to buttonlayout only when a new
        // column starts or the list ends.
        vbuttonlayout.setOrientation(LinearLayout.VERTICAL);

        int buttonsPerColumn = 0;
        // The extra key is skipped for the primary layout and when column 35 of the device's
        // product entry is null or a single character; when added it takes the first slot of the
        // first column.
        if (deviceIndex != MyAV.primaryLayout && MyAV.productTable[deviceIndex][35] != null && MyAV.productTable[deviceIndex][35].length() > 1) { //add DLNA button with legend



            new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, vbuttonlayout, "btn_rectangle" + dialogTitle, "dlna_logo", "NOCODE-DLNA", 0.1055, MyAV.screenHeightPx * 0.1055 * buttonScale, 0.5, 0, defaultKeycolor, 0);

            buttonsPerColumn = 1;

        }
        // i indexes entries across all rows of commands; type 40 advances it by one more inside
        // the body.
        for (int i = 0; i < 200; i++) {
            //button with legends
            LinearLayout vbuttonlayouti = new LinearLayout(ctxt);
            LinearLayout buttoni = new LinearLayout(ctxt);

            // A null command ends the list; the open column is added here because the normal path
            // only adds a column when the next one starts.
            if (commands[2][i] == null) {
                buttonlayout.addView(vbuttonlayout); //add last cell
                break;
            }

            int buttoncolor = defaultKeycolor;

            int listid = deviceIndex;
            // When row 9 holds a device index the key is sent through that device and coloured
            // green, or red when that device's product type in column 2 is "TV"; otherwise the
            // current device and the default colour are used.
            if (commands[9][i] != null) {
                listid = Integer.parseInt(commands[9][i]);
                buttoncolor = Color.parseColor("#00FF00");
                if (MyAV.productTable[listid][2] != null && MyAV.productTable[listid][2].equals("TV")) {
                    buttoncolor = Color.parseColor("#FF0000");
                }
            }

            String legendText = "TEXT:" + commands[8][i];
            int buttonTypeInt = Integer.parseInt(commands[7][i]);

            // A new column opens when five slots are used, when a type 1 or 40 key would join a
            // non-empty column, or when a two-slot type 30 key finds one slot left; e.g. with four
            // slots used a type 30 key starts a fresh column instead of taking slots five and six.
            if (buttonsPerColumn >= 5 || ((buttonTypeInt == 1 || buttonTypeInt == 40) && buttonsPerColumn != 0) || (buttonsPerColumn == 4 && buttonTypeInt == 30)) {

                //start a new column
                    buttonlayout.addView(vbuttonlayout); //add column
                    vbuttonlayout = new LinearLayout(ctxt);
                    vbuttonlayout.setOrientation(LinearLayout.VERTICAL);
                    // numberofRows counts the columns of the current table row, starting at 1 for
                    // the open column.
                    numberofRows++;
                    buttonsPerColumn = 0;
                }



            //if number of columns exceeded end layout. (used for custom layout)
            if (defaultCounter > 0) {
                // When the first table already holds defaultCounter closed columns it is flushed
                // into vl; resetting defaultCounter to 0 makes this happen once and hands later
                // paging to the customPads check at the end of the loop.
                if (numberofRows > defaultCounter) {
                    tl.addView(buttonlayout);
                    tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    vl.addView(tl);
                    tl = new TableLayout(ctxt);
                    buttonlayout = new TableRow(ctxt);
                    buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    defaultCounter = 0;

                    numberofRows = 1;
                    buttonsPerColumn = 0;
                }
            }

            //Generate buttons:

            //Generate normal button type,
            if (buttonTypeInt < 40) {
                int qmark1Found = 0;
                // qmark1Found is the number of pieces left by splitting on "%@"; split drops
                // trailing empty pieces, so "a%@b%@c" gives 3 and selects the menu style below,
                // while "a%@b%@" gives 2.
                if (commands[0][i].contains("%@")) {
                    qmark1Found = commands[0][i].split("%@").length;
                }

                int[] buttonid = null;
                if (buttonTypeInt == 30 || buttonTypeInt == 31) //make background switch. Add second button
                {
                    vbuttonlayouti.setOrientation(LinearLayout.VERTICAL);
                    float adjustedButtonSize = buttonScale;
                   // Type 30 reserves a cell two key heights tall (20.8% of screen height); type
                   // 31 a single key-sized cell, 10.4% tall and 10.4% times buttonScale wide.
                   if (buttonTypeInt == 30) {
                        vbuttonlayouti.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int) (MyAV.screenHeightPx * 0.208)));
                    } else {
                        vbuttonlayouti.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.104 * adjustedButtonSize), (int) (MyAV.screenHeightPx * 0.104)));
                    }
                    vbuttonlayouti.setBackgroundColor(0xFF303030);

                    // Type 31 builds no key here; its cell holds only the legend display added
                    // later.
                    if (buttonTypeInt == 30) {
                        //generate keys.
                        if (qmark1Found < 3) {
                            buttonid = new KeyViewBuilder().buildKey(ac, ctxt, 0, listid, buttoni, "btn_rectangle" + dialogTitle, legendText, commands[2][i], 0.104, MyAV.screenHeightPx * 0.104 * adjustedButtonSize, 0.5, 0, buttoncolor, defaultScan);
                        } else {
                            // Format strings with two or more "%@" markers use the menu key image
                            // and send the command wrapped in square brackets.
                            buttonid = new KeyViewBuilder().buildKey(ac, ctxt, 0, listid, buttoni, "btn_rectmenu" + dialogTitle, legendText, "[" + commands[2][i] + "]", 0.104, MyAV.screenHeightPx * 0.104 * adjustedButtonSize, 0.5, 0, buttoncolor, defaultScan);
                        }

                        buttonsPerColumn++; //switch button takes two slots

                    }
                } else {
                    // Plain keys go straight into the column, unlike switch keys, which sit in
                    // buttoni inside vbuttonlayouti.
                    if (qmark1Found < 3) {

                            buttonid = new KeyViewBuilder().buildKey(ac, ctxt, 0, listid, vbuttonlayout, "btn_rectangle" + dialogTitle, legendText, commands[2][i], 0.104, MyAV.screenHeightPx * 0.104 * buttonScale, 0.5, 0, buttoncolor, defaultScan);

                    } else {

                            buttonid = new KeyViewBuilder().buildKey(ac, ctxt, 0, listid, vbuttonlayout, "btn_rectmenu" + dialogTitle, legendText, "[" + commands[2][i] + "]", 0.104, MyAV.screenHeightPx * 0.104 * buttonScale, 0.5, 0, buttoncolor, defaultScan);


                    }
                }


                // Every type below 40 takes one slot here; type 30 has already taken its extra
                // one.
                buttonsPerColumn++;

                // For type 20 the first view id returned by buildKey is stored in column 15 of the
                // queue entry whose column 7 equals the device's column 17 value, "?" and the
                // command; an id already stored there is kept. The scan stops at the first empty
                // entry or after 200.
                if (buttonTypeInt == 20 && buttonid != null && buttonid.length > 0) {
                    for (int j = 0; j < 200; j++) {

                        if (MyAV.commandQueueTable[MyAV.currentLayout][j][0] == null) {
                            break;
                        }

                        if (MyAV.commandQueueTable[MyAV.currentLayout][j][7].equals(MyAV.productTable[MyAV.currentLayout][17] + "?" + commands[2][i])) {
                            if (MyAV.commandQueueTable[MyAV.currentLayout][j][15] == null) {
                                MyAV.commandQueueTable[MyAV.currentLayout][j][15] = "" + buttonid[0];
                            }
                            break;
                        }

                    }
                }

            }

            // Types 30, 31 and 40 get the extra legend or volume parts; 30 and 31 have already
            // built their key cell above.
            if (buttonTypeInt == 40 || buttonTypeInt == 30 || buttonTypeInt == 31) {

                float volumeScale = 1.0f;
                float volumeScale2 = 0.23f;

                boolean bHasLegend=false;

                // Entry i+2 is read ahead: a "QUESTION" marker there gives a volume pair a value
                // display, and switch types always have one. With a display the volume keys shrink
                // from 0.23 to 0.19.
                if (commands[0][i + 2] != null && commands[0][i + 2].equals("QUESTION")==true || buttonTypeInt == 30 || buttonTypeInt == 31) {
                    bHasLegend = true;
                    volumeScale2 = 0.19f;
                }

                TableLayout vbuttonTablelayouti = new TableLayout(ctxt);
                // On low-density screens volume keys use a larger width factor, 2.5, or 2.3 below
                // density 0.6 because the second check overrides the first; with a display
                // volumeScale2 becomes 0.21 there.
                if (MyAV.lastDensityValue < 1.0) {
                    volumeScale = 2.5f;
                    if(bHasLegend==true)
                    {
                        volumeScale2 = 0.21f;
                    }
                }
                if (MyAV.lastDensityValue < 0.6) {
                    volumeScale = 2.3f;
                }


                TableRow buttonRow = new TableRow(ctxt);


                // Type 40 builds a vertical stack: a small spacer row, the caption from row 8 of
                // entry i+2, the + key with entry i's command, then the optional display and the -
                // key with entry i+1's command.
                if (buttonTypeInt == 40) {
                    TextView textlegend = new TextView(ctxt);
                    LinearLayout padding_column = new LinearLayout(ctxt);
                    padding_column.setOrientation(LinearLayout.VERTICAL);
                    padding_column.setGravity(Gravity.CENTER_HORIZONTAL);
                    if (MyAV.lastDensityValue > 1) {
                        padding_column.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.084), (int) (MyAV.screenHeightPx * 0.08)));
                    }


                    //set text color
                    textlegend.setText(commands[8][i + 2]);
                    textlegend.setTextColor(0xFFffffff);
                    textlegend.setTypeface(MyAV.tf3, Typeface.NORMAL);
                    textlegend.setGravity(Gravity.CENTER_HORIZONTAL);

                    //make row with text as a space around it
                    LinearLayout space = new LinearLayout(ctxt);
                    space.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.008), (int) (MyAV.screenHeightPx * 0.015)));
                    buttonRow.addView(space);
                    vbuttonTablelayouti.addView(buttonRow);

                    //make row with buttons
                    buttonRow = new TableRow(ctxt);

                        {
                            if (MyAV.lastDensityValue < 1.0) {
                                // Caption text is 1.9% of screen height below density 1, else
                                // 2.4%, e.g. 19 px or 24 px on a 1000 px screen.
                                textlegend.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.019));
                            } else {
                                textlegend.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.024));
                            }
                            padding_column.addView(textlegend);
                            vbuttonTablelayouti.addView(padding_column);
                    }

                    buttonRow.setGravity(Gravity.CENTER);
                    //button up
                    new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, buttonRow, "btn_vol" + dialogTitle, "TEXT:+", commands[2][i], volumeScale2, MyAV.screenWidthPx * scaleCorrection * volumeScale, 0.5, 0, defaultKeycolor, 0);

                    vbuttonTablelayouti.addView(buttonRow);
                }
                //Add update hooks to questionmark Buttons

                //---------------------------QUestion Mark----------------------
                if (bHasLegend==true && MyAV.currentLayout != 999)
                {

                    // The display is a TextView showing "--" whose id ties it to a queue entry:
                    // the entry matched as for type 20 keeps its stored id or receives the next
                    // nextTagId, so repeated builds reuse one id. With no matching entry the id
                    // stays 9999.
                    TextView qtextView = new TextView(ctxt);

                    int qr = 9999;
                    for (int q = 0; q < 200; q++) {
                        if (MyAV.commandQueueTable[MyAV.currentLayout][q][0] == null) {
                            break;
                        }

                        if (MyAV.commandQueueTable[MyAV.currentLayout][q][7].equals(MyAV.productTable[MyAV.currentLayout][17] + "?" + commands[2][i])) {
                            if (MyAV.commandQueueTable[MyAV.currentLayout][q][15] == null) {
                                nextTagId++;
                                qr = nextTagId;
                                MyAV.commandQueueTable[MyAV.currentLayout][q][15] = "" + qr;
                            } else {
                                qr = Integer.parseInt(MyAV.commandQueueTable[MyAV.currentLayout][q][15]);
                            }
                            break;
                        }
                    }
                    qtextView.setId(qr);

                    qtextView.setTypeface(MyAV.typeface2, Typeface.NORMAL);
                    qtextView.setTextColor(0xFF1AB4F4);
                    // Display text is 5.9% of screen height, 3.8% below density 1, and 72% of that
                    // for switch types, e.g. 59 then 42 px on a 1000 px screen.
                    int tsize = (int) (MyAV.screenHeightPx * 0.059);


                    qtextView.setText("--");

                    LinearLayout space = new LinearLayout(ctxt);

                    if (MyAV.lastDensityValue < 1.0) {
                        tsize = (int) (MyAV.screenHeightPx * 0.038);

                    }

                    // Only volume pairs get the 3% or 6% tall spacer; switch types instead give
                    // the display a full key height, 10.55%.
                    if (buttonTypeInt == 40) {
                        //simulate the padding only on the volume button
                        if (MyAV.lastDensityValue < 1.0) {
                            space.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.03)));


                        } else {
                            space.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.06)));
                        }

                    }
                    if (buttonTypeInt == 30 || buttonTypeInt == 31) {
                        tsize = (int) (tsize * 0.72);//reduce font size


                        space.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeightPx * 0.1055)));
                    }

                    qtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
                    qtextView.setGravity(Gravity.CENTER);
                    space.addView(qtextView);
                    space.setGravity(Gravity.CENTER);

                    //small bottom padding below the question mark

                    space.setPadding(0, 0, 0, (int) (MyAV.screenHeightPx * 0.006));
                    vbuttonTablelayouti.addView(space);

                    //-----------------------End question mark----------//

                    if (buttonTypeInt == 30 || buttonTypeInt == 31) {

                        // Switch cells join the column only here, display on top and key below, so
                        // they depend on bHasLegend and a currentLayout other than 999.
                        vbuttonlayouti.addView(vbuttonTablelayouti);
                        vbuttonlayouti.addView(buttoni);
                        vbuttonlayout.addView(vbuttonlayouti);//add button to column
                    }
                }
                    if (buttonTypeInt == 40) {
                        //button down
                        TableRow buttonRowdown = new TableRow(ctxt);
                        buttonRowdown.setGravity(Gravity.CENTER);


                        // The - key reuses the + key's sizes and passes 180 as the third argument.
                        new KeyViewBuilder().buildKey(ac, ctxt, 180, deviceIndex, buttonRowdown, "btn_vol" + dialogTitle, "TEXT:-", commands[2][i + 1], volumeScale2
                                       , MyAV.screenWidthPx * scaleCorrection * volumeScale, 0.5, 0, defaultKeycolor, 0);


                        vbuttonTablelayouti.addView(buttonRowdown);
                        // The volume table joins the column even when the display was skipped.
                        vbuttonlayout.addView(vbuttonTablelayouti);//add button column
                    }

                    if (buttonTypeInt == 40) {
                        // Together with the loop's own increment this skips entry i+1, which
                        // served as the - command; forcing the count to 5 makes the next key open
                        // a new column.
                        i++;
                        buttonsPerColumn = 5; //5 always starts a new column.
                    }



            }

            else if (buttonTypeInt == 99) {

                String ldimage_id = "btn_inputnew";
                String legendText2 = legendText;
                if (legendText != null && legendText.contains("IMG:")) //have background image, show it
                {
                    // The legend has the form "TEXT:<name>IMG:<url>". Unless the download has
                    // failed, the image id is cleared and the legend becomes "IMG:<name>".
                    String[] crfeedbackimg = legendText.split("IMG:");
                    legendText2 = crfeedbackimg[0].replace("TEXT:", "");

                    boolean downloadFailed = (new ImageDownloader()).downloadImage(ac, ctxt, crfeedbackimg[0].replace("TEXT:", ""), crfeedbackimg[1]);

                    if (downloadFailed == false) {
                        ldimage_id = "";
                        legendText2 = "IMG:" + crfeedbackimg[0].replace("TEXT:", "");
                    } else {
                        legendText2 = crfeedbackimg[0];

                    }

                } else {
                    // Without an image the legend gets the suffix ":#FFFFFF:0.5" and the key keeps
                    // the btn_inputnew image.
                    legendText2 = legendText + ":#FFFFFF:0.5";
                }

                //fix image size
                if (MyAV.lastDensityValue < 1.0) {
                    // Input keys are 0.1 of height with a 1.3 factor below density 1, otherwise
                    // 0.13 with 1.6, e.g. 130 or 208 on a 1000 px screen.
                    new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, volumeLayout, ldimage_id, legendText2, commands[2][i], 0.1, MyAV.screenHeightPx * 0.1 * 1.3, 0.9, 0.4, defaultKeycolor, 0);
                } else {
                    new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, volumeLayout, ldimage_id, legendText2, commands[2][i], 0.13, MyAV.screenHeightPx * 0.13 * 1.6, 0.9, 0.5, defaultKeycolor, 0);
                }
            }




            //if number of columns exceeded end layout. (used for custom layout)
            if (customPads != null && defaultCounter == 0) {
                // Once the fifth column is opened the four closed ones form a page tagged "cust"
                // plus a running index; the open column carries over to the next page.
                if (numberofRows == 5) {
                    tl.addView(buttonlayout);

                    tl.setTag("cust" + volumeIndex);
                    volumeIndex++;
                    customPads.addView(tl);
                    tl = new TableLayout(ctxt);

                    buttonlayout = new TableRow(ctxt);

                    buttonlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    numberofRows = 1;

                }
            }
        }



        // Whatever columns remain, including the one closed at the null entry, form the final
        // table.
        tl.addView(buttonlayout); //add last row

        //draw table: add to pager or to the given layout




    tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        // The final table goes to the pager with the next "cust" index when paging was active,
        // otherwise to vl.
        if (customPads != null && defaultCounter == 0) {
        tl.setTag("cust" + volumeIndex);
        customPads.addView(tl);
    } else {
        vl.addView(tl);

    }
}

}
