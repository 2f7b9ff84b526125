package app.channels;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.state.IrDatabaseHelper;

import com.ixveren.myav.MyAV;

import java.io.File;

/**
 * Writes the channel order held in MyAV.codeTable (column 2, keyed by the _id in column 8)
 * back to the userorder column of the current layout's channel database, so that rows loaded
 * without an order keep the one they were shown in.
 */
public class ChannelOrderSaver {

	public void save(Activity activity, Context context, int delayMs) {
		if (delayMs > 0) {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// the device's own channel table is used when one exists, as in ChannelDragListener
		String dbName = "user_channels";
		if (MyAV.productTable[MyAV.currentLayout][9] != null && MyAV.productTable[MyAV.currentLayout][9].startsWith("$")) {
			String mac = MyAV.productTable[MyAV.currentLayout][31].replace(":", "");
			if (new File(MyAV.filesPath + "databases/device_channels_" + mac).exists()) dbName = "device_channels_" + mac;
		}
		IrDatabaseHelper helper = new IrDatabaseHelper(context, dbName, null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int r = 0; r < MyAV.dlnaItemCount && r < MyAV.codeTable.length; r++) {
				String[] row = MyAV.codeTable[r];
				if (row != null && row[2] != null && row[8] != null) {
					db.execSQL("UPDATE channels SET userorder = ? WHERE _id = ?", new Object[]{row[2], row[8]});
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	/**
	 * Saves the order on a worker thread after delayMs.
	 */
	public void scheduleUpdate(final Activity activity, final Context context, final int delayMs) {
		new Thread() {
			public void run() {
				try {
					save(activity, context, delayMs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
