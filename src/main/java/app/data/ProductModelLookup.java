/*
 * Looks up the first product whose model equals the given text exactly and whose core is not 9999.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.state.IrDatabaseHelper;

public class ProductModelLookup {
    /**
     * Slots 0 to 4 get make, model, type, xmladdr and port. Slot 5 is never filled, and with no
     * match all six slots are null.
     */
    public String[] findProductByModel(Activity actinstance, Context actcontext, String val5) {
        String searchcommand;
        String[] pos = new String[6];
        IrDatabaseHelper onh = new IrDatabaseHelper(actcontext,
                "myDB", null, 1);

        // the model is bound as an argument; a null model is matched as the text "null"
        searchcommand = "SELECT make,model,type,xmladdr,port FROM products WHERE model= ? AND NOT core=9999";

        Cursor newCursor = onh.getReadableDatabase().rawQuery(searchcommand,
                new String[] {String.valueOf(val5)});
        if (newCursor.getCount() > 0) {
            newCursor.moveToFirst();
            newCursor.getString(newCursor.getColumnIndex("make"));
            pos[0] = newCursor.getString(0);
            pos[1] = newCursor.getString(1);
            pos[2] = newCursor.getString(2);
            pos[3] = newCursor.getString(3);
            pos[4] = newCursor.getString(4);
            newCursor.close();
        }
        onh.close();
        return pos;
    }
}
