/*
 * Loads the dialog texts for the device language from a bundled SQLite database into three
 * parallel static lists, which getTextForTag then searches. loadDialogs copies the dialogs.db
 * asset into the app's databases folder when needed. It then checks whether the dialogs table has
 * a column named after the language code, and reads tag, image and English text, using the
 * translation in place of the English where one exists. getTextForTag depends on loadDialogs
 * having run first.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.state.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogStore {

 /**
  * Index i of tags, images and texts describes the same dialog row. The lists are static, so all
  * instances share them, and they are replaced only when the query returns rows.
  */
 public static  List<String>tags;
 public static  List<String>images;
 public static  List<String>texts;

    public void loadDialogs(Activity activityToCheck, Context contextToCheck) {


        // This method makes local dialogs database and loads the dialog texts.
        Boolean isExternalDatabaseThere = new File(MyAV.filesPath + "databases/dialogs")
                .isFile();
        String isoCode = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        System.out.println("APPDIALOGS==country=" + country + " isoCode=" + isoCode + " curVersion==" + MyAV.appVersionCode + "lastVersion==" + MyAV.lastInstalledVersion);


        // The asset overwrites any existing file on first install (last version 0), when the file
        // is missing, or when the running version code is higher than the last installed one. A
        // failed copy is only printed, and the database is still opened below.
        if (MyAV.lastInstalledVersion == 0 || !isExternalDatabaseThere || MyAV.appVersionCode > MyAV.lastInstalledVersion) {
            // First installation, new version or missing database
            System.out.println("APPDIALOGS==making folder= last version=" + MyAV.lastInstalledVersion + " ispres=" + isExternalDatabaseThere + " ");
            // Make folders
            try {
                File file2 = new File(MyAV.filesPath + "databases/");
                file2.mkdirs();
                File file = new File(MyAV.filesPath + "databases/");
                file.mkdirs();
                file = new File(MyAV.filesPath + "databases/dialogs");
                // Copy database file from assets
                InputStream myInput = activityToCheck.getAssets().open("dialogs.db");
                System.out.println("APPDIALOGS==copying db");
                FileOutputStream myOutput = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // open local database to look up dialogs
        IrDatabaseHelper helper = new IrDatabaseHelper(contextToCheck, "dialogs", null, 1);
        Cursor myCursor = helper.getReadableDatabase().rawQuery("PRAGMA table_info(dialogs);", null);
        int rowCount = 0;
        int colCount = 0;
        rowCount = myCursor.getCount();
        colCount = 1;
        boolean languageExistOnDb = false;
        if (rowCount > 0) {
            for (int y = 0; y < rowCount; y++) {
                myCursor.moveToPosition(y);
                // retrieve db columns
                String tcolname = myCursor.getString(colCount);
                System.out.println("APPDIALOGS==tcolname==" + tcolname);
                if (tcolname != null && isoCode != null && tcolname.equals(isoCode)) {
                    // if found corresponding language-
                    languageExistOnDb = true;
                }
            }
        }
        String querystring = "";
        boolean englishOnly = false;
        // See if we must check translation or english only [if not in DB]
        if (isoCode.equals("en") || !languageExistOnDb) {
            englishOnly = true;
            querystring = "SELECT tag,image,en FROM dialogs";
        } else {
            if (languageExistOnDb) {
                querystring = "SELECT tag,image,en," + isoCode + " FROM dialogs";
            }

        }


        rowCount = 0;
        myCursor = helper.getReadableDatabase().rawQuery(querystring, null);
        rowCount = myCursor.getCount();


        if (rowCount > 0) {
            tags = new ArrayList<String>();
            images = new ArrayList<String>();
            texts = new ArrayList<String>();
            for (int y = 0; y < rowCount; y++) {
                myCursor.moveToPosition(y);
                String tag = myCursor.getString(0);
                String image = myCursor.getString(1);
                // A null image or the text null is stored as an empty string, so the images list
                // holds no nulls.
                if (image == null || image.equalsIgnoreCase("null")) {
                    image = "";
                }
                String data = myCursor.getString(2);


                if (!englishOnly) {
                    String translated = myCursor.getString(3); // add translation only if it exists
                    // A translation that is null or the text null falls back to the English text.
                    if (translated != null && !translated.equalsIgnoreCase("null")) {
                        data = translated;
                    }
                }
                tags.add(tag);
                images.add(image);
                texts.add(data);
            }

        }

        myCursor.close();
        helper.close();

    }

    /**
     * Returns the text of the first row with that tag, or an empty string if there is none. tags
     * stays null until loadDialogs has read at least one row.
     */
    public String getTextForTag(String tagToCheck) {
        String dialogText = "";
        int fndex = tags.indexOf(tagToCheck);
        if (fndex >= 0) {
            dialogText = texts.get(fndex);
        }

        return dialogText;
    }
}
