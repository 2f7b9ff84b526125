/*
 * Lets the user change a channel's number through an AlertDialog with a phone-style text field. On
 * OK, the entered text is zero-padded to the current number's length and '*' or '#' become '-'. It
 * is then written to the column named in MyAV.codeTable[rowFocus][10] of the row whose _id is
 * codeTable[rowFocus][8], in the device_channels database for the current layout when that
 * applies, else in user_channels. Finally the in-memory table is updated and channels are
 * reloaded.
 */
package app.channels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.InputType;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

import app.state.IrDatabaseHelper;

import com.ixveren.myav.MyAV;

import java.io.File;

public class RenumberDialog {

    public void showRenumberDialog(final ComponentActivity mainActivity, final Context mainContext, final int rowFocus, final int prevRowFocus){
        String newTitle = MyAV.codeTable[rowFocus][9];
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainContext);
        alertDialog.setTitle("Renumber " + MyAV.codeTable[rowFocus][0] + ' ' + MyAV.codeTable[rowFocus][1] +  "\n Use '*' for '-'");
        final EditText changeChannelNumberName = new EditText(mainContext);
        // Phone input lets the user type digits, '*' and '#', which are turned into '-' below.
        changeChannelNumberName.setInputType(InputType.TYPE_CLASS_PHONE);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                //Retrieve the new number for the channel
                String rawText=changeChannelNumberName.getText().toString();
                if (rawText!=null) {
                    //Sanitise the new channel number
                    while (rawText.length()< MyAV.codeTable[rowFocus][0].length()){
                        rawText="0"+rawText;
                    }
                    rawText=rawText.replace("*","-");
                    rawText=rawText.replace("#","-");
                    System.out.println("RAWTEXT:" + rawText + " id=" + MyAV.codeTable[rowFocus][8]);
                    //Determine which database is needed
                    String channelDBName="user_channels";
                    // The device database is used only when productTable column 9 of the current
                    // layout starts with "$" and the device_channels file for its MAC exists;
                    // otherwise user_channels is used.
                    if (MyAV.productTable[MyAV.currentLayout][9] !=null){
                        if (MyAV.productTable[MyAV.currentLayout][9].startsWith("$")){
                            //Use the device channels database if it exists
                            String deviceMac=MyAV.productTable[MyAV.currentLayout][31].replace(":","");
                            File dbFile = new File(MyAV.filesPath+"databases/device_channels_" + deviceMac);
                            if (dbFile.exists()){
                                channelDBName="device_channels_" + deviceMac;
                            }
                        }
                    }
                    SQLiteOpenHelper channelDbHelper = new IrDatabaseHelper(mainContext, channelDBName,null,1);
                    SQLiteDatabase ircontroldb=channelDbHelper.getWritableDatabase();
                    // The value and id are bound parameters, while the column name is taken from
                    // codeTable column 10 and concatenated into the SQL.
                    ircontroldb.execSQL("UPDATE channels SET " + MyAV.codeTable[rowFocus][10] + "  = ? WHERE _id=?",
                            new Object[]{rawText, String.valueOf(MyAV.codeTable[rowFocus][8])});
                    channelDbHelper.close();
                    // Keeps the in-memory table in step with the database before reloading.
                    MyAV.codeTable[rowFocus][0]=rawText;
                    ChannelLoader channelLoader=new ChannelLoader();
                    channelLoader.loadChannels(mainActivity, mainContext, prevRowFocus, 0, null);
                }
            }
        });

        alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; nothing is written.
                dialog.dismiss();
            }
        });
        alertDialog.setView(changeChannelNumberName);
        alertDialog.show();
    }
}
