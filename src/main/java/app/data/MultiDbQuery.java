package app.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import app.state.IrDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one query on several databases and collects the first column of every row, in database
 * order.
 */
public class MultiDbQuery {
    public static List<String> queryFirstColumnAll(Activity activity, Context context, String[] dbnames, String query) {

        // local variables
        IrDatabaseHelper irdbh[] = new IrDatabaseHelper[dbnames.length];
        Cursor cursorlist[] = new Cursor[dbnames.length];

        // Open and prepare multiple databases
        for (int i = 0; i< cursorlist.length; i++) {

            irdbh[i] = new IrDatabaseHelper(context, dbnames[i], null, 1);
            // Every database is opened and queried before merging, because MergeCursor reads from
            // all the cursors at once.
            cursorlist[i] = irdbh[i].getReadableDatabase().rawQuery(query, null);

        }

        List<String> queryresults = new ArrayList<String>();

        // RUN QUERY ON EVERY FILE --> start query here

        MergeCursor cursor = new MergeCursor(cursorlist);

        // collect the first column of all merged rows
        if (cursor.getCount() > 0) {
            cursor.moveToFirst(); queryresults.add(cursor.getString(0));
            // query all other mergecursors
            while (cursor.moveToNext()) {
                queryresults.add(cursor.getString(0));
            }
        }

        cursor.close();

        // Closing multiple databases

        for (int i = 0; i< cursorlist.length; i++) { cursorlist[i].close(); irdbh[i].close(); }

        return queryresults;

    }
}
