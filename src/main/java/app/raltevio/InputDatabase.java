/*
 * Moves a model's input list between the avrinputs table of the settings database and the shared
 * NetworkState.callbacks list. saveInputs replaces every stored row for the model with the current
 * list, loadInputs appends one entry per stored row in saved order, and deleteInputsForModel
 * clears the model's rows. Each method opens its own helper and closes it before returning, so no
 * connection is held between calls.
 */
package app.raltevio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.IrDatabaseHelper;
import app.state.NetworkState;

public class InputDatabase {
    public InputDatabase() {

    }

    /**
     * Only rows whose avrmodel equals modelName are deleted; a model with no rows is left as it
     * was.
     */
    public void deleteInputsForModel (ComponentActivity activity, Context context, String modelName) {
        SQLiteOpenHelper irHelper = new IrDatabaseHelper(context,
                "settings", null, 1);
        SQLiteDatabase db = irHelper.getWritableDatabase();
        db.execSQL("DELETE FROM avrinputs WHERE avrmodel=?", new Object[]{String.valueOf(modelName)});
        irHelper.close();
    }

    public void loadInputs(Activity activity, Context context, String modelName) {
        SQLiteOpenHelper irHelper = new IrDatabaseHelper(context, "settings", null, 1);
        SQLiteDatabase db = irHelper.getReadableDatabase();
        // Sorting by prodorder, which saveInputs writes as the list position, brings the rows back
        // in saved order; the column indexes read below follow this select list, 0 for command
        // through 9 for type.
        Cursor cursor = db.rawQuery("SELECT command,defaultlabel,userlabel,assignedto," +
                "sendpoweron,macro,prodorder,bgcolour,selectedcolour,type FROM avrinputs " +
                "WHERE avrmodel=? ORDER BY prodorder ASC", new String[]{String.valueOf(modelName)});
        int count = cursor.getCount();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                cursor.moveToPosition(index);
                String rulelabel = cursor.getString(1);
                String rulecommand = cursor.getString(0);
                cursor.getString(3); //ASSIGNED TO
                String sendpowercommand = cursor.getString(4);
                String tempmacro = cursor.getString(5);
                // Macro stays -1 unless the column is non-null and MyAV.isInteger accepts it, in
                // which case the text is parsed.
                int macro = -1;
                if (tempmacro != null) {
                    if (MyAV.isInteger(tempmacro)) {
                        macro = Integer.parseInt(tempmacro);
                    }
                }
                String userlabel = cursor.getString(2);
                // Only the literal text "null" becomes an empty label; a real SQL NULL stays null.
                if (userlabel != null && userlabel.equals("null")) {
                    userlabel = "";
                }
                String bgcolor = cursor.getString(7);
                String selectedcolor = cursor.getString(8);
                cursor.getString(9);
                final RalteVio ralteVio = new RalteVio();
                ralteVio.setCommand(rulecommand);
                ralteVio.setProdOrder(-1);
                ralteVio.setDefaultLabel(rulelabel);
                ralteVio.setPriority(-1);
                ralteVio.setMacro(macro);
                ralteVio.setSendPowerOn(sendpowercommand);
                ralteVio.setUserLabel(userlabel);
                ralteVio.setBackgroundColour(bgcolor);
                ralteVio.setSelectedColour(selectedcolor);

                // From a background thread runOnUiThread only queues the add, so callbacks may not
                // yet hold these entries when loadInputs returns; the queued adds still run in row
                // order.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { // return to UI Thread for this
                        NetworkState.callbacks.add(ralteVio);
                    }
                });

            }
        }
        cursor.close();
        irHelper.close();
    }

    public void saveInputs (Activity activity, Context context, String modelName) { //save to sqlite
        SQLiteOpenHelper irHelper = new IrDatabaseHelper(context, "settings", null, 1);
        SQLiteDatabase db = irHelper.getWritableDatabase();
        // Deleting first leaves no rows from an earlier, longer list once the inserts below
        // finish.
        db.execSQL("DELETE FROM avrinputs WHERE avrmodel=?", new Object[]{String.valueOf(modelName)});
        int size = NetworkState.callbacks.size();
        for (int c=0; c<size; c++ ) {
            String defaultLabel = NetworkState.callbacks.get(c).getDefaultLabel();
            String command = NetworkState.callbacks.get(c).getCommand();
            boolean skip = false;
            // Example: with primaryLayout 2 an entry with command NOAVR-3 is not written; with
            // primaryLayout 999 it is written with command NOAVR-999.
            if (command != null && command.startsWith("NOAVR-")) {
                if (MyAV.primaryLayout != 999) {
                    command = "NOAVR-999"; //don't save
                    skip = true;
                }
                else command = "NOAVR-999"; //normalise this one
            }
            if (skip) continue;
            System.out.println("INPUTDB==SAVE=defaultLabel=" + defaultLabel + "command=" + command + " INPUTDB==SAVE===");
            String sendPowerOn = NetworkState.callbacks.get(c).getSendPowerOn();
            // Stored as text, so -1 becomes "-1" for loadInputs to parse back.
            String macro = NetworkState.callbacks.get(c).getMacro() + "";
            String userLabel = NetworkState.callbacks.get(c).getUserLabel();
            String bgColor = NetworkState.callbacks.get(c).getBackgroundColour();
            String selectedColor = NetworkState.callbacks.get(c).getSelectedColour();
            String type = NetworkState.callbacks.get(c).getType();
            String sql = "INSERT INTO avrinputs (avrmodel,command,defaultlabel,userlabel,assignedto,sendpoweron,macro,bgcolour,selectedcolour,type,prodorder) VALUES (?,?,?,?,?,?,?,?,?,?,?);";
            String assignedTo = "";
            // prodorder is the list index c, so skipped entries leave gaps but the relative order
            // survives a reload; assignedto is always written empty, and every list entry must be
            // non-null because each is read through its getters.
            db.execSQL(sql, new Object[]{String.valueOf(modelName), command, defaultLabel, userLabel, assignedTo,
                    sendPowerOn, macro, bgColor, selectedColor, type, c});
        }
        irHelper.close();
    }


}
