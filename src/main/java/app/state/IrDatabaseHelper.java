package app.state;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the app's SQLite databases by its file name. The databases come ready-made (copied
 * from the assets at start-up) or the code that uses them creates its own tables, so there is no
 * schema here.
 */
public class IrDatabaseHelper extends SQLiteOpenHelper {

    public IrDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
