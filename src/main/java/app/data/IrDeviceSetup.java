/*
 * Registers one IR-controlled device in the static product table shared through MyAV, then
 * refreshes the input and screen state that depends on it. The body runs only when
 * NetworkState.pendingCount is at least 9. It takes a free row among 20 and stops if the row-31 id
 * of an occupied row equals the mac argument. It fills that row from the arguments, the stored
 * preferences and the "UserInfo" settings, then reads the IR ratio and the button codes from two
 * SQLite databases into MyAV.commandTable. UI-thread runnables then rebuild the NetworkState input
 * lists and build screens using the slot index they captured.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;

import androidx.activity.ComponentActivity;

import app.raltevio.RalteVioAssigner;
import app.raltevio.RalteVio;
import app.raltevio.InputDatabase;
import app.raltevio.SourceEntry;
import app.channels.ChannelLogoLoader;
import app.prefs.PreferenceReader;
import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import app.ui.MainScreenBuilder;
import app.util.InputList;

import com.ixveren.myav.MyAV;

import java.util.Date;

/**
 * Has no fields of its own, so every call works on the static tables in MyAV and NetworkState, and
 * two calls for the same device can collide on that shared state.
 */
public class IrDeviceSetup
{

    public IrDeviceSetup()
    {
    }

    /**
     * Writes its results into shared state and returns nothing. The position argument indexes the
     * parallel lists MyAV.deviceRoleList, uniqueIdList, deviceInputList and deviceStateList, so it
     * must be a valid index in each. The flag argument is not read.
     */
    public void addIrDevice(ComponentActivity activity, Context context, String make, String type, String codeset, Boolean flag, String inputs, int position, String mac)
    {
        // Clamping to 9 lets the gate below pass for any value of 9 or more; for example 11, left
        // by the previous call, becomes 9 and the body runs again. Only values below 9 skip the
        // whole body, including the reset at the end.
        if(NetworkState.pendingCount >  9)
            NetworkState.pendingCount = 9;
        // Runs the body at most once: running is set to FALSE after the first pass, so this acts
        // as a guarded block that break-free code can leave at its end.
        for(Boolean running = Boolean.TRUE; NetworkState.pendingCount >= 9 && running; running = Boolean.FALSE)
        {
            // Builds the product key from make, type and codeset, for example "SONY", "TV" and "3"
            // give "SONY@TV@3". It is stored in column 1 and used to look up preferences.
            String key = (new StringBuilder()).append(make).append("@").append(type).append("@").append(codeset).toString();
            // Find the first free product slot, stopping if a device with this MAC is already registered
            int slot = 0;
            boolean duplicate;
            while(true)
            {
                // When all 20 rows are taken and no duplicate is found, the scan falls back to
                // slot 0 with duplicate false. Row 0 is then overwritten without the clearing step
                // below.
                if(slot >= 20)
                {
                    duplicate = false;
                    slot = 0;
                    break;
                }
                // Column 31 holds the device id written further down from uniqueIdList, so a later
                // call compares its mac argument against that id.
                String slotMac = MyAV.productTable[slot][31];
                if(slotMac != null && slotMac.equals(mac))
                {
                    System.out.println((new StringBuilder()).append("ADDING===DUP FOUND===").append(key).append(" pmac=").append(mac).toString());
                    slot = 0;
                    duplicate = true;
                    break;
                }
                // A row counts as occupied when its type column (2) is set.
                if(MyAV.productTable[slot][2] != null)
                {
                    slot++;
                    continue;
                }
                // Clears all 50 columns of the chosen free row. Columns this method never writes,
                // such as 7, 8, 19, 30, 35, 36, 40, 46 and 47, therefore end up null.
                for(int k = 0; k < 50; k++)
                    MyAV.productTable[slot][k] = null;

                duplicate = false;
                break;
            }
            if(!duplicate)
            {
                System.out.println((new StringBuilder()).append("assign======IR CODE SET===").append(make).append(" ").append(type).append(" ").append(codeset).append(" xxt=").append(slot).toString());
                // Records the chosen slot as text in the role list entry for this position, for
                // example slot 4 becomes "4".
                MyAV.deviceRoleList.set(position, (new StringBuilder()).append("").append(slot).toString());
                String[][] table = MyAV.productTable;
                table[slot][0] = make;
                table[slot][1] = key;
                table[slot][2] = type;
                table[slot][3] = "IR";
                table[slot][4] = "IR";
                table[slot][5] = "";
                table[slot][6] = (new StringBuilder()).append(make).append(" ").append(type).toString();
                // Column 9 keeps the raw inputs string for every type. The AVR and AMP runnable
                // below splits it on ";" and "!" when no stored inputs exist.
                if(type.equals("AVR"))
                {
                    MyAV.productTable[slot][9] = inputs;
                } else
                {
                    MyAV.productTable[slot][9] = inputs;
                }
                table = MyAV.productTable;
                table[slot][10] = "";
                // The codeset is kept as text here and again in column 32. Column 32 is later
                // checked for "NOMODES".
                table[slot][11] = (new StringBuilder()).append("").append(codeset).toString();
                MyAV.productTable[slot][12] = "1";
                // The colour preference key repeats the product key and appends the type, for
                // example "SONY@TV@3SONY@TV@3TV". When nothing is stored, column 13 stays null
                // from the clearing step.
                String displayColour = (new PreferenceReader()).read(activity, "DISCOL", (new StringBuilder()).append(key).append(key).append(type).toString());
                if(displayColour != null)
                    MyAV.productTable[slot][13] = displayColour;
                table = MyAV.productTable;
                table[slot][14] = "";
                table[slot][15] = "";
                table[slot][16] = "";
                table[slot][17] = type;
                // Column 18 holds the add time in epoch milliseconds as text.
                table[slot][18] = (new StringBuilder()).append("").append((new Date()).getTime()).toString();
                table = MyAV.productTable;
                table[slot][22] = "";
                table[slot][23] = "IR";
                table[slot][24] = "";
                table[slot][25] = "";
                table[slot][26] = "1";
                table[slot][27] = "";
                table[slot][32] = codeset;
                // A stored PPVIEW value must be numeric text: Integer.parseInt throws
                // NumberFormatException otherwise. A missing value counts as 0.
                String ppview = (new PreferenceReader()).read(activity, "PPVIEW", key);
                int ppviewValue;
                if(ppview != null)
                    ppviewValue = Integer.parseInt(ppview);
                else
                    ppviewValue = 0;
                MyAV.productTable[slot][41] = (new StringBuilder()).append("").append(ppviewValue).toString();
                // Column 42 keeps the list position this row was created from.
                MyAV.productTable[slot][42] = (new StringBuilder()).append("").append(position).toString();
                // Only these five exact type names get channel settings. For any other type,
                // columns 28, 29 and 43 stay null.
                if(type.equals("TV") || type.equals("HDR") || type.equals("SAT") || type.equals("CABLE") || type.equals("IPTV"))
                {
                    // chanDbFound of 1 marks that a channel database is present. Logo resizing for
                    // this slot then also depends on resizeChannelLogos.
                    if(MyAV.chanDbFound == 1)
                    {
                        MyAV.udpStatusFlag = 1;
                        if(MyAV.resizeChannelLogos == 1)
                            (new ChannelLogoLoader()).resizeChannelLogos(activity, context, slot, "user_channels");
                    }
                    // Mode 0 is Context.MODE_PRIVATE. Missing keys read as an empty string, so the
                    // null checks below only matter if null was stored.
                    SharedPreferences preferences = activity.getSharedPreferences("UserInfo", 0);
                    String channelType = preferences.getString("CHTYPE", "");
                    String channelGenre = preferences.getString("CHGENRE", "");
                    String channelLanguage = preferences.getString("CHLANGUAGE", "");
                    // A value of one character or fewer counts as unset. For example "" or "X"
                    // both give "ALL".
                    if(channelGenre != null && channelGenre.length() > 1)
                        MyAV.productTable[slot][28] = channelGenre;
                    else
                        MyAV.productTable[slot][28] = "ALL";
                    if(channelLanguage != null && channelLanguage.length() > 1)
                        MyAV.productTable[slot][43] = channelLanguage;
                    else
                        MyAV.productTable[slot][43] = "ALL";
                    // With no usable channel type, the fallback depends on the channel database:
                    // "ALL" when it was found, otherwise "NONE".
                    if(channelType != null && channelType.length() > 1)
                        MyAV.productTable[slot][29] = channelType;
                    else
                    if(MyAV.chanDbFound == 1)
                        MyAV.productTable[slot][29] = "ALL";
                    else
                        MyAV.productTable[slot][29] = "NONE";
                }
                // This id is what later duplicate scans compare against their mac argument.
                MyAV.productTable[slot][31] = MyAV.uniqueIdList.get(position);
                table = MyAV.productTable;
                // Column 33 starts empty so that the button loop below can append feature flags to
                // it. That loop also requires it to be non-null.
                table[slot][33] = "";
                table[slot][34] = "1";
                // A missing TVHDMI preference is stored as an empty string rather than null.
                String tvHdmi = (new PreferenceReader()).read(activity, "TVHDMI", key);
                if(tvHdmi != null)
                    MyAV.productTable[slot][39] = tvHdmi;
                else
                    MyAV.productTable[slot][39] = "";
                // Stored exactly as read, so column 44 may be null when no preference exists.
                MyAV.productTable[slot][44] = (new PreferenceReader()).read(activity, "SLIDERDISPLAY", key);
                MyAV.productTable[slot][45] = MyAV.deviceInputList.get(position);
                // Only when no input route is known for this position and irFoundState is 2 is an
                // IR route chosen automatically.
                if(MyAV.productTable[slot][45] == null && MyAV.irFoundState == 2)
                {
                    // Uses the first entry whose type is exactly "^IRB". Its index also picks the
                    // bridge's make and id from the parallel lists.
                    int bridgeIndex = MyAV.typeList.indexOf("^IRB");
                    if(bridgeIndex >= 0)
                    {
                        String bridgePrefix;
                        // The prefix defaults to KIR and is overridden by make. For example a
                        // BROADLINK bridge with id X gives "BRL!X!1" in column 45.
                        if(MyAV.makeList.get(bridgeIndex).equals("GLOBALCACHE"))
                            bridgePrefix = "GBH";
                        else
                            bridgePrefix = "KIR";
                        if(MyAV.makeList.get(bridgeIndex).equals("ORVIBO"))
                            bridgePrefix = "ORV";
                        if(MyAV.makeList.get(bridgeIndex).equals("GEEKLINK"))
                            bridgePrefix = "GEE";
                        if(MyAV.makeList.get(bridgeIndex).equals("BROADLINK"))
                            bridgePrefix = "BRL";
                        String bridgeId = MyAV.uniqueIdList.get(bridgeIndex);
                        MyAV.productTable[slot][45] = (new StringBuilder()).append(bridgePrefix).append("!").append(bridgeId).append("!1").toString();
                    } else
                    if(MyAV.irOnboard || MyAV.hasIrEmitter)
                    {
                        MyAV.productTable[slot][45] = "IOB!IOB!1";
                    }
                    // Writes the chosen route back to the shared list so later calls for this
                    // position see it. The value may still be null.
                    MyAV.deviceInputList.set(position, MyAV.productTable[slot][45]);
                }
                // Colour preferences are keyed by column 1, which is the product key built above.
                String buttonColour = (new PreferenceReader()).read(activity, "BUTCOL", MyAV.productTable[slot][1]);
                if(buttonColour != null)
                {
                    // A one-character value is read as an index into the ten-colour list, so "3"
                    // selects the fourth entry, "#FFD21D". A non-digit character makes
                    // Integer.parseInt throw.
                    if(buttonColour.length() == 1)
                    {
                        // Older settings stored a palette index instead of a colour
                        buttonColour = (new String[] {
                            "#82866E", "#3A5FBC", "#A15555", "#FFD21D", "#E27014", "#A08460", "#7248AC", "#B2B2B2", "#F7F7F7", "#39D5EB"
                        })[Integer.parseInt(buttonColour)];
                        // Saves the full colour back under the same key, so the next read gets a
                        // seven-character value and skips this conversion.
                        MyAV.saveUserInfo(activity, context, "BUTCOL", MyAV.productTable[slot][1], buttonColour);
                    }
                    MyAV.productTable[slot][48] = buttonColour;
                } else
                {
                    MyAV.productTable[slot][48] = "#6C7876";
                }
                String backgroundColour = (new PreferenceReader()).read(activity, "BACKCOL", MyAV.productTable[slot][1]);
                if(backgroundColour != null)
                    MyAV.productTable[slot][49] = backgroundColour;
                else
                    MyAV.productTable[slot][49] = "#000000";
                // With no stored style, column 37 defaults to "0".
                String buttonStyle = (new PreferenceReader()).read(activity, "BUTSTYLE", MyAV.productTable[slot][1]);
                if(buttonStyle == null)
                    MyAV.productTable[slot][37] = "0";
                else
                    MyAV.productTable[slot][37] = buttonStyle;
                String[] row = MyAV.productTable[slot];
                String rowMake = row[0];
                // Column 38 defaults to "1" and is replaced below only when a database row gives
                // an IR ratio.
                row[38] = "1";
                // The built-in and user IR databases are read with identical queries and merged,
                // so matches from myIRDB come before matches from myuserIRDB.
                String[] databaseNames = {
                    "myIRDB", "myuserIRDB"
                };
                IrDatabaseHelper[] helpers = new IrDatabaseHelper[2];
                Cursor[] cursors = new Cursor[2];
                for(int k = 0; k < 2; k++)
                {
                    helpers[k] = new IrDatabaseHelper(context, databaseNames[k], null, 1);
                    // The LIKE pattern matches any product type that starts with this type; for
                    // example "TV" also matches longer names that begin with "TV".
                    cursors[k] = helpers[k].getReadableDatabase().rawQuery("SELECT irratio FROM products WHERE  make=? AND setnumber=? AND type LIKE ? ", new String[] {
                        String.valueOf(rowMake), String.valueOf(codeset), (new StringBuilder()).append(type).append("%").toString()
                    });
                }

                // Copied into a final local so the UI-thread runnable below can capture the
                // product key.
                final String product = key;
                MergeCursor mergecursor = new MergeCursor(cursors);
                // Only the first merged row is used, so a ratio in myIRDB wins over one in
                // myuserIRDB.
                if(mergecursor.getCount() > 0)
                {
                    mergecursor.moveToFirst();
                    Double ratio = mergecursor.getDouble(0);
                    // Stores the ratio as Java's double text, for example 1.0 becomes "1.0".
                    MyAV.productTable[slot][38] = (new StringBuilder()).append("").append(ratio).toString();
                }
                mergecursor.close();
                // Each cursor and helper is closed after the merged cursor so that neither
                // database stays open.
                for(int k = 0; k < 2; k++)
                {
                    cursors[k].close();
                    helpers[k].close();
                }

                IrDatabaseHelper[] buttonHelpers = new IrDatabaseHelper[2];
                Cursor[] buttonCursors = new Cursor[2];
                for(int k = 0; k < 2; k++)
                {
                    buttonHelpers[k] = new IrDatabaseHelper(context, databaseNames[k], null, 1);
                    // Rows are ordered by _id within each database, and the merge keeps myIRDB
                    // rows first. This order decides the command indices stored below.
                    buttonCursors[k] = buttonHelpers[k].getReadableDatabase().rawQuery("SELECT code,command,repeat,type,name,delay,replylogic,loop FROM buttons WHERE  make=? AND codeset=? AND type LIKE ?  ORDER BY _id ASC", new String[] {
                        String.valueOf(rowMake), String.valueOf(codeset), (new StringBuilder()).append(type).append("%").toString()
                    });
                }

                MergeCursor buttonCursor = new MergeCursor(buttonCursors);
                // commandTable is indexed as [slot][column][row]. This method writes columns 0
                // (send string), 2 (command), 3, 4, 5 (repeat), 6 (type), 7 (replylogic) and 8
                // (name), but never column 1.
                MyAV.commandCount = 0;
                if(buttonCursor.getCount() > 0)
                {
                    // commandCount is the shared row counter for this slot's commands. It must
                    // start at 0 here because every row write below indexes by it.
                    MyAV.commandCount = 0;
                    buttonCursor.moveToFirst();
                    buttonCursor.getString(buttonCursor.getColumnIndex("code"));
                    // Column 7 of the query is loop and column 5 is delay.
                    int loop = buttonCursor.getInt(7);
                    int delay = buttonCursor.getInt(5);
                    // A loop count of 0 is sent as 1. For example loop 0, delay 200 and code C
                    // give "IR--1--200--C".
                    if(loop == 0)
                        loop = 1;
                    // The first row always gets the IR-- form, even for CHSEND, and it skips the
                    // feature-flag checks applied to later rows.
                    MyAV.commandTable[slot][0][MyAV.commandCount] = (new StringBuilder()).append("IR--").append(loop).append("--").append(delay).append("--").append(buttonCursor.getString(0)).toString();
                    MyAV.commandTable[slot][2][MyAV.commandCount] = buttonCursor.getString(1);
                    MyAV.commandTable[slot][3][MyAV.commandCount] = "\\CORE";
                    MyAV.commandTable[slot][4][MyAV.commandCount] = "";
                    MyAV.commandTable[slot][5][MyAV.commandCount] = (new StringBuilder()).append("").append(buttonCursor.getInt(2)).toString();
                    MyAV.commandTable[slot][6][MyAV.commandCount] = buttonCursor.getString(3);
                    MyAV.commandTable[slot][7][MyAV.commandCount] = buttonCursor.getString(6);
                    MyAV.commandTable[slot][8][MyAV.commandCount] = buttonCursor.getString(4);
                    MyAV.commandCount++;
                    while(buttonCursor.moveToNext())
                    {
                        int rowLoop = buttonCursor.getInt(7);
                        int rowDelay = buttonCursor.getInt(5);
                        if(rowLoop == 0)
                            rowLoop = 1;
                        String command = buttonCursor.getString(1);
                        String code = buttonCursor.getString(0);
                        // For later rows, a CHSEND command keeps its raw code instead of the IR--
                        // form.
                        if(command.equals("CHSEND"))
                            MyAV.commandTable[slot][0][MyAV.commandCount] = code;
                        else
                            MyAV.commandTable[slot][0][MyAV.commandCount] = (new StringBuilder()).append("IR--").append(rowLoop).append("--").append(rowDelay).append("--").append(code).toString();
                        MyAV.commandTable[slot][2][MyAV.commandCount] = command;
                        MyAV.commandTable[slot][3][MyAV.commandCount] = "\\CORE";
                        MyAV.commandTable[slot][4][MyAV.commandCount] = "";
                        MyAV.commandTable[slot][5][MyAV.commandCount] = (new StringBuilder()).append("").append(buttonCursor.getInt(2)).toString();
                        MyAV.commandTable[slot][6][MyAV.commandCount] = buttonCursor.getString(3);
                        MyAV.commandTable[slot][7][MyAV.commandCount] = buttonCursor.getString(6);
                        MyAV.commandTable[slot][8][MyAV.commandCount] = buttonCursor.getString(4);
                        // Column 33 was set to an empty string above, so this check passes
                        // whenever the command name is non-null.
                        if(MyAV.commandTable[slot][2][MyAV.commandCount] != null && MyAV.productTable[slot][33] != null)
                        {
                            // Column 21 records the row index of a CHSEND command and column 20
                            // its repeat value. When several rows are CHSEND, the last one wins.
                            if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("CHSEND"))
                            {
                                MyAV.productTable[slot][21] = (new StringBuilder()).append("").append(MyAV.commandCount).toString();
                                MyAV.productTable[slot][20] = MyAV.commandTable[slot][5][MyAV.commandCount];
                            }
                            // Flags are appended with commas and can repeat; for example rows for
                            // both CURSORENTER and CURSORRIGHT give "NAVPAD,NAVPAD,".
                            if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("CURSORENTER") || MyAV.commandTable[slot][2][MyAV.commandCount].equals("CURSORRIGHT"))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("NAVPAD,").toString();
                            }
                            // Only rows whose type equals the device type exactly add these pad
                            // flags. Rows matched by the LIKE prefix with a longer type do not add
                            // them.
                            if((MyAV.commandTable[slot][2][MyAV.commandCount].equals("PLAY") || MyAV.commandTable[slot][2][MyAV.commandCount].equals("RED")) && MyAV.commandTable[slot][6][MyAV.commandCount].equals(MyAV.productTable[slot][2]))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("TRANSPAD,").toString();
                            }
                            if((MyAV.commandTable[slot][2][MyAV.commandCount].equals("1") || MyAV.commandTable[slot][2][MyAV.commandCount].equals("2")) && MyAV.commandTable[slot][6][MyAV.commandCount].equals(MyAV.productTable[slot][2]))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("NUMBERPAD,").toString();
                            }
                            if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("TVVOLUP"))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("TVVOLPAD,").toString();
                            }
                            if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("?TVVOLUME"))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("TVVOLUME,").toString();
                            }
                            if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("CHANNELUP"))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("TVCHANPAD,").toString();
                            }
                            // Replylogic "101" adds CUSTOMCOLS, and "99", checked further down,
                            // adds USESBOTBAR.
                            if(MyAV.commandTable[slot][7][MyAV.commandCount] != null && MyAV.commandTable[slot][7][MyAV.commandCount].equals("101"))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("CUSTOMCOLS,").toString();
                            }
                            // Column 12 starts at "1" and takes the last HDMI2, HDMI3 or HDMI4 row
                            // seen. For example rows HDMI4 then HDMI2 leave "2".
                            if(type.equals("TV") && MyAV.commandTable[slot][2][MyAV.commandCount].startsWith("HDMI"))
                            {
                                if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("HDMI2"))
                                    MyAV.productTable[slot][12] = "2";
                                if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("HDMI3"))
                                    MyAV.productTable[slot][12] = "3";
                                if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("HDMI4"))
                                    MyAV.productTable[slot][12] = "4";
                            }
                            if(MyAV.commandTable[slot][7][MyAV.commandCount] != null && MyAV.commandTable[slot][7][MyAV.commandCount].equals("99"))
                            {
                                MyAV.productTable[slot][33] = (new StringBuilder()).append(MyAV.productTable[slot][33]).append("USESBOTBAR,").toString();
                            }
                            // The power-on code is stored in deviceStateList only when that
                            // position has no state yet, so the first PWON row wins.
                            if(MyAV.commandTable[slot][2][MyAV.commandCount].equals("PWON") && MyAV.deviceStateList.get(position) == null)
                            {
                                MyAV.deviceStateList.set(position, (new StringBuilder()).append("IR--").append(rowLoop).append("--").append(rowDelay).append("--").append(code).toString());
                            }
                        }
                        MyAV.commandCount++;
                    }
                }
                buttonCursor.close();
                for(int k = 0; k < 2; k++)
                {
                    buttonCursors[k].close();
                    buttonHelpers[k].close();
                }

                // Clear the command rows left over from a previous device in this slot
                for(int k = MyAV.commandCount; k < 400; k++)
                {
                    // Covers columns 0 through 8, which are the columns this method fills for each
                    // command row.
                    for(int column = 0; column < 9; column++)
                        MyAV.commandTable[slot][column][k] = null;
                }

                // A device of type TV becomes the secondary layout, and one of type exactly
                // "!PROJECTOR" becomes the tertiary layout.
                if(MyAV.productTable[slot][2].equals("TV"))
                    MyAV.secondaryLayout = slot;
                if(MyAV.productTable[slot][2].equals("!PROJECTOR"))
                    MyAV.tertiaryLayout = slot;
                // Devices other than AVR or AMP only add a placeholder input, and only while no
                // primary layout is set (999).
                if(!MyAV.productTable[slot][2].equals("AVR") && !MyAV.productTable[slot][2].equals("AMP"))
                {
                    if(MyAV.primaryLayout == 999)
                    {
                        String deviceMac = MyAV.productTable[slot][31];
                        RalteVio input = new RalteVio();
                        input.setDefaultLabel(MyAV.productTable[slot][2]);
                        input.setDisplayLabel(MyAV.productTable[slot][1]);
                        input.setType(MyAV.productTable[slot][2]);
                        input.setProdOrder(slot);
                        // Priority 999 and the NOAVR- command mark this entry as a placeholder.
                        // The AVR branch below gives the same priority to entries whose command is
                        // "NOAVR-999".
                        input.setPriority(999);
                        input.setMacro(-1);
                        input.setCommand((new StringBuilder()).append("NOAVR-").append(slot).toString());
                        NetworkState.callbacks.add(input);
                    }
                } else
                {
                    // Column 14 was set to an empty string above, so categoryValues[2] becomes ""
                    // here. A comma list such as "5,7" would give its first code, "5".
                    String inputCodes = MyAV.productTable[slot][14];
                    if(inputCodes != null)
                    {
                        if(inputCodes.contains(","))
                        {
                            String[] codes = MyAV.productTable[slot][14].split(",");
                            MyAV.categoryValues[2] = codes[0];
                        } else
                        {
                            MyAV.categoryValues[2] = MyAV.productTable[slot][14];
                        }
                    } else
                    {
                        MyAV.categoryValues[2] = "0";
                    }
                    final int activeIndex = slot;
                    // runOnUiThread runs the block at once when called on the UI thread and
                    // otherwise posts it. It uses activeIndex and the product key captured now.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            // Replaces the shared callbacks list with the inputs stored for this
                            // product key. Any placeholder entries added earlier are dropped.
                            NetworkState.callbacks = new InputList<>();
                            (new InputDatabase()).loadInputs(activity, context, product);
                            int size = NetworkState.callbacks.size();
                            // With no stored inputs, the list is built from column 9. Each ";"
                            // entry must contain "!", and "A!B" gives label A and command B.
                            if(size <= 0)
                            {
                                String[] entries = MyAV.productTable[activeIndex][9] == null ? new String[0] : MyAV.productTable[activeIndex][9].split(";");
                                for(String entry : entries)
                                {
                                    String[] parts = entry.split("!");
                                    String label = parts[0];
                                    String command = parts[1];
                                    String assignedTo = "";
                                    String description = "";
                                    int priority = -1;
                                    // Scans command rows until the first null name. A name matches
                                    // either exactly or in the bracketed form "[name]". The scan
                                    // does not stop at a match, so the last matching row sets
                                    // assignedTo, description and priority, and priority stays -1
                                    // when nothing matches.
                                    for(int k = 0; k < 400; k++)
                                    {
                                        String name = MyAV.commandTable[activeIndex][2][k];
                                        if(name == null)
                                            break;
                                        if(name.equals(parts[1]) || parts[1].equals((new StringBuilder()).append("[").append(MyAV.commandTable[activeIndex][2][k]).append("]").toString()))
                                        {
                                            String[][] commands = MyAV.commandTable[activeIndex];
                                            assignedTo = commands[0][k];
                                            description = commands[1][k];
                                            priority = k;
                                        }
                                    }

                                    RalteVio input = new RalteVio();
                                    input.setCommand(command);
                                    input.setProdOrder(-1);
                                    input.setDefaultLabel(label);
                                    input.setPriority(priority);
                                    input.setMacro(-1);
                                    input.setAssignedTo(assignedTo);
                                    input.setDescription(description);
                                    input.setBackgroundColour("");
                                    input.setSelectedColour("");
                                    NetworkState.callbacks.add(input);
                                }

                            } else
                            {
                                // Marks column 9 so that a later reader can tell the stored input
                                // list replaced the raw inputs string.
                                MyAV.productTable[activeIndex][9] = "REARRANGED";
                                for(int index = 0; index < size; index++)
                                {
                                    String command = NetworkState.callbacks.get(index).getCommand();
                                    // Stored inputs get their send string, description and
                                    // priority from the last matching command row. A null command
                                    // or "NOAVR-999" gets priority 999 instead.
                                    if(command != null && !command.equals("NOAVR-999"))
                                    {
                                        NetworkState.handlers = new InputList<>();
                                        System.out.println("MODEPOP==atDBsir");
                                        for(int k = 0; k < 400; k++)
                                        {
                                            String name = MyAV.commandTable[activeIndex][2][k];
                                            if(name == null)
                                                break;
                                            if(name.equals(command) || command.equals((new StringBuilder()).append("[").append(MyAV.commandTable[activeIndex][2][k]).append("]").toString()))
                                            {
                                                NetworkState.callbacks.get(index).setAssignedTo(MyAV.commandTable[activeIndex][0][k]);
                                                NetworkState.callbacks.get(index).setDescription(MyAV.commandTable[activeIndex][1][k]);
                                                NetworkState.callbacks.get(index).setPriority(k);
                                            }
                                        }

                                    } else
                                    {
                                        NetworkState.callbacks.get(index).setPriority(999);
                                    }
                                }

                            }
                        }

                    });
                    // Column 32 holds the codeset, so a codeset containing "NOMODES" skips
                    // building the source list.
                    String modes = MyAV.productTable[slot][32];
                    if(modes != null && !modes.contains("NOMODES"))
                    {
                        final int ppos = slot;
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                NetworkState.handlers = new InputList<>();
                                // Each command name containing "!" becomes a source entry ordered
                                // by its row index. A null column 1 value is stored as the code
                                // "NULLED".
                                for(int k = 0; k < 400; k++)
                                {
                                    String name = MyAV.commandTable[ppos][2][k];
                                    if(name == null)
                                        break;
                                    if(name.contains("!"))
                                    {
                                        SourceEntry source = new SourceEntry();
                                        source.setAlias(MyAV.commandTable[ppos][2][k]);
                                        source.setGroup(MyAV.commandTable[ppos][0][k]);
                                        source.setName(MyAV.commandTable[ppos][8][k]);
                                        source.setOrder(k);
                                        String sourceCode = MyAV.commandTable[ppos][1][k];
                                        if(sourceCode == null)
                                            source.setCode("NULLED");
                                        else
                                            source.setCode(sourceCode);
                                        NetworkState.handlers.add(source);
                                    }
                                }

                            }

                        });
                    }
                    // An AVR or AMP becomes the primary layout. This is set before the branch
                    // below, so for these types that branch always goes to its else part.
                    MyAV.primaryLayout = slot;
                }
                MyAV.questionCount = 0;
                String deviceType = MyAV.productTable[slot][2];
                if(deviceType != null)
                {
                    // A device other than AVR or AMP gets its input assigned only when a primary
                    // layout already exists. Otherwise the screen-building path below decides.
                    if(!deviceType.equals("AVR") && !MyAV.productTable[slot][2].equals("AMP") && MyAV.primaryLayout != 999)
                    {
                        final int pos = slot;
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                (new RalteVioAssigner()).assignInput(activity, context, pos);
                            }

                        });
                    } else
                    {
                        boolean buildMain;
                        if(MyAV.primaryLayout == 999)
                        {
                            String lastInfo;
                            // On a second scan, when this device is not the last one recorded,
                            // only the secondary screen (mode 7) is built, and only if this slot
                            // is still the secondary layout when the runnable runs.
                            if(MyAV.secondScanFlag && (lastInfo = MyAV.lastDeviceInfo) != null && !lastInfo.equals(MyAV.productTable[slot][31]))
                            {
                                final int ppos = slot;
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        if(MyAV.secondaryLayout == ppos)
                                        {
                                            (new MainScreenBuilder()).buildScreen(activity, context, ppos, 7);
                                        }
                                    }

                                });
                                buildMain = false;
                            } else
                            {
                                // Seeing the last recorded device again turns secondScanFlag on,
                                // so a later non-matching device takes the branch above.
                                if(MyAV.lastDeviceInfo != null && MyAV.productTable[slot][31] != null && MyAV.lastDeviceInfo.equals(MyAV.productTable[slot][31]))
                                    MyAV.secondScanFlag = true;
                                buildMain = true;
                            }
                        } else
                        {
                            buildMain = true;
                        }
                        // An AVR or AMP always builds the main screen and takes the primary
                        // layout.
                        if(MyAV.productTable[slot][2].equals("AVR") || MyAV.productTable[slot][2].equals("AMP"))
                        {
                            MyAV.primaryLayout = slot;
                            buildMain = true;
                        }
                        if(buildMain)
                        {
                            // currentLayout is set now, before the runnable builds the screen in
                            // mode 0.
                            MyAV.currentLayout = slot;
                            final int layoutvalue = slot;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run()
                                {
                                    (new MainScreenBuilder()).buildScreen(activity, context, layoutvalue, 0);
                                    // After building an AVR or AMP screen, inputs are reassigned
                                    // for every occupied row, meaning each row whose column 1 is
                                    // set.
                                    if(MyAV.productTable[layoutvalue][2].equals("AVR") || MyAV.productTable[layoutvalue][2].equals("AMP"))
                                    {
                                        for(int k = 0; k < 20; k++)
                                            if(MyAV.productTable[k][1] != null)
                                            {
                                                (new RalteVioAssigner()).assignInput(activity, context, k);
                                            }

                                    }
                                }

                            });
                        }
                    }
                }
                MyAV.keyboardBuffer = "";
                // Only the first AVR row is handled. Column 5 of its queued commands is reset to
                // "0" up to the first entry whose column 3 is null, and at most 200 entries.
                for(int k = 0; k < 20; k++)
                {
                    String rowType = MyAV.productTable[k][2];
                    if(rowType != null && rowType.equals("AVR"))
                    {
                        for(int m = 0; m < 200; m++)
                        {
                            String[] queued = MyAV.commandQueueTable[k][m];
                            if(queued[3] == null)
                                break;
                            queued[5] = "0";
                        }

                        break;
                    }
                }
            }
            // Set even when the device was a duplicate. The next call clamps this back to 9, so it
            // does not block later adds.
            NetworkState.pendingCount = 11;
            MyAV.keyboardCache = "";
        }
    }
}
