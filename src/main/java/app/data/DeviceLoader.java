/*
 * Loads one device model into one of 20 shared device slots held in static MyAV tables, then wires
 * the slot into polling, the UI and the network. loadDevice picks a slot, wipes its old state, and
 * reads the products row into a fresh column array. It then fills the slot's command table from
 * the buttons table and derives feature flags, input lists and the poll questions that
 * addQuestions copies into the slot's command queue. Database work runs on the calling thread,
 * while list and screen changes are posted to the activity's UI thread in the order they are
 * issued.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.raltevio.RalteVio;
import app.raltevio.RalteVioAssigner;
import app.raltevio.InputDatabase;
import app.raltevio.SourceEntry;
import app.channels.ChannelLogoLoader;
import app.control.CommandSender;
import app.control.ConnectionStarter;
import app.lights.LightingLoader;
import app.lights.HueLightSetup;
import app.prefs.PreferenceReader;
import app.remote.pad.PowerBarBuilder;
import app.state.NetworkState;
import app.state.IrDatabaseHelper;
import app.ui.AlertPopup;
import app.ui.MainScreenBuilder;
import app.util.InputList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Stateless apart from the static MyAV and NetworkState tables it reads and writes, so any
 * instance can load any slot.
 */
public class DeviceLoader {

    /**
     * Load a device by its model name.
     * Looks up the device definition in the products database, stores it
     * in a device slot, and sets up the command table, poll questions,
     * connection, and cosmetic settings (button colours, button style,
     * background colour).
     */
    public String[] loadDevice(ComponentActivity activity1, Context ctx1,
                               String address, String modname, String name, String label, String optLoc,
                               String pic, String zone, String usenetaddress, boolean equipscan, int squote) {

        // Working copy of the device row; it is installed into MyAV.productTable[docXX] once the
        // product lookup succeeds. Indices written here must stay below 99.
        String[] pp = new String[99];
        String[] xx = new String[20];
        // Values above 9 are lowered to 9 so the gate below still opens on later calls; for
        // example, a previous load leaves the count at 11 and the next call brings it back to 9.
        if (NetworkState.pendingCount > 9) NetworkState.pendingCount = 9;
        System.out.println("DEVICESELECT==DBSOCK==modname==" + modname);

        // Runs at most once, and only after startup has reached stage 9
        for (int tt = 1; NetworkState.pendingCount >= 9 && tt == 1; tt--) {

            // Slot index for this device; if no existing or free slot is found among the 20, it
            // stays 0 and slot 0 is the one rebuilt.
            int docXX = 0;
            boolean inUse = false;
            IrDatabaseHelper dbp = new IrDatabaseHelper(activity1, "myDB", null, 1);
            int tyty;
            // On an equipment scan an existing slot whose column 2 equals the given name is
            // reused, so a rescanned device keeps its slot instead of taking a second one.
            if (equipscan) {
                for (tyty = 0; tyty < 20; tyty++) {
                    if (MyAV.productTable[tyty][2] != null && MyAV.productTable[tyty][2].equals(name)) {
                        MyAV.lastStatusText = "";
                        MyAV.speedZone = "";
                        MyAV.speed = "";
                        // Only columns 0 to 49 are cleared here; the whole row is replaced later,
                        // once the product lookup succeeds.
                        for (int asasa = 0; asasa < 50; asasa++) {
                            MyAV.productTable[tyty][asasa] = null;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Column 34 is set to "0" on the wiped row; the freshly built row sets it
                        // back to "1" before it is installed.
                        MyAV.productTable[tyty][34] = "0";
                        // The old TCP socket is closed only if it is still connected, and column
                        // 59 is cleared only when that close succeeds.
                        if ((MyAV.tcpSockets[tyty] != null) && (MyAV.tcpSockets[tyty].isConnected())) {
                            System.out.println("CLOSING OLD SOCKET");
                            try {
                                MyAV.tcpSockets[tyty].close();
                                MyAV.productTable[tyty][59] = null;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if ((MyAV.udpSockets[tyty] != null) && MyAV.udpSockets[tyty].isConnected()) {
                            System.out.println("CLOSING UDP OLD SOCKET");
                            MyAV.udpSockets[tyty].close();
                        }
                        docXX = tyty;
                        inUse = true;
                        break;
                    }
                }
            }
            // Without a reused slot, the first slot whose column 2 is null is taken as free and
            // its first 50 columns are cleared.
            if (inUse == false) {
                for (tyty = 0; tyty < 20; tyty++) {
                    if (MyAV.productTable[tyty][2] == null) {
                        for (int asasa = 0; asasa < 50; asasa++) {
                            MyAV.productTable[tyty][asasa] = null;
                        }
                        docXX = tyty;
                        break;
                    }
                }
            }
            System.out.println("WIPING QUESTIONS");
            // Question rows are wiped from row 0 until the first row whose column 7 is null, with
            // a limit of 200; addQuestions always fills column 7, so a null there marks the end of
            // the used rows.
            for (tyty = 0; tyty < 200; tyty++) {
                if (MyAV.commandQueueTable[docXX][tyty][7] == null) {
                    System.out.println("break at " + tyty);
                    break;
                }
                for (int g = 0; g < 17; g++) MyAV.commandQueueTable[docXX][tyty][g] = null;
            }
            System.out.println("PP==modname==" + modname + " startui=" + NetworkState.pendingCount + " pfnum=" + squote + " xxt==" + docXX + " TYPEFOUND" + inUse);

            // Upper-casing with Locale.US keeps the lookup key the same on any device locale; a
            // null model name becomes an empty string rather than throwing.
            String modell = modname == null ? "" : modname.toUpperCase(Locale.US);
            String sql = "SELECT make,model,cprefix,cpostfix,type,port,inputs,core,initcon,replydelimiter,zones,buffersize,headers,features,volscale,protocol,displaymodel FROM products WHERE model=?  ";
            SQLiteDatabase dbPRD = dbp.getReadableDatabase();
            Cursor cPRD = dbPRD.rawQuery(sql, new String[]{modell});
            // When no product row matches, everything up to the matching else is skipped, but the
            // display and connection steps after dbp.close still run for the chosen slot.
            if (cPRD.getCount() > 0) {
                cPRD.moveToFirst();
                String type = (String) cPRD.getString(4);
                cPRD.getString(cPRD.getColumnIndex("make"));
                // Records, at the caller's list position squote, which slot now holds the device,
                // as a decimal string.
                MyAV.deviceRoleList.set(squote, "" + docXX);
                System.out.println("FINDER===dbsock prod==" + docXX + " pfnum==" + squote);
                pp[0] = (String) cPRD.getString(0);
                pp[1] = modname;
                pp[2] = type;
                pp[3] = address;

                // Only the first port of a comma list is kept, so "23,80" becomes "23".
                String portlist = (String) cPRD.getString(5);
                if (portlist != null && portlist.contains(",")) {
                    String[] ports = portlist.split(",");
                    portlist = ports[0];
                }
                // A port containing the connect-port placeholder is replaced by the port already
                // stored for this list position in MyAV.connectPorts.
                if (portlist != null && portlist.contains("<connectport")) {
                    portlist = MyAV.connectPorts.get(squote);
                    pp[4] = portlist;
                } else pp[4] = portlist;

                // Command prefix and postfix (columns 5 and 6) pass through TemplateExpander with
                // the model name; they wrap every raw command code sent, as in the standby thread
                // below.
                pp[5] = TemplateExpander.expandTemplate(cPRD.getString(2), modname);
                pp[6] = TemplateExpander.expandTemplate(cPRD.getString(3), modname);
                String coreNum = cPRD.getString(7);
                pp[7] = coreNum;
                // With no core value, coreYear stays 9999, so the buttons query later admits rows
                // of every year up to 9999; a non-numeric core value makes parseInt throw.
                int coreYear = 9999;
                if (coreNum != null) coreYear = Integer.parseInt(coreNum);
                if (type.equals("AVR") || type.equals("SOUNDBAR")) {
                    pp[9] = (String) cPRD.getString(6);
                } else pp[9] = (String) cPRD.getString(6);
                pp[10] = TemplateExpander.expandTemplate(cPRD.getString(8), modname);
                pp[11] = TemplateExpander.expandTemplate(cPRD.getString(9), modname);

                pp[12] = (String) cPRD.getString(10);
                pp[55] = (String) cPRD.getString(15);
                // Stored user preferences take priority over product defaults: a display colour
                // fills column 13 only when set, and a stored volume change replaces the product
                // volume scale in column 14.
                String dcl = new PreferenceReader().read(activity1, "DISCOL", modname);
                if (dcl != null) {
                    pp[13] = dcl;
                }
                String volchange = new PreferenceReader().read(activity1, "VOLCHANGE", modname);
                if (volchange != null) {
                    pp[14] = volchange;
                } else pp[14] = (String) cPRD.getString(14);
                pp[15] = (String) cPRD.getString(11);
                pp[16] = (String) cPRD.getString(12);
                pp[17] = type;
                // Column 18 holds the load time in milliseconds since the epoch.
                pp[18] = "" + new Date().getTime();
                pp[22] = "";

                pp[23] = optLoc;
                pp[24] = label;
                pp[25] = pic;
                // The zone setting is read from the ZONESET preference keyed by zone; a missing
                // value is stored as "1", and dovLocal keeps it for the zone-replacement checks in
                // the command loop.
                if (pp[26] == null) pp[26] = new PreferenceReader().read(activity1, "ZONESET", zone);
                String dovLocal = pp[26];
                if (dovLocal == null) {
                    pp[26] = "1";
                    dovLocal = "1";
                }
                pp[27] = "";

                String dovX = new PreferenceReader().read(activity1, "PPVIEW", modname);
                // The PPVIEW preference is parsed to an int and stored back as text, with 0 when
                // it is absent; a non-numeric stored value makes parseInt throw.
                pp[41] = "" + (dovX != null ? Integer.parseInt(dovX) : 0);
                // Column 42 records the caller's list position, except for 9999, which leaves it
                // null.
                if (squote != 9999) pp[42] = "" + squote;

                // For video source types the channel filters are set: genre in column 28, language
                // in 43 and channel type in 29, each defaulting to "ALL" when the stored value is
                // null or only one character long.
                if (type.equals("TV") || type.equals("HDR") || type.equals("SAT") || type.equals("CABLE") || type.equals("IPTV")) {
                    if (MyAV.chanDbFound == 1) {
                        MyAV.udpStatusFlag = 1;
                        if (MyAV.resizeChannelLogos == 1) new ChannelLogoLoader().resizeChannelLogos(activity1, ctx1, docXX, "user_channels");
                    }
                    activity1.getSharedPreferences("UserInfo", 0);
                    String chtype = new PreferenceReader().read(activity1, "CHTYPE", pp[1]);

                    String chgenre = new PreferenceReader().read(activity1, "CHGENRE", pp[1]);
                    String chlanguage = new PreferenceReader().read(activity1, "CHLANGUAGE", pp[1]);
                    if (chgenre != null && chgenre.length() > 1)
                        pp[28] = chgenre;
                    else
                        pp[28] = "ALL";
                    if (chlanguage != null && chlanguage.length() > 1)
                        pp[43] = chlanguage;
                    else
                        pp[43] = "ALL";
                    // Without a stored channel type, column 29 becomes "ALL" when a channel
                    // database has been found and "NONE" otherwise.
                    if (chtype != null && chtype.length() > 1)
                        pp[29] = chtype;
                    else if (MyAV.chanDbFound == 1)
                        pp[29] = "ALL";
                    else
                        pp[29] = "NONE";
                }
                pp[31] = zone;
                pp[32] = "" + cPRD.getString(13);
                pp[33] = "";
                pp[34] = "1";
                pp[44] = new PreferenceReader().read(activity1, "SLIDERDISPLAY", modname);
                pp[47] = (String) cPRD.getString(16);
                // The display model from the product row wins; only a null one falls back to the
                // detail already listed for this position.
                if (pp[47] == null) {
                    pp[47] = MyAV.deviceDetailList.get(squote);
                }
                pp[50] = MyAV.deviceSerialList.get(squote);
                pp[51] = MyAV.deviceLocationList.get(squote);

                pp[69] = new PreferenceReader().read(activity1, "POWERTOGGLER", modname);

                // For model "XIP110" the address, zone and cookie are borrowed from the list entry
                // of model "XIP813"; column 38 starts as "NOAUTH" and keeps that value if the
                // entry or its address never appears.
                if (modname != null && modname.equals("XIP110")) {
                    pp[38] = "NOAUTH";
                    int ksp = MyAV.modelList.indexOf("XIP813");
                    if (ksp != 999 && ksp > -1) {
                        String ip1 = MyAV.deviceIpList.get(ksp);
                        String mm1 = MyAV.uniqueIdList.get(ksp);
                        int yy11 = 0;
                        // Polls the address list up to 5 times, sleeping 500 ms after each read,
                        // so this thread can block for about 2.5 seconds while the other device's
                        // address is still null.
                        while (ip1 == null && yy11 < 5) {
                            ip1 = MyAV.deviceIpList.get(ksp);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            yy11++;
                        }
                        if (ip1 != null && mm1 != null) {
                            String dovA = new PreferenceReader().read(activity1, "AUTHCOOKIE", mm1);
                            pp[38] = dovA;
                            pp[31] = mm1;
                            pp[3] = ip1;
                        }
                    }
                }

                String tvhdmi = new PreferenceReader().read(activity1, "TVHDMI", modname);
                if (tvhdmi != null) {
                    pp[39] = tvhdmi;
                } else pp[39] = "";

                // With no network path given and the address listed more than once, entries from
                // its first to last index are scanned; for example, matches at 2 and 5 scan 2 to
                // 5, and the first matching entry with a transport path supplies it.
                if (usenetaddress == null) {
                    if (Collections.frequency(MyAV.deviceIpList, address) > 1) {
                        int min = MyAV.deviceIpList.indexOf(address);
                        int max = MyAV.deviceIpList.lastIndexOf(address);
                        for (int x = min; x < max + 1; x++) {
                            String pord = MyAV.deviceIpList.get(x);
                            if (pord != null && pord.equals(address)) {
                                pord = MyAV.upnpTransportList.get(x);
                                if (pord != null) {
                                    MyAV.upnpTransportList.set(squote, pord);
                                    usenetaddress = pord;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (usenetaddress == null) {
                    // One make's BDP players fall back to a fixed control path when no path was
                    // found.
                    if (pp[0] != null && pp[0].equals("PIONEER") && pp[2].equals("BDP"))
                        usenetaddress = ":2870/control/AVTransport";
                }
                pp[35] = usenetaddress; //NETPATH

                String butcol = new PreferenceReader().read(activity1, "BUTCOL", pp[1]);
                if (butcol != null) {
                    // A one-character colour is an index into the ten-entry palette, so "2"
                    // becomes "#A15555"; the hex value is saved back, so later loads read a full
                    // colour and skip this step.
                    if (butcol.length() == 1) {
                        String[] buttoncols = {"#82866E", "#3A5FBC", "#A15555", "#FFD21D", "#E27014", "#A08460", "#7248AC", "#B2B2B2", "#F7F7F7", "#39D5EB"};
                        int selcol = Integer.parseInt(butcol);
                        butcol = buttoncols[selcol];
                        MyAV.saveUserInfo(activity1, ctx1, "BUTCOL", pp[1], butcol);
                    }

                    pp[48] = butcol;
                } else pp[48] = "#6C7876";

                String butstyle = new PreferenceReader().read(activity1, "BUTSTYLE", pp[1]);
                if (butstyle == null) {
                    pp[37] = "0";
                } else pp[37] = butstyle;

                String backcol = new PreferenceReader().read(activity1, "BACKCOL", pp[1]);
                if (backcol != null) {
                    pp[49] = backcol;
                } else pp[49] = "#000000";

                // A cookie stored for the zone fills column 38 only when the model-specific branch
                // above has not set it.
                if (pp[38] == null) {
                    String cook = new PreferenceReader().read(activity1, "AUTHCOOKIE", zone);
                    System.out.println("cookie==" + cook);
                    if (cook != null) {
                        pp[38] = cook;
                        System.out.println("COOKIE=" + pp[38]);
                    }
                }

                // The product cursor is closed here because every product column has been copied
                // into pp.
                cPRD.close();

                /////////////read db//////////////////////
                String tok = pp[0];
                // The make used to select button rows can differ from the product make: one make
                // is mapped to another's rows, and one make's AVRs with a core year of 2016 or
                // later use a third make's rows.
                if (tok.equals("MARANTZ"))
                    tok = "FENTERIX";
                if (pp[0].equals("PIONEER") && pp[2].equals("AVR") && coreYear >= 2016)
                    tok = "ONKYO";

                Boolean vchanfound = false;
                String featsql = "";
                String featuel = pp[32];
                String cor = "CORE";
                // Each listed feature adds an OR clause, so features "A,B" give ` OR feature="A"
                // OR feature="B"`, which are added to the always-included CORE feature.
                if (featuel != null) {
                    String[] f = featuel.split(",");
                    for (int q = 0; q < f.length; q++) {
                        featsql = featsql + " OR feature=\"" + f[q] + "\"";
                    }
                }
                // The row becomes live here, before the commands are loaded, because the query and
                // the flag checks below read it through MyAV.productTable.
                MyAV.productTable[docXX] = pp;
                // The type match uses LIKE with a trailing %, so rows whose type starts with the
                // device type also load. GROUP BY command with MAX(year) keeps one row per
                // command; SQLite takes the other columns from the newest row whose year is not
                // above coreYear.
                sql = "SELECT code,reply,command,feature,poll,repeat,type,replylogic,name,headers,formposts,protocol,port,MAX(year) FROM buttons WHERE  make='" + tok + "' AND type LIKE'" + MyAV.productTable[docXX][2] + "%' AND year<=" + coreYear + " AND (feature='" + cor + "' " + featsql + ") GROUP BY command ORDER BY _id";

                SQLiteDatabase dbBUT = dbp.getReadableDatabase();
                System.out.println("DB====SQL==" + sql);
                Cursor cBUT = dbBUT.rawQuery(sql, null);
                int xxx = cBUT.getCount();
                // commandCount is shared static state; it numbers this device's command rows and
                // is later the bound for the question loop and the table cleanup.
                MyAV.commandCount = 0;
                // Both flags are needed at once: a device with both discrete power-on and
                // power-off commands has its power-toggle flag cleared after the loop.
                boolean ispon = false;
                boolean ispoff = false;
                if (xxx > 0) {
                    MyAV.commandCount = 0;
                    int irdone = 0;
                    for (int iPRD = 0; iPRD < xxx; iPRD++) {
                        cBUT.moveToPosition(iPRD);
                        // Type 3 is a text column, which holds Base64 ciphertext unless the
                        // commands are already decrypted. Type 4 is a blob, which holds raw bytes
                        // mapped one byte to one char through ISO-8859-1. Any other type is read
                        // as a string, so a null code column clears the entry.
                        if (cBUT.getType(0) == 3) {
                            MyAV.commandTable[docXX][0][MyAV.commandCount] = (String) cBUT.getString(0);
                            // Text codes are Base64-decoded and run through CryptoHelper.aesCrypt
                            // with the service key only while commands are not already decrypted;
                            // if decryption throws, the Base64 text stays in the table.
                            if (MyAV.commandsDecrypted == false && MyAV.commandTable[docXX][0][MyAV.commandCount] != null) {
                                CryptoHelper enc = new CryptoHelper();
                                byte[] b = Base64.decode(MyAV.commandTable[docXX][0][MyAV.commandCount], Base64.DEFAULT);
                                try {
                                    byte[] encrypted = enc.aesCrypt(b, MyAV.serviceKey, "REPLACE_WITH_KEY", false, "UTF-8", "AES/CBC/PKCS5Padding", "AES");
                                    MyAV.commandTable[docXX][0][MyAV.commandCount] = new String(encrypted);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (cBUT.getType(0) == 4) {
                            byte[] blob = cBUT.getBlob(0);
                            String val = "";
                            try {
                                val = new String(blob, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            MyAV.commandTable[docXX][0][MyAV.commandCount] = val;
                        } else MyAV.commandTable[docXX][0][MyAV.commandCount] = cBUT.getString(0);
                        // Cursor columns map to command-table rows one to one up to column 8, then
                        // shift: headers go to row 10, formposts to 12, protocol to 13 and port to
                        // 14. Rows 9 and 11 are not filled here.
                        MyAV.commandTable[docXX][1][MyAV.commandCount] = (String) cBUT.getString(1);
                        MyAV.commandTable[docXX][2][MyAV.commandCount] = (String) cBUT.getString(2);
                        MyAV.commandTable[docXX][3][MyAV.commandCount] = cBUT.getInt(3) + "";
                        MyAV.commandTable[docXX][4][MyAV.commandCount] = cBUT.getInt(4) + "";
                        MyAV.commandTable[docXX][5][MyAV.commandCount] = cBUT.getInt(5) + "";
                        MyAV.commandTable[docXX][6][MyAV.commandCount] = (String) cBUT.getString(6);
                        MyAV.commandTable[docXX][7][MyAV.commandCount] = (String) cBUT.getString(7);
                        MyAV.commandTable[docXX][8][MyAV.commandCount] = (String) cBUT.getString(8);
                        MyAV.commandTable[docXX][10][MyAV.commandCount] = (String) cBUT.getString(9);
                        MyAV.commandTable[docXX][12][MyAV.commandCount] = (String) cBUT.getString(10);
                        MyAV.commandTable[docXX][13][MyAV.commandCount] = (String) cBUT.getString(11);
                        MyAV.commandTable[docXX][14][MyAV.commandCount] = (String) cBUT.getString(12);

                        // The flag checks run only for rows with a command name and need column 33
                        // to be non-null; it starts as "" and collects comma-terminated feature
                        // tags such as "NAVPAD,TRANSPAD,".
                        if (MyAV.commandTable != null && MyAV.productTable != null && MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.productTable[docXX][33] != null) {
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] == null) break;
                            // A power query turns on the power-toggle flag unless a POWERTOGGLER
                            // preference already set column 69.
                            if (MyAV.productTable[docXX][69] == null && MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("?POWER")) {
                                MyAV.productTable[docXX][69] = "1";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("PWON"))
                                ispon = true;
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("PWOFF"))
                                ispoff = true;
                            // For the channel-send command, its row index is stored in column 21
                            // and its poll value in column 20, so senders can find it without
                            // searching.
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("CHSEND")) {
                                MyAV.productTable[docXX][21] = "" + MyAV.commandCount;
                                MyAV.productTable[docXX][20] = MyAV.commandTable[docXX][4][MyAV.commandCount];
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("CURSORENTER") || MyAV.commandTable[docXX][2][MyAV.commandCount].equals("CURSORRIGHT"))) {
                                MyAV.productTable[docXX][33] += "NAVPAD,";
                            }
                            // Because the query matches type by prefix, the transport and number
                            // pads are flagged only when the row's own type equals the device type
                            // exactly.
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("PLAY") || MyAV.commandTable[docXX][2][MyAV.commandCount].equals("RED")) && MyAV.commandTable[docXX][6][MyAV.commandCount] != null && MyAV.commandTable[docXX][6][MyAV.commandCount].equals(MyAV.productTable[docXX][2])) {
                                MyAV.productTable[docXX][33] += "TRANSPAD,";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("1") || (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("2"))) && (MyAV.commandTable[docXX][6][MyAV.commandCount] != null && MyAV.commandTable[docXX][6][MyAV.commandCount].equals(MyAV.productTable[docXX][2]))) {
                                MyAV.productTable[docXX][33] += "NUMBERPAD,";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("TVVOLUP")) {
                                MyAV.productTable[docXX][33] += "TVVOLPAD,";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("CHANNELUP")) {
                                MyAV.productTable[docXX][33] += "TVCHANPAD,";
                            }
                            if (MyAV.commandTable[docXX][7][MyAV.commandCount] != null && MyAV.commandTable[docXX][7][MyAV.commandCount].equals("101")) {
                                MyAV.productTable[docXX][33] += "CUSTOMCOLS,";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("?TVVOLUME")) {
                                MyAV.productTable[docXX][33] += "TVVOLUME,";
                            }
                            // The first app-list command found while the status flag is 0 persists
                            // CHANDBFOUND=1 and sets the in-memory flags, so later video devices
                            // take the channel-database path above; column 29 becomes "ALL".
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].contains("APPLIST")) {
                                MyAV.productTable[docXX][33] += "APPLIST,";
                                if (MyAV.udpStatusFlag == 0) {
                                    SharedPreferences prefs = activity1.getSharedPreferences("UserInfo", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("CHANDBFOUND", 1);
                                    editor.commit();

                                    MyAV.udpStatusFlag = 1;
                                    MyAV.chanDbFound = 1;
                                    MyAV.productTable[docXX][29] = "ALL";
                                }
                            }
                            if (MyAV.commandTable[docXX][7][MyAV.commandCount] != null && MyAV.commandTable[docXX][7][MyAV.commandCount].equals("99")) {
                                MyAV.productTable[docXX][33] += "USESBOTBAR,";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("$GUI")) {
                                MyAV.productTable[docXX][33] += "$GUI,";
                            }
                            // vchanfound makes the CEC tag appear at most once, however many CEC
                            // commands the device has.
                            if (vchanfound == false && MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].startsWith("CEC")) {
                                MyAV.productTable[docXX][33] += "CEC,";
                                vchanfound = true;
                            }
                            // The auth-code command has its cookie placeholder replaced with the
                            // stored cookie from column 38.
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("?AUTHCODE") && MyAV.productTable[docXX][38] != null) {
                                MyAV.commandTable[docXX][0][MyAV.commandCount] = MyAV.commandTable[docXX][0][MyAV.commandCount].replace("<authcookie>", MyAV.productTable[docXX][38]);
                            }
                            // A wake-on-LAN code moves the option entry for this zone, or for
                            // "START" plus the zone, to this device's position; for example, a
                            // match at 3 with squote 1 copies entry 3 to 1 and nulls 3.
                            if (MyAV.commandTable[docXX][0][MyAV.commandCount] != null && MyAV.commandTable[docXX][0][MyAV.commandCount].contains("<wol>")) {
                                MyAV.isStarted = true;
                                int min = MyAV.deviceOptionList.indexOf(zone);
                                if (min < 0) min = MyAV.deviceOptionList.indexOf("START" + zone);

                                if (min < 0) {
                                    MyAV.deviceOptionList.set(squote, zone);
                                } else if (min != squote) {
                                    MyAV.deviceOptionList.set(squote, MyAV.deviceOptionList.get(min));
                                    MyAV.deviceOptionList.set(min, null);
                                }
                                MyAV.productTable[docXX][33] += "WOLDEVICE,";
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("NETWORKSTANDBYON")) {
                                // Network standby defaults to "1", and that default is saved the
                                // first time; the value is kept in column 40.
                                String ng = new PreferenceReader().read(activity1, "NETWORKSTANDBY", zone);
                                if (ng == null) {
                                    MyAV.saveUserInfo(activity1, ctx1, "NETWORKSTANDBY", zone, "1");
                                    ng = "1";
                                }
                                MyAV.productTable[docXX][40] = ng;
                                if (ng.equals("1")) {

                                    // The row and slot are copied into final locals for the
                                    // thread; it sleeps for the row's poll value in milliseconds,
                                    // then sends prefix, code and postfix through CommandSender.
                                    final int fy = MyAV.commandCount;
                                    final int fz = docXX;
                                    new Thread() {
                                        public void run() {
                                            long delay = 0;
                                            if (MyAV.commandTable[fz][4][fy] != null) {
                                                delay = Integer.parseInt(MyAV.commandTable[fz][4][fy]);
                                            }
                                            try {
                                                Thread.sleep(delay);
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }
                                            String reptext = MyAV.productTable[fz][5] + MyAV.commandTable[fz][0][fy] + MyAV.productTable[fz][6];
                                            CommandSender.send(activity1, ctx1, reptext, fz, MyAV.commandTable[fz][0][fy], 9999, null, null);
                                        }
                                    }.start();
                                }
                            }
                            // Once any code contains "IR--", this and every later row make sure
                            // column 45 names an IR output, taken from the input list for this
                            // position.
                            if (irdone == 0 && MyAV.commandTable[docXX][0][MyAV.commandCount] != null && MyAV.commandTable[docXX][0][MyAV.commandCount].contains("IR--")) {
                                irdone = 1;
                            }
                            if (irdone == 1) {
                                MyAV.productTable[docXX][45] = MyAV.deviceInputList.get(squote);
                                // With no output listed and irFoundState equal to 2, the first
                                // "^IRB" device is used as "prefix!uniqueId!1", with a
                                // three-letter prefix chosen by its make and "KIR" by default;
                                // otherwise an onboard emitter gives "IOB!IOB!1".
                                if (MyAV.productTable[docXX][45] == null && MyAV.irFoundState == 2) {
                                    int mly = MyAV.typeList.indexOf("^IRB");
                                    if (mly >= 0) {
                                        String llit = "KIR";
                                        if (MyAV.makeList.get(mly).equals("GLOBALCACHE")) {
                                            llit = "GBH";
                                        }
                                        if (MyAV.makeList.get(mly).equals("ORVIBO")) {
                                            llit = "ORV";
                                        }
                                        if (MyAV.makeList.get(mly).equals("GEEKLINK")) {
                                            llit = "GEE";
                                        }
                                        if (MyAV.makeList.get(mly).equals("BROADLINK")) {
                                            llit = "BRL";
                                        }
                                        String mm2 = MyAV.uniqueIdList.get(mly);
                                        MyAV.productTable[docXX][45] = llit + "!" + mm2 + "!1";
                                    } else if (MyAV.irOnboard | MyAV.hasIrEmitter) {
                                        MyAV.productTable[docXX][45] = "IOB!IOB!1";
                                    }
                                    MyAV.deviceInputList.set(squote, MyAV.productTable[docXX][45]);
                                }
                            }
                            // For an IR power-on code, the last "IR--" part of a ",@" list is
                            // kept, so "X,@IR--A,@IR--B" stores "IR--B" in the state list.
                            if (irdone == 1 && MyAV.commandTable[docXX][0][MyAV.commandCount] != null && MyAV.commandTable[docXX][2][MyAV.commandCount].equals("PWON") && MyAV.commandTable[docXX][0][MyAV.commandCount].contains("IR--")) {
                                String ups = MyAV.commandTable[docXX][0][MyAV.commandCount];
                                if (MyAV.commandTable[docXX][0][MyAV.commandCount].contains(",@")) {
                                    String[] pow = MyAV.commandTable[docXX][0][MyAV.commandCount].split(",@");
                                    ups = "";
                                    for (int mm = 0; mm < pow.length; mm++) {
                                        if (pow[mm].startsWith("IR--")) {
                                            ups = pow[mm];
                                        }
                                    }
                                }
                                MyAV.isPaused = true;
                                MyAV.deviceStateList.set(squote, ups);
                                MyAV.productTable[docXX][33] += "IRONDEVICE,";
                            }
                        }
                        // When the zone setting is not "1", rows named "ZONE" plus that number and
                        // a REPLACES suffix fill columns 28, 29, 30 and 36; for zone 2,
                        // "ZONE2REPLACESREPLY" fills column 29, overriding any channel filter set
                        // earlier.
                        if (!dovLocal.equals("1") && MyAV.commandTable[docXX][2][MyAV.commandCount] != null) {
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("ZONE" + dovLocal + "REPLACES")) {
                                MyAV.productTable[docXX][28] = MyAV.commandTable[docXX][0][MyAV.commandCount];
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("ZONE" + dovLocal + "REPLACESREPLY")) {
                                MyAV.productTable[docXX][29] = MyAV.commandTable[docXX][0][MyAV.commandCount];
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("ZONE" + dovLocal + "REPLACESREGEX")) {
                                MyAV.productTable[docXX][30] = MyAV.commandTable[docXX][0][MyAV.commandCount];
                            }
                            if (MyAV.commandTable[docXX][2][MyAV.commandCount].equals("ZONE" + dovLocal + "REPLACESLOGIC")) {
                                MyAV.productTable[docXX][36] = MyAV.commandTable[docXX][0][MyAV.commandCount];
                            }
                        }
                        MyAV.commandCount++;
                    }
                }
                cBUT.close();
                // Discrete on and off commands make the toggle flag unnecessary, even when set by
                // preference or a power query.
                if (ispoff && ispon) MyAV.productTable[docXX][69] = null;
                // Lighting devices load the lighting groups if none are loaded yet, and models
                // with one name prefix get the extra lights setup.
                if (MyAV.productTable[docXX][2] != null && MyAV.productTable[docXX][2].equals("!LIGHTS")) {
                    if (NetworkState.groupList == null)
                        new LightingLoader(activity1, ctx1, "lightingsettings", false);
                    if (MyAV.productTable[docXX][1].startsWith("PHILIPSHUE")) {
                        new HueLightSetup(activity1, ctx1, docXX);
                    }

                    // The power bar in view 50038 is rebuilt on the UI thread only when the
                    // current screen is the primary one and its device is an amplifier type whose
                    // columns 2 and 17 agree.
                    if (MyAV.primaryLayout != 999) {
                        if (MyAV.currentLayout == MyAV.primaryLayout) {
                            activity1.runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout overlayView4 = (LinearLayout) activity1.findViewById(50038);

                                    if (overlayView4 != null && MyAV.productTable[MyAV.currentLayout][2] != null && MyAV.productTable[MyAV.currentLayout][17] != null) {
                                        if (MyAV.productTable[MyAV.currentLayout][2].equals("AVR") || MyAV.productTable[MyAV.currentLayout][2].equals("AMP") || MyAV.productTable[MyAV.currentLayout][2].equals("SOUNDBAR")) {
                                            if (MyAV.productTable[MyAV.currentLayout][2].equals(MyAV.productTable[MyAV.currentLayout][17])) {
                                                overlayView4.removeAllViewsInLayout();
                                                new PowerBarBuilder().buildPowerBar(activity1, ctx1, MyAV.currentLayout, overlayView4);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                // Rows 0 to 8 of the unused command slots up to 400 are cleared, because the
                // lookups below and in addQuestions stop at the first null command name and must
                // not read a previous device's commands.
                for (int yyt = MyAV.commandCount; yyt < 400; yyt++) {
                    for (int g = 0; g < 9; g++) MyAV.commandTable[docXX][g][yyt] = null;
                }
                ////////check if main device////////////////////
                if (MyAV.productTable[docXX][2] != null && MyAV.productTable[docXX][2].equals("TV")) {
                    MyAV.secondaryLayout = docXX;
                }
                if (MyAV.productTable[docXX][2] != null && MyAV.productTable[docXX][2].equals("!PROJECTOR")) {
                    MyAV.tertiaryLayout = docXX;
                }
                if (MyAV.productTable[docXX][2] != null && (MyAV.productTable[docXX][2].equals("AVR") || MyAV.productTable[docXX][2].equals("SOUNDBAR"))) {
                    if (MyAV.productTable[docXX][14] != null) {
                        // Only the first value of a comma volume scale is used, so "0,98" stores
                        // "0" in category 2; with no scale, "0" is used.
                        if (MyAV.productTable[docXX][14].contains(",")) {
                            String[] vols = MyAV.productTable[docXX][14].split(",");
                            MyAV.categoryValues[2] = vols[0];
                        } else {
                            MyAV.categoryValues[2] = MyAV.productTable[docXX][14];
                        }

                    } else MyAV.categoryValues[2] = "0";

                    // The inputs string is copied to a local so the UI runnable below can read it.
                    String mw = MyAV.productTable[docXX][9];
                    // Both runnables are posted through runOnUiThread, so on a worker thread the
                    // list reset runs before the fill; loadInputs runs in between on this thread.
                    activity1.runOnUiThread(new Runnable() {
                        public void run() {
                            NetworkState.callbacks = new InputList<RalteVio>();
                        }
                    });


                    new InputDatabase().loadInputs(activity1, ctx1, modname);

                    final int feg = docXX;
                    activity1.runOnUiThread(new Runnable() {
                        public void run() {

                            // An empty list is built from the product's inputs; a non-empty one
                            // has already been loaded and only has its codes refreshed.
                            int jh = NetworkState.callbacks.size();
                            if (jh <= 0) {
                                // Build the input list from the product's "name!command;..." inputs
                                String[] mws = mw == null ? new String[0] : mw.split(";");
                                for (String ms : mws) {
                                    String[] dg = ms.split("!");
                                    String f1 = dg[0];
                                    String f2 = dg[1];

                                    String f3 = "";
                                    String f4 = "";
                                    int yf = -1;
                                    for (int f = 0; f < 400; f++) {
                                        if (MyAV.commandTable[feg][2][f] == null) break;
                                        // An input's command matches a row either by name or in
                                        // brackets, so "[X]" matches command X; the search does
                                        // not stop, so the last matching row wins, and priority -1
                                        // means no row matched.
                                        if (MyAV.commandTable[feg][2][f].equals(dg[1]) || dg[1].equals("[" + MyAV.commandTable[feg][2][f] + "]")) {
                                            f3 = MyAV.commandTable[feg][0][f];
                                            f4 = MyAV.commandTable[feg][1][f];
                                            yf = f;

                                        }
                                    }

                                    RalteVio input = new RalteVio();
                                    input.setCommand(f2);
                                    input.setProdOrder(-1);
                                    input.setDefaultLabel(f1);
                                    input.setPriority(yf);
                                    input.setMacro(-1);
                                    input.setAssignedTo(f3);
                                    input.setDescription(f4);
                                    input.setBackgroundColour("");
                                    input.setSelectedColour("");

                                    NetworkState.callbacks.add(input);
                                }
                            } else {
                                // Column 9 is overwritten with "REARRANGED" once a stored list
                                // exists, so the product input string is no longer used for this
                                // slot.
                                MyAV.productTable[feg][9] = "REARRANGED";
                                for (int fg = 0; fg < jh; fg++) {
                                    String cs = NetworkState.callbacks.get(fg).getCommand();
                                    // Null commands and the "NOAVR-999" placeholder get priority
                                    // 999 instead of a command row.
                                    if (cs == null || cs.equals("NOAVR-999")) {
                                        NetworkState.callbacks.get(fg).setPriority(999);
                                    } else {
                                        for (int f = 0; f < 400; f++) {
                                            if (MyAV.commandTable[feg][2][f] == null) break;
                                            if (MyAV.commandTable[feg][2][f].equals(cs) || cs.equals("[" + MyAV.commandTable[feg][2][f] + "]")) {
                                                NetworkState.callbacks.get(fg).setAssignedTo(MyAV.commandTable[feg][0][f]);
                                                NetworkState.callbacks.get(fg).setDescription(MyAV.commandTable[feg][1][f]);
                                                NetworkState.callbacks.get(fg).setPriority(f);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    });
                    String usezonemodes = MyAV.productTable[docXX][32];
                    // Unless the features include NOMODES, every command with "!" in its name
                    // becomes a source entry with its code, group and name; a null reply becomes
                    // "NULLED".
                    if (usezonemodes != null && usezonemodes.contains("NOMODES") == false) {
                        final int fg = docXX;
                        activity1.runOnUiThread(new Runnable() {
                            public void run() {
                                NetworkState.handlers = new InputList<SourceEntry>();

                                for (int f = 0; f < 400; f++) {
                                    if (MyAV.commandTable[fg][2][f] == null) break;
                                    if (MyAV.commandTable[fg][2][f].contains("!")) {
                                        SourceEntry tempSrc = new SourceEntry();
                                        tempSrc.setAlias(MyAV.commandTable[fg][2][f]);
                                        tempSrc.setGroup(MyAV.commandTable[fg][0][f]);
                                        tempSrc.setName(MyAV.commandTable[fg][8][f]);
                                        tempSrc.setOrder(f);
                                        if (MyAV.commandTable[fg][1][f] == null) tempSrc.setCode("NULLED");
                                        else tempSrc.setCode(MyAV.commandTable[fg][1][f].toString());
                                        NetworkState.handlers.add(tempSrc);

                                    }
                                }
                            }
                        });
                    }
                    // Reaching this line makes an AVR or soundbar the primary layout, which turns
                    // off the placeholder branch below for later devices.
                    MyAV.primaryLayout = docXX;

                } else if (MyAV.productTable[docXX][2] != null && !MyAV.productTable[docXX][2].startsWith("^") && MyAV.primaryLayout == 999) {
                    String mj = MyAV.productTable[docXX][31];

                    RalteVio input = new RalteVio();
                    input.setDefaultLabel(MyAV.productTable[docXX][2]);
                    input.setDisplayLabel(MyAV.productTable[docXX][1]);
                    input.setType(MyAV.productTable[docXX][2]);
                    input.setProdOrder(docXX);
                    input.setPriority(999);
                    input.setMacro(-1);
                    input.setCommand("NOAVR-" + docXX);
                    NetworkState.callbacks.add(input);
                }
                // questionCount is reset so addQuestions fills this slot's queue from row 0.
                MyAV.questionCount = 0;
                int numcon = 0;
                for (int yyt = 0; yyt < MyAV.commandCount; yyt++) {
                    if (MyAV.commandTable[docXX][2][yyt] != null && MyAV.commandTable[docXX][2][yyt].contains("?")) {

                        for (int gg = 0; gg < 20; gg++) {
                            // numcon becomes the last slot whose type equals the row's type; with
                            // no match it keeps its previous value, starting at 0.
                            if (MyAV.productTable[gg][2] != null && MyAV.productTable[gg][2].equals(MyAV.commandTable[docXX][6][yyt])) {
                                numcon = gg;
                            }
                        }
                        // Repeating questions get stopper "0" and one-shot questions get "1"; the
                        // TV volume query repeats only while there is no primary layout.
                        boolean loopy = MyAV.commandTable[docXX][2][yyt].contains("?POWER") || MyAV.commandTable[docXX][2][yyt].contains("?AUTHTOKEN")
                                || MyAV.commandTable[docXX][2][yyt].contains("?TRIGGER") || MyAV.commandTable[docXX][2][yyt].contains("?HEARTBEAT");
                        loopy = loopy || MyAV.commandTable[docXX][2][yyt].equals("?MUTE") || MyAV.commandTable[docXX][2][yyt].equals("?INPUT");
                        loopy = loopy || MyAV.commandTable[docXX][2][yyt].equals("?TVVOLUME") && MyAV.primaryLayout == 999;
                        loopy = loopy || MyAV.commandTable[docXX][2][yyt].equals("?VOL");
                        loopy = loopy | MyAV.commandTable[docXX][2][yyt].equals("?MODE") | MyAV.commandTable[docXX][2][yyt].equals("?AUDIOINFO")
                                | MyAV.commandTable[docXX][2][yyt].equals("?VIDEOINFO")
                                | MyAV.commandTable[docXX][2][yyt].startsWith("?AUTH");

                        String stopper = "1";
                        if (loopy) stopper = "0";
                        addQuestions(MyAV.commandTable[docXX][2][yyt], numcon, stopper, docXX);
                    }
                }
            } else {
                cPRD.close();
            }
            dbp.close();

            MyAV.keyboardBuffer = "";
            // Only the first AVR or soundbar slot found has the column 5 values of its queue reset
            // to "0", up to its first row with a null column 3.
            for (int uu = 0; uu < 20; uu++) {
                if (MyAV.productTable[uu][2] != null && (MyAV.productTable[uu][2].equals("AVR") || MyAV.productTable[uu][2].equals("SOUNDBAR"))) {
                    for (int sds = 0; sds < 200; sds++) {
                        if (MyAV.commandQueueTable[uu][sds][3] == null) break;
                        MyAV.commandQueueTable[uu][sds][5] = "0";
                    }
                    break;
                }
            }

            // Types starting with "^" get no screen or input assignment.
            if (MyAV.productTable[docXX][2] != null && !MyAV.productTable[docXX][2].startsWith("^")) {
                if (MyAV.productTable[docXX][2].equals("AVR") || MyAV.productTable[docXX][2].equals("SOUNDBAR") || MyAV.primaryLayout == 999) {
                    boolean adds = true;
                    // While there is no primary, a second scan for a different zone does not take
                    // over the screen; it only rebuilds in mode 7 if this slot is the secondary
                    // layout. A matching zone starts the second-scan state.
                    if (MyAV.primaryLayout == 999) {
                        if (MyAV.secondScanFlag && MyAV.lastDeviceInfo != null && !MyAV.lastDeviceInfo.equals(MyAV.productTable[docXX][31])) {
                            adds = false;
                        } else if (MyAV.lastDeviceInfo != null && MyAV.productTable[docXX][31] != null && MyAV.lastDeviceInfo.equals(MyAV.productTable[docXX][31])) {
                            MyAV.secondScanFlag = true;
                        }
                        if (adds == false) {
                            final int bgg = docXX;
                            activity1.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (MyAV.secondaryLayout == bgg) {
                                        new MainScreenBuilder().buildScreen(activity1, ctx1, bgg, 7);
                                    }
                                }
                            });
                        }
                    }
                    if (MyAV.productTable[docXX][2].equals("AVR") || (MyAV.productTable[docXX][2].equals("SOUNDBAR"))) {
                        MyAV.primaryLayout = docXX;
                        adds = true;
                    }
                    // The slot becomes current and its main screen is built in mode 0; for
                    // amplifier types, inputs are then assigned for each slot in order until the
                    // first slot with no model.
                    if (adds == true) {
                        MyAV.currentLayout = docXX;
                        System.out.println("PP==assign======at dbsock" + MyAV.productTable[docXX][3] + " 47=" + MyAV.productTable[docXX][3] + " area=" + 0);
                        final int bgg = docXX;
                        activity1.runOnUiThread(new Runnable() {
                            public void run() {
                                new MainScreenBuilder().buildScreen(activity1, ctx1, bgg, 0);
                                if (MyAV.productTable[bgg][2] != null && (MyAV.productTable[bgg][2].equals("AVR") || MyAV.productTable[bgg][2].equals("AMP") || MyAV.productTable[bgg][2].equals("SOUNDBAR"))) {
                                    for (int yy = 0; yy < 20; yy++) {
                                        if (MyAV.productTable[yy][1] == null) break;
                                        new RalteVioAssigner().assignInput(activity1, ctx1, yy);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    System.out.println("ADDD====assign======at dbsock" + MyAV.productTable[docXX][3] + "47=" + MyAV.productTable[docXX][3]);

                    // When a primary layout exists and this device is not an amplifier, only this
                    // slot's input is assigned.
                    new RalteVioAssigner().assignInput(activity1, ctx1, docXX);
                }

            }

            // HTTP devices and devices with a path-style port only need a receive buffer
            String usemet = MyAV.productTable[docXX][55];
            String portval = MyAV.productTable[docXX][4];
            int res = (usemet != null && (usemet.startsWith("HTTP") || usemet.startsWith("OKHTTP")))
                    || (portval != null && portval.startsWith(":")) ? 1 : 0;

            // HTTP-style devices get no socket here, only a receive buffer of buffersize plus 10%
            // plus 100, so 1000 gives 1200; column 11 of queue row 0 is set to "1".
            if (res == 1) {
                if (MyAV.productTable[docXX][15] != null) {
                    MyAV.commandQueueTable[docXX][0][11] = "1";
                    int bb = Integer.parseInt(MyAV.productTable[docXX][15]);
                    int size = bb + (int) (bb * .1) + 100;
                    NetworkState.messageBuilders[docXX] = new StringBuilder(size);
                    NetworkState.messageBuilders[docXX].ensureCapacity(size);
                }
            } else if (usemet != null) {
                // A socket protocol starts ConnectionStarter on the first listed port, and with no
                // protocol MyAV.openConnection is used instead.
                if (MyAV.productTable[docXX][4] != null && MyAV.productTable[docXX][4].contains(",")) {
                    String[] port = MyAV.productTable[docXX][4].split(",");
                    MyAV.productTable[docXX][4] = port[0];
                }
                new ConnectionStarter().startThread(activity1, ctx1, docXX, usemet, 0, MyAV.productTable[docXX][4]);
            } else {
                MyAV.openConnection(activity1, ctx1, docXX);
            }
            // Set to 11 after a load; the clamp at the start of the next call lowers it back to 9.
            NetworkState.pendingCount = 11;
            MyAV.keyboardCache = "";

            if (MyAV.firstRunFlag && docXX == MyAV.primaryLayout) {
                String locnm = MyAV.productTable[docXX][1];
                if (MyAV.lastDensityValue < 1d) {
                    locnm = MyAV.productTable[docXX][1];
                }
                if (!MyAV.kidControl) {
                    String dfs = "" + MyAV.currentProfile;
                }
                // On first run, when the primary device has loaded and an onboard IR emitter was
                // found, a one-time notice is shown; screens shorter than 70 mm are called phones,
                // others tablets.
                if (MyAV.irFoundState == 2 && MyAV.irMessageShown == false) {
                    String asd = " tablet";
                    if (MyAV.screenHeightMm < 70) {
                        asd = " phone";
                    }
                    String text1 = "Your " + MyAV.deviceManufacturer + " " + MyAV.deviceModel + asd + " has IR (infrared) on-board, just like a normal TV remote<br>" +
                            "The IR emitter/blaster on a phone is normally at the top of the device<br>" +
                            "Settings cog>Advanced settings>General>Manually Add IR device.<br>" +
                            "Here you you will find a selection of different brands and devices<br>" +
                            "Please email support@avremote.example if you would like to help us add new devices<br>" +
                            " This message only shows on first install";
                    new AlertPopup().showAlert(activity1, ctx1, "IR Blaster found", text1, 0.88, 1.0, 240, null, 0xffddffff, 35000);
                    MyAV.irMessageShown = true;
                }
            }
        }

        return xx;
    }

    /**
     * Copies each command-table row named command into the next queue row of slot xx and advances
     * the shared questionCount. Column 3 is the related slot id, column 4 the stopper and column 7
     * the row type plus command, such as "AVR?VOL". The non-null column 7 is what the wipe loop in
     * loadDevice uses to find the end of the used rows.
     */
    protected void addQuestions(String command, int id, String sta, int xx) {
        for (int yyt = 0; yyt < 400; yyt++) {
            // The scan stops at the first null name, which the cleanup in loadDevice puts just
            // after this device's last command.
            if (MyAV.commandTable[xx][2][yyt] == null) break;
            if (MyAV.commandTable[xx][2][yyt].equals(command)) {
                MyAV.commandQueueTable[xx][MyAV.questionCount][0] = MyAV.commandTable[xx][0][yyt];
                MyAV.commandQueueTable[xx][MyAV.questionCount][1] = MyAV.commandTable[xx][1][yyt];
                MyAV.commandQueueTable[xx][MyAV.questionCount][2] = MyAV.commandTable[xx][4][yyt];
                MyAV.commandQueueTable[xx][MyAV.questionCount][3] = "" + id;
                MyAV.commandQueueTable[xx][MyAV.questionCount][4] = sta;
                MyAV.commandQueueTable[xx][MyAV.questionCount][5] = "0";
                MyAV.commandQueueTable[xx][MyAV.questionCount][7] = MyAV.commandTable[xx][6][yyt] + command;
                MyAV.commandQueueTable[xx][MyAV.questionCount][8] = MyAV.commandTable[xx][7][yyt];
                MyAV.commandQueueTable[xx][MyAV.questionCount][9] = "" + xx;
                MyAV.commandQueueTable[xx][MyAV.questionCount][10] = MyAV.commandTable[xx][6][yyt];
                MyAV.commandQueueTable[xx][MyAV.questionCount][12] = MyAV.commandTable[xx][5][yyt];
                MyAV.commandQueueTable[xx][MyAV.questionCount][13] = "";
                MyAV.commandQueueTable[xx][MyAV.questionCount][14] = "" + yyt;
                MyAV.commandQueueTable[xx][MyAV.questionCount][16] = MyAV.commandTable[xx][5][yyt];
                MyAV.questionCount++;
            }
        }
    }
}
