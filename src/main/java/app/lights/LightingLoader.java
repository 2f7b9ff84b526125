package app.lights;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.state.IrDatabaseHelper;
import app.state.NetworkState;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lamps of NetworkState.groupList in a table of the settings database: with save true
 * the list is written (one row per lamp, its fields as a JSON array), with save false it is read
 * back (an empty list when nothing was saved).
 */
public class LightingLoader {

	public LightingLoader(Activity activity, Context context, String table, boolean save) {
		IrDatabaseHelper helper = new IrDatabaseHelper(context, "settings", null, 1);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ('position' INTEGER,'lamp' TEXT)");
			if (save) {
				db.beginTransaction();
				try {
					db.execSQL("DELETE FROM " + table);
					if (NetworkState.groupList != null) {
						for (int i = 0; i < NetworkState.groupList.size(); i++) {
							db.execSQL("INSERT INTO " + table + " ('position','lamp') VALUES (?,?)",
									new Object[]{i, new JSONArray(NetworkState.groupList.get(i)).toString()});
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} else {
				ArrayList<List<String>> lamps = new ArrayList<List<String>>();
				Cursor c = db.rawQuery("SELECT lamp FROM " + table + " ORDER BY position", null);
				while (c.moveToNext()) {
					JSONArray fields = new JSONArray(c.getString(0));
					List<String> lamp = new ArrayList<String>();
					for (int j = 0; j < fields.length(); j++) {
						lamp.add(fields.isNull(j) ? null : fields.getString(j));
					}
					lamps.add(lamp);
				}
				c.close();
				NetworkState.groupList = lamps;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
	}
}
