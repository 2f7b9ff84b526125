/*
 * Finds a product in the myDB products table by up to three model strings and returns its fields
 * in a fixed-position array.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.state.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

public class ProductLookup {
    /**
     * val2, val3 and val4 are tested against the model column used as a LIKE pattern, so a stored
     * model AB-% matches AB-40. Rows with core 9999 are excluded, and only the first match is
     * read. Slots 0 to 3 hold make, model, type and xmladdr, and slot 5 the display model; the
     * rest stay null, and no match gives all nulls. A port of :IR returns null while irFoundState
     * is 1.
     */
    public String[] findProductByModels(Context actcontext, String val1, String val2, String val3,String val4, String  displaymodelREMOVE) {
        String searchcommand = "";
        String[] pos = new String[20];
        IrDatabaseHelper onh = new IrDatabaseHelper(actcontext,
                "myDB", null, 1);
        // models are bound as arguments; a null model is matched as the text "null"
        searchcommand = "SELECT make,model,type,xmladdr,port,displaymodel FROM products WHERE  (? LIKE model OR ?  LIKE model OR  ? LIKE model) AND NOT core=9999" ;
        Cursor newCursor = onh.getReadableDatabase().rawQuery(searchcommand,
                new String[] {String.valueOf(val2), String.valueOf(val3), String.valueOf(val4)});
        String port = null;
        if (newCursor.getCount() > 0) {
            newCursor.moveToFirst();
            newCursor.getString(newCursor.getColumnIndex("make"));
            pos[0] = newCursor.getString(0);
            pos[1] = newCursor.getString(1);
            pos[2] = newCursor.getString(2);
            pos[3] = newCursor.getString(3);
            port = newCursor.getString(4);
            pos[5] = newCursor.getString(5);
        }
        newCursor.close();
        onh.close();
        if (port != null && port.equals(":IR")) {
            if (MyAV.irFoundState==1) {

                return null;


            }
        }

        return pos;
    }
}
