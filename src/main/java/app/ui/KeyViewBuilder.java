/*
 * Builds one remote-control key view and adds it to a parent layout. It first resolves
 * KEY_POSITION. That is either the row index in MyAV.commandTable whose column 2 label matches
 * commandName, or a special code: 1000 for unmatched, or 1001, 1003, 1004 or 1005 set from the
 * command name or device index. The position then decides the tint, the label text or image, the
 * listeners, and the tag and description set on the view. Returns the outer view's id and the
 * resolved position. View ids come from incrementing the static MyAV.idleTimeoutSeconds, so each
 * key uses several consecutive values.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.raltevio.InputDragListener;
import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.click.ItemTouchHandler;
import com.ixveren.myav.KeyTouchListener;
import app.click.RemoteKeyClickListener;
import app.dlna.ui.TransportClickListener;
import app.state.NetworkState;

public class KeyViewBuilder {

    public int[] buildKey(ComponentActivity activity, Context context, int keyRotation, int deviceIndex, LinearLayout parentLayout,
                          String imageName, String labelText, String commandName,
                          double aspectRatio, double keyWidth, double labelWidth,
                          double textSizeFactor, int imageColor, int textColor) {

        int keyId;
        // The checks below run in order, so the last match wins: "ALLPOWER-NOCODE" ends as 1004,
        // not 1001, and deviceIndex 999 always gives 1004.
        int KEY_POSITION = 1000;

        if (commandName.startsWith("ALLPOWER")) {
            KEY_POSITION = 1001;
        }

        if (commandName.startsWith("SETTINGS-")) {
            KEY_POSITION = 1003;
        }

        if (commandName.equals("AVHOME")) {
            KEY_POSITION = 1005;
        }

        if (commandName.contains("NOCODE") || commandName.contains("NOAVR-") || deviceIndex == 999) {
            KEY_POSITION = 1004;
        }

        int buttonPressModeAction = 0;

        if (KEY_POSITION == 1000) {

            // Scans at most 400 rows and stops at the first null label. "[MUTE]" matches a row
            // labelled "MUTE" as well as a row labelled "[MUTE]". A non-numeric column 5 value
            // makes parseInt throw NumberFormatException.
            for (int i2 = 0; i2 < 400; i2++) {

                String commandLabelCompareWith = MyAV.commandTable[deviceIndex][2][i2];
                if (commandLabelCompareWith == null) {
                    break;
                }


                if (commandLabelCompareWith.equals(commandName) || commandName.equals("[" + MyAV.commandTable[deviceIndex][2][i2] + "]")) {

                    String help = MyAV.commandTable[deviceIndex][5][i2]; // button function - pressmode
                    if (help != null) {
                        KEY_POSITION = i2;
                        buttonPressModeAction = Integer.parseInt(help);
                        break;

                    } else {
                        KEY_POSITION= i2;
                        break;
                    }
                }
            }
        }

        boolean isIrCommand = false;
        if (KEY_POSITION < 1000) {
            if (MyAV.commandTable[deviceIndex][0][KEY_POSITION] != null) {
                if (MyAV.commandTable[deviceIndex][0][KEY_POSITION].startsWith("IR--")) {
                    isIrCommand = true;
                }
            }
        }

        if (isIrCommand == true) {
            // && binds tighter than ||. So irFoundState 1 alone resets the key to 1000, and
            // otherwise a column 0 entry ending in "null" resets it only while not stopped.
            if ((MyAV.irFoundState == 1) || (MyAV.commandTable[deviceIndex][0][KEY_POSITION].endsWith("null")) && (NetworkState.stopped == false)) {
                KEY_POSITION = 1000;
            }
        }

        if (KEY_POSITION < 1000) {
            if (MyAV.commandTable[deviceIndex][8][KEY_POSITION] != null) {
                if (MyAV.commandTable[deviceIndex][8][KEY_POSITION].equals("Keyboard")) {
                    // Without a "TEXT:" prefix this label is later loaded as the image named
                    // icon_keyboard.
                    labelText = "icon_keyboard";
                }
            }
        } // <1000

        boolean isBlank = false;
        // Unmatched keys become blank placeholders only while not stopped; when stopped they keep
        // their given image and label.
        if (KEY_POSITION == 1000 && !NetworkState.stopped) {
            isBlank = true;
            imageName = "blank";
            commandName = "blank";
            labelText = "blank";
        }

        if (NetworkState.stopped) {
            textColor = Color.BLACK;
        }

        RelativeLayout outerLayout = new RelativeLayout(context);
        // The outer view's id is the first counter value taken for this key and is returned as
        // result[0].
        MyAV.idleTimeoutSeconds += 1;
        keyId = MyAV.idleTimeoutSeconds;
        outerLayout.setId(keyId);
        Bitmap bm1 = MyAV.loadBitmap(imageName, MyAV.filesPath + "images/" + imageName + ".webp");
        Drawable d = new BitmapDrawable(bm1);
        // Column 32 starting with "9" while stopped forces a white tint and draws matched keys
        // whose command ends in "null" at 20% opacity.
        if (NetworkState.stopped && MyAV.productTable[deviceIndex][32].startsWith("9")) {
            imageColor = Color.parseColor("#FFFFFF");
            if (KEY_POSITION < 1000) {
                if (MyAV.commandTable[deviceIndex][0][KEY_POSITION].endsWith("null")) {
                    outerLayout.setAlpha((float) 0.2);
                }
            }
        }
        // 0 means no tint. MULTIPLY keeps the image's shading under the colour.
        if (imageColor != 0) {
            d.setColorFilter(imageColor, PorterDuff.Mode.MULTIPLY);
        }

        outerLayout.setBackgroundDrawable(d);

        // Rotations of 90 and 270 are not applied; any other value, 0 included, is set as it is.
        if (keyRotation != 90 && keyRotation != 270) {
            outerLayout.setRotation(keyRotation);
        }

        RelativeLayout innerLayout = new RelativeLayout(context);

        if (KEY_POSITION < 1000) {
            if (MyAV.commandTable[deviceIndex][7][KEY_POSITION] != null) {
                // Column 7 equal to "20" adds a rectangle image behind the label inside the key.
                if (MyAV.commandTable[deviceIndex][7][KEY_POSITION].equals("20")) {
                    Bitmap bm2 = MyAV.loadBitmap("btn_rectangle_un", MyAV.filesPath + "images/" + "btn_rectangle_un" + ".webp");
                    innerLayout.setBackgroundDrawable(new BitmapDrawable(bm2));
                }
            }
        }
        MyAV.idleTimeoutSeconds = MyAV.idleTimeoutSeconds + 1;
        innerLayout.setId(MyAV.idleTimeoutSeconds);
        innerLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout.setGravity(Gravity.CENTER);

        // A label width of 0 makes the key fill the row width; otherwise keyWidth is used. Height
        // is always screenHeightPx * aspectRatio.
        if (labelWidth == 0) {
            outerLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((double) (MyAV.screenHeightPx) * aspectRatio)));
        } else {
            outerLayout.setLayoutParams(new TableRow.LayoutParams((int) keyWidth, (int) ((double) (MyAV.screenHeightPx) * aspectRatio)));
        }

        outerLayout.addView(innerLayout);


        // "TEXT:" labels give either text or, through "TEXT:IMG:", an image. Any other non-null
        // label names an image directly, as in the else branch.
        if (labelText != null && labelText.startsWith("TEXT:") && !commandName.equals("blank")) {

            TextView tv = new TextView(context);
            tv.setTypeface(MyAV.tf3, 0);
            tv.setTextColor(Color.BLACK);

            tv.setGravity(Gravity.CENTER);
            String s1;
            // "TEXT:IMG:name" becomes "IMG:name". "TEXT:Vol:#FF0000" gives "Vol" in red, then a
            // non-zero textColor overrides the colour, and column 8 text replaces the label when
            // present.
            if (labelText.contains("IMG:")) {
                s1 = labelText.replace("TEXT:", "");
            } else {
                s1 = labelText.split(":")[1];
                if (labelText.split(":").length > 2) {
                    tv.setTextColor(Color.parseColor(labelText.split(":")[2]));
                }
                if (textColor != 0) {
                    tv.setTextColor(textColor);
                }
                if (KEY_POSITION < 1000) {
                    if (MyAV.commandTable[deviceIndex][8][KEY_POSITION] != null) {
                        s1 = MyAV.commandTable[deviceIndex][8][KEY_POSITION];
                    }
                } // <1000
            } // not IMG

            if (s1 != null && s1.startsWith("IMG:")) {

                String s2 = s1.split(":")[1];
                LinearLayout textLayout = new LinearLayout(context);

                MyAV.idleTimeoutSeconds = MyAV.idleTimeoutSeconds + 1;
                textLayout.setId(MyAV.idleTimeoutSeconds);

                Bitmap bm3 = MyAV.loadBitmap(s2, MyAV.filesPath + "images/" + s2 + ".webp");

                if (bm3 != null) {
                    Drawable bitmapDrawable2 = new BitmapDrawable(bm3);
                    // 999999 leaves the image untinted, and 0 here means black.
                    if (textColor != 999999) {
                        if (textColor == 0) {
                            textColor = Color.BLACK;
                        }
                        bitmapDrawable2.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                    }

                    textLayout.setBackgroundDrawable(bitmapDrawable2);
                    // Height is screenHeightPx * aspectRatio * labelWidth, and width is that times
                    // the bitmap's width/height. Screen 2000, aspectRatio 0.1, labelWidth 0.5 and
                    // a 200x100 bitmap give 100 tall and 200 wide; circle buttons first scale
                    // aspectRatio by 0.6.
                    double factor = (double) bm3.getWidth() / (double) bm3.getHeight();
                    if (imageName != null && imageName.startsWith("btn_circle")) {
                        aspectRatio = aspectRatio * 0.6;
                    }
                    textLayout.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * aspectRatio * labelWidth * factor), (int) (MyAV.screenHeightPx * aspectRatio * labelWidth)));
                    innerLayout.addView(textLayout);
                    textLayout.setGravity(Gravity.CENTER);
                }
            } // (IMG)

            else {

                // keyWidth 200 gives 120. A value above the key height is capped at 70% of that
                // height. Otherwise it is halved for labels longer than 1 character and divided by
                // 1.5 for longer than 2, so "VOL" gets 40. Longer than 6 and longer than 8 each
                // divide by a further 1.1, and a positive textSizeFactor scales the result.
                int textSize = (int) (keyWidth * 0.6);

                if ((double) textSize > (double) MyAV.screenHeightPx * aspectRatio) {
                    textSize = (int) ((double) MyAV.screenHeightPx * aspectRatio * 0.7);
                } else {
                    if (s1.length() > 1) {
                        textSize = (int) (textSize / 2.0);
                    }
                    if (s1.length() > 2) {
                        textSize = (int) (textSize / 1.5);
                    }
                }


                if (s1.length() > 4) {
                    textSize = (int) (textSize / 1.0);
                }
                if (s1.length() > 6) {
                    textSize = (int) (textSize / 1.1);
                }
                if (s1.length() > 8) {
                    textSize = (int) (textSize / 1.1);
                }
                if (textSizeFactor > 0) {
                    textSize = (int) (textSize * textSizeFactor);
                }

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv.setText(s1 + "");

                MyAV.idleTimeoutSeconds = MyAV.idleTimeoutSeconds + 1;
                tv.setId(MyAV.idleTimeoutSeconds);
                innerLayout.addView(tv);
            }


        } // type != IMG:

        else {

            if (labelText != null) {

                LinearLayout textLayout = new LinearLayout(context);

                MyAV.idleTimeoutSeconds = MyAV.idleTimeoutSeconds + 1;
                textLayout.setId(MyAV.idleTimeoutSeconds);

                String s2;
                if (labelText.contains("IMG:")) {
                    // The "IMG:" prefix is stripped only for the file path; loadBitmap still gets
                    // the full label as its first argument.
                    s2 = labelText.replace("IMG:", "");
                } else {
                    s2 = labelText;
                }

                Bitmap bm3 = MyAV.loadBitmap(labelText, MyAV.filesPath + "images/" + s2 + ".webp");
                if (bm3 != null) {
                    Drawable bitmapDrawable2 = new BitmapDrawable(bm3);
                    // Unlike the "TEXT:IMG:" branch, a textColor of 0 here leaves the image
                    // untinted.
                    if (textColor != 0) {
                        bitmapDrawable2.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                    }

                    textLayout.setBackgroundDrawable(bitmapDrawable2);
                    double factor = (double) (bm3.getWidth()) / (double) bm3.getHeight();

                    textLayout.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * aspectRatio * labelWidth * factor), (int) (MyAV.screenHeightPx * aspectRatio * labelWidth)));
                    innerLayout.addView(textLayout);
                    textLayout.setGravity(Gravity.CENTER);
                }
            }


        } // type == IMG:


        // blank placeholder keys get no listeners, tag or description
        if (!isBlank) {

            // "btn_rectmenu" keys get only the touch handler. Other keys get a click listener when
            // the column 5 press mode is 0 (the transport one for device 999), and only
            // KeyTouchListener when it is not 0.
            if (imageName.startsWith("btn_rectmenu")) {
                outerLayout.setLongClickable(true);
                outerLayout.setOnTouchListener(new ItemTouchHandler());
            } else {

                if (buttonPressModeAction == 0) {

                    if (deviceIndex != 999) {
                        outerLayout.setOnClickListener(new RemoteKeyClickListener());
                    } else {
                        outerLayout.setOnClickListener(new TransportClickListener());
                    }

                    // The highlight touch effect is added only while not stopped.
                    if (!NetworkState.stopped) {
                        outerLayout.setOnTouchListener(new ButtonHighlightHolder().touchListener);
                    }
                } else {

                    outerLayout.setOnTouchListener(new KeyTouchListener());

                }

            } //else not rectmenu

            if (imageName.contains("btn_inputnew")) {
                // Dragging is enabled only outside parents 99999 and 50045 and when
                // MyAV.currentLayout is not 999.
                if (parentLayout.getId() != 99999 && (MyAV.currentLayout != 999) && (parentLayout.getId() != 50045)) { // enable dragging input buttons
                    outerLayout.setOnLongClickListener(new InputDragListener());
                    outerLayout.setOnDragListener(new InputDragListener());
                }
            }

            if (commandName.contains("ASSIGN")) {
                // Set last, so this replaces any click listener set above.
                outerLayout.setOnClickListener(new ActionClickHandler().clickListener);
            }

            outerLayout.setTag(commandName);
            // For example, device 3 at row 17 gives "3%-%17"; special positions appear as their
            // code, such as "3%-%1005".
            outerLayout.setContentDescription(deviceIndex + "%-%" + KEY_POSITION);
            outerLayout.setClickable(true);

        }


        parentLayout.addView(outerLayout);
        parentLayout.setGravity(Gravity.CENTER);

        // result[0] is the outer view id and result[1] the resolved position, which may be 1000 or
        // higher.
        int[] result = new int[2];
        result[0] = keyId;
        result[1] = KEY_POSITION;
        return result;
    }

}
