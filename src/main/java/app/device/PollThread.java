/*
 * Runs a background loop that walks MyAV.commandQueueTable, has app.device.CommandSender send each
 * eligible row and match its reply, and routes every changed reply to a handler chosen by the
 * row's key in column 7. Handlers write shared static state in MyAV and NetworkState and style
 * views found by fixed ids. List and dialog work goes to the small Runnable classes such as
 * InputSelect, ModeSelect and PowerStateUpdate through runOnUiThread. StatusPoller starts the
 * thread and owns the running and polling flags plus the album and artist text kept between
 * passes. Between scans the loop serves PIN entry and menu focus requests.
 */
package app.device;

import android.content.Context;
import android.util.Base64;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.avr.ui.AuthCookieDialog;
import app.avr.ui.PairingMenu;
import app.raltevio.InputManager;
import app.browse.ItemLoader;
import app.browse.NowPlayingLoader;
import app.channels.ChannelImporter;
import app.channels.ChannelLoader;
import app.util.HexCodec;
import app.control.CommandSender;
import app.control.RequestSender;
import app.fenterix.AlbumArtLoader;
import app.dlna.ui.HomeNavigator;
import app.lights.HueUpdater;
import app.state.NetworkState;
import app.ui.KeyboardInputController;
import app.search.SourceSelector;

import com.ixveren.myav.MyAV;

import java.util.Date;

import org.json.JSONArray;

import widgets.BackgroundDrawableSetter;
import widgets.ImageLoader;
import widgets.TextStyler;
import widgets.ViewColorizer;
import widgets.ViewTagTinter;

/// Continuously updates command queue status information and provide periodical triggers

class PollThread extends Thread {

    /**
     * Supplies the static flags running and polling, the activity used for every view lookup and
     * UI post, and the album and artist text that AVR-NET replies build up across passes.
     */
    final StatusPoller owner;

    /**
     * Copied into owner.activity at the start of each active pass, so handlers and the posted
     * Runnables reach views through the owner rather than through this field.
     */
    final ComponentActivity activity;
    /**
     * Passed unchanged to every sender, loader and styler that the handlers call.
     */
    final Context context;

    PollThread(StatusPoller owner, ComponentActivity activity, Context context) {
        this.owner = owner;
        this.activity = activity;
        this.context = context;
    }

    /**
     * Loop shape: the outer while keeps going until NetworkState.pendingCount is exactly 1 or
     * running is cleared. The inner while runs only while pendingCount is above 10, and it runs at
     * most one scan per outer turn because execute is cleared at once. With pendingCount at 10 or
     * below (but not 1), each turn only sleeps 300 ms and serves the PIN and focus requests. On
     * exit, loopState becomes 2 and polling is cleared.
     */
    @Override
    public void run() {

        // Both flags are set before the first check. The loop can only start with running true,
        // and polling tells startPolling that a loop is already active.
        owner.running = true;
        owner.polling = true;

        while (NetworkState.pendingCount != 1 && owner.running) {

            boolean execute = true;

            while (NetworkState.pendingCount > 10 && owner.running && execute) {
                owner.activity = activity;
                execute = false;
                // currentRunTime is fixed for the whole pass and is also published in
                // MyAV.startTimeMs, with loopState 1 marking a scan in progress. Rows that fire
                // stamp column 5 with a fresh Date instead.
                Date date = new Date();
                long currentRunTime = date.getTime();
                MyAV.startTimeMs = currentRunTime;
                MyAV.loopState = 1;
                // Any exception thrown in the scan is swallowed by the catch at the end and
                // abandons the rest of this pass. Examples are a NumberFormatException from a
                // numeric column or a JSONException from a malformed list reply. The next pass
                // starts again from product 0, row 0.
                try {

                    try {
                        // Pauses 100 ms before each scan, on top of the 300 ms sleep after it, so
                        // one outer turn with a scan takes at least 400 ms plus the scan itself.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed and the scan still runs, so interrupting
                        // the thread does not end the loop; running must be cleared instead.
                        e.printStackTrace();
                    }

                    // Sending regular timed commands to device

                    for (int pt = 0; pt < 20; pt++) {
                        // Scans up to 20 products with up to 200 queue rows each. A row whose key
                        // (column 7) or column 3 is null ends that product's list, so rows must be
                        // packed from index 0 with no gaps.
                        for (int i = 0; i < 200; i++) {
                            String productfield7 = MyAV.commandQueueTable[pt][i][3];
                            String commandfield1 = MyAV.commandQueueTable[pt][i][7];
                            if (commandfield1 == null || productfield7 == null) {
                                break;
                            }

                            // Java binds && tighter than ||. A row is handled either when it
                            // belongs to the layout on screen and its column 10 equals that
                            // product's column 17, or whenever its column 4 is "0", whatever
                            // layout is shown.
                            if (pt == MyAV.currentLayout && MyAV.commandQueueTable[pt][i][10].equals(MyAV.productTable[MyAV.currentLayout][17])
                                    || MyAV.commandQueueTable[pt][i][4].equals("0")) {
                                // Column 5 holds the last send time in epoch milliseconds as text,
                                // 0 before the first send. Column 2 holds the repeat interval in
                                // ms, with 99999 meaning the row is not repeated on a timer. A
                                // non-numeric value in either throws and ends the pass.
                                long lastcommandtime = Long.parseLong(MyAV.commandQueueTable[pt][i][5]);
                                int commandfield2 = Integer.parseInt(MyAV.commandQueueTable[pt][i][2]);
                                int jitterwait = 0;

                                // initial delay before the first send
                                String dopower = MyAV.commandQueueTable[pt][i][12];
                                // On a row's first pass, column 12 sets a start delay. A timed
                                // row's stored time is backdated by the interval minus the delay:
                                // interval 5000, delay 2000 and now 100000 give 97000, so the row
                                // comes due once the clock passes 102000, 2 s later. An untimed
                                // row (99999) stores now plus the delay instead. Without this step
                                // a fresh timed row would be due at once, because 100000 - 0
                                // exceeds any interval.
                                if (lastcommandtime == 0 && dopower != null) {
                                    jitterwait = Integer.parseInt(MyAV.commandQueueTable[pt][i][12]);
                                    if (commandfield2 < 99999) {
                                        lastcommandtime = new Date().getTime() - commandfield2 + jitterwait;
                                    } else {
                                        lastcommandtime = new Date().getTime() + jitterwait;
                                    }

                                    // Writing the adjusted time back makes column 5 nonzero, so
                                    // the start delay is applied only on this first pass.
                                    MyAV.commandQueueTable[pt][i][5] = lastcommandtime + "";
                                }

                                boolean delaytransmission = false;
                                // An untimed row that has no reply yet and still has a delay uses
                                // jitterwait as its interval. jitterwait is nonzero only on the
                                // first pass and 0 afterwards, so the row fires on the first pass
                                // after the stored time. Example: a delay of 3000 set at 50000
                                // stores 53000, and the row fires on the first pass after 53000.
                                // Clearing column 12 at that point ends the delayed mode, and the
                                // row becomes untimed.
                                if (MyAV.commandQueueTable[pt][i][6] == null && commandfield2 == 99999) {
                                    if (MyAV.commandQueueTable[pt][i][12] != null) {
                                        delaytransmission = true;
                                        commandfield2 = jitterwait;
                                    }
                                }

                                boolean runrepeatcommand = false;

                                // Replay AVR commands at static interval or remove wait for start up
                                if (commandfield2 < 99999) {
                                    if (currentRunTime - lastcommandtime > commandfield2) {
                                        runrepeatcommand = true;
                                        Date date1 = new Date();
                                        long checktime1 = date1.getTime();
                                        lastcommandtime = checktime1;
                                        MyAV.commandQueueTable[pt][i][5] = lastcommandtime + "";
                                        if (delaytransmission) {
                                            MyAV.commandQueueTable[pt][i][12] = null;
                                        }

                                        String appcommand = MyAV.commandQueueTable[pt][i][0];

                                        // HUEUPDATE rows are handed to HueUpdater instead; the
                                        // continue skips the send and all reply handling for that
                                        // row.
                                        if (appcommand != null && appcommand.equals("HUEUPDATE")) {
                                            HueUpdater HU = new HueUpdater(owner.activity, context, pt);
                                            continue;
                                        }
                                    }
                                }

                                // send the command and store the reply

                                try {
                                    // Every eligible row reaches sendAndMatch on every pass. The
                                    // mode argument is 2 only when the interval just elapsed, and
                                    // column 14 carries the command index. The fully qualified
                                    // name is needed because the single-type import of
                                    // app.control.CommandSender shadows the same-package class of
                                    // that name. If the call throws, nothing is assigned, so
                                    // column 6 keeps its previous reply.
                                    MyAV.commandQueueTable[pt][i][6] = new app.device.CommandSender().sendAndMatch(owner.activity, context, MyAV.commandQueueTable[pt][i][1], pt, MyAV.commandQueueTable[pt][i][0], (runrepeatcommand ? 2 : 0), Integer.parseInt(MyAV.commandQueueTable[pt][i][14]), i);
                                } catch (Exception e) {
                                }

                                // Only a non-null reply that differs from column 13 is processed,
                                // so an unchanged reply causes no UI work. Column 13 is updated
                                // before any transform, so it holds the raw reply and the next
                                // comparison is raw against raw, while column 6 may end up
                                // transformed.
                                if (MyAV.commandQueueTable[pt][i][6] != null && !MyAV.commandQueueTable[pt][i][6].equals(MyAV.commandQueueTable[pt][i][13])) {
                                    MyAV.commandQueueTable[pt][i][13] = MyAV.commandQueueTable[pt][i][6];

                                    // Arcam confirmation
                                    if (MyAV.productTable[pt][0] != null && MyAV.productTable[pt][0].equals("ARCAM") && (MyAV.lastDensityValue < 2.1 && MyAV.commandQueueTable[pt][i][6].startsWith("\u0011") || MyAV.lastDensityValue > 2.1 && MyAV.commandQueueTable[pt][i][6].startsWith("\u0010"))) {
                                    } else {
                                        // transform the reply if a transform rule is set

                                        String finalresponse = MyAV.commandQueueTable[pt][i][6];

                                        // A rule in column 8 longer than one character rewrites
                                        // the reply, and every later handler sees the transformed
                                        // text in column 6. Column 8 also carries the BASE64DECODE
                                        // flag read by the keyboard text handler.
                                        String remreplyfield = MyAV.commandQueueTable[pt][i][8];
                                        if (remreplyfield != null && remreplyfield.length() > 1) {
                                            finalresponse = new ResponseTransformer().transformValue(remreplyfield, finalresponse, pt);
                                            MyAV.commandQueueTable[pt][i][6] = finalresponse;
                                        }

                                        // The list reply is flattened before parsing:
                                        // backslash-quote pairs, runs of three spaces, CR, LF and
                                        // the ;# marker are removed. The text is then wrapped in
                                        // brackets so that a comma-separated series of objects
                                        // parses as one JSONArray. Text that is still not valid
                                        // JSON throws and ends the pass.
                                        if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?APPLIST")) {
                                            System.out.println("APP===JSON====JSONLENGTH1=" + MyAV.commandQueueTable[pt][i][6].length());
                                            String replystring = MyAV.commandQueueTable[pt][i][6].replace("\\\"", "").replace("   ", "");
                                            replystring = replystring.replace("\r", "");
                                            replystring = replystring.replace("\n", "");
                                            replystring = replystring.replace(";#", "");
                                            System.out.println("APP==JSON====JSONLENGTH2=" + replystring);
                                            JSONArray jsonarray = new JSONArray("[" + replystring + "]");

                                            new ChannelLoader().loadChannels(owner.activity, context, pt, 1, jsonarray);

                                        }


                                        // Keys starting with ?DEVICE store device facts in the
                                        // product row. The serial goes to column 50, and the model
                                        // name goes to column 47 only when indexOfProdOrder
                                        // returns above -1. A ?DEVICEPIN reply changes nothing.
                                        if (MyAV.commandQueueTable[pt][i][7].startsWith(MyAV.commandQueueTable[pt][i][10] + "?DEVICE")) {
                                            String deviceValue = MyAV.commandQueueTable[pt][i][6];

                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?DEVICESERIAL")) {
                                                MyAV.productTable[pt][50] = deviceValue;
                                            }
                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?DEVICEPIN")) {

                                            }

                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?DEVICEMODELNAME")) {
                                                int j11 = new InputManager().indexOfProdOrder(pt);
                                                if (j11 > -1) {
                                                    MyAV.productTable[pt][47] = deviceValue;
                                                }
                                            }
                                        }


                                        // unique code for Sky
                                        if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?CHANLIST")) {
                                            // Uses the same cleanup as APPLIST. The static
                                            // ChannelImporter.importing flag stops a second import
                                            // while one is running, and the reply is then dropped.
                                            // Because column 13 already holds this reply, the same
                                            // list is not retried unless the reply changes.
                                            String replystring = MyAV.commandQueueTable[pt][i][6].replace("\\\"", "").replace("   ", "");
                                            replystring = replystring.replace("\r", "");
                                            replystring = replystring.replace("\n", "");
                                            replystring = replystring.replace(";#", "");
                                            System.out.println("SKYQ===JSON====JSON=" + replystring);
                                            JSONArray jsonarray = new JSONArray("[" + replystring + "]");

                                            if (!ChannelImporter.importing) {
                                                System.out.println("SKYQ==CHANLIST====not RUNNING");
                                                new app.channels.ChannelImporter().importDeviceChannels(context, owner.activity, pt, null, jsonarray);
                                            } else {
                                                System.out.println("SKYQ==CHANLIST====CAUGHT RUNNING TWICE, ABORTING");
                                            }
                                        }

                                        // The startsWith test admits both ?KEYBOARD and
                                        // ?KEYBOARDCURRENTTEXT; the equals tests inside tell them
                                        // apart.
                                        if (MyAV.commandQueueTable[pt][i][7].startsWith(MyAV.commandQueueTable[pt][i][10] + "?KEYBOARD")) {

                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?KEYBOARD")) {
                                                System.out.println("KEYBOARD==" + MyAV.commandQueueTable[pt][i][6]);
                                                String replystring = MyAV.commandQueueTable[pt][i][6];

                                                // Looks for a command named KEYBOARDINPUT in row 2
                                                // of this product's command table, starting at
                                                // column 1 and stopping at the first null name.
                                                // Without one, the raw reply goes to SoftInputToggle
                                                // on the UI thread. With one, only "1" and "0" are
                                                // passed to handleKeyboardState, and any other reply
                                                // is ignored.
                                                int keyboardI = -1;
                                                for (int b = 1; b < 400; b++) {
                                                    String commandTablename = MyAV.commandTable[pt][2][b];
                                                    if (commandTablename != null) {
                                                        if (commandTablename.equals("KEYBOARDINPUT")) {
                                                            keyboardI = b;
                                                            break;
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }

                                                if (keyboardI < 0) {
                                                    owner.activity.runOnUiThread(new SoftInputToggle(this, replystring) );
                                                } else {
                                                    if (replystring.equals("1") || replystring.equals("0")) {
                                                        new KeyboardInputController().handleKeyboardState(owner.activity, context, pt, keyboardI, replystring);
                                                    }
                                                }

                                            }

                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?KEYBOARDCURRENTTEXT")) {
                                                // When column 8 contains BASE64DECODE, the reply is
                                                // Base64-decoded with flag 0 (Base64.DEFAULT) and
                                                // read as UTF-8; otherwise it is stored as it is.
                                                // Invalid Base64 throws IllegalArgumentException and
                                                // ends the pass, leaving keyboardText unchanged.
                                                String decodefield = MyAV.commandQueueTable[pt][i][8];
                                                if (decodefield != null && decodefield.contains("BASE64DECODE")) {
                                                    byte[] decodedByte = Base64.decode(MyAV.commandQueueTable[pt][i][6], 0);
                                                    String replistring = new String(decodedByte, "UTF-8");
                                                    MyAV.keyboardText = replistring;
                                                } else {
                                                    MyAV.keyboardText = MyAV.commandQueueTable[pt][i][6];
                                                }
                                            }


                                        }

                                        if (MyAV.commandQueueTable[pt][i][7].startsWith(MyAV.commandQueueTable[pt][i][10] + "?TRIGGER")) {

                                            // A trigger reply fires the request whose index is in
                                            // column 14. The reply text itself is not passed on;
                                            // only a change in it causes the send.
                                            int commandindex = Integer.parseInt(MyAV.commandQueueTable[pt][i][14]);
                                            new RequestSender().send(owner.activity, context, pt, commandindex, null, null, null, null);

                                        }

                                        if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?SOCKETURL")) {
                                            System.out.println("WS====Setting CURL" + MyAV.commandQueueTable[pt][i][6]);
                                            // Stores the reply text in column 52 of the product
                                            // row.
                                            MyAV.productTable[pt][52] = MyAV.commandQueueTable[pt][i][6];
                                        }

                                        // Authentication keys: ?AUTHCID goes to defaultPortText,
                                        // ?AUTHPIN to column 38, and ?AUTHTOKEN to column 54, with
                                        // numbered tokens in 61 to 69. ?AUTHERROR is only logged.
                                        // ?AUTHSTART may open pairing, and ?AUTHCODE may send a
                                        // code display request.
                                        if (MyAV.commandQueueTable[pt][i][7].startsWith(MyAV.commandQueueTable[pt][i][10] + "?AUTH")) {
                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHCID")) {
                                                MyAV.defaultPortText = MyAV.commandQueueTable[pt][i][6];
                                            }
                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHPIN")) {
                                                // A PIN is acted on only when it differs from the
                                                // one in column 38. It is then stored there and
                                                // saved through saveUserInfo under AUTHCOOKIE with
                                                // column 31 of the product row, and ShowPinMenu
                                                // rebuilds the main screen on the UI thread.
                                                // Receiving the same PIN again does nothing.
                                                if (MyAV.productTable[pt][38] == null ||  MyAV.productTable[pt][38] != null && !MyAV.productTable[pt][38].equals(MyAV.commandQueueTable[pt][i][6])) {
                                                    MyAV.productTable[pt][38] = MyAV.commandQueueTable[pt][i][6];
                                                    MyAV.saveUserInfo(owner.activity, context, "AUTHCOOKIE", MyAV.productTable[pt][31], MyAV.commandQueueTable[pt][i][6]);
                                                    owner.activity.runOnUiThread(new ShowPinMenu(this));
                                                }
                                            }
                                            if (MyAV.commandQueueTable[pt][i][7].startsWith(MyAV.commandQueueTable[pt][i][10] + "?AUTHTOKEN")) {
                                                if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHTOKEN")) {
                                                    System.out.println("PS4===FREE===TOKEN===" + MyAV.commandQueueTable[pt][i][6]);
                                                    MyAV.productTable[pt][54] = MyAV.commandQueueTable[pt][i][6];
                                                }
                                                // Numbered tokens map to product columns by adding
                                                // 60, so ?AUTHTOKEN3 lands in column 63 and
                                                // ?AUTHTOKEN1 to ?AUTHTOKEN9 cover columns 61 to 69.
                                                // The plain ?AUTHTOKEN key matches none of these and
                                                // uses column 54 only.
                                                for (int k2 = 61; k2 < 70; k2++) {
                                                    if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHTOKEN" + (k2 - 60))) {
                                                        MyAV.productTable[pt][k2] = MyAV.commandQueueTable[pt][i][6];
                                                    }
                                                }
                                            }
                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHERROR")) {
                                                String resultstring = MyAV.commandQueueTable[pt][i][6];
                                                System.out.println("VIZ===ERROR===" + MyAV.commandQueueTable[pt][i][6]);
                                            }
                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHSTART")) {
                                                System.out.println("VIZ==MyAV.productsPICKED[pt][38]===" + MyAV.productTable[pt][38]);
                                                System.out.println("VIZ==questions[pt][i][6]===" + MyAV.commandQueueTable[pt][i][6]);
                                                // Pairing starts only on an UNAUTH reply, with no
                                                // PIN yet in column 38 and no view with id 50010 on
                                                // screen. Because column 13 then holds UNAUTH, the
                                                // same reply starts pairing again only after a
                                                // different reply has come in between.
                                                if (MyAV.commandQueueTable[pt][i][6].equals("UNAUTH") && MyAV.productTable[pt][38] == null && owner.activity.findViewById(50010) == null) {
                                                    System.out.println("VIZ======ORDERINGPairingMenuSTART");
                                                    new PairingMenu().startPairing(owner.activity, context, pt);
                                                }
                                            }
                                            if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?AUTHCODE")) {
                                                // Clearing column 13 makes the same AUTHCODE reply
                                                // count as changed on every pass, so pendingMode
                                                // rises by one each pass the reply is seen. Once it
                                                // passes 2 (the third handling when it starts at 0),
                                                // the code of the command named AUTHCODESHOW is
                                                // sent, wrapped in columns 5 and 6 of the product
                                                // row. The dialog opens when menuMode is 0. With no
                                                // AUTHCODESHOW command, an empty code and index 0
                                                // are sent.
                                                MyAV.pendingMode++;
                                                MyAV.commandQueueTable[pt][i][13] = "";
                                                if (MyAV.pendingMode > 2 || MyAV.commandQueueTable[pt][i][13] == null) {
                                                    String twoletter = "";
                                                    int j3 = 0;
                                                    for (int k3 = 0; k3 < 400; k3++) {
                                                        String authcode = MyAV.commandTable[pt][2][k3];
                                                        if (authcode != null) {
                                                            if (authcode.equals("AUTHCODESHOW")) {
                                                                j3 = k3;
                                                                twoletter = MyAV.commandTable[pt][0][k3];
                                                                break;
                                                            }
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                    String requestAddress = MyAV.productTable[pt][5] + twoletter + MyAV.productTable[pt][6];
                                                    // Unqualified CommandSender here is
                                                    // app.control.CommandSender from the import, called
                                                    // statically, unlike the per-row sender used for the
                                                    // queue.
                                                    CommandSender.send(owner.activity, context, requestAddress, pt, twoletter, j3, null, null);
                                                    if (MyAV.menuMode == 0) {
                                                        new AuthCookieDialog().show(owner.activity, context, pt);
                                                    }
                                                }
                                            }
                                        }

                                        // A key containing + shows the reply as text in the view
                                        // whose id is in column 15. The font size starts at 5.9%
                                        // of screenHeightPx, dropping to 3.8% when
                                        // lastDensityValue is at most 1.1 and to 3% when it is at
                                        // most 0.7. It then shrinks for longer replies: length 3
                                        // by 0.85, 4 by 0.75, 5 by 0.7, and 6 or more by 0.6.
                                        // Example: height 1920 and a value of 2.0 give 113, and
                                        // the reply -35.5 (length 5) gives 79.
                                        int widgetnum = 99999;
                                        if (MyAV.commandQueueTable[pt][i][7].contains("+")) {
                                            String command_field15 = MyAV.commandQueueTable[pt][i][15];
                                            if (command_field15 != null) {
                                                widgetnum = Integer.parseInt(command_field15);
                                                if (owner.activity.findViewById(widgetnum) != null) {
                                                    String replyfield = MyAV.commandQueueTable[pt][i][6];
                                                    int percent = (int) (MyAV.screenHeightPx * 0.059);
                                                    if (MyAV.lastDensityValue <= 1.1) {
                                                        percent = (int) (MyAV.screenHeightPx * 0.038);
                                                    }
                                                    if (MyAV.lastDensityValue <= 0.7) {
                                                        percent = (int) (MyAV.screenHeightPx * 0.03);
                                                    }

                                                    if (replyfield.length() == 3) {
                                                        percent = (int) (percent * 0.85);
                                                    }
                                                    if (replyfield.length() == 4) {
                                                        percent = (int) (percent * 0.75);
                                                    }
                                                    if (replyfield.length() == 5) {
                                                        percent = (int) (percent * 0.7);
                                                    }
                                                    if (replyfield.length() >= 6) {
                                                        percent = (int) (percent * 0.6);
                                                    }
                                                    widgetnum = Integer.parseInt(command_field15);
                                                    new TextStyler().styleText(owner.activity, widgetnum, replyfield + "", "", percent);

                                                }
                                                // The reply is also copied into row 11 of the
                                                // command table, two and three columns before the
                                                // index in column 14, whether or not the view
                                                // exists. Column 14 must be at least 3, or the
                                                // negative index throws and ends the pass.
                                                int command_field14 = Integer.parseInt(MyAV.commandQueueTable[pt][i][14]);
                                                MyAV.commandTable[pt][11][command_field14 - 2] = MyAV.commandQueueTable[pt][i][6];
                                                MyAV.commandTable[pt][11][command_field14 - 3] = MyAV.commandQueueTable[pt][i][6];
                                            }
                                        }

                                        // A key containing ~ drives a two-state toggle. The
                                        // RelativeLayout's content description has the form
                                        // text%-%n, where n is a column of the command table.
                                        // Columns n+1 and n+2 hold the two state codes in row 0,
                                        // with alternates in row 1. Matching the first state
                                        // writes second%@first into column n and tints view id+1
                                        // #FF0000; matching the second writes first%@second and
                                        // tints it #40FF40. Example: codes A and B with reply B
                                        // give A%@B and green.
                                        if (MyAV.commandQueueTable[pt][i][7].contains("~")) {
                                            String command_field15 = MyAV.commandQueueTable[pt][i][15];
                                            if (command_field15 != null) {
                                                widgetnum = Integer.parseInt(command_field15);

                                                RelativeLayout sourcerelLayout = owner.activity.findViewById(widgetnum);
                                                if (sourcerelLayout != null) {
                                                    String colorindex = (String) (sourcerelLayout).getTag();
                                                    String desc = (String) sourcerelLayout.getContentDescription();

                                                    if (desc.contains("%-%")) {
                                                        String[] desc2 = desc.split("%-%");
                                                        // The number after %-% must be an integer. A
                                                        // description without %-%, or a null row 0 entry at
                                                        // column n, leaves the toggle untouched.
                                                        int sri = Integer.parseInt(desc2[1]);
                                                        if (MyAV.commandTable[pt][0][sri] != null) {
                                                            if (MyAV.commandQueueTable[pt][i][6].equals(MyAV.commandTable[pt][0][sri + 1]) || MyAV.commandTable[pt][0][sri + 1] != null && MyAV.commandQueueTable[pt][i][6].equals(MyAV.commandTable[pt][1][sri + 1])) {
                                                                MyAV.commandTable[pt][0][sri] = MyAV.commandTable[pt][0][sri + 2] + "%@" + MyAV.commandTable[pt][0][sri + 1];
                                                                new ViewColorizer().applyColorFilter(owner.activity, context, widgetnum + 1, "#FF0000");
                                                            }

                                                            if (MyAV.commandQueueTable[pt][i][6].equals(MyAV.commandTable[pt][0][sri + 2]) || MyAV.commandTable[pt][0][sri + 2] != null && MyAV.commandQueueTable[pt][i][6].equals(MyAV.commandTable[pt][1][sri + 2])) {
                                                                MyAV.commandTable[pt][0][sri] = MyAV.commandTable[pt][0][sri + 1] + "%@" + MyAV.commandTable[pt][0][sri + 2];
                                                                new ViewColorizer().applyColorFilter(owner.activity, context, widgetnum + 1, "#40FF40");
                                                            }

                                                        }
                                                    }

                                                }
                                            }
                                        }

                                        // TV volume text goes to view 50057, or to 50026 when
                                        // primaryLayout is 999 and this product is the secondary
                                        // layout. Here, as in the other plain text updates, 9999
                                        // is passed as the last argument in place of a computed
                                        // size.
                                        if (MyAV.commandQueueTable[pt][i][7].contains("?TVVOLUME")) {
                                            int widgetid = 50057;
                                            if (MyAV.primaryLayout == 999 && pt == MyAV.secondaryLayout) {
                                                widgetid = 50026;
                                            }
                                            if (owner.activity.findViewById(widgetid) != null) {
                                                String replyfield = MyAV.commandQueueTable[pt][i][6];
                                                new TextStyler().styleText(owner.activity, widgetid, replyfield + "", "", 9999);
                                            }
                                        }
                                        if (MyAV.commandQueueTable[pt][i][7].contains("?PLAYINGART")) {

                                            // The art reply is hex text; HexCodec turns it into
                                            // raw bytes, which are loaded into view 50029 at ratio
                                            // 0.1.
                                            String replystring = MyAV.commandQueueTable[pt][i][6];
                                            if (owner.activity.findViewById(50029) != null) {
                                                byte[] byteArray = HexCodec.hexToBytes(replystring);
                                                new ImageLoader().loadImageWithSize(owner.activity, context, 50029, null, byteArray, 0.1);
                                            }
                                        }
                                        if (MyAV.commandQueueTable[pt][i][7].contains("?PROGRAM")) {

                                            String replystring = MyAV.commandQueueTable[pt][i][6];

                                            if (owner.activity.findViewById(50031) != null) {
                                                new TextStyler().styleText(owner.activity, 50031, replystring, "", 9999);
                                            }
                                        }

                                        // current channel
                                        if ((MyAV.productTable[MyAV.currentLayout][2].equals("HDR") || MyAV.productTable[MyAV.currentLayout][2].equals("TV")
                                                || MyAV.productTable[MyAV.currentLayout][2].equals("SAT") || MyAV.productTable[MyAV.currentLayout][2].equals("CABLE") || MyAV.productTable[MyAV.currentLayout][2].equals("IPTV"))
                                                && MyAV.commandQueueTable[pt][i][7].contains("?CHANNEL")) {
                                            // Runs only when view 50027 exists, the key contains
                                            // ?CHANNEL, and the product on screen (not this row's
                                            // product) is of type HDR, TV, SAT, CABLE or IPTV.
                                            if (owner.activity.findViewById(50027) != null) {
                                                int chanint = 99999;
                                                String chanstr = null;
                                                int nameField = 999;
                                                // There are two matching modes. If the first channel
                                                // row has text in column 12, the reply is matched as
                                                // a string against column 12, and column 0 is the
                                                // number shown. Otherwise a numeric reply is
                                                // compared with the number parsed from column 0, and
                                                // any other reply is compared as text. The start
                                                // value 99999 of chanint means there is no numeric
                                                // reply, so it never matches.
                                                if (MyAV.codeTable != null && MyAV.codeTable[0][12] != null && MyAV.codeTable[0][12].length() > 0) {
                                                    chanstr = MyAV.commandQueueTable[pt][i][6];
                                                    nameField = 12;
                                                } else {
                                                    if (MyAV.isInteger(MyAV.commandQueueTable[pt][i][6])) {
                                                        chanint = Integer.parseInt(MyAV.commandQueueTable[pt][i][6]);

                                                    } else {
                                                        chanstr = MyAV.commandQueueTable[pt][i][6];
                                                    }
                                                    nameField = 0;
                                                }


                                                // Walks the loaded channel rows (dlnaItemCount) and stops at
                                                // the first empty name. Column 0 may hold "a-b" or
                                                // "a@@@b", where a is the number shown and b is the
                                                // key that is matched.
                                                for (int w = 0; w < MyAV.dlnaItemCount; w++) {
                                                    String namereply = MyAV.codeTable[w][nameField];
                                                    if (namereply == null || namereply != null && namereply.length() <= 0)
                                                        break;

                                                    String primary = "";
                                                    int primarynum = 0;
                                                    int secondarynum = 0;
                                                    if (nameField == 12) {
                                                        if (MyAV.codeTable[w][0] != null) {
                                                            secondarynum = Integer.parseInt(MyAV.codeTable[w][0]);
                                                            primary = MyAV.codeTable[w][12];
                                                        }
                                                        primarynum = 0;
                                                    } else {
                                                        String splitter = null;
                                                        // When column 0 holds both separators, @@@ is
                                                        // applied last and wins. A value such as 101-7 with
                                                        // reply 7 gives the key 7 and shows 101 followed by
                                                        // the name in column 1; without a separator, the
                                                        // whole number is both key and shown number.
                                                        if (MyAV.codeTable[w][0].contains("-")) {
                                                            splitter = "-";
                                                        }
                                                        if (MyAV.codeTable[w][0].contains("@@@")) {
                                                            splitter = "@@@";
                                                        }
                                                        if (splitter != null) {
                                                            String[] num = MyAV.codeTable[w][0].split(splitter);
                                                            if (chanstr == null) {
                                                                primarynum = Integer.parseInt(num[1]);
                                                                primary = "";
                                                            } else {
                                                                primary = num[1];
                                                                primarynum = 0;
                                                            }
                                                            secondarynum = Integer.parseInt(num[0]);

                                                        } else {
                                                            primarynum = Integer.parseInt(MyAV.codeTable[w][0]);
                                                            primary = "";
                                                            secondarynum = primarynum;
                                                        }
                                                    }

                                                    if (chanint == primarynum && chanint != 99999 || chanstr != null && chanstr.equals(primary)) {

                                                        if (owner.activity.findViewById(50027) != null) {

                                                            new TextStyler().styleText(owner.activity, 50027, secondarynum + " " + MyAV.codeTable[w][1], "", 9999);
                                                        }

                                                        // The loop stops only at a match whose column 9 is
                                                        // "1", after loading channellogos/<column 4>.webp
                                                        // into 50029. A match without it only updates the
                                                        // text, and a later matching row can overwrite that
                                                        // text.
                                                        if (MyAV.codeTable[w][9].equals("1")) {

                                                            if (owner.activity.findViewById(50029) != null) {
                                                                new ImageLoader().loadImageWithSize(owner.activity, context, 50029, "channellogos/" + MyAV.codeTable[w][4] + ".webp", null, 0.1);
                                                            }

                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                        // Power handling applies to the exact ?POWER key of rows
                                        // whose column 0 does not start with ISALIVE, and only
                                        // when the product's column 17 equals its column 2.
                                        if (MyAV.commandQueueTable[pt][i][7].equals(MyAV.commandQueueTable[pt][i][10] + "?POWER") && !MyAV.commandQueueTable[pt][i][0].startsWith("ISALIVE")) {
                                            if (MyAV.productTable[pt][17] != null && MyAV.productTable[pt][2] != null && MyAV.productTable[pt][2].equals(MyAV.productTable[pt][17])) {
                                                if (MyAV.productTable[pt][2].equals("AVR")) {

                                                    String zonereply = MyAV.productTable[pt][26];

                                                    // For an AVR whose zone (column 26) is not "1",
                                                    // column 29 lists replacement pairs written as
                                                    // to!from and separated by %@. Each from text in the
                                                    // reply is replaced by its to text, so A!B%@C!D
                                                    // turns B into A and D into C. A pair without !
                                                    // throws and ends the pass.
                                                    if (zonereply != null && !zonereply.equals("1")) {

                                                        String zonesplit[] = MyAV.productTable[pt][29].split("%@");
                                                        for (int w = 0; w < zonesplit.length; w++) {
                                                            String offsplit[] = zonesplit[w].split("!");
                                                            MyAV.commandQueueTable[pt][i][6] = MyAV.commandQueueTable[pt][i][6].replace(offsplit[1], offsplit[0]);
                                                        }
                                                    }
                                                }


                                                MyAV.pendingDeviceType = MyAV.commandQueueTable[pt][i][6];
                                                String group = "";
                                                int productindex = 999;
                                                // A reply of PWON or PWOFF is used directly for this
                                                // product. Any other reply is looked up among the
                                                // command table entries named PWON, PWOFF or POWER,
                                                // scanning row 2 up to the first null name.
                                                if (MyAV.commandQueueTable[pt][i][6].equals("PWON") || MyAV.commandQueueTable[pt][i][6].equals("PWOFF")) {
                                                    productindex = pt;
                                                    MyAV.productTable[pt][19] = MyAV.commandQueueTable[pt][i][6];
                                                    group = MyAV.commandQueueTable[pt][i][6];

                                                } else {
                                                    for (int b = 0; b < 400; b++) {
                                                        String commandTablename = MyAV.commandTable[pt][2][b];
                                                        if (commandTablename == null) break;
                                                        if (MyAV.commandTable[pt][2][b].equals("PWON") || MyAV.commandTable[pt][2][b].equals("PWOFF") || MyAV.commandTable[pt][2][b].equals("POWER")) {

                                                            // A POWER command whose row 0 code is a pair x%@y is
                                                            // flipped to y%@x when the code of the command named
                                                            // like the reply differs from y. The POWER command's
                                                            // row 9 also records the reply. The flip happens
                                                            // before the equality test below, which compares
                                                            // against the whole row 0 text.
                                                            if (MyAV.commandTable[pt][2][b].equals("POWER")) {
                                                                if (MyAV.commandTable[pt][0][b] != null) {
                                                                    if (MyAV.commandTable[pt][0][b].contains("%@")) {
                                                                        String[] findresults = MyAV.commandTable[pt][0][b].split("%@");
                                                                        if (findresults.length == 2) {
                                                                            for (int d = 0; d < 400; d++) {
                                                                                String commandTablename2 = MyAV.commandTable[pt][2][d];
                                                                                if (commandTablename2 == null) {
                                                                                    break;
                                                                                } else if (commandTablename2.equals(MyAV.pendingDeviceType)) {
                                                                                    if (findresults[1].equals(MyAV.commandTable[pt][0][d])) {
                                                                                        break;
                                                                                    } else {
                                                                                        MyAV.commandTable[pt][0][b] = findresults[1] + "%@" + findresults[0];
                                                                                        break;
                                                                                    }

                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                }
                                                                MyAV.commandTable[pt][9][b] = MyAV.pendingDeviceType;
                                                                MyAV.commandTable[pt][9][b] = MyAV.pendingDeviceType;
                                                            }
                                                            // A command whose row 0 code equals the reply
                                                            // supplies the state name, which is its row 2 name.
                                                            // That state is written into column 19 of the
                                                            // product whose index is in the queue row's column
                                                            // 9, which may differ from pt.
                                                            if (MyAV.commandTable[pt][0][b].equals(MyAV.pendingDeviceType)) {
                                                                String action = MyAV.commandTable[pt][2][b];
                                                                String input2 = MyAV.productTable[Integer.parseInt(MyAV.commandQueueTable[pt][i][3])][19];
                                                                if (input2 != action) {
                                                                    productindex = Integer.parseInt(MyAV.commandQueueTable[pt][i][9]);
                                                                    MyAV.productTable[productindex][19] = action;
                                                                    group = action;
                                                                }

                                                            }
                                                        }
                                                    }
                                                }
                                                // PWON maps to green #00C000 and PWOFF to #FF4040.
                                                // Any other state leaves the color null, and nothing
                                                // is tinted. Tinting also needs this product on
                                                // screen and a view with id channelCounts[0].
                                                String led2color = null;
                                                if (group.equals("PWON")) {
                                                    led2color = "#00C000";
                                                }
                                                if (group.equals("PWOFF")) {
                                                    led2color = "#FF4040";
                                                }

                                                if (pt == MyAV.currentLayout && owner.activity.findViewById(MyAV.channelCounts[0]) != null && led2color != null) {
                                                    new ViewTagTinter().tintBackground(context, owner.activity, led2color,
                                                            MyAV.channelCounts[0], "POWER");
                                                }

                                                // For products other than the primary layout, the
                                                // new state goes to PowerStateUpdate on the UI
                                                // thread, with the product's list position from
                                                // indexOfProdOrder. A productindex of 999 means no
                                                // state was found, and the update is skipped.
                                                if (pt != MyAV.primaryLayout && productindex != 999) {
                                                    int j4 = new InputManager().indexOfProdOrder(productindex);
                                                    owner.activity.runOnUiThread(new PowerStateUpdate(this, j4, group));
                                                }
                                            }
                                        }


                                        // Runs for every changed reply of any row, copying column
                                        // 19 of the product on screen into its column 22.
                                        MyAV.productTable[MyAV.currentLayout][22] = MyAV.productTable[MyAV.currentLayout][19];

                                        String sourcename1 = null;
                                        // Everything in this block needs primaryLayout to be a
                                        // value other than 999.
                                        if (MyAV.primaryLayout != 999) {

                                            if (MyAV.commandQueueTable[pt][i][7].equals("AVR?MUTE")) {
                                                // Mute replies must be integers: 0 selects
                                                // icon_unmute and any other number selects
                                                // icon_mute, which becomes the background of the
                                                // view with id channelIndexes[0] + 2. A non-numeric
                                                // reply throws and ends the pass.
                                                int mute = Integer.parseInt(MyAV.commandQueueTable[pt][i][6]);
                                                String imagestr = "icon_mute";
                                                if (mute == 0) {
                                                    imagestr = "icon_unmute";
                                                }

                                                int landportrait = 0;
                                                if (MyAV.lastDensityValue == 1.0) {
                                                    landportrait = 0;
                                                } else {
                                                    if (MyAV.lastDensityValue < 1.0) {
                                                        landportrait = -1;
                                                    } else {
                                                        landportrait = 1;
                                                    }
                                                }

                                                new BackgroundDrawableSetter().setBackground(owner.activity, context, MyAV.channelIndexes[0] + 2, imagestr);

                                            }

                                            // An input reply first gets the same zone replacement
                                            // as power. The source is looked up in
                                            // NetworkState.callbacks by assigned name, then by
                                            // description. If neither finds it, the break leaves
                                            // the row loop for this product; its remaining rows
                                            // wait for the next pass, and InputSelect is not
                                            // posted.
                                            if (MyAV.commandQueueTable[pt][i][7].equals("AVR?INPUT")) {

                                                String zonereply = null;
                                                String temptext = null;
                                                if (MyAV.productTable[pt][2].equals("AVR")) {

                                                    zonereply = MyAV.productTable[pt][26];

                                                    if (zonereply != null && !zonereply.equals("1")) {

                                                        String zonesplit[] = MyAV.productTable[pt][29].split("%@");
                                                        for (int w = 0; w < zonesplit.length; w++) {
                                                            String offsplit[] = zonesplit[w].split("!");
                                                            MyAV.commandQueueTable[pt][i][6] = MyAV.commandQueueTable[pt][i][6].replace(offsplit[1], offsplit[0]);
                                                        }
                                                    }
                                                }

                                                MyAV.pendingDeviceModel = MyAV.commandQueueTable[pt][i][6];
                                                String group = "";
                                                int j5 = new InputManager().indexOfAssignedTo(MyAV.pendingDeviceModel);
                                                if (j5 < 0) {
                                                    j5 = new InputManager().indexOfDescription(MyAV.pendingDeviceModel);
                                                }
                                                if (j5 < 0) {
                                                    break;
                                                } else {
                                                    group = NetworkState.callbacks.get(j5).getType();
                                                    temptext = NetworkState.callbacks.get(j5).getDescription();
                                                    String noposttext = NetworkState.callbacks.get(j5).getAssignedTo();
                                                    // Picks the text to compare from the entry. A
                                                    // description equal to the reply is kept. A
                                                    // description with %@ alternatives yields the
                                                    // alternative equal to the reply, or the assigned
                                                    // name when none matches. Any other description, or
                                                    // a missing one, falls back to the assigned name.
                                                    if (temptext != null && !temptext.equals(MyAV.pendingDeviceModel)) {
                                                        if (temptext.contains("%@")) {
                                                            String[] findresults = temptext.split("%@");
                                                            temptext = noposttext;
                                                            for (int j7 = 0; j7 < findresults.length; j7++) {
                                                                if (findresults[j7].equals(MyAV.pendingDeviceModel)) {
                                                                    temptext = findresults[j7];
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            temptext = noposttext;
                                                        }
                                                    } else if (temptext == null) {
                                                        temptext = noposttext;
                                                    }

                                                    // A match, equal or with the reply in square
                                                    // brackets, also needs a non-null type. It then sets
                                                    // lastLayerIndex, fills lastSelectedIndex only if
                                                    // that is still -1, and takes the user label when it
                                                    // is not empty, else the display label, as
                                                    // lastDeviceName.
                                                    if (temptext != null && (MyAV.pendingDeviceModel.equals("[" + temptext + "]") || temptext.equals(MyAV.pendingDeviceModel)) && group != null) {

                                                        if (MyAV.primaryLayout != 999 && MyAV.productTable[MyAV.currentLayout][2] != null && !MyAV.productTable[MyAV.currentLayout][2].startsWith("!")) {
                                                            int zone = MyAV.screenMode;
                                                        }
                                                        MyAV.lastLayerIndex = j5;
                                                        if (MyAV.lastSelectedIndex == -1) {
                                                            MyAV.lastSelectedIndex = MyAV.lastLayerIndex;
                                                        }

                                                        String currentdevicename = NetworkState.callbacks.get(j5).getDisplayLabel();
                                                        String currentuserlabel = NetworkState.callbacks.get(j5).getUserLabel();

                                                        if (currentuserlabel.length() > 0) {
                                                            MyAV.lastDeviceName = currentuserlabel;
                                                        } else {
                                                            MyAV.lastDeviceName = currentdevicename;
                                                        }
                                                        MyAV.lastInput = NetworkState.callbacks.get(j5).getCommand();

                                                        // Centers the name in a 15-character field with (15
                                                        // - length) / 2 leading spaces, applied only when
                                                        // that count is below 7. BLU-RAY (7 characters) gets
                                                        // 4 spaces. Names of 0 or 1 characters give a count
                                                        // of 7 and get none, as do names of 14 or more
                                                        // characters.
                                                        int currentstringlength1 = (15 - MyAV.lastDeviceName.length()) / 2;
                                                        for (int lpad = 0; lpad < currentstringlength1; lpad++) {
                                                            if (currentstringlength1 < 7) {
                                                                MyAV.lastDeviceName = " " + MyAV.lastDeviceName;
                                                            }
                                                        }

                                                        MyAV.lastSource = MyAV.pendingDeviceModel;
                                                    }

                                                    System.out.println("JETPACK==questionasker setting IFF=" + j5);
                                                    // lastLayerIndex is set to the found entry even when
                                                    // the text check above failed, and InputSelect then
                                                    // marks that entry selected on the UI thread.
                                                    MyAV.lastLayerIndex = j5;
                                                }


                                                owner.activity.runOnUiThread(new InputSelect(this));
                                            }


                                            // Sound mode replies are handled only for zone "1".
                                            // The first handler whose group or code contains the
                                            // reply as a substring is chosen, so handler order
                                            // decides between overlapping names. ModeSelect then
                                            // switches the active handler on the UI thread.
                                            if (MyAV.commandQueueTable[pt][i][7].equals("AVR?MODE") && MyAV.productTable[pt][26].equals("1") && NetworkState.handlers != null) {

                                                int z4 = -1;
                                                for (int k4 = 0; k4 < NetworkState.handlers.size(); k4++) {
                                                    if (NetworkState.handlers.get(k4).getGroup().contains(MyAV.commandQueueTable[pt][i][6]) || NetworkState.handlers.get(k4).getCode().contains(MyAV.commandQueueTable[pt][i][6])) {
                                                        z4 = k4;
                                                        break;
                                                    }
                                                }
                                                if (z4 >= 0) {
                                                    owner.activity.runOnUiThread(new ModeSelect(this, z4));
                                                }

                                            }

                                            // The volume reply is kept in categoryValues[1], and
                                            // text that is neither integer nor float is shown as
                                            // it is. A number is shifted by the offset in
                                            // categoryValues[2], and the sum is stored in
                                            // categoryValues[0] and shown on 50026: 45 with offset
                                            // -80 shows -35. Decimal replies use float math, so
                                            // 45.5 with -80 gives -34.5. Their font size follows
                                            // the + widget steps but starts at 6.5% and has no
                                            // step for six or more characters.
                                            if (MyAV.commandQueueTable[pt][i][7].equals("AVR?VOL")) {
                                                String re1 = MyAV.commandQueueTable[pt][i][6];
                                                MyAV.categoryValues[1] = re1;

                                                if (!MyAV.isInteger(MyAV.categoryValues[1]) && !MyAV.isFloat(MyAV.categoryValues[1])) {
                                                    if (owner.activity.findViewById(50026) != null) {
                                                        new TextStyler().styleText(owner.activity, 50026, MyAV.categoryValues[1] + "", "", 9999);
                                                    }
                                                }  else {


                                                    if (!MyAV.categoryValues[1].contains(".")) {
                                                        // In this branch categoryValues[2] must be an
                                                        // integer; an offset with a decimal point throws
                                                        // NumberFormatException and ends the pass.
                                                        long value = Long.parseLong(MyAV.categoryValues[1]);
                                                        long diff = Long.parseLong(MyAV.categoryValues[2]);
                                                        long newolume = value + diff;
                                                        MyAV.categoryValues[0] = newolume + "";
                                                        if (owner.activity.findViewById(50026) != null) {
                                                            new TextStyler().styleText(owner.activity, 50026, newolume + "", "", 9999);
                                                        }
                                                    } else {
                                                        float value = Float.parseFloat(MyAV.commandQueueTable[pt][i][6]);
                                                        float diff = Float.parseFloat(MyAV.categoryValues[2]);
                                                        float newolume = value + diff;
                                                        MyAV.categoryValues[0] = newolume + "";
                                                        if (owner.activity.findViewById(50026) != null) {
                                                            int percent = (int) (MyAV.screenHeightPx * 0.065);
                                                            if (MyAV.lastDensityValue <= 1.1) {
                                                                percent = (int) (MyAV.screenHeightPx * 0.038);
                                                            }
                                                            if (MyAV.lastDensityValue <= 0.7) {
                                                                percent = (int) (MyAV.screenHeightPx * 0.03);
                                                            }
                                                            if (MyAV.categoryValues[1].length() == 3) {
                                                                percent = (int) (percent * 0.85);
                                                            }
                                                            if (MyAV.categoryValues[1].length() == 4) {

                                                                percent = (int) (percent * 0.75);
                                                            }
                                                            if (MyAV.categoryValues[1].length() == 5) {

                                                                percent = (int) (percent * 0.7);
                                                            }


                                                            new TextStyler().styleText(owner.activity, 50026, newolume + "", "", percent);
                                                        }
                                                    }
                                                }
                                            }



                                            // Network audio keys apply only when this product's
                                            // column 17 is AVR-NET.
                                            if (MyAV.productTable[pt][17].equals("AVR-NET")) {
                                                if (MyAV.commandQueueTable[pt][i][7].equals("AVR-NET?NETUPDATE")) {

                                                    if ((GridLayout) owner.activity.findViewById(50100) != null) {
                                                        // NETUPDATE needs grid 50100 on screen. For ONKYO
                                                        // products the reply is read by position, so
                                                        // characters 0 to 3 must exist. If pendingTextValue
                                                        // is set and differs from the first two characters
                                                        // (except the pair 00 with F3), an NSV request built
                                                        // from pendingTextValue and a 0 is sent between
                                                        // columns 5 and 6. Otherwise, a character 2 of 0
                                                        // sets depth 1, shows the LOADING tile and loads the
                                                        // item list with characters 12 and 13 as the total.
                                                        MyAV.keyboardTextCode = MyAV.commandQueueTable[pt][i][6];

                                                        if (MyAV.productTable[pt][0] != null && MyAV.productTable[pt][0].equals("ONKYO")) {
                                                            String powercode = MyAV.keyboardTextCode.substring(0, 2);
                                                            String playstate = MyAV.keyboardTextCode.substring(2, 3);
                                                            String repeatstate = MyAV.keyboardTextCode.substring(3, 4);
                                                            if (MyAV.pendingTextValue != null) {

                                                                if (!MyAV.pendingTextValue.equals(powercode) && !(MyAV.pendingTextValue.equals("00") && powercode.equals("F3"))) {

                                                                    String requestaddress = MyAV.productTable[pt][5] + "NSV" + MyAV.pendingTextValue + "0" + MyAV.productTable[pt][6];

                                                                    CommandSender.send(owner.activity, context, requestaddress, pt, "NSV" + MyAV.pendingTextValue + "0", 9999, null, null);
                                                                } else {
                                                                    if (playstate.equals("0")) {
                                                                        String totals = MyAV.keyboardTextCode.substring(12, 14);
                                                                        MyAV.layerDepth = 1;
                                                                        new HomeNavigator().updateTile(owner.activity, context, "LOADING");
                                                                        new ItemLoader().loadItems(owner.activity, context, pt, 0, totals);
                                                                        if (playstate.equals("2")) {
                                                                            new NowPlayingLoader().loadNowPlaying(owner.activity, context, pt);
                                                                        }

                                                                        if (playstate.equals("4")) {
                                                                            new SourceSelector().show(owner.activity, context, pt, "ONKYO");
                                                                        }
                                                                    }


                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                if ((MyAV.commandQueueTable[pt][i][7].equals("AVR-NET?TRACKTIME"))) {
                                                    if ((TextView) owner.activity.findViewById(50031) != null) {
                                                        new TextStyler().styleText(owner.activity, 50031, MyAV.commandQueueTable[pt][i][6], "", 9999);
                                                    }
                                                }

                                                if ((MyAV.commandQueueTable[pt][i][7].equals("AVR-NET?ALBUM"))) {
                                                    // Album and artist are kept on the owner between
                                                    // passes and are shown only when a track title
                                                    // arrives, as album - artist - title. In the title,
                                                    // &apos; becomes ' and &amp; becomes the word and.
                                                    // Until a new album or artist arrives, the earlier
                                                    // value or the initial empty string is shown.
                                                    owner.album = MyAV.commandQueueTable[pt][i][6];
                                                }
                                                if ((MyAV.commandQueueTable[pt][i][7].equals("AVR-NET?ARTIST"))) {
                                                    owner.artist = MyAV.commandQueueTable[pt][i][6];
                                                }
                                                if ((MyAV.commandQueueTable[pt][i][7].equals("AVR-NET?TRACKTITLE"))) {
                                                    if ((TextView) owner.activity.findViewById(50104) != null) {
                                                        String albumdata = owner.album + " - " + owner.artist + " - " + MyAV.commandQueueTable[pt][i][6].replace("&apos;", "'").replace("&amp;", "and");
                                                        new TextStyler().styleText(owner.activity, 50104, albumdata, "", 9999);
                                                    }

                                                    // The number in column 7 of the product row, 0 when
                                                    // missing, selects the art path. At 2014 or more,
                                                    // each title change fetches /album_art.cgi over HTTP
                                                    // from the host in column 3. Lower values use the
                                                    // ALBUMART reply instead.
                                                    int operationsector = 0;
                                                    String miu = MyAV.productTable[pt][7];
                                                    if (miu != null) {
                                                        operationsector = Integer.parseInt(miu);
                                                    }
                                                    if (operationsector >= 2014) {
                                                        new AlbumArtLoader().load(owner.activity, context, pt, 0, "http://" + MyAV.productTable[pt][3] + "/album_art.cgi", 1580, 2000, null);
                                                    }
                                                }

                                                if ((MyAV.commandQueueTable[pt][i][7].equals("AVR-NET?ALBUMART"))) {
                                                    if ((ImageView) owner.activity.findViewById(50105) != null) {
                                                        int operationsector = 0;
                                                        String miu = MyAV.productTable[pt][7];
                                                        if (miu != null) {
                                                            operationsector = Integer.parseInt(miu);
                                                        }

                                                        // At 2013 or less, the reply loses its first two
                                                        // characters and gains 00, so ab12cd becomes 12cd00,
                                                        // before loadAlbumArt receives it.
                                                        String marantzimage = MyAV.commandQueueTable[pt][i][6];

                                                        if (operationsector <= 2013) {
                                                            marantzimage = marantzimage.substring(2) + "00";
                                                        }

                                                        new NowPlayingLoader().loadNowPlaying(owner.activity, context, pt);
                                                        if (operationsector < 2014) {
                                                            new app.browse.AlbumArtLoader().loadAlbumArt(owner.activity, context, marantzimage, pt);
                                                        }
                                                    }
                                                }
                                            }

                                            if ((MyAV.commandQueueTable[pt][i][7].equals("AVR-TUNER?TUNERFREQ"))) {
                                                // Frequencies above 8000 are shown as FM with the
                                                // last two digits as decimals, so 9870 gives FM
                                                // 98.70MHz. Values of 8000 and below are shown as AM
                                                // in kHz, so 1008 gives AM 1008kHz. The result goes
                                                // to pendingDeviceMake, which the AVR display block
                                                // below also shows.
                                                int tuneramcheck = Integer.parseInt(MyAV.commandQueueTable[pt][i][6]);
                                                if (tuneramcheck > 8000) {
                                                    String volstring = tuneramcheck + "";
                                                    String showvol = "FM " + volstring.substring(0, volstring.length() - 2) + "." + volstring.substring(volstring.length() - 2, volstring.length()) + "MHz";
                                                    MyAV.pendingDeviceMake = showvol;
                                                } else {
                                                    MyAV.pendingDeviceMake = "AM " + tuneramcheck + "kHz";
                                                }
                                                new TextStyler().styleText(owner.activity, 50028, MyAV.pendingDeviceMake + "", "", 9999);
                                            }

                                            if ((MyAV.commandQueueTable[pt][i][7].equals("AVR?VIDEOINFO"))) {
                                                if (owner.activity.findViewById(50023) != null) {
                                                    new TextStyler().styleText(owner.activity, 50023, "Video IN:" + MyAV.commandQueueTable[pt][i][6], "", 9999);
                                                }
                                            }


                                            if ((MyAV.commandQueueTable[pt][i][7].equals("AVR?AUDIOINFO"))) {

                                                MyAV.audioInfo = MyAV.commandQueueTable[pt][i][6];

                                                // Sets lastDensityValue from channel tokens in the
                                                // reply, and later tests win, so a reply with both
                                                // 2.0 and 5.1 ends at 5.1. The 5.0 and 7.1 tests
                                                // take effect only when one of 2.1, 5.1, 2.0 or 6.1
                                                // is also present; otherwise the value becomes 0.0.
                                                // The Arcam filter and the font size steps above
                                                // read this same value.
                                                if (MyAV.audioInfo.contains("2.1") || MyAV.audioInfo.contains("5.1") || MyAV.audioInfo.contains("2.0") || MyAV.audioInfo.contains("6.1")) {
                                                    if (MyAV.audioInfo.contains("2.0")) {
                                                        MyAV.lastDensityValue = 2.0;
                                                    }
                                                    if (MyAV.audioInfo.contains("2.1")) {
                                                        MyAV.lastDensityValue = 2.1;
                                                    }
                                                    if (MyAV.audioInfo.contains("5.0")) {
                                                        MyAV.lastDensityValue = 5.0;
                                                    }
                                                    if (MyAV.audioInfo.contains("5.1")) {
                                                        MyAV.lastDensityValue = 5.1;
                                                    }
                                                    if (MyAV.audioInfo.contains("6.1")) {
                                                        MyAV.lastDensityValue = 6.1;
                                                    }
                                                    if (MyAV.audioInfo.contains("7.1")) {
                                                        MyAV.lastDensityValue = 7.1;
                                                    }

                                                } else {
                                                    MyAV.lastDensityValue = 0.0;
                                                }

                                                if (owner.activity.findViewById(50024) != null) {
                                                    new TextStyler().styleText(owner.activity, 50024, "Audio IN:" + MyAV.audioInfo, "", 9999);
                                                }

                                                if (owner.activity.findViewById(50025) != null) {
                                                    // Only the four values 2.1, 5.1, 2.0 and 6.1 have an
                                                    // icon, loaded as images/<value>.webp, such as
                                                    // images/5.1.webp; any other value loads
                                                    // images/blank.webp.
                                                    if (MyAV.lastDensityValue == 2.1 || MyAV.lastDensityValue == 5.1 || MyAV.lastDensityValue == 2.0 || MyAV.lastDensityValue == 6.1) {
                                                        double sizeratio = 0.12;
                                                        if (MyAV.lastDensityValue < 1) {
                                                            sizeratio = 0.075;
                                                        }

                                                        new ImageLoader().loadImageWithSize(owner.activity, context, 50025, "images/" + MyAV.lastDensityValue + ".webp", null, sizeratio);
                                                    } else {
                                                        new ImageLoader().loadImageWithSize(owner.activity, context, 50025, "images/blank.webp", null, 0.09);
                                                    }
                                                }


                                                // The format label and icon are chosen by substring
                                                // tests in order, and each later match overrides the
                                                // earlier ones. DTS-HD beats DTS, and DSD beats all.
                                                // The text 2.0 in the reply switches the label to
                                                // Stereo but keeps the icon. Example: DTS-HD MA 5.1
                                                // ends with the label DTS-HD and the icon dtshd. The
                                                // label goes to sourcename1, which the AVR block
                                                // below may display.
                                                String pictureimage = "blank";
                                                if (MyAV.commandQueueTable[pt][i][6].contains("Dolby Digital") || MyAV.audioInfo.contains("Dolby Digital")) {
                                                    sourcename1 = MyAV.separatorText + " Dolby Digital";
                                                    pictureimage = "dolbydigital";
                                                }

                                                if (MyAV.commandQueueTable[pt][i][6].contains("Dolby TrueHD") || MyAV.audioInfo.contains("Dolby TrueHD")) {
                                                    sourcename1 = MyAV.separatorText + " Dolby TrueHD";
                                                    pictureimage = "dolbytruehd";
                                                }

                                                if (MyAV.commandQueueTable[pt][i][6].contains("Dolby Atmos") || MyAV.audioInfo.contains("Dolby Atmos")) {
                                                    sourcename1 = MyAV.separatorText + " Dolby Atmos";
                                                    pictureimage = "dolbyatmos";
                                                }

                                                if (MyAV.commandQueueTable[pt][i][6].contains("DTS") || MyAV.audioInfo.contains("DTS")) {
                                                    sourcename1 = "    DTS";
                                                    pictureimage = "dts";
                                                }
                                                if (MyAV.commandQueueTable[pt][i][6].contains("DTS-ES Discrete") || MyAV.audioInfo.contains("DTS-ES Discrete")) {
                                                    sourcename1 = "DTS-ES Discrete";
                                                    pictureimage = "dts";
                                                }

                                                if (MyAV.commandQueueTable[pt][i][6].contains("DTS-HD") || MyAV.audioInfo.contains("DTS-HD")) {
                                                    sourcename1 = "    DTS-HD";
                                                    pictureimage = "dtshd";
                                                }

                                                if (MyAV.commandQueueTable[pt][i][6].contains("2.0")) {
                                                    sourcename1 = "    Stereo";
                                                }

                                                if (MyAV.commandQueueTable[pt][i][6].contains("DSD") || MyAV.audioInfo.contains("DSD")) {
                                                    sourcename1 = "       DSD";
                                                    pictureimage = "dsd";
                                                }


                                                // The format icon is loaded into 50055 at ratio 0.05
                                                // when lastDensityValue is below 1 (no recognised
                                                // layout) and at 0.07 otherwise.
                                                double sizeratio = 0.07;
                                                if (MyAV.lastDensityValue < 1) {
                                                    sizeratio = 0.05;
                                                }
                                                new ImageLoader().loadImageWithSize(owner.activity, context, 50055, "images/" + pictureimage + ".webp", null, sizeratio);

                                            }
                                        }


                                        // Player keys apply when the product on screen has type
                                        // BDP or PC. Disc types BD, CD, DVD, DVDA and SACD map to
                                        // lowercase image names. NODISC and unknown types load
                                        // blank, and NODISC also sets the status text NO DISC.
                                        if (MyAV.productTable[MyAV.currentLayout][2].equals("BDP") || MyAV.productTable[MyAV.currentLayout][2].equals("PC")) {

                                            if (MyAV.commandQueueTable[pt][i][7].equals("BDP?DISCTYPE")) {

                                                String name = null;
                                                MyAV.pendingDevicePort = MyAV.commandQueueTable[pt][i][6];
                                                if (MyAV.pendingDevicePort != null) {
                                                    if (MyAV.pendingDevicePort.equals("BD")) {
                                                        name = "bd";
                                                    }
                                                    if (MyAV.pendingDevicePort.equals("CD")) {
                                                        name = "cd";
                                                    }
                                                    if (MyAV.pendingDevicePort.equals("DVD")) {
                                                        name = "dvd";
                                                    }
                                                    if (MyAV.pendingDevicePort.equals("DVDA")) {
                                                        name = "dvda";
                                                    }
                                                    if (MyAV.pendingDevicePort.equals("SACD")) {
                                                        name = "sacd";
                                                    }
                                                    if (MyAV.pendingDevicePort.equals("NODISC")) {
                                                        name = "blank";
                                                        MyAV.pendingDeviceIp = "NO DISC";
                                                    }

                                                    if (name == null) {
                                                        name = "blank";
                                                    }
                                                    new ImageLoader().loadImageWithSize(owner.activity, context, 50029, "images/" + name + ".webp", null, 0.08);
                                                }
                                            }
                                            // A status other than Play is kept in pendingDeviceIp,
                                            // so the next ?TRACKTIME reply shows the status on
                                            // 50027 in place of the time. Play clears it, and the
                                            // time shows again. Any key ending in ?TRACKTIME
                                            // counts, including AVR-NET?TRACKTIME.
                                            if (MyAV.commandQueueTable[pt][i][7].equals("BDP?STATUS")) {
                                                MyAV.pendingDeviceName = MyAV.commandQueueTable[pt][i][6];
                                                if (MyAV.pendingDeviceName != null) {
                                                    if (MyAV.pendingDeviceName.equals("Play")) {
                                                        MyAV.pendingDeviceIp = null;
                                                    } else {
                                                        MyAV.pendingDeviceIp = MyAV.pendingDeviceName;
                                                    }
                                                }
                                            }


                                            if (MyAV.commandQueueTable[pt][i][7].endsWith("?TRACKTIME")) {
                                                if (MyAV.pendingDeviceIp != null) {
                                                    new TextStyler().styleText(owner.activity, 50027, MyAV.pendingDeviceIp, "", 9999);
                                                } else {
                                                    new TextStyler().styleText(owner.activity, 50027, MyAV.commandQueueTable[pt][i][6], "", 9999);
                                                }
                                            }
                                        }


                                        // Runs when the product on screen has type AVR in column
                                        // 17, for every changed reply of any row, not only AVR
                                        // rows.
                                        if (MyAV.productTable[MyAV.currentLayout][17].equals("AVR")) {

                                            if ((MyAV.commandQueueTable[pt][i][7].equals("AVR?FLDISPLAY"))) {
                                                MyAV.pendingDeviceMake = MyAV.commandQueueTable[pt][i][6];

                                            }

                                            if ((MyAV.commandQueueTable[pt][i][7].equals("AVR?DSP"))) {
                                                MyAV.cachedAddressD = MyAV.commandQueueTable[pt][i][6];
                                            }

                                            MyAV.cachedAddressC = MyAV.cachedAddressD;
                                            // A source name in currentSource overrides the format
                                            // label only within 3000 ms of lastTimerTime; after
                                            // that it is cleared.
                                            if (MyAV.currentSource != null) {
                                                Date nowtime = new Date();
                                                long now = nowtime.getTime();
                                                if ((now - MyAV.lastTimerTime) < 3000) {
                                                    sourcename1 = MyAV.currentSource;

                                                } else {
                                                    MyAV.currentSource = null;
                                                }
                                            }


                                            // Net effect of the two blocks below: 50027 shows the
                                            // DSP text in cachedAddressC when it is known. 50028
                                            // ends with disp1 when there is one (front-panel text,
                                            // tuner text, or the source or format label),
                                            // otherwise with lastDeviceName. The second block runs
                                            // after the first and overwrites 50028.
                                            String disp1 = MyAV.pendingDeviceMake;
                                            if (disp1 == null) {
                                                disp1 = sourcename1;
                                            }


                                            if (disp1 == null && MyAV.cachedAddressC != null && owner.activity.findViewById(50027) != null) {
                                                new TextStyler().styleText(owner.activity, 50027, MyAV.cachedAddressC, "", 9999);
                                                new TextStyler().styleText(owner.activity, 50028, MyAV.lastDeviceName, "", 9999);
                                            } else {
                                                if (MyAV.lastDeviceName != null && owner.activity.findViewById(50028) != null) {
                                                    new TextStyler().styleText(owner.activity, 50028, MyAV.lastDeviceName, "", 9999);
                                                }
                                            }

                                            if (disp1 != null && MyAV.cachedAddressC != null && owner.activity.findViewById(50027) != null) {
                                                new TextStyler().styleText(owner.activity, 50027, MyAV.cachedAddressC, "", 9999);
                                                new TextStyler().styleText(owner.activity, 50028, disp1, "", 9999);
                                            } else {
                                                if (MyAV.lastDeviceName != null && owner.activity.findViewById(50028) != null) {
                                                    new TextStyler().styleText(owner.activity, 50028, MyAV.lastDeviceName, "", 9999);
                                                }
                                            }


                                            // When column 26 differs from column 27, view 50030
                                            // shows Zone n, in #1AB4F4 for zone 1 and #FF0000 for
                                            // higher zones. A non-numeric column 26 throws and
                                            // ends the pass.
                                            if (MyAV.productTable[MyAV.currentLayout][26] != null && !MyAV.productTable[MyAV.currentLayout][26].equals(MyAV.productTable[MyAV.currentLayout][27])) {
                                                if (((TextView) owner.activity.findViewById(50030)) != null) {
                                                    int zonenum = Integer.parseInt(MyAV.productTable[MyAV.currentLayout][26]);
                                                    String colour2 = "#1AB4F4";
                                                    if (zonenum > 1) {
                                                        colour2 = "#FF0000";
                                                    }
                                                    new TextStyler().styleText(owner.activity, 50030, "Zone " + zonenum, colour2, 9999);
                                                }
                                            }

                                        }
                                    }


                                }
                            }

                        }
                    }


                    // Runs after all rows of a scan, while layerDepth is 99. Up to 10 names from
                    // productFieldNames, stopping at the first null, are appended to
                    // sessionStringArray from index keyRepeatCount on. Setting layerDepth to 0
                    // afterwards makes this happen once.
                    if (MyAV.layerDepth == 99) {

                        // stays null when the first field name is already in the session list
                        String interfaceNetwork = "";
                        for (int t = 0; t < 999; t++) {
                            String loginpage = MyAV.sessionStringArray[t];
                            if (loginpage != null) {
                                if (loginpage.equals(MyAV.productFieldNames[0])) {
                                    interfaceNetwork = null;
                                    break;
                                }
                            } else {
                                interfaceNetwork = "";
                                break;
                            }
                        }


                        if (interfaceNetwork != null) {
                            for (int j8 = 0; j8 < 10; j8++) {
                                if (MyAV.productFieldNames[j8] == null) {
                                    break;
                                }
                                // A cachedIpPrefix above 9 is cut to its last digit, so 12 becomes
                                // 2. The name whose index equals it gets a leading > only after
                                // the plain name has been stored, so session entries never carry
                                // >.
                                if (MyAV.cachedIpPrefix != null && Integer.parseInt(MyAV.cachedIpPrefix) > 9) {
                                    int lastindex = MyAV.cachedIpPrefix.length();
                                    MyAV.cachedIpPrefix = MyAV.cachedIpPrefix.substring(lastindex - 1, lastindex);
                                }
                                MyAV.productFieldNames[j8] = MyAV.productFieldNames[j8].replace(">", "");
                                MyAV.sessionStringArray[MyAV.keyRepeatCount] = MyAV.productFieldNames[j8];
                                if (MyAV.cachedIpPrefix != null && Integer.parseInt(MyAV.cachedIpPrefix) == j8) {
                                    MyAV.productFieldNames[j8] = ">" + MyAV.productFieldNames[j8];
                                }
                                interfaceNetwork = interfaceNetwork + "\r\n" + MyAV.productFieldNames[j8];

                                MyAV.keyRepeatCount++;
                            }
                            MyAV.layerDepth = 0;
                        }
                    }


                } catch (Exception e) {

                }

            }

            try {
                // This 300 ms pause runs on every outer turn, including turns that skip the scan,
                // so the loop does not spin without sleeping.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // keyPressCounter is not reset here, so while it stays 1 a PIN dialog is posted on
            // every turn. At 2, the retry dialog is posted only while no view 50010 is on screen.
            if (MyAV.keyPressCounter == 1) {
                owner.activity.runOnUiThread(new ShowPinEntry( this));
            }

            if (MyAV.keyPressCounter == 2) {
                LinearLayout widgetelement = (LinearLayout) owner.activity.findViewById(50010);
                if (widgetelement == null) {
                    System.out.println("pinEntry==" + widgetelement);
                    owner.activity.runOnUiThread(new ShowPinEntryRetry( this));
                }
            }



            // lastSelectedProduct works as a one-shot request. It is reset to 999 before the
            // checks, so the request is used up even when menuMode is 1, the app is inactive or
            // another layout is on screen. The menu is rebuilt only when none of those hold.
            int focusedproduct = MyAV.lastSelectedProduct;
            if (focusedproduct != 999) {
                MyAV.lastSelectedProduct = 999;
                if (MyAV.menuMode != 1) {
                    if (MyAV.appActive) {
                        if (MyAV.currentLayout == focusedproduct) {
                            owner.activity.runOnUiThread(new ShowMenuOnFocus( this));
                        }
                    }
                }
            }
        }
        // Reached only after pendingCount becomes 1 or running is cleared; clearing polling lets
        // startPolling start a fresh thread.
        MyAV.loopState = 2;
        owner.polling = false;
    }
}
