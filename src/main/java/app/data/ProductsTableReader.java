package app.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.state.IrDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the column names of a table in the database the helper opens.
 */
public class ProductsTableReader {

    /**
     * Returns the table's column names in order, or null when the table does not exist. The helper
     * is left open for the caller.
     */
    public List<String> read(Activity activity, Context context, String table, IrDatabaseHelper helper) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        if (columns.isEmpty()) return null;
        return columns;
    }
}
