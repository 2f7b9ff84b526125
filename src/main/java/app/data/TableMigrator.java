package app.data;

import android.content.Context;
import android.database.Cursor;

import app.state.IrDatabaseHelper;

import com.ixveren.myav.MyAV;

public class TableMigrator {

    public void dropColumn(Context context, String dbname, String tablename, String droppedcolumn) {

        // create an instance of the database
        IrDatabaseHelper irdbh = new IrDatabaseHelper(context, dbname, null, 1);

        // check if table needs to be migrated

        // get information about the table columns and if we should switch tables
        boolean switchtables=false;
        Cursor tablemigratecur = irdbh.getReadableDatabase().rawQuery("PRAGMA table_info("+tablename+");", null);
        int count= tablemigratecur.getCount();

        String newtableselectcolumn = "";
        String createtablecolumns = "(";

        // find the columns we will migrate to
        if (count > 0) {
            for (int i = 0; i< count; i++) {

                tablemigratecur.moveToPosition(i);

                String name = tablemigratecur.getString(1);

                // check if this is the column we drop in new table
                if (name != null && !name.equals(droppedcolumn)) {

                    // we found a column we keep in columns we select properties from
                    name = "\""+name+"\"";
                    createtablecolumns += name + " ";
                    // The select list keeps the bare names, while the create list quotes them.
                    newtableselectcolumn += (String) tablemigratecur.getString(1) + ",";

                    String type_column = (String) tablemigratecur.getString(2);
                    if (type_column != null)
                        createtablecolumns += type_column + " ";

                    // get 'not null' (true) or false
                    int notNull = (tablemigratecur.getInt(3) == 1) ? 1 : 0;


                    // setting default value
                    String defaultvalue = (String) tablemigratecur.getString(4);
                    // The default is wrapped in parentheses so expression defaults stay valid in
                    // the new CREATE TABLE.
                    if (defaultvalue != null)
                        createtablecolumns += "DEFAULT (" + defaultvalue + ") ";

                    // Setting Primary Key
                    if (tablemigratecur.getInt(5) == 1) {
                        createtablecolumns += "PRIMARY KEY ";
                    }

                    // add a comma, the last one is cut later
                    createtablecolumns += ",";

                } else {

                    // the dropped column is left out...
                    switchtables=true;
                    // the table has the column to drop and therefore needs migration
                }

            }

        }

        // table has the column to drop so we need to migrate

        String insertintosql="";

        // Only a table that actually holds the dropped column is rebuilt; otherwise it is left
        // untouched.
        if (switchtables) {
            // start migration

            int columncount=count-1;

            // get the column parameters
            createtablecolumns = createtablecolumns.substring(0, createtablecolumns.length() - 1);
            createtablecolumns += ")";

            // Cuts the trailing comma, so "a,b," becomes "a,b".
            newtableselectcolumn = newtableselectcolumn.substring(0, newtableselectcolumn.length() - 1);

            // erase last migration failed or not
            irdbh.getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+tablename+"_old;");
            // rename the table and migrate...
            irdbh.getWritableDatabase().execSQL("ALTER TABLE "+tablename+" RENAME TO "+tablename+"_old;");
            irdbh.getWritableDatabase().execSQL("CREATE TABLE "+tablename+""+createtablecolumns);
            // Only rows whose dropped column is NULL are copied; every other row is lost when the
            // old table is dropped.
            Cursor buttondeletestepmigratecursor = irdbh.getReadableDatabase().rawQuery("SELECT "+newtableselectcolumn+" FROM " + tablename + "_old WHERE "+droppedcolumn+" IS NULL;", null);
            int buttonmigratecount = buttondeletestepmigratecursor.getCount();

            // copy the rows whose dropped column is empty into the new table, without that column...
            if (buttonmigratecount > 0) {
                for (int i = 0; i< buttonmigratecount; i++) {
                    buttondeletestepmigratecursor.moveToPosition(i);
                    String single_row = "(";

                    // columncount is count-1 and matches the select list, because exactly one
                    // column was left out.
                    for (int c = 0; c < columncount; c++) {
                        int type = buttondeletestepmigratecursor.getType(c);
                        // Cursor types above 2 (string and blob) are quoted and have their single
                        // quotes doubled, so "it's" becomes 'it''s'; null, integer and float
                        // values go in unquoted.
                        if (type > 2) {
                            single_row+="'";
                        }
                        // quoted values get their single quotes escaped
                        single_row+=(type > 2) ? buttondeletestepmigratecursor.getString(c).replace("'", "''") : buttondeletestepmigratecursor.getString(c);
                        if (type > 2) {
                            single_row+="'";
                        }

                        single_row+=",";

                    }

                    // cut last comma and assemble sql
                    single_row=single_row.substring(0,single_row.length()-1);
                    single_row+=")";

                    // Above SDK 15 all rows go into one multi-row INSERT; at SDK 15 and below each
                    // row is inserted separately.
                    if (MyAV.androidSdkVersion>15) {
                        // prepare a multiple query for the table...
                        if (i == 0) {
                            insertintosql += single_row;
                        } else {
                            insertintosql += "," + single_row;
                        }
                    } else {

                        // save the table in android 4.0 just insert line by line...
                        irdbh.getWritableDatabase().execSQL("INSERT INTO "+tablename+" (" + newtableselectcolumn + ") VALUES " + single_row);

                    }

                }

                // insert sql
                if (MyAV.androidSdkVersion>15) {
                    // insertintosql holds every row, e.g. "(1,'a'),(2,'b')", and is run as a
                    // single statement.
                    irdbh.getWritableDatabase().execSQL("INSERT INTO "+tablename+" (" + newtableselectcolumn + ") VALUES " + insertintosql);
                }

                // close the connection since writeable

                irdbh.close();
            }

            // cleanup temp table
            irdbh.getWritableDatabase().execSQL("DROP TABLE "+tablename+"_old;");

            // When no rows were copied, this cursor stays open until here.
            buttondeletestepmigratecursor.close();

        }

        tablemigratecur.close();
        irdbh.close();
    }

}
