/*
 * Builds a transport control table tagged "trans". Three centered rows hold three rectangular keys
 * each (eject, play, record; rewind, stop, fast forward; skip back, pause, skip forward), and each
 * key sends prefix plus a fixed code. A fourth row holds colour keys taken from the product's
 * command table when product field 33 contains "CUSTOMCOLS" and at least one qualifying command is
 * found; otherwise four default red, green, yellow and blue keys are built. scaleFactor scales
 * only the nine transport keys, and the table goes to the pager adapter when one is given,
 * otherwise into buttonRoot.
 */
package app.remote.pad;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.ImagePagerAdapter;
import app.ui.KeyViewBuilder;

public class TransportPad {

    public void buildTransportPad(ComponentActivity activity, Context context, LinearLayout buttonRoot, int row, String prefix, String buttonStyle, ImagePagerAdapter adapter, float scaleFactor, int bgColor, int textColor) {

        TableLayout transportTable = new TableLayout(context);
        transportTable.setTag("trans");
        // Held as a LinearLayout so each new TableRow can be reassigned to it.
        LinearLayout transportLayout = new TableRow(context);
        transportLayout.setGravity(17);
        String btnStyle = "btn_rectangle" + buttonStyle;
        // The size value is screenHeightPx * 0.14 * scaleFactor; with a 1080 px high screen and
        // factor 1.5 it is 226.8.
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, btnStyle, "transport_ejectb", prefix + "EJECT", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_playb", prefix + "PLAY", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        // Only the record key passes this fixed colour in the text-colour position instead of the
        // caller's textColor.
        int textColor1 = Color.parseColor("#DC5C5C");
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "btn_circle0", prefix + "RECORD", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor1);
        transportTable.addView(transportLayout);

        // rewind; stop; fast forward
        transportLayout = new TableRow(context);
        transportLayout.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_rewindb", prefix + "REWIND", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_stopb", prefix + "STOP", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_fast_forwardb", prefix + "FASTFORWARD", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        transportTable.addView(transportLayout);

        // skip back; pause; skip forwards
        transportLayout = new TableRow(context);
        transportLayout.setGravity(17);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_skip_backb", prefix + "SKIPBACK", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_pauseb", prefix + "PAUSE", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout, "btn_rectangle" + buttonStyle, "transport_skip_forwardb", prefix + "SKIPFORWARD", 0.14, MyAV.screenHeightPx * 0.14 * scaleFactor, 0.5, 0.0, bgColor, textColor);
        transportTable.addView(transportLayout);
        transportLayout = new TableRow(context);
        transportLayout.setGravity(17);
        // red, green, yellow, blue
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.span = 3;
        LinearLayout transportLayout2 = new LinearLayout(context);
        transportLayout2.setLayoutParams(params);
        transportLayout2.setGravity(17);
        // count tracks qualifying colour commands; it decides when the scan stops and whether the
        // default keys below are built.
        int count = 0;
        if (MyAV.productTable[row][33] != null && MyAV.productTable[row][33].contains("CUSTOMCOLS")) {
            // The scan walks at most 400 command columns for this product and ends early at the
            // first column whose slot 2 is null, so entries after a gap are never read.
            for (int col = 0; col < 400; col++) {
                if (MyAV.commandTable[row][2][col] == null) {
                    break;
                }
                // Only commands whose slot 7 is "101" to "104" qualify. A qualifying command is
                // counted even when slot 2 names a colour not handled below; no key is built for
                // it, but it still counts toward the limit of four.
                if (MyAV.commandTable[row][7][col] != null && (MyAV.commandTable[row][7][col].equals("101") || MyAV.commandTable[row][7][col].equals("102") || MyAV.commandTable[row][7][col].equals("103") || MyAV.commandTable[row][7][col].equals("104"))) {
                    count++;
                    String colorName = MyAV.commandTable[row][2][col];
                    String colorText = MyAV.commandTable[row][8][col];
                    if (colorText != null) {
                        // Slot 8 becomes a label with a fixed grey, so "OK" turns into
                        // "TEXT:OK:#B0B0B0". A null slot 8 leaves the key with null text.
                        colorText = "TEXT:" + colorText + ":#B0B0B0";
                    }
                    if (colorName != null) {
                        String uniChar0040 = null;
                        // The slot 2 name must match exactly, case included, and it also forms the
                        // key code, so "RED" sends prefix + "RED".
                        if (colorName.equals("RED")) {
                            uniChar0040 = "#FA0000";
                        }
                        if (colorName.equals("GREEN")) {
                            uniChar0040 = "#0B8B32";
                        }
                        if (colorName.equals("YELLOW")) {
                            uniChar0040 = "#FFFF40";
                        }
                        if (colorName.equals("BLUE")) {
                            uniChar0040 = "#06DEE6";
                        }
                        if (uniChar0040 != null) {
                            int intVal = Color.parseColor(uniChar0040);
                            // The parsed colour goes in the position where the transport keys pass
                            // bgColor, with 0 for text colour; no spacer is placed between custom
                            // keys.
                            new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout2, "btn_circle0", colorText, prefix + colorName, 0.10, MyAV.screenHeightPx * 0.10, 0.9, 0.0, intVal, 0);
                        }
                    }
                }
                // Checked after each column, so at most four qualifying commands are handled.
                if (count == 4) {
                    break;
                }
            }
        }
        // Reached when the product lacks CUSTOMCOLS or the scan found no qualifying command. The
        // four default keys have no text and use the same fixed colours as the custom path.
        if (count == 0) {
            int textColor2 = Color.parseColor("#FA0000");
            new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout2, "btn_circle0", (String) null, prefix + "RED", 0.10, MyAV.screenHeightPx * 0.10, 0.9, 0.0, textColor2, 0);
            LinearLayout spaceBar = new LinearLayout(context);
            // Spacers between default keys are screenHeightPx * 0.01 wide and screenHeightPx *
            // 0.09 high, for example 10 by 97 px on a 1080 px high screen.
            spaceBar.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.01), (int) (MyAV.screenHeightPx * 0.09)));
            transportLayout2.addView(spaceBar);
            int textColor3 = Color.parseColor("#0B8B32");
            new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout2, "btn_circle0", (String) null, prefix + "GREEN", 0.10, MyAV.screenHeightPx * 0.10, 0.9, 0.0, textColor3, 0);
            spaceBar = new LinearLayout(context);
            spaceBar.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.01), (int) (MyAV.screenHeightPx * 0.09)));
            transportLayout2.addView(spaceBar);
            textColor2 = Color.parseColor("#FFFF40");
            new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout2, "btn_circle0", (String) null, prefix + "YELLOW", 0.10, MyAV.screenHeightPx * 0.10, 0.9, 0.0, textColor2, 0);
            spaceBar = new LinearLayout(context);
            spaceBar.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.01), (int) (MyAV.screenHeightPx * 0.09)));
            transportLayout2.addView(spaceBar);
            int textColor5 = Color.parseColor("#06DEE6");
            new KeyViewBuilder().buildKey(activity, context, 0, row, transportLayout2, "btn_circle0", (String) null, prefix + "BLUE", 0.10, MyAV.screenHeightPx * 0.10, 0.9, 0.0, textColor5, 0);
        }
        transportLayout.addView(transportLayout2);
        transportTable.addView(transportLayout);
        // -2 is WRAP_CONTENT in both directions.
        transportTable.setLayoutParams(new TableRow.LayoutParams(-2, -2));
        if (adapter != null) {
            adapter.addView(transportTable);
        } else {
            buttonRoot.addView(transportTable);
        }
    }
}
