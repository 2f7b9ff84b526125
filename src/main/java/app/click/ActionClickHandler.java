/*
 * Routes taps on tagged views to app actions. One shared OnClickListener reads the view's tag as
 * an action string and its content description as a slot number, then tests the action against a
 * long series of keywords and runs every branch that matches. Branches read and change the static
 * tables and lists on MyAV and NetworkState, persist choices through MyAV.saveUserInfo or the
 * "UserInfo" SharedPreferences, and rebuild screens through builders such as HomeScreenRefresher,
 * SettingsMenuBuilder and ScreenLauncher. The tests mix equals, startsWith and contains, and only
 * the IRLEARNMAKE branch returns early, so a tag that satisfies several tests runs each of those
 * branches in source order. activity and context are resolved at the start of every click and
 * reused by all branches, including those that hand work to background threads and post screen
 * changes back with runOnUiThread.
 */
package app.click;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.avr.ui.BlankProfileBuilder;
import app.avr.ui.ColourButtonMenu;
import app.avr.ui.BackgroundColourScreen;
import app.avr.ui.SettingsMenu;
import app.avr.ui.SettingsMenuBuilder;
import app.avr.ui.WifiSetupScreen;
import app.raltevio.RalteVio;
import app.raltevio.InputDatabase;
import app.raltevio.InputManager;
import app.raltevio.InputRowBuilder;
import app.ble.BleScanner;
import app.ble.LegacyBleScanner;
import app.billing.ProChecker;
import app.channels.ChannelLoader;
import app.channels.ChannelLogoLoader;
import app.clicks.ChannelSearchLauncher;
import app.clicks.MakeMenuScreen;
import app.control.CommandSender;
import app.crypto.DlnaSessionState;
import app.data.DeviceLoader;
import app.data.DialogStore;
import app.data.IrDeviceSetup;
import app.data.MultiDbQuery;
import app.data.ProductFoundStore;
import app.data.TableMigrator;
import app.discovery.DeviceScanner;
import app.discovery.UpnpMulticastListener;
import app.discovery.UpnpSearchSender;
import app.dlna.ui.DlnaBrowseLoader;
import app.dlna.ui.DlnaStarter;
import app.dlna.ui.ViewerLayoutBuilder;
import app.lights.LightingLoader;
import app.profile.ScreenLauncher;
import app.input.ImageLayoutBuilder;
import app.util.InputList;
import app.websocket.SocketPool;
import app.prefs.PreferenceReader;
import startup.ButtonStyleDialog;
import startup.ChannelDbCopier;
import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import app.ui.ConfirmDialog;
import app.ui.CountryPicker;
import app.ui.DeviceListScreen;
import app.ui.HomeScreenRefresher;
import app.ui.MainScreenBuilder;
import app.ui.AlertPopup;
import widgets.TextStyler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActionClickHandler {
    /**
     * Reassigned on every click from the view's context chain and used by all branches. The worker
     * threads and queued UI tasks read this field when they run, not a copy taken at the tap, so a
     * later click changes what they see.
     */
    ComponentActivity activity;

    Context context;

    public long lastActionTime=0;
    /**
     * Static flag raised for the length of the MULTIPRODUCT- loop and lowered right after it, so
     * it can be read outside this class while that loop's device loading runs.
     */
    public static boolean multiProductActive;

    /**
     * Doubles every single quote so the value can sit between single quotes in the SQL text that
     * RESETINPUTS builds, e.g. Rock'n'Roll becomes Rock''n''Roll; null is passed through
     * unchanged.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * The one listener this class exposes; every tagged view shares it, so all per-click input
     * comes from the tapped view itself rather than from anything set per view.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {




        @Override
        public void onClick(View view) {



            // Covers the plain case first; the loop below then walks any ContextWrapper chain,
            // such as a themed wrapper around the activity, down to the first Activity and
            // overwrites both fields with it. If no Activity is found, context ends as the
            // innermost base context and activity keeps its earlier value. An Activity that is not
            // a ComponentActivity makes the cast throw ClassCastException.
            if (view.getContext() instanceof ComponentActivity) {
                activity = (ComponentActivity) view.getContext();
            }
            context=view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {

                    activity = (ComponentActivity) context;

                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }





            // The tag carries the action keyword plus any hyphen-separated arguments, e.g.
            // "ROTATE-1"; it must be a non-null String, since every test below calls a method on
            // it.
            final String action=(String) view.getTag();
            view.getId();


            // The content description holds the slot number as text, either "4" or "4%-%12"; a
            // null description or a non-numeric part throws before any branch runs.
            final String secAction=(String) view.getContentDescription();

            int clicsld = 0;
            // For "4%-%12" clicsld becomes 4; the second number is parsed and dropped, so it only
            // has to be numeric. clicsld then indexes the first dimension of productTable,
            // commandTable, commandQueueTable and the per-slot arrays, so it must lie within their
            // sizes.
            if (secAction.contains("%-%")) {
                String[] bitz2 = secAction.split("%-%");

                clicsld = Integer.parseInt(bitz2[0]);
                Integer.parseInt(bitz2[1]);
            } else {
                clicsld = Integer.parseInt(secAction);

            }




            // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the body
            // is SettingsMenuBuilder.infoText as it stands at tap time. With no email app
            // installed, startActivity throws ActivityNotFoundException and a wait dialog tells
            // the user instead.
            if (action.startsWith("EMAILINFO-")) {



                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);

                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MyAV Discovered device information");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, SettingsMenuBuilder.infoText);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no email app installed
                    MyAV.showWaitDialog(activity, context, "No email client found", true);
                }
            }



            // Setting currentLayer to 0 before the refresh makes the home screen the base of the
            // layer count that MENUBACK steps down by two.
            if (action.startsWith("AVHOME")) {

                MyAV.currentLayer=0;

                HomeScreenRefresher homeScreenRefresher = new HomeScreenRefresher();
                homeScreenRefresher.refreshHome(activity, context, 0);
            }

            // The screen to return to is read from the id of the main layout's first child: 50051
            // rebuilds the settings menu for the slot with MyAV.lastSelectedUrl, 50052 and 50058
            // rebuild the device menu for lastControlLayout (50058 also clears menuTable first),
            // and 50054 or 50056 rebuild the make menu. Each case first lowers currentLayer by
            // two, e.g. 5 to 3. An empty layout leaves ki at 0, and any other id matches nothing,
            // so the tap does nothing; a missing main layout also does nothing.
            if (action.equals("MENUBACK")) {
                RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);

                if (rl != null) {
                    int ki = 0;
                    if (rl.getChildCount() > 0) {
                        ki = rl.getChildAt(0).getId();
                    }
                    if (ki == 50051) {

                        MyAV.currentLayer = MyAV.currentLayer - 2;
                        SettingsMenu settingsMenu = new SettingsMenu();
                        settingsMenu.buildMenu(activity, context, clicsld, MyAV.lastSelectedUrl);
                    }

                    if (ki == 50058) {

                        MyAV.currentLayer = MyAV.currentLayer - 2;
                        MyAV.menuTable = null;
                        ChannelSearchLauncher channelSearchLauncher = new ChannelSearchLauncher();
                        channelSearchLauncher.buildDeviceMenu(activity, context, MyAV.lastControlLayout);
                    }
                    if (ki == 50052) {

                        MyAV.currentLayer = MyAV.currentLayer - 2;
                        ChannelSearchLauncher channelSearchLauncher = new ChannelSearchLauncher();
                        channelSearchLauncher.buildDeviceMenu(activity, context, MyAV.lastControlLayout);
                    }
                    if (ki == 50054 || ki == 50056) {

                        MyAV.currentLayer = MyAV.currentLayer - 2;
                        MakeMenuScreen makeMenuScreen = new MakeMenuScreen();
                        makeMenuScreen.showMakeMenu(activity, context, null);
                    }


                }
            }

            // Tag format is "NOAVR-ASSIGN-<n>-<make>@<type>@<set>@<inputs>", the form IRLEARNMAKE
            // hands to InputRowBuilder. Splitting on "-" puts n in bitz[2] and the @-joined key in
            // bitz[3], so a hyphen inside the make or inputs cuts the key short. For
            // "NOAVR-ASSIGN-3-MAKE1@TV@900@HDMI1!H1", avrFnum is 3 and the key is rebuilt from its
            // first four @-pieces.
            if (action.contains("NOAVR-ASSIGN-")) {
                String[] bitz = action.split("-");
                String[] bitz3 = bitz[3].split("@");

                int avrFnum = Integer.parseInt(bitz[2]);

                // A false return from addOrRemoveSelected leads to the assignment path: the user
                // is told, the input list is saved under the primary slot's model (column 1), and
                // the primary's column 9 is set to "REARRANGED". A true return is reported as
                // already found and nothing is saved.
                if (!MyAV.addOrRemoveSelected(activity, context, bitz3[0] + "@" + bitz3[1] + "@" + bitz3[2] + "@" + bitz3[3], avrFnum, false, false)) {
                    int pfnum = MyAV.selectedDeviceList.indexOf(bitz3[0] + "@" + bitz3[1] + "@" + bitz3[2] + "@" + bitz3[3] + MyAV.currentProfile);
                    System.out.println("AVRINPUTASS-bitz3="+bitz[3]+" pfnum="+pfnum);

                    MyAV.showWaitDialog(activity, context, bitz3[0] + " " + bitz3[1] + " has been asssigned to an input, please check", true);


                    InputDatabase inputDb = new InputDatabase();
                    inputDb.saveInputs(activity, context, MyAV.productTable[MyAV.primaryLayout][1]);
                    MyAV.productTable[MyAV.primaryLayout][9] = "REARRANGED";

                } else {

                    MyAV.showWaitDialog(activity, context, bitz3[0] + " " + bitz3[1] + "Already found", true);

                }
            }

            // The column drop and the channel reload run on a new thread, off the UI thread. The
            // wait dialog is shown before the thread starts, and the home refresh at the end is
            // posted through runOnUiThread, since views may only be touched there.
            if (action.contains("APPLIST")) {
                MyAV.showWaitDialog(activity, context, "Resetting, please wait", true);

                final int tms = clicsld;

                new Thread() {
                    public void run() {

                        TableMigrator tableMigrator = new TableMigrator();
                        // tms is copied into a final local so the anonymous thread can read the
                        // slot index. The column is named as ChannelLoader names it, without "%" and "_".
                        tableMigrator.dropColumn(context, "user_channels", "channels", "APPS_" + MyAV.productTable[tms][1].replace("%", "").replace("_", ""));


                        // The resize flag is set in memory and stored under RESIZECHANLOGOS;
                        // commit blocks until it is written, which happens on this worker thread.
                        // loadChannels gets 1 as its fourth argument, where the CHLANGUAGE,
                        // CHGENRE and CHTYPE branches pass 0.
                        MyAV.resizeChannelLogos = 1;
                        SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putInt("RESIZECHANLOGOS", MyAV.resizeChannelLogos);
                        editor.commit();
                        ChannelLoader channelLoader = new ChannelLoader();
                        channelLoader.loadChannels(activity, context, tms, 1, null);

                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                HomeScreenRefresher homeScreenRefresher = new HomeScreenRefresher();
                                homeScreenRefresher.refreshHome(activity, context, 0);
                            }
                        });


                    }
                }.start();

            }


            // Opens the Wi-Fi setup screen; it uses nothing from the tag or the slot.
            if (action.contains("BRLADDWIFI")) {
                WifiSetupScreen wifiSetupScreen = new WifiSetupScreen();

                wifiSetupScreen.show(activity, context);


            }

            // Clears the slot's session state: the connecting flags, the shared host, device id
            // and session token, the reply fields of queued commands, the receive buffer and the
            // saved cookie.
            if (action.contains("RESETAUTH")) {
                MyAV.showWaitDialog(activity, context, "Resetting", true);

                if (SocketPool.connecting != null) {
                    // Both flags are reset in one statement; the array needs at least clicsld + 21
                    // entries, e.g. slot 4 touches indexes 4 and 24.
                    SocketPool.connecting[clicsld + 20] = SocketPool.connecting[clicsld] = false;
                }
                NetworkState.remoteHost = null;
                DlnaSessionState.sessionToken = null;
                NetworkState.deviceId = null;
                NetworkState.localHost = null;

                // Queued commands form a prefix of up to 200 rows that ends at the first row whose
                // column 0 is null; only that prefix has columns 13 and 15 cleared.
                for (int si = 0; si < 200; si++) {

                    if (MyAV.commandQueueTable[clicsld][si][0] == null) {
                        break;
                    }
                    MyAV.commandQueueTable[clicsld][si][13] = "";
                    MyAV.commandQueueTable[clicsld][si][15] = null;
                }

                // The buffer is recreated with room for the capacity in column 15 plus ten percent
                // plus 100 characters: "5000" gives extra 500 and a builder sized 5600. Column 15
                // must parse as an int, or NumberFormatException stops the branch before the
                // cookie is cleared; a slot without a builder is left without one.
                int capacity = Integer.parseInt(MyAV.productTable[clicsld][15]);


                int extra = (int) (capacity * 0.1);


                if (NetworkState.messageBuilders[clicsld] != null) {
                    NetworkState.messageBuilders[clicsld].delete(0, NetworkState.messageBuilders[clicsld].length());
                    NetworkState.messageBuilders[clicsld] = new StringBuilder(capacity + extra + 100);

                    NetworkState.messageBuilders[clicsld].ensureCapacity(capacity + extra + 100);
                }

                // The cookie entry keyed by column 31 is saved as null, and column 38 is nulled
                // with it.
                MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[clicsld][31], null);
                MyAV.productTable[clicsld][38] = null;

                // For the one make value compared here, the reset ends the whole process:
                // endEverything, finish and System.exit(0) run in that order, so nothing after
                // them executes.
                if (MyAV.productTable[clicsld][0] != null && MyAV.productTable[clicsld][0].equals("AMAZON")) {
                    MyAV.endEverything(activity, context);
                    activity.finish();
                    System.exit(0);

                }


                // pendingCount goes back to 11, the value most branches leave it at after
                // rebuilding; menuMode and settingsChanged are reset along with it.
                NetworkState.pendingCount = 11;
                MyAV.menuMode = 0;
                MyAV.settingsChanged = false;


            }

            // The word after the first hyphen becomes column 43 and is saved under CHLANGUAGE
            // keyed by the model in column 1; then the slot's channels reload. Splitting on every
            // hyphen keeps only the first part, e.g. "CHLANGUAGE-EN-GB" stores "EN".
            if (action.contains("CHLANGUAGE-")) {
                String[] bitz2 = action.split("-");

                //language
                MyAV.productTable[clicsld][43] = bitz2[1];
                MyAV.saveUserInfo(activity, context, "CHLANGUAGE", MyAV.productTable[clicsld][1], MyAV.productTable[clicsld][43]);

                ChannelLoader channelLoader = new ChannelLoader();
                channelLoader.loadChannels(activity, context, clicsld, 0, null);

            }
            // Creates a new user-learnt IR device in myuserIRDB from the BLANKMAKE templates for
            // the type in the tag, e.g. "IRLEARNMAKE-TV": one products row copied from
            // blankproducts with setnumber 999, and every blankbuttons row with codeset 999. The
            // make comes from field 60001, upper-cased with Locale.US so it does not depend on the
            // device language, and the notes come from 60002. Without field 60001 the make is
            // TESTMAKE and the notes stay empty.
            if (action.contains("IRLEARNMAKE-")) {
                String[] bitz = action.split("-");

                String type = "" + bitz[1];
                String make = "TESTMAKE";
                String notes = "";

                EditText etMake = (EditText) activity.findViewById(60001);
                if (etMake != null) {
                    make = "" + etMake.getText();
                    make = make.toUpperCase(Locale.US);
                    notes = "" + ((EditText) activity.findViewById(60002)).getText();
                }

                SQLiteOpenHelper mikasa = new IrDatabaseHelper(context, "myuserIRDB", null, 1);

                String inzz = "";
                // MAX over a table yields one row, holding NULL when the table is empty, and
                // getInt reads that as 0. So this block runs and picks the next free _id: 1000 for
                // an empty table, otherwise the highest id plus one, e.g. 1004 gives 1005.
                Cursor iped = mikasa.getReadableDatabase().rawQuery("SELECT MAX(_id)FROM products", null);

                int tns = iped.getCount();
                int set = 1000;

                int setnum = 900;
                int inDB = 0;
                if (tns > 0) {
                    iped.moveToFirst();
                    inDB = iped.getInt(0);

                    if (inDB == 0) {
                        set = 1000;
                    } else {
                        set = inDB + 1;
                    }

                    // The set number is counted per type and make: 900 when none exist yet,
                    // otherwise the highest plus one, e.g. 900 gives 901.
                    iped = mikasa.getReadableDatabase().rawQuery("SELECT MAX(setnumber)FROM products WHERE type=? AND make=?", new String[]{bitz[1], make});
                    if (iped != null && tns > 0) {
                        iped.moveToFirst();
                        inDB = iped.getInt(0);
                        if (inDB == 0) {
                            setnum = 900;
                        } else {
                            setnum = inDB + 1;
                        }

                    }

                    // iped now points at the template row, and the count taken after this decides
                    // whether a products row is written. The template's index-4 column is copied
                    // as year, and its index-6 column becomes the inputs string inzz, which is
                    // also part of the selection key built below.
                    iped = mikasa.getReadableDatabase().rawQuery("SELECT * FROM blankproducts WHERE type=? AND make='BLANKMAKE' AND setnumber=999", new String[]{bitz[1]});
                }

                tns = iped.getCount();

                if (tns > 0) {
                    iped.moveToFirst();
                    inzz = iped.getString(6);

                    // user-entered values are bound, not concatenated
                    mikasa.getWritableDatabase().execSQL("INSERT INTO products (type,setnumber,_id,make,year,notes,inputs,irratio) values (?," + setnum + "," + set + ",?,?,?,?,1)", new Object[]{bitz[1], make, iped.getString(4), notes, inzz});
                    iped.close();
                }

                int blpid = 90000;


                tns = iped.getCount();

                // Button ids start at 90000 for an empty buttons table, otherwise 50 above the
                // highest existing id, e.g. 91234 gives 91284 for the first copied button.
                if (tns > 0) {
                    iped = mikasa.getReadableDatabase().rawQuery("SELECT MAX(_id)FROM buttons", null);
                    if (iped != null && tns > 0) {
                        iped.moveToFirst();
                        inDB = iped.getInt(0);

                        if (inDB == 0) {
                            blpid = 90000;
                        } else {
                            blpid = inDB + 50;
                        }
                    }
                }

                // Template buttons for the type are read here, and each one is inserted as a
                // button of the new make and set number.
                iped = mikasa.getReadableDatabase().rawQuery("SELECT * FROM blankbuttons WHERE type=? AND make='BLANKMAKE' AND codeset=999", new String[]{bitz[1]});


                tns = iped.getCount();
                System.out.println("IRLEARN=dk" + tns + " type=" + bitz[1]);
                String SQL = "INSERT INTO buttons (codeset,command,type,make,_id,name,repeat,code,delay,replylogic,loop) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

                System.out.println("IRLEARN=" + SQL);

                SQLiteDatabase buttonDb = mikasa.getWritableDatabase();
                // All button inserts share one transaction. setTransactionSuccessful is reached
                // only if every insert succeeds, and endTransaction in finally then commits; an
                // exception skips it, so endTransaction rolls back and no partial set remains. Row
                // li gets _id blpid + li, e.g. three templates with blpid 90000 give ids 90000 to
                // 90002. Template columns 1 and 5 to 10 fill command, name, repeat, code, delay,
                // replylogic and loop.
                buttonDb.beginTransaction();
                try {
                    for (int li = 0; li < tns; li++) {


                        iped.moveToPosition(li);
                        buttonDb.execSQL(SQL, new Object[]{"" + setnum, iped.getString(1), type, make, (blpid + li), iped.getString(5), iped.getString(6), iped.getString(7), iped.getString(8), iped.getString(9), iped.getString(10)});
                    }
                    buttonDb.setTransactionSuccessful();
                } finally {
                    buttonDb.endTransaction();
                }


                iped.close();
                mikasa.close();


                // With no primary slot (999), or a type marked with a leading "!", the new device
                // is added straight to the selection with key make@type@setnum@inputs and the home
                // screen is refreshed. The return skips every later test for this tap.
                if (MyAV.primaryLayout == 999 || type.startsWith("!")) {
                    MyAV.addOrRemoveSelected(activity, context, make + "@" + type + "@" + setnum + "@" + inzz, -1, false, MyAV.scanDoneFlag);


                    HomeScreenRefresher homeScreenRefresher = new HomeScreenRefresher();
                    homeScreenRefresher.refreshHome(activity, context, 0);
                    return;
                }


                // Otherwise the user must choose an input. The tapped view's grandparent, which
                // must be a LinearLayout, is emptied and refilled with input buttons whose tags
                // start "NOAVR-ASSIGN-" and carry the same key, so the next tap lands in that
                // branch.
                LinearLayout llx = (LinearLayout) view.getParent().getParent();

                llx.removeAllViews();
                // Sizes come from screen height: dipx is 1.5%, e.g. 28 px for 1920. The prompt
                // text is 2.2% of height below density 1.0 and 3% otherwise, which gives 42 px or
                // 57 px for 1920.
                int dipx = (int) (MyAV.screenHeightPx * 0.015);
                InputRowBuilder inputRowBuilder = new InputRowBuilder();
                inputRowBuilder.addInputButtons(activity, context, "", dipx, llx, make + "@" + type + "@" + setnum + "@" + inzz, "NOAVR-ASSIGN-");
                TextView tx = new TextView(context);
                tx.setText("Please select the input to assign this device to.");
                tx.setGravity(Gravity.CENTER);
                tx.setTextColor(Color.BLACK);


                if (MyAV.lastDensityValue < 1.0) {
                    tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.022));

                } else {
                    tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.03));
                }
                llx.addView(tx);


            }


            // Same steps as CHLANGUAGE, storing the genre in column 28 under CHGENRE.
            if (action.contains("CHGENRE-")) {
                String[] bitz2 = action.split("-");

                //genre
                MyAV.productTable[clicsld][28] = bitz2[1];
                MyAV.saveUserInfo(activity, context, "CHGENRE", MyAV.productTable[clicsld][1], MyAV.productTable[clicsld][28]);
                ChannelLoader channelLoader = new ChannelLoader();
                channelLoader.loadChannels(activity, context, clicsld, 0, null);
            }


            // The display choice is saved and set as appLabel, the popup is closed, and the user
            // is asked to select the input again, because nothing here rebuilds the open screen.
            if (action.contains("DLNADISPLAY-")) {
                String[] bitz2 = action.split("-");
                MyAV.saveUserInfo(activity, context, "DLNADISPLAY", MyAV.productTable[clicsld][1], bitz2[1]);

                MyAV.appLabel = bitz2[1];
                if (MyAV.popupWindow != null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18006");
                    }
                }
                MyAV.showWaitDialog(activity, context, "Setting updated, please select input again to refresh", true);

            }


            // Stores the chosen input in column 45 and mirrors it into deviceInputList. For
            // network slots (column 3 set and not "IR"), every uniqueIdList entry from the first
            // occurrence of column 31 up to index 254 that equals it and does not start with NOMAC
            // is updated, so uniqueIdList must hold at least 255 entries; a value absent from the
            // list changes nothing. IR slots, or a null column 3, write at the list index held in
            // column 42, e.g. "17". The found-products list is then saved and the device menu
            // rebuilt.
            if (action.startsWith("USEIR-")) {
                String[] bitz2 = action.split("-");

                MyAV.productTable[clicsld][45] = bitz2[1];
                boolean singleDeviceMac = false;
                if (MyAV.productTable[clicsld][3] != null && !MyAV.productTable[clicsld][3].equals("IR")) {
                    // Every list entry with this MAC gets the new input, starting from its first
                    // index, so devices sharing the MAC get it too. A MAC found once is updated as
                    // well, so the choice is saved.
                    if (Collections.frequency(MyAV.uniqueIdList, MyAV.productTable[clicsld][31]) > 0) {
                        singleDeviceMac = false;
                    } else {
                        singleDeviceMac = true;
                    }
                    if (!singleDeviceMac) {
                        for (int i = MyAV.uniqueIdList.indexOf(MyAV.productTable[clicsld][31]); i < 255; i++) {
                            String der = MyAV.uniqueIdList.get(i);
                            if (MyAV.productTable[clicsld][31] != null) {
                                if (der != null && !der.startsWith("NOMAC")) {
                                    if (der.equals(MyAV.productTable[clicsld][31])) {
                                        MyAV.deviceInputList.set(i, MyAV.productTable[clicsld][45]);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int irid = Integer.parseInt(MyAV.productTable[clicsld][42]);
                    MyAV.deviceInputList.set(irid, MyAV.productTable[clicsld][45]);
                }
                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);
                SettingsMenuBuilder settingsMenuBuilder = new SettingsMenuBuilder();
                settingsMenuBuilder.buildMenu(activity, context, clicsld, "DEVICE", 99999);


            }

            // The word after the hyphen picks the DLNA mode and is saved first. Each mode sets
            // column 17: BASIC and NET append "-DLNA" or "-NET" to the type in column 2, and
            // BROWSER uses plain "DLNA". Any other word is saved but changes nothing else.
            if (action.contains("DLNACONTROLS-")) {
                String[] bitz2 = action.split("-");
                MyAV.saveUserInfo(activity, context, "DLNACONTROLS", MyAV.productTable[clicsld][1], bitz2[1]);

                if (bitz2[1].equals("BASIC")) {
                    MyAV.productTable[clicsld][17] = MyAV.productTable[clicsld][2] + "-DLNA";

                    MyAV.dlnaReadyFlag = true;
                    if (MyAV.popupWindow != null) {
                        if (MyAV.popupWindow.isShowing()) {
                            MyAV.popupWindow.dismiss();
                            System.out.println("DIMISS==18049");
                        }
                    }
                    // pendingCount is 10 only while the main screen is built in mode 1, and goes
                    // back to 11 afterwards; NET and BROWSER wrap their viewer builds the same
                    // way.
                    NetworkState.pendingCount = 10;
                    MainScreenBuilder mainScreenBuilder = new MainScreenBuilder();
                    mainScreenBuilder.buildScreen(activity, context, clicsld, 1);
                    NetworkState.pendingCount = 11;
                }


                if (bitz2[1].equals("NET")) {
                    MyAV.productTable[clicsld][17] = MyAV.productTable[clicsld][2] + "-NET";

                    MyAV.dlnaReadyFlag = true;
                    if (MyAV.popupWindow != null) {
                        if (MyAV.popupWindow.isShowing()) {
                            MyAV.popupWindow.dismiss();
                            System.out.println("DIMISS==18057");
                        }
                    }

                    MyAV.networkState = 1;
                    NetworkState.pendingCount = 10;


                    Bitmap b1 = MyAV.loadBitmap("folder_icon", MyAV.filesPath + "images/folder_icon.webp");

                    Drawable flod2 = new BitmapDrawable(b1);
                    Bitmap b2 = MyAV.loadBitmap("music_icon", MyAV.filesPath + "images/music_icon.webp");

                    Drawable music2 = new BitmapDrawable(b2);
                    Bitmap b3 = MyAV.loadBitmap("video_icon", MyAV.filesPath + "images/video_icon.webp");

                    Drawable video2 = new BitmapDrawable(b3);


                    // The indicator sizes are shares of screen height: offset 2.3%, and width 1.5%
                    // below density 1.0 or 1.8% otherwise, e.g. 24, 16 and 19 px for a 1080 px
                    // height.
                    MyAV.indicatorOffset = (int) (MyAV.screenHeightPx * 0.023);
                    if (MyAV.lastDensityValue < 1.0) {
                        MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.015);

                    } else {

                        MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.018);
                    }


                    int ww = (int) (MyAV.screenWidthPx * 0.09);
                    System.out.println("screenwidth=" + MyAV.screenWidthPx + " iconwidth" + (int) (MyAV.screenWidthPx * 0.07));
                    int wh = (int) (MyAV.screenHeightPx * 0.1);
                    if (MyAV.lastDensityValue < 1.0) {
                        wh = (int) (MyAV.screenHeightPx * 0.05);
                    }

                    flod2.setBounds(0, 0, ww, wh);


                    music2.setBounds(0, 0, ww, wh);
                    video2.setBounds(0, 0, ww, wh);


                    System.out.println("starting gui");


                    // NET builds the viewer in mode 1; BROWSER and CHANGEDLNASERVER build it in
                    // mode 0.
                    ViewerLayoutBuilder viewerLayoutBuilder = new ViewerLayoutBuilder();
                    viewerLayoutBuilder.buildViewer(activity, context, 1, clicsld);

                    NetworkState.pendingCount = 11;


                    // Clears column 13 of the slot's queued commands, with the same prefix walk as
                    // RESETAUTH.
                    for (int si = 0; si < 200; si++) {

                        if (MyAV.commandQueueTable[clicsld][si][0] == null) {
                            break;
                        }
                        MyAV.commandQueueTable[clicsld][si][13] = "";
                    }

                    MyAV.dlnaFolderLevel = 0;


                }
                if (bitz2[1].equals("BROWSER")) {
                    MyAV.productTable[clicsld][17] = "DLNA";

                    MyAV.dlnaReadyFlag = true;
                    if (MyAV.popupWindow != null) {
                        if (MyAV.popupWindow.isShowing()) {
                            MyAV.popupWindow.dismiss();
                            System.out.println("DIMISS==18089");
                        }
                    }

                    String DEFDLNAFOLDER = null;
                    String DEFDLNASERVER = new PreferenceReader().read(activity, "DLNASERVER", "DEFAULT");

                    if (DEFDLNASERVER != null) {

                        for (int i3 = 0; i3 < MyAV.selectedDeviceList.size(); i3++) {

                            if (MyAV.contentDirectoryList.get(i3) != null) {

                                String ns = MyAV.friendlyNameList.get(i3);
                                String mac = MyAV.uniqueIdList.get(i3);
                                if (ns != null && mac != null) {

                                    if (DEFDLNASERVER.equals(ns + mac)) {

                                        MyAV.dlnaBaseUrl = "http://" + MyAV.deviceIpList.get(i3) + MyAV.contentDirectoryList.get(i3);

                                        DEFDLNAFOLDER = new PreferenceReader().read(activity, "DEFDLNAFOLDER", ns + mac);

                                        if (DEFDLNAFOLDER != null && DEFDLNAFOLDER.equals("NONE")) {
                                            DEFDLNAFOLDER = "0";
                                        }
                                        MyAV.dlnaFolderLevel = 0;
                                        MyAV.dlnaReadyFlag = true;
                                        break;
                                    }

                                }

                            }

                        }


                    }


                    // When no server was matched, the device list is shown with 999 so one can be
                    // chosen. Because dlnaBaseUrl is static and only assigned on a match, a URL
                    // kept from an earlier selection skips the list. The viewer is built and
                    // browsing started either way.
                    if (MyAV.dlnaBaseUrl == null) {

                        if (MyAV.popupWindow != null) {
                            if (MyAV.popupWindow.isShowing()) {
                                MyAV.popupWindow.dismiss();
                                System.out.println("DIMISS==18105");
                            }
                        }
                        DeviceListScreen deviceListScreen = new DeviceListScreen();
                        deviceListScreen.showDeviceList(activity, context, 999);
                    }


                    NetworkState.pendingCount = 10;

                    ViewerLayoutBuilder viewerLayoutBuilder = new ViewerLayoutBuilder();
                    viewerLayoutBuilder.buildViewer(activity, context, 0, clicsld);

                    MyAV.dlnaItemListHistory.clear();
                    NetworkState.pendingCount = 11;

                    DEFDLNAFOLDER = (DEFDLNAFOLDER == null) ? "0" : DEFDLNAFOLDER;
                    DlnaStarter dlnaStarter = new DlnaStarter();
                    dlnaStarter.startDlnaBrowse(activity, context, clicsld, MyAV.productTable[clicsld][17], DEFDLNAFOLDER);
                }


            }

            // Forgets the chosen server in memory and in DLNASERVER, shows the server list, and
            // starts a fresh browse at the root folder "0" with the history cleared.
            if (action.equals("CHANGEDLNASERVER")) {

                MyAV.dlnaReadyFlag = true;
                MyAV.dlnaBaseUrl = null;
                MyAV.saveUserInfo(activity, context, "DLNASERVER", "DEFAULT", null);

                DeviceListScreen deviceListScreen = new DeviceListScreen();
                deviceListScreen.showDeviceList(activity, context, 999);

                NetworkState.pendingCount = 10;

                ViewerLayoutBuilder viewerLayoutBuilder = new ViewerLayoutBuilder();
                viewerLayoutBuilder.buildViewer(activity, context, 0, clicsld);

                NetworkState.pendingCount = 11;

                MyAV.dlnaItemListHistory.clear();

                DlnaStarter dlnaStarter = new DlnaStarter();
                dlnaStarter.startDlnaBrowse(activity, context, clicsld, MyAV.productTable[clicsld][17], "0");

            }

            if (action.contains("DEFDLNAFOLDER-")) {
                String[] bitz2 = action.split("-");

                String mk = null, mz = null;
                String ns2 = MyAV.dlnaBaseUrl.replace("http://", "");

                int ff = 0;
                for (ff = 0; ff < MyAV.selectedDeviceList.size(); ff++) {
                    if (MyAV.dlnaBaseUrl != null) {
                        String hl = MyAV.deviceIpList.get(ff);
                        String mac = MyAV.contentDirectoryList.get(ff);
                        String ns = MyAV.uniqueIdList.get(ff);
                        String nsc = MyAV.friendlyNameList.get(ff);

                        if (ns != null && hl != null && mac != null) {
                            if (ns2.equals(hl + mac)) {
                                mz = ns;
                                mk = nsc;

                                break;
                            }
                        }
                    }

                }
                if (ff == MyAV.selectedDeviceList.size()) {
                    // no matching server found
                    ff = 999;
                }

                // ff set to 999 marks no match, and then nothing is saved and the popup stays
                // open.
                if (ff != 999) {
                    MyAV.saveUserInfo(activity, context, "DEFDLNAFOLDER", mk + mz, bitz2[1]);
                    MyAV.saveUserInfo(activity, context, "DLNASERVER", "DEFAULT", mk + mz);

                    System.out.println("DEFFOLD=" + (mk + mz) + " +++++" + bitz2[1]);
                    if (MyAV.popupWindow != null) {
                        {
                            MyAV.popupWindow.dismiss();
                            System.out.println("DIMISS==18159");
                        }
                    }


                }
            }

            // Requires PROFILE pro access. The style number is parsed only so that a non-numeric
            // value throws before column 37 changes, though ButtonStyleDialog has already been
            // shown by then. The style is saved under BUTSTYLE, the home screen is rebuilt with
            // pendingCount 10 around it, and styleCacheText is cleared with refreshFlag set to 1.
            if (action.startsWith("CHANGEBUTTONSTYLE-")) {


                ProChecker proChecker = new ProChecker();
                if (proChecker.checkProAccess(activity, context, "PROFILE")) {
                    String[] bitz2 = action.split("-");
                    ButtonStyleDialog buttonStyleDialog = new ButtonStyleDialog();
                    buttonStyleDialog.show(activity, context, 2, true);
                    Integer.parseInt(bitz2[1]);
                    MyAV.productTable[clicsld][37] = bitz2[1];
                    MyAV.saveUserInfo(activity, context, "BUTSTYLE", MyAV.productTable[clicsld][1], (MyAV.productTable[clicsld][37]));
                    NetworkState.pendingCount = 10;
                    int HG = MyAV.screenMode;
                    HomeScreenRefresher homeScreenRefresher = new HomeScreenRefresher();
                    homeScreenRefresher.refreshHome(activity, context, 0);

                    NetworkState.pendingCount = 11;
                    MyAV.styleCacheText = "";
                    MyAV.refreshFlag = 1;
                }

            }


            // Requires PROFILE pro access. The colour text, e.g. "#FF8800", is stored and saved
            // before Color.parseColor runs, so a value parseColor rejects throws
            // IllegalArgumentException with the new value already kept. Text view 60707 is
            // recoloured only if it is present.
            if (action.contains("DISCOL-")) {


                ProChecker proChecker = new ProChecker();
                if (proChecker.checkProAccess(activity, context, "PROFILE")) {
                    String[] bitz2 = action.split("-");

                    MyAV.productTable[clicsld][13] = bitz2[1];
                    MyAV.saveUserInfo(activity, context, "DISCOL", MyAV.productTable[clicsld][1], (MyAV.productTable[clicsld][13]));

                    TextView disPlys = (TextView) activity.findViewById(60707);
                    if (disPlys != null) {

                        disPlys.setTextColor(Color.parseColor(bitz2[1]));

                    }
                }
            }

            // Stores and commits the rotation choice, then maps it to an orientation: 0 follows
            // the user setting, 1 is sensor portrait and 2 is sensor landscape. Any other number
            // is kept but requests no change. The main layout is then emptied and rebuilt: the
            // main screen for currentLayout, or the blank profile when currentLayout is 999.
            if (action.contains("ROTATE-")) {
                String[] bitz2 = action.split("-");

                MyAV.rotationSetting = Integer.parseInt(bitz2[1]);
                SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);


                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ROTATE", MyAV.rotationSetting);
                editor.commit();
                MyAV.activityRecreating = false;

                if (MyAV.popupWindow != null) {
                    {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18209");
                    }
                }

                if (MyAV.rotationSetting == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                }
                if (MyAV.rotationSetting == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


                }
                if (MyAV.rotationSetting == 2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }


                final RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
                if (rl != null) {
                    rl.removeAllViewsInLayout();
                    rl.removeAllViews();
                }
                NetworkState.pendingCount = 11;

                if (MyAV.currentLayout != 999) {
                    MainScreenBuilder mainScreenBuilder = new MainScreenBuilder();
                    mainScreenBuilder.buildScreen(activity, context, MyAV.currentLayout, 0);
                } else {
                    BlankProfileBuilder blankProfileBuilder = new BlankProfileBuilder();
                    blankProfileBuilder.buildBlankProfile(activity, context, rl, MyAV.currentProfile);
                }


            }

            // Reloads the slot's default inputs from the bundled databases. Network slots (column
            // 3 null or not starting "IR") query myDB by type, make and model; IR slots query
            // myIRDB and myuserIRDB by type, make and the set number in column 11. Values are
            // quoted with sqlText. The first result replaces column 9, and an empty or null result
            // ends the branch with pendingCount left at 9.
            if (action.equals("RESETINPUTS")) {
                NetworkState.pendingCount = 9;

                String[] device_databases = {"myDB"};
                String[] person_databases = {"myIRDB", "myuserIRDB"};

                List<String> INdata = null;
                if (MyAV.productTable[clicsld][3] == null || !MyAV.productTable[clicsld][3].startsWith("IR")) {
                    MultiDbQuery multiDbQuery = new MultiDbQuery();
                    INdata = multiDbQuery.queryFirstColumnAll(activity, context, device_databases, "SELECT inputs FROM products WHERE type='" + sqlText(MyAV.productTable[clicsld][2]) + "' AND make='" + sqlText(MyAV.productTable[clicsld][0]) + "' AND model='" + sqlText(MyAV.productTable[clicsld][1]) + "' ");
                } else {
                    MultiDbQuery multiDbQuery = new MultiDbQuery();
                    INdata = multiDbQuery.queryFirstColumnAll(activity, context, person_databases, "SELECT inputs FROM products WHERE type='" + sqlText(MyAV.productTable[clicsld][2]) + "' AND make='" + sqlText(MyAV.productTable[clicsld][0]) + "' AND setnumber='" + sqlText(MyAV.productTable[clicsld][11]) + "'  ORDER BY setnumber DESC");
                }

                if (INdata != null) {
                    if (INdata.size() > 0) {
                        MyAV.productTable[clicsld][9] = INdata.get(0);
                        System.out.println("inptus==" + MyAV.productTable[clicsld][9]);
                        // Column 9 is a ";"-separated list of label!command pairs, e.g. "HDMI
                        // 1!H1;Disc!BD" gives two inputs; an entry without "!" throws
                        // ArrayIndexOutOfBoundsException.
                        String[] inLabels = MyAV.productTable[clicsld][9] == null ? new String[0] : MyAV.productTable[clicsld][9].split(";");

                        int inNum = inLabels.length;
                        NetworkState.callbacks = new InputList<>();

                        for (int mi = 0; mi < inNum; mi++) {
                            String[] add = inLabels[mi].split("!");

                            RalteVio avr = new RalteVio();

                            avr.setDefaultLabel(add[0]);
                            avr.setCommand(add[1]);
                            // onClick already runs on the UI thread, and runOnUiThread runs the
                            // task at once in that case, so the new input is in the list before
                            // get(mi) below reads it.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    NetworkState.callbacks.add(avr);
                                }
                            });
                            // The input is linked to the slot's command whose code in commandTable
                            // row 2 equals its command, or equals it once wrapped in brackets, the
                            // form ADDCEC uses for CEC inputs; e.g. command "[BD]" matches code
                            // "BD". Row 0 gives assignedTo and row 1 the description. The scan
                            // stops at the first null code or after 400 entries, and a later match
                            // overwrites an earlier one.
                            for (int man = 0; man < 400; man++) {
                                String man2 = MyAV.commandTable[clicsld][2][man];
                                if (man2 == null) {

                                    break;
                                }

                                if (man2.equals(add[1]) || add[1].equals("[" + MyAV.commandTable[clicsld][2][man] + "]")) {
                                    NetworkState.callbacks.get(mi).setAssignedTo(MyAV.commandTable[clicsld][0][man]);
                                    NetworkState.callbacks.get(mi).setDescription(MyAV.commandTable[clicsld][1][man]);
                                }
                            }

                        }

                        // Every deviceNameList entry is set to null, keeping the list size. The
                        // stored inputs are then deleted under the model in column 1 of the
                        // primary slot before the profile is relaunched.
                        for (int si = 0; si < MyAV.deviceNameList.size(); si++) {
                            MyAV.deviceNameList.set(si, null);
                        }

                        ProductFoundStore productFoundStore = new ProductFoundStore();
                        productFoundStore.saveProducts(activity, context);

                        InputDatabase inputDb = new InputDatabase();
                        inputDb.deleteInputsForModel(activity, context, MyAV.productTable[MyAV.primaryLayout][1]);

                        ScreenLauncher screenLauncher = new ScreenLauncher();
                        screenLauncher.launch(activity, context, MyAV.currentProfile);


                        NetworkState.pendingCount = 11;
                    }
                }

            }


            // Backs up or restores the user IR database through the Storage Access Framework.
            // Write permission is only requested here; the thread starts without waiting for the
            // answer. Below API 29 the thread returns at once and nothing is copied.
            if (action.startsWith("IRDB")) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
                new Thread() {
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT < 29) {

                                return;
                            }

                            // Restore runs the picker on the UI thread with request code 42, while
                            // this worker thread polls selectedDocumentUri every 500 ms. This
                            // method does not set that value, so the wait lasts until other code
                            // stores the picked URI.
                            if (action.endsWith("RESTORE")) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {


                                        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                        // Only return URIs that can be opened with ContentResolver
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                                        intent.setType("*/*");
                                        activity.startActivityForResult(intent, 42);


                                    }

                                });

                                MyAV.showWaitDialog(activity, context, "Please find file called \"myuserIRDB\"", false);

                                while (MyAV.selectedDocumentUri == null) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                String SQLdbPath = MyAV.filesPath + "databases/";

                                File sqLiteDatabase = new File(SQLdbPath + "myuserIRDB");

                                // Restore overwrites databases/myuserIRDB with the chosen file
                                // byte for byte.
                                // The URI is cleared so the next backup or restore waits for a
                                // fresh pick.
                                Uri restoreUri = MyAV.selectedDocumentUri;
                                MyAV.selectedDocumentUri = null;
                                InputStream myInput = MyAV.contentResolver.openInputStream(restoreUri);

                                FileOutputStream myOutput = new FileOutputStream(sqLiteDatabase);


                                // Copies in 1 KB chunks until read returns -1, so a file of any
                                // size is copied whole.
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = myInput.read(buffer)) != -1) {
                                    myOutput.write(buffer, 0, length);
                                }

                                myOutput.close();
                                myInput.close();

                                myOutput.flush();

                                MyAV.showWaitDialog(activity, context, "Backup restored", true);

                                return;
                            }

                            // Backup asks for a directory tree with request code 44 and waits with
                            // the same 500 ms polling. A new document named myuserIRDB with MIME
                            // type database/db is created there before the bytes are copied
                            // across.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);

                                    activity.startActivityForResult(storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent(), 44);
                                }

                            });


                            while (MyAV.selectedDocumentUri == null) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }


                            String SQLdbPath = MyAV.filesPath + "databases/";


                            Uri upuri = null;
                            try {

                                // Create a new document in the user-selected directory
                                upuri = DocumentsContract.createDocument(MyAV.contentResolver, MyAV.selectedDocumentUri, "database/db", "myuserIRDB" );
                                MyAV.selectedDocumentUri = null;

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }


                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                            File sqLiteDatabase = new File(SQLdbPath + "myuserIRDB");

                            InputStream myInput = new FileInputStream(sqLiteDatabase);

                            OutputStream myOutput = MyAV.contentResolver.openOutputStream(upuri);

                            //Transfer bytes from the input file to the output file
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = myInput.read(buffer)) != -1) {
                                myOutput.write(buffer, 0, length);
                            }

                            myOutput.close();
                            myInput.close();
                            myOutput.flush();

                            MyAV.showWaitDialog(activity, context, "Backup saved, please copy elsewhere before uninstalling/resetting MyAV", false);

                        } catch (Exception e) {
                            // backup or restore failed; the user is told
                            e.printStackTrace();
                            MyAV.showWaitDialog(activity, context, "Backup or restore failed", true);
                        }
                    }
                }.start();
            }


            // ADDCEC-BD toggles CEC on the input whose command is "BD" or "[BD]". An input that
            // already has a device linked (non-empty type, the field REMOVEDEV blanks when
            // unlinking) is refused. Otherwise the command switches between "BD" and "[BD]", the
            // inputs are saved, and the primary's column 9 is set to "REARRANGED". ADDCEC-TV finds
            // its input by type "TV" instead and saves nothing here.
            if (action.contains("ADDCEC-")) {
                String[] bitz2 = action.split("-");

                if (bitz2[1].equals("BD")) {
                    int bd = new InputManager().indexOfCommand("BD");
                    if (bd < 0) {
                        bd = new InputManager().indexOfCommand("[BD]");
                    }
                    if (bd > -1) {

                        String cygwy = NetworkState.callbacks.get(bd).getType();
                        if (cygwy != null && cygwy.length() > 0) {
                            MyAV.showWaitDialog(activity, context, "A device already assigned to Blu-Ray, please reassign to a different input", true);
                        } else {
                            if (NetworkState.callbacks.get(bd).getCommand().equals("[BD]")) {
                                NetworkState.callbacks.get(bd).setCommand("BD");
                                MyAV.showWaitDialog(activity, context, "BD CEC Control has been removed", true);

                            } else {
                                NetworkState.callbacks.get(bd).setCommand("[BD]");
                                System.out.println("CEC==INFOUND==+" + 999);

                                MyAV.showWaitDialog(activity, context, "CEC Control has been added to Blu-Ray", true);

                                System.out.println("CEC==POST TOAST==" + bitz2[1]);
                            }
                        }
                        InputDatabase inputDb = new InputDatabase();
                        inputDb.saveInputs(activity, context, MyAV.productTable[MyAV.primaryLayout][1]);
                        MyAV.productTable[MyAV.primaryLayout][9] = "REARRANGED";
                    }
                }


                if (bitz2[1].equals("TV")) {
                    int tv = new InputManager().indexOfType( "TV");
                    if (tv > -1) {
                        // cygwy keeps the command read before any change, so after "TV" becomes
                        // "[TV]" the second test still sees "TV" and does not switch it back; each
                        // tap flips it once.
                        final String cygwy = NetworkState.callbacks.get(tv).getCommand();
                        if (cygwy.equals("TV")) {
                            NetworkState.callbacks.get(tv).setCommand("[TV]");
                            MyAV.showWaitDialog(activity, context, "CEC Control has been added to TV", true);
                        }
                        if (cygwy.equals("[TV]")) {
                            NetworkState.callbacks.get(tv).setCommand("TV");
                            MyAV.showWaitDialog(activity, context, "TV CEC Control has been removed", true);
                        }


                    }
                }


            }

            // Swaps the two comma-separated values in column 14 and saves the result, e.g. "0,-80"
            // becomes "-80,0" and categoryValues[2] becomes "-80". When categoryValues[1] is set,
            // view 50026 shows it plus that offset: "45" gives -35 as a long, and a first value
            // with a decimal point, such as "45.5", switches to float and gives -34.5. Only the
            // first value decides the path, so an integer first value with a decimal offset throws
            // NumberFormatException. A column without a comma does nothing.
            if (action.contains("VOLCHANGE-")) {
                String roasties = MyAV.productTable[clicsld][14];
                if (roasties != null && roasties.contains(",")) {
                    roasties = MyAV.productTable[clicsld][14];
                    if (roasties != null) {
                        String[] bitz2 = roasties.split(",");

                        MyAV.categoryValues[2] = bitz2[1];
                        MyAV.productTable[clicsld][14] = bitz2[1] + "," + bitz2[0];
                        MyAV.saveUserInfo(activity, context, "VOLCHANGE", MyAV.productTable[clicsld][1], bitz2[1] + "," + bitz2[0]);

                        if (MyAV.categoryValues[1] != null) {
                            String disMute = "";
                            Number comdis = null;
                            if (MyAV.categoryValues[1] != null && MyAV.categoryValues[1].contains(".")) {
                                Float xx = Float.parseFloat(MyAV.categoryValues[1]);

                                xx = xx + Float.parseFloat(MyAV.categoryValues[2]);
                                comdis = xx;
                                View disPlys = activity.findViewById(50026);
                                if (disPlys != null) {

                                    (new TextStyler()).styleText(activity, 50026, "" + comdis, disMute, 9999.0F);

                                }
                            } else {

                                Long xx = Long.parseLong(MyAV.categoryValues[1]);

                                xx = xx + Long.parseLong(MyAV.categoryValues[2]);
                                comdis = xx;
                                View disPlys = activity.findViewById(50026);
                                if (disPlys != null) {

                                    (new TextStyler()).styleText(activity, 50026, "" + comdis, disMute, 9999.0F);

                                }

                            }

                        }

                        SettingsMenuBuilder settingsMenuBuilder = new SettingsMenuBuilder();
                        settingsMenuBuilder.buildMenu(activity, context, clicsld, "DEVICE", 99999);
                    }
                }
            }


            // Same steps as CHLANGUAGE, storing the channel type in column 29 under CHTYPE.
            if (action.contains("CHTYPE-")) {
                String[] bitz2 = action.split("-");

                MyAV.productTable[clicsld][29] = bitz2[1];
                MyAV.saveUserInfo(activity, context, "CHTYPE", MyAV.productTable[clicsld][1], MyAV.productTable[clicsld][29]);
                ChannelLoader channelLoader = new ChannelLoader();
                channelLoader.loadChannels(activity, context, clicsld, 0, null);
            }


            // Requires PROFILE pro access, like BACKGROUNDCOLOUR; both open a picker over the main
            // layout for currentLayout.
            if (action.equals("BUTTONCOLOUR")) {
                ProChecker proChecker = new ProChecker();
                if (proChecker.checkProAccess(activity, context, "PROFILE")) {

                    ColourButtonMenu colourButtonMenu = new ColourButtonMenu();
                    colourButtonMenu.buildMenu(activity, 0, context, (RelativeLayout) activity.findViewById(R.id.main), MyAV.currentLayout);
                }
            }


            // Tag format "PLAYSTORE-<sku>": opens the store's subscription page for that sku and
            // this app's package in whatever app handles the URL. If no app handles it,
            // startActivity throws ActivityNotFoundException.
            if (action.startsWith("PLAYSTORE")) {
                String[] bitz = action.split("-");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + bitz[1] + "&package=" + MyAV.packageName));
                activity.startActivity(i);


            }
            if (action.equals("BACKGROUNDCOLOUR")) {

                ProChecker proChecker = new ProChecker();
                if (proChecker.checkProAccess(activity, context, "PROFILE")) {

                    BackgroundColourScreen backgroundColourScreen = new BackgroundColourScreen();
                    backgroundColourScreen.showColourPicker(activity, 0, context, (RelativeLayout) activity.findViewById(R.id.main), MyAV.currentLayout);
                }
            }


            // Tag format "RESET-<n>-<slot>"; n is parsed only, so it must be numeric. The slot's
            // TCP socket is closed and its reference and column 59 are cleared. If close throws
            // IOException, both clears are skipped, since they follow close inside the try.
            if (action.contains("RESET-")) {
                final String[] bitz = action.split("-");

                Integer.parseInt(bitz[1]);
                int mikasa = Integer.parseInt(bitz[2]);
                if (MyAV.tcpSockets[mikasa] != null) {
                    try {

                        MyAV.tcpSockets[mikasa].close();

                        MyAV.tcpSockets[mikasa] = null;
                        MyAV.productTable[mikasa][59] = null;
                        System.out.println("CLOSING SOCKET for" + mikasa);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                MyAV.popupWindow.dismiss();
                System.out.println("DIMISS==18445");
                MyAV.menuMode = 0;

            }

            if (action.contains("REFRESH-")) {
                MyAV.popupWindow.dismiss();
                System.out.println("DIMISS==18449");

            }


            // Fills inputTable with the network device categories for the device menu, one column
            // per category. Row 0 holds the type codes it covers, separated by commas; row 1 the
            // long name; row 2 the short label; row 3 a colour; and row 4 a name such as
            // device_tv. Codes with a leading "!" carry the same marker that IRLEARNMAKE and
            // REMOVEDEV test. MENUBACK reads lastControlLayout 0 to rebuild this menu.
            if (action.equals("MANIP")) {
                if (MyAV.popupWindow != null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18453");
                    }
                }

                MyAV.inputTable = new String[5][8];
                MyAV.inputTable[0][0] = "AVR";
                MyAV.inputTable[1][0] = "AV/Home Cinema Receiver";
                MyAV.inputTable[2][0] = "AVR";
                MyAV.inputTable[3][0] = "#F967F7";
                MyAV.inputTable[4][0] = "device_avr";

                MyAV.inputTable[0][1] = "BDP";
                MyAV.inputTable[1][1] = "Blu-Ray Player";
                MyAV.inputTable[2][1] = "BDP";
                MyAV.inputTable[3][1] = "#4980FB";

                MyAV.inputTable[4][1] = "device_bdp";

                MyAV.inputTable[0][2] = "HDR,CABLE,SAT";
                MyAV.inputTable[1][2] = "Set-Top-Box";
                MyAV.inputTable[2][2] = "STB";
                MyAV.inputTable[3][2] = "#000000";
                MyAV.inputTable[4][2] = "device_set-top-box";

                MyAV.inputTable[0][3] = "TV";
                MyAV.inputTable[1][3] = "Television";
                MyAV.inputTable[2][3] = "TV";
                MyAV.inputTable[3][3] = "#6AD46A";
                MyAV.inputTable[4][3] = "device_tv";


                MyAV.inputTable[0][4] = "STREAMER,IPTV";
                MyAV.inputTable[1][4] = "Streamer, Roku, IPTV";
                MyAV.inputTable[2][4] = "Streamer";
                MyAV.inputTable[3][4] = "#000000";
                MyAV.inputTable[4][4] = "device_streamer";

                MyAV.inputTable[0][5] = "!LIGHTS";
                MyAV.inputTable[1][5] = "Home Lighting System";
                MyAV.inputTable[2][5] = "Lights";
                MyAV.inputTable[3][5] = "#F4B760";
                MyAV.inputTable[4][5] = "device_lights";


                MyAV.inputTable[0][6] = "PC,GAME";
                MyAV.inputTable[1][6] = "KODI, XBOX, PS4";
                MyAV.inputTable[2][6] = "PC";
                MyAV.inputTable[3][6] = "#8100FA";
                MyAV.inputTable[4][6] = "device_hcpc";
                MyAV.inputTable[0][7] = "!PROJECTOR";
                MyAV.inputTable[1][7] = "Projector";
                MyAV.inputTable[2][7] = "Projector";
                MyAV.inputTable[3][7] = "#C0C0C0";
                MyAV.inputTable[4][7] = "device_projector";

                MyAV.lastControlLayout = 0;
                ChannelSearchLauncher channelSearchLauncher = new ChannelSearchLauncher();
                channelSearchLauncher.buildDeviceMenu(activity, context, 0);


            }

            // IR counterpart of MANIP with nine categories. lastControlLayout is set to 1 before
            // the build, and menuTable is cleared after the menu is built.
            if (action.equals("MANIR")) {
                if (MyAV.popupWindow != null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18470");
                    }
                }
                MyAV.lastControlLayout = 1;
                MyAV.inputTable = new String[5][9];

                MyAV.inputTable[0][0] = "AVR";
                MyAV.inputTable[1][0] = "AV/Home Cinema Receiver";
                MyAV.inputTable[2][0] = "AVR";
                MyAV.inputTable[3][0] = "#F967F7";

                MyAV.inputTable[4][0] = "device_avr";

                MyAV.inputTable[0][1] = "BDP,DVD,LD,MD,CD";
                MyAV.inputTable[1][1] = "Blu-Ray, DVD, LD, MD, CD Player";
                MyAV.inputTable[2][1] = "Disc";
                MyAV.inputTable[3][1] = "#4980FB";
                MyAV.inputTable[4][1] = "device_bdp";


                MyAV.inputTable[0][2] = "HDR,CABLE,SAT,IPTV";
                MyAV.inputTable[1][2] = "Set-Top-Box, Cable, SAT, IPTV";
                MyAV.inputTable[2][2] = "STB";
                MyAV.inputTable[3][2] = "#000000";
                MyAV.inputTable[4][2] = "device_set-top-box";

                MyAV.inputTable[0][3] = "TV";
                MyAV.inputTable[1][3] = "Television";
                MyAV.inputTable[2][3] = "TV";
                MyAV.inputTable[3][3] = "#6AD46A";
                MyAV.inputTable[4][3] = "device_tv";


                MyAV.inputTable[0][4] = "!PROJECTOR";
                MyAV.inputTable[1][4] = "Projector";
                MyAV.inputTable[2][4] = "Projector";
                MyAV.inputTable[3][4] = "#C0C0C0";
                MyAV.inputTable[4][4] = "device_projector";


                MyAV.inputTable[0][5] = "!LIGHTS";
                MyAV.inputTable[1][5] = "Home Lighting System";
                MyAV.inputTable[2][5] = "Lights";
                MyAV.inputTable[3][5] = "#F4B760";
                MyAV.inputTable[4][5] = "device_lights";


                MyAV.inputTable[0][6] = "AMP";
                MyAV.inputTable[1][6] = "Stereo Hi-Fi Amplifier";
                MyAV.inputTable[2][6] = "Amp";
                MyAV.inputTable[3][6] = "#8100FA";
                MyAV.inputTable[4][6] = "device_amp";
                MyAV.inputTable[0][7] = "STREAMER";
                MyAV.inputTable[1][7] = "Streamer";
                MyAV.inputTable[2][7] = "Streamer";
                MyAV.inputTable[3][7] = "#000000";
                MyAV.inputTable[4][7] = "device_streamer";

                MyAV.inputTable[0][8] = "!AC";
                MyAV.inputTable[1][8] = "AC/Heating";
                MyAV.inputTable[2][8] = "AC/Heating";
                MyAV.inputTable[3][8] = "#FFC001";
                MyAV.inputTable[4][8] = "device_ac";


                ChannelSearchLauncher channelSearchLauncher = new ChannelSearchLauncher();
                channelSearchLauncher.buildDeviceMenu(activity, context, 1);

                MyAV.menuTable = null;



            }

            // Starts over with an empty group list. Constructing LightingLoader with true is the
            // whole action; the instance is not kept.
            if (action.equals("RESETLIGHTING")) {
                NetworkState.groupList = new ArrayList<>();

                LightingLoader lightingLoader = new LightingLoader(activity, context, "lightingsettings", true);


            }

            // MANSEARCH and BLSEARCH both save the found-products list before scanning, and differ
            // only in the flag passed to runListeners: true here, false for BLSEARCH.
            if (action.equals("MANSEARCH")) {
                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);

                MyAV.showWaitDialog(activity, context, "Searching, Please Wait", false);
                DeviceScanner deviceScanner = new DeviceScanner();
                deviceScanner.runListeners(activity, context, true);

            }

            if (action.equals("BLSEARCH")) {
                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);

                MyAV.showWaitDialog(activity, context, "Searching, Please Wait", false);
                DeviceScanner deviceScanner = new DeviceScanner();
                deviceScanner.runListeners(activity, context, false);

            }


            if (action.equals("UPDATEIP")) {
                EditText ete = (EditText) activity.findViewById(60001);
                if (ete != null) {
                    String ii1 = "" + ete.getText();
                    String ii2 = "" + ((EditText) activity.findViewById(60002)).getText();
                    String ii3 = "" + ((EditText) activity.findViewById(60003)).getText();
                    String ii4 = "" + ((EditText) activity.findViewById(60004)).getText();
                    if (ii1 != null && ii1.length() > 0) {
                        if (ii2 != null && ii2.length() > 0) {
                            if (ii3 != null && ii3.length() > 0) {
                                if (ii4 != null && ii4.length() > 0) {
                                    ii1 = ii1 + "." + ii2 + "." + ii3 + "." + ii4;
                                    MyAV.productTable[clicsld][3] = ii1;
                                    if (MyAV.productTable[clicsld][42] != null) {
                                        int wits = Integer.parseInt(MyAV.productTable[clicsld][42]);
                                        MyAV.deviceIpList.set(wits, ii1);
                                        ProductFoundStore productFoundStore = new ProductFoundStore();
                                        productFoundStore.saveProducts(activity, context);

                                        try {


                                            if (MyAV.tcpSockets[clicsld] != null && MyAV.tcpSockets[clicsld].isConnected()) {
                                                MyAV.tcpSockets[clicsld].close();
                                                MyAV.productTable[clicsld][59] = null;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        HomeScreenRefresher homeScreenRefresher = new HomeScreenRefresher();
                                        homeScreenRefresher.refreshHome(activity, context, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // The bare tag opens the country picker; "CHANGECOUNTRY-<code>" stores the code in
            // COUNTRYCODE and MyAV.countryCode and copies the channel database into
            // databases/user_channels. Only a successful copy sets udpStatusFlag to 1, refreshes
            // home and resizes the logos. Column 29 is reset to "ALL" whether or not the copy
            // worked.
            if (action.contains("CHANGECOUNTRY")) {

                if (action.equals("CHANGECOUNTRY")) {
                    CountryPicker mkx = new CountryPicker();
                    mkx.showPicker(activity, context, clicsld);
                } else {
                    String[] bitz2 = action.split("-");

                    String countryCode = bitz2[1];

                    SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();


                    editor.putString("COUNTRYCODE", countryCode);
                    editor.commit();
                    MyAV.countryCode = countryCode;


                    File secpath = new File(MyAV.filesPath + "databases/user_channels");

                    ChannelDbCopier channelDbCopier = new ChannelDbCopier();
                    boolean chcopy = channelDbCopier.copyChannelDatabase(activity, context, secpath);
                    if (chcopy) {


                        MyAV.udpStatusFlag = 1;
                        HomeScreenRefresher homeScreenRefresher = new HomeScreenRefresher();
                        homeScreenRefresher.refreshHome(activity, context, 0);

                        ChannelLogoLoader channelLogoLoader = new ChannelLogoLoader();
                        channelLogoLoader.resizeChannelLogos(activity, context, clicsld, "user_channels");
                    }
                    MyAV.productTable[clicsld][29] = "ALL";

                }
            }

            // Removes the slot's device. IR slots (column 3 starting "IR") are removed from the
            // selection by model plus "@" plus inputs, with the AVHOME!AVHOME; entry stripped out,
            // and the user is told whether the device was found. Other slots clear nine device
            // lists at the index held in column 42 of currentLayout and save the list.
            if (action.equals("REMOVEDEV")) {


                if (MyAV.productTable[clicsld][3] != null && MyAV.productTable[clicsld][3].startsWith("IR")) {
                    String JJS = MyAV.productTable[clicsld][9];
                    JJS = (JJS != null ? JJS.replace("AVHOME!AVHOME;", "") : JJS);
                    if (MyAV.addOrRemoveSelected(activity, context, MyAV.productTable[clicsld][1] + "@" + JJS, -1, true, false)) {
                        MyAV.showWaitDialog(activity, context, "Device removed", false);
                    } else {
                        MyAV.showWaitDialog(activity, context, "ERROR: Device Not Found", false);

                    }
                } else {

                    if (MyAV.productTable[MyAV.currentLayout][42] != null) {
                        int wits = Integer.parseInt(MyAV.productTable[MyAV.currentLayout][42]);

                        MyAV.selectedDeviceList.set(wits, null);
                        MyAV.deviceIpList.set(wits, null);
                        MyAV.channelNumList.set(wits, null);
                        MyAV.makeList.set(wits, null);
                        MyAV.typeList.set(wits, null);
                        MyAV.modelList.set(wits, null);
                        MyAV.uniqueIdList.set(wits, null);
                        MyAV.xmlUrlList.set(wits, null);
                        MyAV.typeTagList.set(wits, null);


                        ProductFoundStore productFoundStore = new ProductFoundStore();
                        productFoundStore.saveProducts(activity, context);

                    }


                }
                NetworkState.pendingCount = 10;


                boolean avrYes = false;
                // Removing the primary slot deletes its stored inputs, sets primaryLayout to 999
                // and empties the input list; its productTable row is left as it is. Any other
                // slot has columns 0 to 49 cleared, and its linked input is either removed, when
                // there is no primary or the type starts with "!", or kept as an empty input with
                // type, label and prodOrder reset to "", "" and -1.
                if (clicsld == MyAV.primaryLayout) {
                    InputDatabase inputDb = new InputDatabase();
                    inputDb.deleteInputsForModel(activity, context, MyAV.productTable[MyAV.primaryLayout][1]);
                    MyAV.primaryLayout = 999;
                    NetworkState.callbacks = new InputList<>();
                    avrYes = true;
                } else {


                    for (int i = 0; i < 50; i++) {
                        MyAV.productTable[clicsld][i] = null;
                    }
                    int inputIndex = new InputManager().indexOfProdOrder(clicsld);
                    if (inputIndex >= 0) {

                        String linkedDevice = NetworkState.callbacks.get(inputIndex).getType();

                        if (MyAV.primaryLayout == 999 || linkedDevice.startsWith("!")) {
                            NetworkState.callbacks.remove(inputIndex);
                        } else {

                            NetworkState.callbacks.get(inputIndex).setType("");
                            NetworkState.callbacks.get(inputIndex).setDisplayLabel("");
                            NetworkState.callbacks.get(inputIndex).setProdOrder(-1);
                        }

                    }


                }


                // The next screen shows the primary if it survives, otherwise the first other of
                // slots 0 to 19 that still has column 3 set, else none (999).
                if (MyAV.primaryLayout != 999 && MyAV.primaryLayout != clicsld) {

                    MyAV.currentLayout = MyAV.primaryLayout;
                } else {
                    MyAV.currentLayout = 999;
                    for (int em = 0; em < 20; em++) {
                        // Skipping clicsld is needed because a removed primary keeps its row,
                        // column 3 included, and would otherwise be picked again.
                        if (em != clicsld && MyAV.productTable[em][3] != null) {
                            MyAV.currentLayout = em;
                            break;
                        }
                    }
                }

                // With a layout left, the blank profile is built first and that layout's main
                // screen is built on top of it.
                if (MyAV.currentLayout != 999) {
                    RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
                    BlankProfileBuilder blankProfileBuilder = new BlankProfileBuilder();
                    blankProfileBuilder.buildBlankProfile(activity, context, rl, MyAV.currentProfile);
                    MainScreenBuilder mainScreenBuilder = new MainScreenBuilder();
                    mainScreenBuilder.buildScreen(activity, context, MyAV.currentLayout, 0);

                } else {

                    // With none left, the main layout is cleared. A removed primary then
                    // relaunches the profile screen through runOnUiThread, which runs at once
                    // because onClick is already on the UI thread. pendingCount ends at 11 on
                    // every path.
                    final RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
                    if (rl != null) {
                        rl.removeAllViewsInLayout();
                        rl.removeAllViews();
                        // With no inputs left, the whole product table is replaced by an empty
                        // 100x99 table, the size MyAV declares.
                        if (NetworkState.callbacks.size() <= 0) {

                            MyAV.productTable = new String[100][99];
                            MyAV.currentLayout = 999;

                            System.out.println("REMOVE===ISAVR==" + avrYes);
                            BlankProfileBuilder blankProfileBuilder = new BlankProfileBuilder();
                            blankProfileBuilder.buildBlankProfile(activity, context, rl, MyAV.currentProfile);


                        }


                        if (avrYes) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
                                    if (rl != null) {
                                        rl.removeAllViewsInLayout();
                                        rl.removeAllViews();
                                        NetworkState.pendingCount = 11;


                                        MyAV.currentLayer = 0;
                                        MyAV.menuMode = 0;
                                        AlertPopup.isShowing = false;

                                        ScreenLauncher screenLauncher = new ScreenLauncher();
                                        screenLauncher.launch(activity, context, MyAV.currentProfile);
                                    }
                                }
                            });
                        }
                    }
                }
                NetworkState.pendingCount = 11;


            }


            // lastPingTime is pushed five seconds (5000 ms) past now.
            if (action.contains("KEEPSCANING")) {
                MyAV.popupWindow.dismiss();
                System.out.println("DIMISS==18631");
                MyAV.lastPingTime = (new Date()).getTime() + 5000;
            }


            // Tag format "MULTIPRODUCT-<type>". Each selectedIndexList value minus 9000 gives a
            // device-list index, e.g. 9012 gives 12. Every selected entry joins the current
            // profile: channelNumList is set to the profile number plus the type, e.g. profile 0
            // and "TV" give "0TV", the prefix that RESETPROFILE and CLEARBEACONS match on. Entries
            // whose protocol field is still null are marked "Y", loaded through DeviceLoader and
            // saved one at a time; entries already marked are only reassigned.
            if (action.contains("MULTIPRODUCT-")) {

                multiProductActive = true;
                LinearLayout multiLayout = (LinearLayout) activity.findViewById(47888);
                if (multiLayout != null) {
                    RelativeLayout rml = (RelativeLayout) activity.findViewById(R.id.main);
                    if (rml != null) {
                        rml.removeView(multiLayout);
                    }
                }
                String[] bitz2 = action.split("-");
                int mx = MyAV.selectedIndexList.size();


                System.out.println("DEVICESELECT==MULTIPRODUCT==mx=" + mx);
                for (int ji = 0; ji < mx; ji++) {
                    System.out.println("DEVICESELECT==MULTIPRODUCT==i=" + ji + " mx=" + mx);
                    int ik = MyAV.selectedIndexList.get(ji) - 9000;
                    String ddl = MyAV.deviceProtocolList.get(ik);
                    MyAV.channelNumList.set(ik, MyAV.currentProfile + bitz2[1]);
                    if (ddl == null) {

                        String wifiAddress = MyAV.deviceIpList.get(ik);

                        String version = MyAV.xmlUrlList.get(ik);
                        String selected = MyAV.selectedDeviceList.get(ik);
                        String subtype = MyAV.deviceIconList.get(ik);
                        String group = MyAV.upnpTransportList.get(ik);
                        String model = MyAV.modelList.get(ik);
                        String mac = MyAV.uniqueIdList.get(ik);
                        MyAV.deviceProtocolList.set(ik, "Y");

                        DeviceLoader deviceLoader = new DeviceLoader();
                        deviceLoader.loadDevice(activity, context, wifiAddress, model, bitz2[1], subtype, selected, version, mac, group, false, ik);

                        ProductFoundStore productFoundStore = new ProductFoundStore();
                        productFoundStore.saveProducts(activity, context);

                    }
                }
                multiProductActive = false;
                ScreenLauncher screenLauncher = new ScreenLauncher();
                screenLauncher.launch(activity, context, MyAV.currentProfile);
            }

            // Tag format "PRODUCTPICKED-<choice>-<index>"; the index picks the device-list entry,
            // and nothing happens for an entry without a type. Choice 999 opens that entry as the
            // DLNA server, and any other value adds the device.
            if (action.contains("PRODUCTPICKED-")) {
                if (MyAV.popupWindow != null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18665");
                    }
                }
                String[] bitz2 = action.split("-");
                int pickedNum = Integer.parseInt(bitz2[1]);
                int ik = Integer.parseInt(bitz2[2]);

                String deviceType = MyAV.typeList.get(ik);
                if (deviceType != null) {
                    String version = MyAV.xmlUrlList.get(ik);

                    String selected = MyAV.selectedDeviceList.get(ik);
                    String subtype = MyAV.deviceIconList.get(ik);
                    String group = MyAV.upnpTransportList.get(ik);
                    String model = MyAV.modelList.get(ik);
                    String namespace = MyAV.friendlyNameList.get(ik);
                    String uniquKey = MyAV.xmlUrlList.get(ik);
                    String port = MyAV.contentDirectoryList.get(ik);
                    String mac = MyAV.uniqueIdList.get(ik);
                    String multi = MyAV.channelNumList.get(ik);
                    String wifiAddress = MyAV.deviceIpList.get(ik);

                    switch (pickedNum) {
                        case 999:
                            // When activeSocketCount is 1, the server is also saved as the
                            // DLNASERVER default and the count is reset. dlnaBaseUrl is the
                            // entry's address plus content directory. The browse starts from the
                            // saved default folder, or "0" when there is none or it was "NONE",
                            // and the same id is stored as the current folder and as folder level
                            // 0. View 78123 is then removed from the main layout.
                            if (MyAV.activeSocketCount == 1) {


                                MyAV.saveUserInfo(activity, context, "DLNASERVER", "DEFAULT", namespace + mac);
                                MyAV.activeSocketCount = 0;

                            }
                            MyAV.nullLayoutIndex = ik;
                            MyAV.dlnaBaseUrl = "http://" + wifiAddress + port;

                            String DEFDLNAFOLDER = new PreferenceReader().read(activity, "DEFDLNAFOLDER", namespace + mac);

                            if (DEFDLNAFOLDER != null && DEFDLNAFOLDER.equals("NONE")) {
                                DEFDLNAFOLDER = "0";
                            }
                            MyAV.dlnaFolderLevel = 0;
                            MyAV.dlnaReadyFlag = true;

                            DEFDLNAFOLDER = (DEFDLNAFOLDER == null) ? "0" : DEFDLNAFOLDER;
                            // The shown folder is the root of the browse, as DlnaStarter records it.
                            MyAV.dlnaCurrentFolder = DEFDLNAFOLDER;
                            MyAV.dlnaFolderIds[0] = DEFDLNAFOLDER;
                            DlnaBrowseLoader dlnaBrowseLoader = new DlnaBrowseLoader();
                            dlnaBrowseLoader.loadContainer(activity, context, DEFDLNAFOLDER, 0, 10, 0, 0, null, null, null);
                            MyAV.appActive = true;
                            MyAV.menuMode = 0;

                            RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
                            if (rl != null) {
                                RelativeLayout rz = (RelativeLayout) activity.findViewById(78123);
                                if (rz != null) {
                                    rl.removeView(rz);
                                }
                            }
                            break;
                        default:
                            NetworkState.pendingCount = 9;

                            int ud = MyAV.typeList.indexOf(deviceType);
                            int udEnd = MyAV.typeList.indexOf(deviceType);


                            for (int si = ud; si < udEnd + 1; si++) {

                                String mkd = MyAV.uniqueIdList.get(si);

                                String typ2 = MyAV.typeList.get(si);
                                if (mkd != null) {
                                    if (mkd.equals(mac)) {
                                        MyAV.channelNumList.set(ik, MyAV.currentProfile + deviceType);


                                    } else {
                                        if (typ2 != null && typ2.equals(typ2)) {
                                            String multix = MyAV.channelNumList.get(si);
                                        }
                                    }
                                }
                            }

                            // The device joins the current profile as profile number plus type. A
                            // BEACON stops there. Any other type is marked "Y" and loaded: IR
                            // entries (unique id starting "IR") through IrDeviceSetup, with the
                            // make-list value as IR id, and the rest through DeviceLoader. The
                            // list is then saved and the profile screen relaunched.
                            MyAV.activeSocketCount = 0;
                            MyAV.channelNumList.set(ik, MyAV.currentProfile + deviceType);
                            if (!deviceType.equals("BEACON")) {

                                MyAV.deviceProtocolList.set(ik, "Y");

                                if (mac != null && mac.startsWith("IR")) {
                                    String irID = MyAV.makeList.get(ik);
                                    IrDeviceSetup irDeviceSetup = new IrDeviceSetup();
                                    irDeviceSetup.addIrDevice(activity, context, irID, deviceType, model, true, uniquKey, ik, mac);

                                } else {


                                    DeviceLoader deviceLoader = new DeviceLoader();
                                    deviceLoader.loadDevice(activity, context, wifiAddress, model, deviceType, subtype, selected, version, mac, group, true, ik);


                                }
                                ProductFoundStore productFoundStore = new ProductFoundStore();
                                productFoundStore.saveProducts(activity, context);


                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
                                        if (rl != null) {
                                            rl.removeAllViewsInLayout();
                                            rl.removeAllViews();


                                            NetworkState.pendingCount = 11;


                                            MyAV.currentLayer = 0;
                                            MyAV.menuMode = 0;
                                            AlertPopup.isShowing = false;

                                            ScreenLauncher screenLauncher = new ScreenLauncher();
                                            screenLauncher.launch(activity, context, MyAV.currentProfile);
                                        }
                                    }
                                });
                            }

                    }

                    MyAV.menuMode = 0;
                    MyAV.menuItemCount = 0;
                }

                // popupWindow is also set to null, so the null checks in other branches see no
                // popup.
                if (MyAV.popupWindow != null) {
                    MyAV.popupWindow.dismiss();
                    MyAV.popupWindow = null;
                    System.out.println("DIMISS==18747");
                }
            }


            // Requires PROFILE pro access. The HDMI choice is saved as column 39 under TVHDMI.
            // Unless it is "OFF", the first command code in the secondary slot's table that equals
            // it is sent to that slot, wrapped in the prefix and suffix strings from its columns 5
            // and 6. The scan stops at the first null code or after 400 entries.
            if (action.contains("HDMI-")) {


                ProChecker proChecker = new ProChecker();
                if (proChecker.checkProAccess(activity, context, "PROFILE")) {
                    String[] bitz2 = action.split("-");
                    MyAV.productTable[clicsld][39] = bitz2[1];
                    MyAV.saveUserInfo(activity, context, "TVHDMI", MyAV.productTable[clicsld][1], MyAV.productTable[clicsld][39]);
                    if (!bitz2[1].equals("OFF")) {
                        for (int w = 0; w < 400; w++) {
                            if (MyAV.commandTable[MyAV.secondaryLayout][2][w] == null) {
                                break;
                            }
                            if (MyAV.commandTable[MyAV.secondaryLayout][2][w].equals(bitz2[1])) {

                                CommandSender.send(activity, context, MyAV.productTable[MyAV.secondaryLayout][5] + MyAV.commandTable[MyAV.secondaryLayout][0][w] + MyAV.productTable[MyAV.secondaryLayout][6], MyAV.secondaryLayout, MyAV.commandTable[MyAV.secondaryLayout][0][w], w, view, null);
                                break;
                            }
                        }
                    }
                }
            }

            // Sets the user label of the input at lastLayerIndex from field 60042; a missing field
            // gives a null label, and a negative index leaves the inputs untouched.
            if (action.equals("RENAMEINPUT")) {
                String currentText = null;
                final EditText et = (EditText) activity.findViewById(60042);
                if (et != null) {
                    currentText = et.getText().toString();
                }
                System.out.println("RENAME== raltevioSEL=" + MyAV.lastLayerIndex + " currentText=" + currentText);
                if (MyAV.lastLayerIndex >= 0) {
                    NetworkState.callbacks.get(MyAV.lastLayerIndex).setUserLabel(currentText);
                }
            }


            // askConfirmation returns the user's answer as a boolean and is called on a new thread
            // rather than in onClick. On yes, clearApplicationUserData erases all the app's data.
            if (action.equals("RESETMYAV")) {
                new Thread() {
                    public void run() {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        boolean exTru = confirmDialog.askConfirmation(activity, context, 0.3f, 0.5f, 0.5f, 0.3f, new DialogStore().getTextForTag("reset_myav"), new DialogStore().getTextForTag("are_you_sure"));


                        if (exTru) {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            am.clearApplicationUserData();
                        }

                    }
                }.start();

            }
            // Removes every device assigned to the current profile, that is, each of the first 255
            // entries whose channelNumList value starts with the profile number, e.g. "2TV" for
            // profile 2. set(ds, null) on uniqueIdList returns the old id, so mkx shows whether
            // the entry had one, and only then are the network lists cleared. A role value names a
            // productTable row, whose columns 0 to 59 are cleared. Protocol, profile and role
            // entries are cleared for all matches.
            if (action.equals("RESETPROFILE")) {


                NetworkState.pendingCount = 5;
                for (int ds = 0; ds < 255; ds++) {
                    String deviceGroup = MyAV.channelNumList.get(ds);


                    if (deviceGroup != null && deviceGroup.startsWith("" + MyAV.currentProfile)) {

                        String dp = MyAV.deviceRoleList.get(ds);
                        String mkx = MyAV.uniqueIdList.set(ds, null);
                        String type = MyAV.typeList.get(ds);
                        System.out.println("RPROF==2=" + deviceGroup + " mac=" + mkx + " prodnum==" + dp + "type=" + type);
                        if (mkx != null) {
                            MyAV.typeList.set(ds, null);
                            MyAV.deviceIpList.set(ds, null);
                            MyAV.selectedDeviceList.set(ds, null);
                            MyAV.uniqueIdList.set(ds, null);
                            MyAV.deviceServiceList.set(ds, null);
                            MyAV.upnpTransportList.set(ds, null);
                            MyAV.friendlyNameList.set(ds, null);
                            MyAV.modelList.set(ds, null);
                            MyAV.deviceSerialList.set(ds, null);
                            MyAV.deviceInputList.set(ds, null);

                        }

                        if (dp != null) {
                            int GX = Integer.parseInt(dp);
                            for (int gg = 0; gg < 60; gg++) {
                                MyAV.productTable[GX][gg] = null;
                            }
                        }

                        MyAV.deviceProtocolList.set(ds, null);
                        MyAV.channelNumList.set(ds, null);
                        MyAV.deviceRoleList.set(ds, null);
                    }
                }

                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);

                // With the list saved, the profile is relaunched with no layout selected and an
                // empty input list.
                MyAV.currentLayout = 999;

                NetworkState.callbacks = new InputList<>();
                NetworkState.pendingCount = 12;
                ScreenLauncher screenLauncher = new ScreenLauncher();
                screenLauncher.launch(activity, context, MyAV.currentProfile);
            }

            // EXTRAROOMPROFILE appends "Room<n>" while fewer than 10 names exist, n being the old
            // count, e.g. 3 names add "Room3". EDITPROFILENAME renames the current profile to the
            // text in field 60001 and hides the keyboard. Either way, the names are stored in
            // PROFILELIST with "----" after each one, and the profile menu is rebuilt.
            if (action.equals("EDITPROFILENAME") || action.equals("EXTRAROOMPROFILE")) {
                String current = null;

                if (action.equals("EXTRAROOMPROFILE")) {

                    int RZl = MyAV.profileNameList.size();
                    if (RZl < 10) {
                        MyAV.profileNameList.add("Room" + RZl);
                        current = "Profile Room" + RZl + " added";
                    } else {
                        current = "9 room profiles max";
                    }


                } else {
                    final EditText et = (EditText) activity.findViewById(60001);

                    if (et != null) {
                        current = et.getText().toString();
                    }


                    MyAV.profileNameList.set(MyAV.currentProfile, current);


                    current = "Profile " + MyAV.currentProfile + " renamed to " + current;
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }


                int mx = MyAV.profileNameList.size();
                String profileNames = "";
                for (int ik2 = 0; ik2 < mx; ik2++) {
                    profileNames = profileNames + MyAV.profileNameList.get(ik2);

                    if (ik2 == mx) {
                        break;
                    } else {
                        profileNames = profileNames + "----";
                    }
                }

                SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();


                editor.putString("PROFILELIST", profileNames);
                editor.commit();


                MyAV.showWaitDialog(activity, context, current, true);
                SettingsMenuBuilder settingsMenuBuilder = new SettingsMenuBuilder();
                settingsMenuBuilder.buildMenu(activity, context, clicsld, "PROFILES", 99999);
            }


            // Assigns the current layout's device to the current profile. IR devices use the list
            // index in column 42. Other devices match every entry whose address equals column 3
            // (with or without a "$" prefix), whose model equals column 1 and whose type without
            // "$" equals column 2; e.g. profile 1 and type "AVR" give "1AVR".
            if (action.equals("SETPROF")) {

                if (MyAV.productTable[MyAV.currentLayout][3].startsWith("IR")) {
                    int wits = Integer.parseInt(MyAV.productTable[MyAV.currentLayout][42]);
                    MyAV.channelNumList.set(wits, MyAV.currentProfile + MyAV.productTable[MyAV.currentLayout][2]);
                } else {
                    int tz = MyAV.selectedDeviceList.size();


                    for (int l = 0; l < tz; l++) {
                        String xd = MyAV.deviceIpList.get(l);

                        if (xd != null && (xd.equals(MyAV.productTable[MyAV.currentLayout][3]) || xd.equals("$" + MyAV.productTable[MyAV.currentLayout][3]))) {
                            String dd = MyAV.modelList.get(l);

                            if (dd != null && dd.equals(MyAV.productTable[MyAV.currentLayout][1])) {


                                String dmd = MyAV.typeList.get(l);

                                dmd = dmd.replace("$", "");
                                if (dmd != null && dmd.equals(MyAV.productTable[MyAV.currentLayout][2])) {
                                    System.out.println("SET PROF=" + l);
                                    MyAV.channelNumList.set(l, MyAV.currentProfile + dmd);
                                }
                            }
                        }
                    }

                }

                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);
                SettingsMenuBuilder settingsMenuBuilder = new SettingsMenuBuilder();
                settingsMenuBuilder.buildMenu(activity, context, clicsld, "DEVICE", 99999);
            }
            // Undoes SETPROF. The same matching, widened to entries whose unique id equals column
            // 31, sets channelNumList to null and takes the device out of every profile.
            if (action.contains("REMOVEPROF")) {
                int tz = MyAV.selectedDeviceList.size();


                for (int l = 0; l < tz; l++) {
                    String xd = MyAV.deviceIpList.get(l);
                    String mcz = MyAV.uniqueIdList.get(l);

                    if ((xd != null && (xd.equals(MyAV.productTable[MyAV.currentLayout][3]) || xd.equals("$" + MyAV.productTable[MyAV.currentLayout][3]))) || (mcz != null && mcz.equals(MyAV.productTable[MyAV.currentLayout][31]))) {
                        String dd = MyAV.modelList.get(l);

                        if (dd != null && dd.equals(MyAV.productTable[MyAV.currentLayout][1])) {


                            String dmd = MyAV.typeList.get(l);


                            if (dmd != null && dmd.replace("$", "").equals(MyAV.productTable[MyAV.currentLayout][2])) {


                                System.out.println("SET PROF=" + l);
                                MyAV.channelNumList.set(l, null);

                            }
                        }
                    }
                }


                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);
                SettingsMenuBuilder settingsMenuBuilder = new SettingsMenuBuilder();
                settingsMenuBuilder.buildMenu(activity, context, clicsld, "DEVICE", 99999);
            }


            // Stores the UPnP discovery setting, which must be numeric. Below 999 it also starts
            // the multicast listener and dispatcher and sends searches; 999 or more only stores
            // the value.
            if (action.contains("UPNPSEARCH-")) {
                String[] bitz = action.split("-");
                MyAV.upnpAutoDiscovery = Integer.parseInt(bitz[1]);
                SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("UPNPAUTODISCOVERY", MyAV.upnpAutoDiscovery);
                editor.commit();

                if (MyAV.upnpAutoDiscovery < 999) {
                    UpnpMulticastListener listener = new UpnpMulticastListener();
                    listener.startListening(activity, context);

                    listener = new UpnpMulticastListener();
                    listener.dispatchMessages(activity, context);

                    UpnpSearchSender upnp = new UpnpSearchSender();
                    upnp.sendSearches(activity, context);
                }
            }

            // Only stores the mDNS discovery setting; CUSTOMSEARCH- below does the same for custom
            // discovery.
            if (action.contains("MDNSSEARCH-")) {
                String[] bitz = action.split("-");
                MyAV.mdnsAutoDiscovery = Integer.parseInt(bitz[1]);
                SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("MDNSAUTODISCOVERY", MyAV.mdnsAutoDiscovery);
                editor.commit();

            }

            if (action.contains("CUSTOMSEARCH-")) {
                String[] bitz = action.split("-");
                MyAV.customDiscoveryMode = Integer.parseInt(bitz[1]);
                SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("CUSTOMAUTODISCOVERY", MyAV.customDiscoveryMode);
                editor.commit();

            }


            // Stores the beacon discovery setting and, above 7, starts a Bluetooth LE scan. From
            // API 31 the BLUETOOTH_SCAN permission is requested when missing; the request is
            // asynchronous, so the scan starts only on a tap made after it was granted. APIs 21 to
            // 30 scan without the check, 18 to 20 use LegacyBleScanner, and older versions do
            // nothing.
            if (action.contains("BTEBEACONS-")) {
                String[] bitz = action.split("-");
                MyAV.beaconDiscoveryTime = Integer.parseInt(bitz[1]);
                System.out.println("beaconDiscovery==" + MyAV.beaconDiscoveryTime);
                SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("BEACONDISCOVERY", MyAV.beaconDiscoveryTime);
                editor.commit();
                if (MyAV.beaconDiscoveryTime > 7) {


                    if (MyAV.androidSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        if (MyAV.androidSdkVersion >= Build.VERSION_CODES.S) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                                activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN}, 1);
                            }
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {


                                BleScanner bleScanner = new BleScanner();
                                bleScanner.startScan(0);

                            }
                        } else {
                            BleScanner bleScanner = new BleScanner();
                            bleScanner.startScan(0);
                        }


                    } else {
                        if (MyAV.androidSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            LegacyBleScanner legacyBleScanner = new LegacyBleScanner();

                            legacyBleScanner.startScan(0);

                        }
                    }
                }

            }

            // Shows the device list for the index of the first BEACON entry, which is -1 when
            // there is none.
            if (action.contains("SETBEACON")) {

                int beaconType = MyAV.typeList.indexOf("BEACON");

                DeviceListScreen deviceListScreen = new DeviceListScreen();
                deviceListScreen.showDeviceList(activity, context, beaconType);

            }
            // Unassigns the current profile's beacons. Entries between the first and last BEACON
            // index whose type is BEACON and whose channelNumList value starts with the profile
            // number are cleared; then the list is saved and the popup closed.
            if (action.contains("CLEARBEACONS")) {

                int ud = MyAV.typeList.indexOf("BEACON");


                for (int si = ud; si < MyAV.typeList.lastIndexOf("BEACON") + 1; si++) {
                    String typ2 = MyAV.typeList.get(si);
                    if (typ2 != null) {
                        if (typ2.equals("BEACON")) {


                            String multix = MyAV.channelNumList.get(si);

                            if (multix != null) {
                                if (multix.startsWith("" + MyAV.currentProfile)) {

                                    MyAV.channelNumList.set(si, null);
                                }
                            }
                        }
                    }
                }

                ProductFoundStore productFoundStore = new ProductFoundStore();
                productFoundStore.saveProducts(activity, context);
                if (MyAV.popupWindow != null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18978");
                    }
                }
            }


            action.contains("BEACONONOFF-");


            if (action.equals("SETTINGS-MYAVBACK")) {

                // A throwaway EditText gives BaseInputConnection a view to send through; only the
                // key-down event is sent.
                EditText mEdit = new EditText(context);
                BaseInputConnection textFieldInputConnection = new BaseInputConnection(mEdit, true);
                // simulate a back key press
                KeyEvent keyEvent;
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                textFieldInputConnection.sendKeyEvent(keyEvent);


            }


            // Opens the settings menu for currentLayout with pendingCount 9; unlike MENUBACK, it
            // passes null instead of lastSelectedUrl.
            if (action.contains("SETTINGS-ADV")) {

                NetworkState.pendingCount = 9;

                if (MyAV.popupWindow != null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==18994");
                    }
                }
                SettingsMenu settingsMenu = new SettingsMenu();
                settingsMenu.buildMenu(activity, context, MyAV.currentLayout, null);


            }

            // Requires PROFILE pro access. The profile number is committed as CURRENTPROFILE and
            // passed straight to ScreenLauncher; MyAV.currentProfile itself is not assigned in
            // this branch.
            if (action.contains("PROFILE-")) {


                ProChecker proChecker = new ProChecker();
                if (proChecker.checkProAccess(activity, context, "PROFILE")) {
                    System.out.println("PROFILECHANGER===at setttings!!!");
                    String[] bitz2 = action.split("-");
                    int profileNum = Integer.parseInt(bitz2[1]);
                    SharedPreferences settings = activity.getSharedPreferences("UserInfo",
                            Context.MODE_PRIVATE);


                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("CURRENTPROFILE", profileNum);
                    editor.commit();

                    ScreenLauncher screenLauncher = new ScreenLauncher();
                    screenLauncher.launch(activity, context, profileNum);
                }
            }


            // Changes the slot's zone only when the number differs from column 26, and saves it
            // under ZONESET keyed by column 31. Codes named after the zone, e.g. "ZONE2REPLACES",
            // "ZONE2REPLACESREPLY", "ZONE2REPLACESREGEX" and "ZONE2REPLACESLOGIC", put their
            // commands in columns 28, 29, 30 and 36; a code that does not exist leaves its column
            // as it was.
            if (action.contains("ZONE-")) {
                NetworkState.pendingCount = 9;

                String[] bitz2 = action.split("-");

                if (!bitz2[1].equals(MyAV.productTable[clicsld][26])) {
                    MyAV.productTable[clicsld][26] = bitz2[1];
                    MyAV.saveUserInfo(activity, context, "ZONESET", MyAV.productTable[clicsld][31], MyAV.productTable[clicsld][26]);


                    for (int w = 0; w < 400; w++) {

                        String we = MyAV.commandTable[clicsld][2][w];

                        if (we == null) {
                            break;
                        }


                        if (we.equals("ZONE" + bitz2[1] + "REPLACES")) {
                            MyAV.productTable[clicsld][28] = MyAV.commandTable[clicsld][0][w];

                        }
                        if (MyAV.commandTable[clicsld][2][w].equals("ZONE" + bitz2[1] + "REPLACESREPLY")) {
                            MyAV.productTable[clicsld][29] = MyAV.commandTable[clicsld][0][w];
                        }


                        if (MyAV.commandTable[clicsld][2][w].equals("ZONE" + bitz2[1] + "REPLACESREGEX")) {
                            MyAV.productTable[clicsld][30] = MyAV.commandTable[clicsld][0][w];
                        }

                        if (MyAV.commandTable[clicsld][2][w].equals("ZONE" + bitz2[1] + "REPLACESLOGIC")) {
                            MyAV.productTable[clicsld][36] = MyAV.commandTable[clicsld][0][w];
                        }

                    }

                    // For an AVR, layout 50034 shows the image layout for zone "1" and is emptied
                    // for any other zone.
                    if (MyAV.productTable[clicsld][2] != null && MyAV.productTable[clicsld][26] != null && MyAV.productTable[clicsld][2].equals("AVR")) {
                        LinearLayout modelay = (LinearLayout) activity.findViewById(50034);
                        System.out.println("MODEPOP===modelay==" + modelay + " productsPICKED[tn][26]=" + MyAV.productTable[clicsld][26]);
                        if (modelay != null) {
                            if (MyAV.productTable[clicsld][26].equals("1")) {
                                modelay.removeAllViews();
                                ImageLayoutBuilder imageLayoutBuilder = new ImageLayoutBuilder();
                                LinearLayout ddl = imageLayoutBuilder.createImageLayout(activity, context, clicsld);
                                ddl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                                modelay.addView(ddl);
                            } else {
                                modelay.removeAllViews();
                            }
                        }
                    }

                    // The zone label reads column 26 of currentLayout, not of the clicked slot:
                    // above 1 it turns red, otherwise blue, e.g. "Zone 2" in red. Column 5 of
                    // every queued command is then reset to "0", walking the prefix up to the
                    // first null.
                    TextView zzzz = (TextView) activity.findViewById(50030);
                    if (zzzz != null) {
                        int zVal = Integer.parseInt(MyAV.productTable[MyAV.currentLayout][26]);
                        if (zVal > 1) {
                            zzzz.setTextColor(Color.RED);
                        } else {
                            zzzz.setTextColor(0xFF1AB4F4);
                        }
                        String sdf = "Zone " + zVal;
                        zzzz.setText(sdf);


                    }


                    for (int li = 0; li < 200; li++) {

                        if (MyAV.commandQueueTable[clicsld][li][5] == null) {
                            break;
                        }
                        MyAV.commandQueueTable[clicsld][li][5] = "0";
                    }

                    if (MyAV.popupWindow != null) {
                        if (MyAV.popupWindow.isShowing()) {
                            MyAV.popupWindow.dismiss();
                            System.out.println("DIMISS==19078");
                        }
                    }
                }
                // pendingCount returns to 11 even when the zone was unchanged.
                NetworkState.pendingCount = 11;


            }


        }


    };










}
