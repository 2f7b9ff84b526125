package startup;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs the databases that ship in the assets into the app's databases folder, where
 * IrDatabaseHelper opens them by name.
 */
public class DatabaseInstaller {

    /** True when path is a file that opens as an SQLite database. */
    public boolean isDatabaseValid(String path) {
        if (!new File(path).isFile()) return false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            db.close();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** Copies the device catalogue (asset myDB.db) to databases/myDB. */
    public void prepareMainDatabase(Activity activity, Context context) {
        installDatabase(activity, "myDB.db", "myDB");
    }

    /** Copies the asset database to databases/name, replacing what is there. */
    public boolean installDatabase(Activity activity, String asset, String name) {
        return copyAsset(activity, asset, new File(MyAV.filesPath + "databases/" + name));
    }

    /** Copies the asset to target; false when the asset is missing or the copy fails. */
    public boolean copyAsset(Activity activity, String asset, File target) {
        target.getParentFile().mkdirs();
        try {
            InputStream in = activity.getAssets().open(asset);
            FileOutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
