/*
 * Turns broadcast actions carried in the "do_action" extra into device commands. It first picks
 * the target device index from MyAV's layout fields and product table. It then closes the app,
 * cycles or reports the current input, starts the power scheduler, or looks the action up in that
 * device's row of MyAV.commandTable and hands the wrapped command to CommandSender. Toggle
 * commands keep their last sent value in column 9 of the command table, so successive broadcasts
 * step through the alternatives. The value 999 means throughout that no device is chosen.
 */
package com.ixveren.myav;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.raltevio.InputManager;
import app.control.CommandSender;
import app.control.PowerScheduler;
import app.state.NetworkState;

import java.util.Date;

public class NoteListener extends BroadcastReceiver {

    private Context context;
    @Override
    public void onReceive(Context c, Intent intent) {
        context = c;
        // The default target is the device currently shown; the action checks below may replace
        // it.
        int currentproduct= MyAV.currentLayout;
        String action = intent.getStringExtra("do_action");
        System.out.println("Action="+action+" MyAV");
        if (action!=null)
        {
            int proddisplayed=MyAV.secondaryLayout;
            // For volume and mute, the primary layout wins over the secondary when both are set,
            // because it is checked second.
            if (action.equals("VOLUP") || action.equals("VOLDOWN") || action.equals("MUTE")) {
                if (proddisplayed!=999){
                    currentproduct=MyAV.secondaryLayout;
                }
                int avrdisplayed=MyAV.primaryLayout;
                if (avrdisplayed!=999){
                    currentproduct=MyAV.primaryLayout;
                }
            }
            //current stuff is displayed in the secondary layout
            if (action.equals("CHANNELUP") || action.equals("CHANNELDOWN")) {
                // Channel keys go to the secondary layout, unless the product table has a cable,
                // satellite, IPTV or streamer entry. In that case the first such row among the
                // first 20 takes over.
                if (proddisplayed!=999){
                    currentproduct=MyAV.secondaryLayout;
                }
                //loop for cable/sat which should be displayed
                if (MyAV.productTable!=null) {
                    outerloop:
                    for (int s = 0; s < 20; s++) {
                        String devname = MyAV.productTable[s][2];
                        if (devname != null) {
                            if (MyAV.productTable[s][2].equals("CABLE") || MyAV.productTable[s][2].equals("SAT") || MyAV.productTable[s][2].equals("IPTV")|| MyAV.productTable[s][2].equals("STREAMER")) {
                                currentproduct = s;
                                break outerloop;
                            }
                        }
                    }
                }
            }
            if (action.equals("MYAVCLOSE")) {
                // Notifications are cancelled only on API 26 and later; the process exits on every
                // version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    if (context!=null){
                        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1337);
                        notificationManager.cancel(1);
                        notificationManager.cancel(132);
                        notificationManager.cancel(133);

                    }
                }
                System.exit(0);
                currentproduct=999;
            }
            // Everything below runs only when a target device was found.
            if (currentproduct!=999) {
                if (action.equals("INPUTTOGGLE") || action.equals("?CURRENTINPUT")) {
                    // The starting input code is the last selected input when a primary layout
                    // exists. Otherwise it is the device type in column 2 of the target's product
                    // row.
                    int args = currentproduct;
                    String raltevioCODE;
                    if (MyAV.primaryLayout!=999) {
                        currentproduct=MyAV.primaryLayout;
                        System.out.println("currentinput=="+ MyAV.lastInput);
                        raltevioCODE=MyAV.lastInput;
                    }else{
                        raltevioCODE = MyAV.productTable[args][2];
                    }
                    if (raltevioCODE != null) {
                        System.out.println("raltevioCODE=="+raltevioCODE);
                        int indexcode =-1;
                        int inputcount = NetworkState.callbacks.size();
                        InputManager eim = new InputManager();
                        // An empty last input with registered callbacks starts from the first
                        // callback's command instead.
                        if (MyAV.lastInput!=null && MyAV.lastInput.equals("") && inputcount>0) {
                            indexcode = eim.indexOfCommand(NetworkState.callbacks.get(0).getCommand());
                        }else {
                            indexcode = eim.indexOfCommand(raltevioCODE);
                        }
                        // When the code is not found, the position of the "NOAVR-" entry for the
                        // current layout is used instead.
                        int indexcode2 = new InputManager().indexOfCommand("NOAVR-" + MyAV.currentLayout);
                        int nexti= indexcode;
                        if (indexcode<0){
                            nexti=indexcode2;
                        }
                        if (nexti>=0)
                        {
                            // Steps to the next input and wraps; with 4 callbacks, index 3 gives
                            // 4, which wraps to 0. ?CURRENTINPUT keeps the found index, so it
                            // reports the current input without moving.
                            int nextinputindex = nexti + 1;
                            if (nextinputindex >= inputcount) {
                                nextinputindex = 0;
                            }
                            if (!action.equals("?CURRENTINPUT")){
                                nexti = nextinputindex;
                            }
                            String buttonid =  NetworkState.callbacks.get(nexti).getCommand();
                            // Stored before the brackets are stripped, so the next lookup compares
                            // against the raw callback command.
                            MyAV.lastInput =buttonid;
                            if (MyAV.primaryLayout!=999) {
                                MyAV.productTable[MyAV.primaryLayout][3].equals("IR");
                            }
                            System.out.println("T buttonid=="+buttonid+" nexti=="+nexti+" avrinputs.length="+inputcount);

                            if (buttonid != null) {
                                buttonid = buttonid.replace("[", "");
                                buttonid = buttonid.replace("]", "");
                                buttonid.equals("AVHOME");
                                String inn =  NetworkState.callbacks.get(nexti).getDefaultLabel();
                                int wifisourceindex=NetworkState.callbacks.get(nexti).getProdOrder();
                                // A callback with a label and a non-negative product order also
                                // switches the current layout to that product.
                                if (inn!=null && wifisourceindex>=0) {
                                    MyAV.currentLayout = wifisourceindex;
                                    String inputdisplaystr=inn;
                                    if (MyAV.primaryLayout == 999){
                                        inputdisplaystr=MyAV.productTable[MyAV.currentLayout][2];
                                    }
                                    System.out.println("T inputname="+inputdisplaystr +" buttonid=="+buttonid+" nexti=="+nexti+ " layout=="+MyAV.currentLayout+" "+MyAV.productTable[MyAV.currentLayout][33]);
                                }
                            }
                            // the selected input code is looked up and sent as the command below
                            if (buttonid == null) {
                                return;
                            }
                            // Replacing the action makes the table lookup below send the selected
                            // input's command to the target device.
                            action = buttonid;
                        }
                    }
                }
                // Power actions go to PowerScheduler instead of the command table, so they need no
                // matching row.
                if (action.equals("ALLPOWEROFF")|| action.equals("ALLPOWERON")){
                    if (action.equals("ALLPOWEROFF")){
                        new PowerScheduler().runTimedPowerOn(MyAV.mainActivity, MyAV.mainActivity.getApplicationContext(),false);
                    }
                    if (action.equals("ALLPOWERON")){
                        new PowerScheduler().startPowerThread(MyAV.mainActivity, MyAV.mainActivity.getApplicationContext(),null);
                    }
                }else if (currentproduct!=999){
                    int aindex=9999;
                    String command="";
                    // Searches column 2 of the rows for the action or its "TV" form; a null entry
                    // marks the end of the table, so no match can follow it.
                    for (int a=0;a<400;a++){
                        if (MyAV.commandTable[currentproduct][2][a]==null){
                            // an action the device has no command for sends nothing
                            command=null;
                            break;
                        }
                        if (MyAV.commandTable[currentproduct][2][a].equals(action) || MyAV.commandTable[currentproduct][2][a].equals("TV"+action)) {
                            aindex=a;
                            command=MyAV.commandTable[currentproduct][0][aindex];
                            // A command holding "%@" is a toggle: its alternatives are split out,
                            // and the one after the value stored in column 9 is sent, wrapping at
                            // the end. For "A%@B%@C", an empty store sends A, a stored B sends C,
                            // and a stored C sends A. The sent value is written back for the next
                            // broadcast.
                            if (command.contains("%@")){
                                String cs= MyAV.commandTable[currentproduct][9][aindex];
                                final String[] sar =command.split("%@");
                                if (cs ==null || cs.length()==0){
                                    command=sar[0];
                                    MyAV.commandTable[currentproduct][9][aindex]=command;
                                }else if (cs !=null && cs.length()>0) {
                                    int len = sar.length;
                                    for (int d = 0; d < len; d++) {
                                        if (sar[d].equals(cs)) {
                                            if (d == len - 1) {
                                                command = sar[0];
                                                MyAV.commandTable[currentproduct][9][aindex]=command;
                                            } else {
                                                command = sar[d + 1];
                                                MyAV.commandTable[currentproduct][9][aindex]=command;
                                            }
                                        }
                                    }
                                }
                                // A "${name}$" marker is cut from the command, with its name kept
                                // in MyAV.currentSource and the current time noted in
                                // MyAV.lastTimerTime.
                                if (command.contains("${")){
                                    MyAV.currentSource =MyAV.regexFind("((?<=\\$\\{).*(?=\\}\\$))",command);
                                    command = command.replace("${"+ MyAV.currentSource +"}$", "");
                                    MyAV.lastTimerTime = (new Date()).getTime();

                                }
                                System.out.println("IS TOGGLE=="+command);
                            }
                            break;
                        }
                    }
                    if (command!=null){
                        // Columns 5 and 6 of the product row are wrapped around the command to
                        // build the string that is sent. The bare command and its row index are
                        // passed alongside it.
                        CommandSender.send(
                                null,
                                c,
                                MyAV.productTable[currentproduct][5]+command+MyAV.productTable[currentproduct][6],
                                currentproduct,
                                command,
                                aindex,
                                null,
                                null
                        );
                    }
                }
            }
        }
    }
}
