/*
 * Handles a tap on a remote-control key view. It reads a command from the view's tag, and a
 * product index with an optional key index from its content description, then routes on the
 * command text. The ALLPOWER, SETTINGS-, CHSEND, NOAVR- and NOCODE- commands go to power,
 * settings, app-launch, device-switch and DLNA branches. Any other command is looked up in
 * MyAV.commandTable and sent through CommandSender, wrapped in the product's prefix and suffix
 * from productTable columns 5 and 6. State is shared through static fields on MyAV and
 * NetworkState, which the method reads and rewrites. Each screen or viewer rebuild is bracketed by
 * setting NetworkState.pendingCount to 10 before it and 11 after it.
 */
package app.click;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.avr.ui.LearnedCodeEditor;
import app.avr.ui.SettingsDialog;
import app.avr.ui.SettingsMenu;
import app.raltevio.InputManager;
import app.billing.ProChecker;
import app.control.AppLauncher;
import app.control.CommandHandler;
import app.control.CommandSender;
import app.control.IrSender;
import app.control.PowerScheduler;
import app.control.SleepTimer;
import app.control.WakeOnLan;
import app.fenterix.NetAudioPoller;
import app.dlna.ui.DlnaStarter;
import app.dlna.ui.ViewerLayoutBuilder;
import app.prefs.PreferenceReader;
import app.state.NetworkState;
import app.ui.DeviceListScreen;
import app.ui.HomeScreenRefresher;
import app.ui.KeyboardInputController;
import app.ui.MainScreenBuilder;

import java.util.Date;

/**
 * Has no fields, so one instance can serve many key views; every effect goes through the static
 * MyAV and NetworkState tables or the helpers it constructs.
 */
public class RemoteKeyClickListener implements View.OnClickListener {

    /**
     * Expects the tag to be a String command and the content description to be a String product
     * index, optionally followed by "%-%" and a key index. For example, "3%-%12" gives prod 3 and
     * keyCounter 12, while "3" gives prod 3 and keyCounter 0. A non-numeric part makes
     * Integer.parseInt throw NumberFormatException.
     */
    @Override
    public void onClick(View view) {
        // Resolved below from the view's context and passed to nearly every helper; both keyboard
        // branches call getSystemService on it directly.
        ComponentActivity activity;
        // This variable is rewritten by the unwrap loop. It ends as the Activity that was found,
        // or as the first base context that is not a ContextWrapper, and that value is what later
        // helpers receive.
        Context context = view.getContext();

        // The direct context is taken only when it is itself a ComponentActivity; otherwise the
        // wrapper walk below looks further down the chain.
        activity = view.getContext() instanceof ComponentActivity ? (ComponentActivity) view.getContext() : null;

        // Unwraps ContextWrapper layers until an Activity is found; if none is found, activity
        // keeps the value set above.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (ComponentActivity)context;
                break;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        // The command is dereferenced without a null check at the first equals below, so every key
        // view needs a String tag.
        String command = (String) view.getTag();
        int prod = 999;
        // Stays true unless the AVHOME or ANDROIDKEYBOARD branch clears it. When false, the
        // generic path sends nothing, neither the ",@" multi-send nor the final single send.
        Boolean httpBoolean = true;
        String cmdCounter = (String) view.getContentDescription();
        int keyCounter = 0;
        // Vibrates for 50 ms only when the description carries a key index and hapticOn is 2;
        // plain product-only descriptions give no feedback here.
        if (cmdCounter.contains("%-%")) {
            String[] s_cmdCounter = cmdCounter.split("%-%");
            if (MyAV.hapticOn == 2) {
                MyAV.vibrator.vibrate(50L);
            }
            cmdCounter = s_cmdCounter[0];
            keyCounter = Integer.parseInt(s_cmdCounter[1]);
        }
        prod = Integer.parseInt(cmdCounter);
        // While NetworkState.stopped is set, a key whose payload is longer than 15 characters, on
        // a product whose column 32 starts with "9", opens the learned-code editor instead of
        // running, and the method returns. The keyCounter < 400 check keeps the index inside the
        // rows scanned elsewhere.
        if (NetworkState.stopped) {
            if (keyCounter < 400) {
                String hextest = MyAV.commandTable[prod][0][keyCounter];
                if (hextest != null && hextest.length() > 15) {
                    if (MyAV.productTable[prod][32].startsWith("9")) {
                        new LearnedCodeEditor().showLearnedCodePopup(activity, context, command, prod, keyCounter, view);
                        return;
                    }
                }
            }
        }
        // Refreshes the home screen with mode 1 and disables sending, but routing still continues
        // through the checks below.
        if (command.equals("AVHOME")) {
            new HomeScreenRefresher().refreshHome(activity, context, 1);
            httpBoolean = false;
        }
        // Toggles the soft keyboard and disables sending; like AVHOME, it still falls through to
        // the later routing.
        if (command.equals("ANDROIDKEYBOARD")){
            InputMethodManager inputMethodManager=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
            httpBoolean = false;
        }
        // Either of these commands resets the session array to 999 empty slots and the repeat
        // counter before the command is otherwise handled.
        if (command.equals("CURSORENTER") || command.equals("97")) {
            MyAV.sessionStringArray = new String[999];
            MyAV.keyRepeatCount = 0;
        }
        // The bounds keep keyCounter in 0..199 and prod in 0..19 before indexing. When the entry
        // is the "<POWERTOGGLE>" marker, the target is the opposite of the stored power state in
        // column 19: "PWON" gives "PWOFF", and anything else, including null, gives "PWON".
        if (command.equals("POWER") && keyCounter >= 0 && keyCounter < 200 && prod >= 0 && prod < 20) {
            String toggle = MyAV.commandTable[prod][0][keyCounter];
            if (toggle !=null &&toggle.equals("<POWERTOGGLE>")) {
                System.out.println("PS5==2IRccd==ccd===" + MyAV.commandTable[prod][0][keyCounter]);
                    String thispower = MyAV.productTable[prod][19];
                    String powerCommand;
                    if (thispower != null && thispower.equals("PWON")) {
                        powerCommand = "PWOFF";
                    } else {
                        powerCommand = "PWON";
                    }
                    // switch to the toggled command only when the device defines it
                    for (int i = 0; i < 400; i++) {
                        // Row 2 holds command names and is scanned until the first null. For
                        // example, if column 19 is "PWON" and row 2 holds "PWOFF" at index 7,
                        // command becomes "PWOFF" and keyCounter 7, and the generic lookup below
                        // starts from there. If the name is absent, command stays "POWER" and
                        // keyCounter is unchanged.
                        String testcom = MyAV.commandTable[prod][2][i];
                        if (testcom == null) {
                            break;
                        }
                        if (testcom.equals(powerCommand)) {
                            command = powerCommand;
                            keyCounter = i;
                            break;
                        }
                    }
            }
        }

        // Every ALLPOWER variant returns at the end of this block, so none reach the generic send.
        // The && short-circuits, so the pro check for "PROFILE" runs only when the prefix matches.
        // "ALLPOWEROFFTIMER" is matched by prefix and "ALLPOWEROFF" only exactly, so the two do
        // not overlap.
        if (command.contains("ALLPOWER")) {
            if (command.startsWith("ALLPOWEROFFTIMER") && new ProChecker().checkProAccess(activity, context, "PROFILE")) {
                new SleepTimer();
                SleepTimer.startSleepTimer(activity, context);
            }
            if (command.equals("ALLPOWEROFF") && new ProChecker().checkProAccess(activity, context, "PROFILE")) {
                new PowerScheduler().runTimedPowerOn(activity, context, false);
            }
            // The expected form is "ALLPOWER=<ir>=<wol>=<n>". For example, "ALLPOWER=A--B=null=2"
            // sends IR codes A and B with value 2 and skips wake-on-LAN, because the literal text
            // "null" marks a missing part. Fewer than four parts throw
            // ArrayIndexOutOfBoundsException.
            if (command.startsWith("ALLPOWER=")) {
                String[] steer = command.split("=");
                String thisIrOn = steer[1];
                String thisWol = steer[2];
                int str3 = Integer.parseInt(steer[3]);
                System.out.println("thiswol;" + thisWol);
                System.out.println("thisiron;" + thisIrOn);
                if (thisIrOn != null && thisIrOn.equals("null") == false) {
                    // IR codes are separated by "--" and sent with 999 in both index arguments.
                    IrSender.sendCodes(activity, context, thisIrOn.split("--"), 999, 999, str3, view);
                }
                if (thisWol != null && thisWol.equals("null") == false) {
                    new WakeOnLan();
                    WakeOnLan.wake(activity, context, thisWol, 7, null, str3);
                }
            }
            if (command.equals("ALLPOWERON")) {
                new PowerScheduler().startPowerThread(activity, context, view);
            }
            return;
        } else if (command.contains("SETTINGS-")) {
            if (command.equals("SETTINGS-MYAV")) {
                new SettingsDialog().showDeviceSettings(activity, context, prod);
            }
            if (command.equals("SETTINGS-ADV")) {
                new SettingsMenu().buildMenu(activity, context, prod,null);
            }
            return;
        } else if (command.contains("CHSEND")) {
            // Both CHSEND forms require the "PROFILE" pro check. CHSENDAPP goes to AppLauncher and
            // any other goes to CommandHandler, and the method returns even if the check fails.
            if (new ProChecker().checkProAccess(activity, context, "PROFILE")) {
                if (command.contains("CHSENDAPP")) {
                    new AppLauncher().launchApp(activity, context,command,prod);
                }else{
                    new CommandHandler().dispatch(activity, context,command,prod);
                }
            }
            return;
        } else if (command.contains("NOAVR-")) {

            // For "NOAVR-IRTEST>>code", the text after ">>" is sent raw as both payload and key,
            // with 999 as product and index and no prefix or suffix.
            if (command.contains("NOAVR-IRTEST")) {
                String[] nognu;
                nognu = command.split(">>");
                String thiscommand= nognu[1];
                CommandSender.send(activity, context, thiscommand, 999, thiscommand, 999, view,null);
            } else {
                // Other NOAVR- commands switch to the layout named after the dash. For example,
                // "NOAVR-5" powers on layout 5 through its PWON row, sends its column-39 input to
                // the secondary layout, makes it the current layout on layer 1, and rebuilds the
                // main screen.
                NetworkState.pendingCount = 10;
                String[] nognu;
                int butchosen=999;
                nognu = command.split("-");

                // For "NOAVR-" with nothing after the dash, split drops the trailing empty part,
                // leaving one element; nothing else then runs and pendingCount stays at 10.
                if (nognu.length > 1) {
                    butchosen = Integer.parseInt(nognu[1]);

                    // A parsed value of 999 skips the power and secondary-input sends but still
                    // updates the current-layout state below.
                    if (butchosen != 999) {
                            for (int i = 0; i < 400; i++) {
                                String testcom = MyAV.commandTable[butchosen][2][i];
                                if (testcom == null) {
                                    break;
                                }
                                if (testcom.equals("PWON")) {
                                    CommandSender.send(activity, context, MyAV.productTable[butchosen][5] + MyAV.commandTable[butchosen][0][i] + MyAV.productTable[butchosen][6], butchosen, MyAV.commandTable[butchosen][0][i], i, view,null);
                                    break;
                                }
                            }

                        if (MyAV.secondaryLayout != 999) {
                            String t = MyAV.productTable[butchosen][39];
                            // The secondary layout is sent the command named in the chosen
                            // product's column 39 unless that value is null, "OFF" or "1"; the
                            // first row-2 match on the secondary layout is used.
                            if (t != null && t.equals("OFF") == false && MyAV.productTable[butchosen][39].equals("1") == false) {
                                for (int x = 0; x < 400; x++) {
                                    if (MyAV.commandTable[MyAV.secondaryLayout][2][x] == null) {
                                        break;
                                    }
                                    if (MyAV.commandTable[MyAV.secondaryLayout][2][x].equals(MyAV.productTable[butchosen][39])) {
                                        CommandSender.send(activity, context, MyAV.productTable[MyAV.secondaryLayout][5] + MyAV.commandTable[MyAV.secondaryLayout][0][x] + MyAV.productTable[MyAV.secondaryLayout][6], MyAV.secondaryLayout, MyAV.commandTable[MyAV.secondaryLayout][0][x], x, view,null);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Row 1 of deviceTable stores the chosen layout as text, alongside layer 1 and
                    // currentLayout.
                    MyAV.deviceTable[1][0] = butchosen + "";
                    MyAV.currentLayer = 1;
                    MyAV.currentLayout = butchosen;
                    // The device MAC from column 31 is saved under a key that combines
                    // "LASTDEVICE" with the current profile. This happens only with no primary
                    // layout, a layout index below 30, and column 31 set.
                    if (MyAV.primaryLayout == 999 && MyAV.currentLayout < 30 && MyAV.productTable !=null && MyAV.productTable[MyAV.currentLayout][31] !=null) {
                        MyAV.saveUserInfo(activity,context,"LASTDEVICE"+MyAV.currentProfile,"DEVICEMAC",MyAV.productTable[MyAV.currentLayout][31]);
                    }
                    // Without a primary layout, the screen is built with mode 0. With one, mode 1
                    // is used, but only for a real layout, so 999 builds nothing.
                    if (MyAV.primaryLayout == 999) {
                        new MainScreenBuilder().buildScreen(activity,context,butchosen,0);
                    } else if(butchosen !=999) {
                        new MainScreenBuilder().buildScreen(activity, context, butchosen, 1);

                    }
                    NetworkState.pendingCount = 11;
                }
            }
            return;
        } else if (!command.contains("NOCODE-")) {
            // These defaults hold when no row matches: an empty payload and a 100 ms delay.
            String keyCommand = "";
            int time = 100;
            boolean found = false;
            // search forward from the pressed key for the row holding this command
            while (keyCounter >= 0 && keyCounter < 400 && NetworkState.pendingCount >= 9
                    && MyAV.commandTable != null && prod <= 40
                    && MyAV.commandTable[prod][2][keyCounter] != null) {
                String testcom = MyAV.commandTable[prod][2][keyCounter];
                if (!testcom.equals(command) && !command.equals("[" + testcom + "]")) {
                    keyCounter++;
                    continue;
                }
                found = true;
                keyCommand = MyAV.commandTable[prod][0][keyCounter];
                // This break skips only the input handling. keyCommand keeps this value and still
                // reaches the final send below when httpBoolean is true.
                if (keyCommand.equals("ANDROIDKEYBOARD")) {
                    InputMethodManager inputMethodManager=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                    break;
                }
                // Row 4 holds the delay in ms used between parts of a ",@" multi-send; null or
                // empty means 100, and non-numeric text throws NumberFormatException.
                String extime = MyAV.commandTable[prod][4][keyCounter];
                if (extime == null || extime.length() <= 0) {
                    time = 100;
                } else {
                    time = Integer.parseInt(MyAV.commandTable[prod][4][keyCounter]);
                }

                String myKeyString = MyAV.commandTable[prod][6][keyCounter];
                // Row 9 remembers the last value chosen from a "%@" key set for this key.
                String function = MyAV.commandTable[prod][9][keyCounter];

                // cycle to the next value of a "%@" separated key set
                if (keyCommand.contains("%@") && MyAV.productTable[prod][55] == null) {
                    // Worked cycle for "A%@B%@C": an empty row 9 sends A and stores A, a stored B
                    // sends C, and a stored C wraps to A. If the stored value matches no element,
                    // keyCommand keeps the whole joined text. The cycle is skipped when
                    // productTable[prod][55] is non-null.
                    String[] keyset = keyCommand.split("%@");
                    if (function == null || function.length() == 0) {
                        keyCommand = keyset[0];
                        MyAV.commandTable[prod][9][keyCounter] = keyCommand;
                    } else {
                        for (int _i = 0, len = keyset.length; _i < len; _i++) {
                            if (keyset[_i].equals(function)) {
                                if (_i == len - 1) {
                                    keyCommand = keyset[0];
                                    MyAV.commandTable[prod][9][keyCounter] = keyCommand;
                                } else {
                                    keyCommand = keyset[_i + 1];
                                    MyAV.commandTable[prod][9][keyCounter] = keyCommand;
                                }
                            }
                        }
                    }
                    if (keyCommand.contains("${")) {// strip an embedded ${...}$ value and keep it
                        // The lookaround pattern matches the text between "${" and "}$", for
                        // example TV in "SI01${TV}$". That text becomes currentSource, and the
                        // replace then removes the whole marker, leaving "SI01".
                        MyAV.currentSource = MyAV.regexFind("((?<=\\$\\{).*(?=\\}\\$))",keyCommand);
                        keyCommand = keyCommand.replace("${" + MyAV.currentSource + "}$", "");
                        MyAV.lastTimerTime=new Date().getTime();//resets timer
                    }
                }
                // current marks that the key selected an input, which later enables the
                // secondary-layout input send. resizeType and layoutOverRide are assigned on every
                // branch below before use.
                Boolean current = false;
                int resizeType;
                int layoutOverRide;
                // Input handling runs only when callbacks exist. InputManager.indexOfCommand is
                // queried with both the plain name and the bracketed name, and a negative index
                // means no match.
                if (NetworkState.callbacks.size() > 0) {
                    //find the function code associated with the input
                    int inputIndex = new InputManager().indexOfCommand(MyAV.commandTable[prod][2][keyCounter]);
                    String inputCommand;
                    if (inputIndex >= 0) {
                        inputCommand = NetworkState.callbacks.get(inputIndex).getAssignedTo();
                        current = true;
                        MyAV.lastSelectedIndex = inputIndex;
                        // If the primary layout's stored state in column 19 is "PWOFF", its PWON
                        // row is sent and the thread waits 1550 ms before the input-related sends
                        // that follow.
                        if (MyAV.primaryLayout != 999 && MyAV.productTable[MyAV.primaryLayout][19] != null) {
                            if (MyAV.productTable[MyAV.primaryLayout][19].equals("PWOFF")) {
                                for (int s = 0; s < 400; s++) {
                                    if (MyAV.commandTable[MyAV.primaryLayout][2][s] == null) {
                                        break;
                                    }
                                    if ((MyAV.commandTable[MyAV.primaryLayout][2][s]).equals("PWON")) {
                                        CommandSender.send(activity, context, MyAV.productTable[MyAV.primaryLayout][5] + MyAV.commandTable[MyAV.primaryLayout][0][s] + MyAV.productTable[MyAV.primaryLayout][6], MyAV.primaryLayout, MyAV.commandTable[MyAV.primaryLayout][0][s], s, view,null);
                                        try {
                                            Thread.sleep(1550);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        inputCommand = null;
                    }
                    int chosenIndex = new InputManager().indexOfCommand("[" + MyAV.commandTable[prod][2][keyCounter] + "]");

                    // && binds tighter than ||, so this reads as (inputCommand != null &&
                    // inputIndex >= 0) || chosenIndex >= 0.
                    if (inputCommand != null && inputIndex >= 0 || chosenIndex >= 0) {
                        current = true;
                        MyAV.lastSelectedIndex = inputIndex;
                        int fallbackLayout;
                        if (chosenIndex >= 0) {
                            MyAV.lastSelectedIndex = chosenIndex;
                            // Brackets are removed, so "[AUX2]" becomes "AUX2". Column 17 is set
                            // to column 2 plus "-" plus the name, and any name outside the listed
                            // set is replaced by NET. For example, "[AUX2]" stores column 2 +
                            // "-NET".
                            String inputName = MyAV.commandTable[prod][2][keyCounter].replace("[", "");
                            inputName = inputName.replace("]", "");
                            MyAV.productTable[prod][17] = null;
                            MyAV.productTable[prod][17] = MyAV.productTable[prod][2] + "-" + inputName;
                            if (inputName.equals("TUNER") == false && inputName.equals("HDRADIO") == false && inputName.equals("CD") == false && inputName.equals("TV") == false && inputName.equals("BD") == false && inputName.equals("XM") == false && inputName.equals("SIRIUS") == false && inputName.equals("DLNA") == false && inputName.equals("IPOD") == false) {
                                MyAV.productTable[prod][17] = MyAV.productTable[prod][2] + "-" + "NET";
                                inputName = "NET";
                            }
                            // This per-device setting is keyed by column 1. For DLNA, "BASIC" or
                            // "NET" treats it as a normal input, and "NET" also renames it; null
                            // or any other value starts DLNA browsing instead.
                            String dlnaSet = new PreferenceReader().read(activity, "DLNACONTROLS", MyAV.productTable[prod][1]);
                            if (inputName.equals("DLNA")) {
                                if (dlnaSet == null) {
                                    MyAV.productTable[prod][17] = "DLNA";
                                }
                                if (dlnaSet != null && (dlnaSet.equals("BASIC") || dlnaSet.equals("NET")) && inputName.equals("DLNA")) {
                                    if (dlnaSet.equals("NET")) {
                                        MyAV.productTable[prod][17] = MyAV.productTable[prod][2] + "-" + "NET";
                                        inputName = "NET";
                                    }
                                    resizeType = 1;
                                    MyAV.dlnaReadyFlag = true;
                                } else {
                                    MyAV.productTable[prod][17] = "DLNA";
                                    if(MyAV.popupWindow!=null) {
                                        if (MyAV.popupWindow.isShowing()) {
                                            MyAV.popupWindow.dismiss();
                                            System.out.println("DIMISS==19740");

                                        }
                                    }
                                    final String fakemac2 = new PreferenceReader().read(activity, "DLNASERVER", "DEFAULT");
                                    //check for dlna device

                                    String setresult2=null;
                                    if(fakemac2 !=null) {
                                        int uuidSize = MyAV.selectedDeviceList.size();
                                        System.out.println("setresult=="+fakemac2+"uuidsize=="+uuidSize);
                                        for (int z = 0; z < uuidSize; z++) {
                                            if (MyAV.contentDirectoryList.get(z) != null) {
                                                String helper = MyAV.friendlyNameList.get(z);
                                                String helper2 = MyAV.uniqueIdList.get(z);
                                                System.out.println("friendlyname=="+helper+" dlnamac"+helper2);

                                                if (helper != null && helper2 != null && fakemac2.equals(helper + helper2)) {
                                                    final String httpString = MyAV.deviceIpList.get(z);
                                                    final String httpString2 = MyAV.contentDirectoryList.get(z);
                                                    MyAV.dlnaBaseUrl = "http://" + httpString + httpString2;
                                                    MyAV.nullLayoutIndex = z;
                                                    setresult2 = new PreferenceReader().read(activity, "DEFDLNAFOLDER", helper + helper2);
                                                    if (setresult2 != null && setresult2.equals("NONE")) {
                                                        setresult2 = "0";
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // dlnaBaseUrl is static, so a URL set by an earlier tap also
                                    // suppresses the device list here, not only a match in the
                                    // loop above.
                                    if (MyAV.dlnaBaseUrl == null) {
                                        new DeviceListScreen().showDeviceList(activity, context, 999);
                                    }
                                    if(setresult2 ==null) {
                                        setresult2="0";
                                    }
                                    // The viewer is built in mode 0 between pendingCount 10 and
                                    // 11. Browsing then starts with column 17 of the current
                                    // layout and the chosen folder, "0" when none was stored.
                                    NetworkState.pendingCount=10;
                                    new ViewerLayoutBuilder().buildViewer(activity,context,0,prod);
                                    NetworkState.pendingCount=11;
                                    new DlnaStarter().startDlnaBrowse(activity,context,MyAV.currentLayout,MyAV.productTable[MyAV.currentLayout][17],setresult2);
                                    resizeType = 999;//stop showscreen during dlna
                                }
                            } else {
                                MyAV.dlnaReadyFlag = true;
                                resizeType = 1;
                            }

                            // For NET, a "BASIC" setting only rewrites column 17 to the "-DLNA"
                            // form. Otherwise the network GUI is built, but only when column 33
                            // contains "$GUI".
                            if (inputName.equals("NET")) {
                                if (dlnaSet != null && dlnaSet.equals("BASIC")) {
                                    MyAV.productTable[prod][17] = MyAV.productTable[prod][2] + "-" + "DLNA";
                                } else if (inputName.equals("NET")) {



                                    String guicommand = MyAV.productTable[prod][33];
                                    if (guicommand != null && guicommand.contains("$GUI")) {
                                        // The display mode is cached in appLabel. It is read from
                                        // preferences or defaults to GRID, or to LIST on screens
                                        // under 70 mm tall, and the default is saved. LIST sets
                                        // tcpRunning true and GRID sets it false.
                                        if (MyAV.appLabel == null) {
                                            MyAV.appLabel = new PreferenceReader().read(activity, "DLNADISPLAY", MyAV.productTable[prod][1]);
                                            if (MyAV.appLabel == null) {//no stored display mode yet
                                                MyAV.appLabel = "GRID";
                                                if (MyAV.screenHeightMm < 70) {
                                                    MyAV.appLabel = "LIST";
                                                }
                                                MyAV.saveUserInfo(activity,context,"DLNADISPLAY", MyAV.productTable[prod][1], MyAV.appLabel);
                                            }
                                        }
                                        if (MyAV.appLabel != null && MyAV.appLabel.equals("LIST")) {
                                            MyAV.tcpRunning = true;
                                        }
                                        if (MyAV.appLabel != null && MyAV.appLabel.equals("GRID")) {
                                            MyAV.tcpRunning = false;
                                        }
                                        // This waits in 200 ms steps until another thread clears
                                        // dlnaShuffle.
                                        while (MyAV.dlnaShuffle) {
                                            MyAV.layerDepth = 1;
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        MyAV.networkState = 1;
                                        System.out.println("starting gui");
                                        Bitmap bitmap2 = MyAV.loadBitmap("folder_icon",MyAV.filesPath + "images/folder_icon.webp");
                                        Drawable folder = new BitmapDrawable(bitmap2);
                                        bitmap2 = MyAV.loadBitmap("music_icon",MyAV.filesPath + "images/music_icon.webp");
                                        Drawable music = new BitmapDrawable(bitmap2);
                                        bitmap2 = MyAV.loadBitmap("video_icon",MyAV.filesPath + "images/video_icon.webp");
                                        Drawable photo = new BitmapDrawable(bitmap2);


                                        // Sizes scale with the screen. On a 2400 px tall screen,
                                        // the offset is 55 and the width is 43 at density 1 or
                                        // more, or 36 below that. The icon bounds on a 1080 x 2400
                                        // screen are 97 x 240.
                                        MyAV.indicatorOffset = (int) (MyAV.screenHeightPx * .023);
                                        if(MyAV.lastDensityValue < 1.) {
                                            MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * .015);
                                        }else {
                                            MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * .018);
                                        }
                                        int indentNumber2 = (int) (MyAV.screenWidthPx * .09);
                                        System.out.println("screenwidth=" + MyAV.screenWidthPx + " iconwidth" + (int) (MyAV.screenWidthPx * .07));
                                        int indentNumber3 = (int) (MyAV.screenHeightPx * 0.1);
                                        folder.setBounds(0, 0, indentNumber2, indentNumber3);
                                        music.setBounds(0, 0, indentNumber2, indentNumber3);
                                        photo.setBounds(0, 0, indentNumber2, indentNumber3);
                                        MyAV.layerDepth = 1;
                                        System.out.println("starting gui");
                                        NetworkState.pendingCount=10;
                                        new ViewerLayoutBuilder().buildViewer(activity,context,1,prod);
                                        NetworkState.pendingCount=11;
                                        // Column 13 of each queued row for prod is blanked, up to
                                        // 200 rows, stopping at the first row whose column 0 is
                                        // null.
                                        for (int datarow = 0; datarow < 200; datarow++) {
                                            String[] thisArray = MyAV.commandQueueTable[prod][datarow];
                                            if (thisArray[0] == null) break;
                                            thisArray[13] = "";
                                        }
                                        MyAV.dlnaFolderLevel=0;

                                        // A payload containing "NSV" stores its characters at
                                        // positions 10 and 11, so it must be at least 12
                                        // characters long or substring throws. The two exact
                                        // payloads map to fixed values, and any other clears the
                                        // pending text.
                                        if (keyCommand != null) {
                                            if (keyCommand.contains(("NSV"))) {
                                                String numbr = keyCommand.substring(10, 12);
                                                MyAV.pendingTextValue = numbr;
                                            } else if (keyCommand.equals("SLI29")) {
                                                MyAV.pendingTextValue = "F0";
                                            } else if (keyCommand.equals("SLI2A")) {
                                                MyAV.pendingTextValue = "F1";
                                            }else {
                                                MyAV.pendingTextValue = null;
                                            }
                                        }
                                        // For the product type tested here, NTCTOP is sent wrapped
                                        // in the current layout's prefix and suffix, with key
                                        // index 9999.
                                        if(MyAV.productTable[prod][0] !=null &&MyAV.productTable[prod][0].equals("ONKYO")){
                                            CommandSender.send(activity, context, MyAV.productTable[MyAV.currentLayout][5] + "NTCTOP" + MyAV.productTable[MyAV.currentLayout][6], MyAV.currentLayout, "NTCTOP", 9999, view,null);
                                        }

                                        // When either product-type string tested here matches, the
                                        // status URL and browse depth are reset. fetchStatus then
                                        // runs on a new thread with column 17 and "START", using
                                        // final copies of activity, context and prod for the
                                        // anonymous class.
                                        if(MyAV.productTable[prod][0] !=null && (MyAV.productTable[prod][0].equals("FENTERIX") || MyAV.productTable[MyAV.currentLayout][0].equals("MARANTZ"))) {
                                            NetAudioPoller.statusUrl=null;
                                            MyAV.layerDepth = 1;
                                            MyAV.dlnaFolderLevel = 0;
                                            final ComponentActivity threadActivity = activity;
                                            final Context threadContext = context;
                                            final int threadProd = prod;
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    new NetAudioPoller().fetchStatus(threadActivity, threadContext, threadProd, MyAV.productTable[threadProd][17], "START");
                                                }
                                            }.start();
                                        }
                                        // 999 tells the layout switch below not to rebuild the
                                        // main screen over the GUI just built.
                                        resizeType = 999; //gui screen already built
                                    }
                                }
                            }
                            MyAV.dlnaReadyFlag = true;
                            // A selected input on this product falls back to this product's own
                            // layout when its callback supplies no usable layout.
                            fallbackLayout = prod;
                        } else {
                            // With no bracketed match, column 17 of the current layout is reset to
                            // its plain column-2 name before the wait below.
                            if (MyAV.currentLayout != 999) {
                                MyAV.productTable[MyAV.currentLayout][17] = MyAV.productTable[MyAV.currentLayout][2];
                            }
                            // This waits in 200 ms steps until dlnaBrowsing clears, setting
                            // dlnaReadyFlag on each pass, presumably to signal the thread doing
                            // the DLNA work.
                            while (MyAV.dlnaBrowsing) {
                                MyAV.dlnaReadyFlag = true;
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            resizeType = 1;
                            fallbackLayout = 999;
                        }
                        // The callback's product order chooses a layout to switch to. Values 0..49
                        // take effect and get their PWON row sent; anything else, including 999
                        // when only the bracketed name matched, falls back to fallbackLayout.
                        if (inputIndex >= 0) {
                            layoutOverRide = NetworkState.callbacks.get(inputIndex).getProdOrder(); //layout associated with the input
                        } else {
                            layoutOverRide = 999;
                        }
                        if (layoutOverRide >= 0 && layoutOverRide < 50) {
                            for (int s = 0; s < 400; s++) {
                                if (MyAV.commandTable[layoutOverRide][2][s] == null) {
                                    break;
                                }
                                if ((MyAV.commandTable[layoutOverRide][2][s]).equals("PWON")) {
                                    CommandSender.send(activity, context, MyAV.productTable[layoutOverRide][5] + MyAV.commandTable[layoutOverRide][0][s] + MyAV.productTable[layoutOverRide][6], layoutOverRide, MyAV.commandTable[layoutOverRide][0][s], s, view,null);
                                    break;
                                }
                            }
                        } else {
                            layoutOverRide = fallbackLayout;
                        }
                    } else {
                        resizeType = 1;
                        layoutOverRide = 999;
                    }
                } else {
                    resizeType = 1;
                    layoutOverRide = 999;
                }

                // IR controlled primary device: remember the code of the selected input
                if ((MyAV.primaryLayout != 999) && (MyAV.productTable[MyAV.primaryLayout][3] != null) && (MyAV.productTable[MyAV.primaryLayout][3].startsWith("IR"))) {
                    // A stored value of 99 is reset to -1, so the comparison below treats the
                    // selection as changed.
                    if (MyAV.lastLayerIndex == 99) {
                        MyAV.lastLayerIndex = -1;
                    }
                    // The input command is recorded only when the selected callback index changes,
                    // so repeated taps on the same input keep the earlier value.
                    if (MyAV.lastLayerIndex != MyAV.lastSelectedIndex) {
                        MyAV.lastInput = (NetworkState.callbacks.get(MyAV.lastSelectedIndex)).getCommand();
                        MyAV.lastLayerIndex = MyAV.lastSelectedIndex;
                        System.out.println("INPUT===" + MyAV.lastInput);
                    }
                }
                // The target layout is the override, or prod when there is none. thiscom comes
                // from the target's non-empty column 39, or else from prod's column 39 when the
                // target is not the secondary layout. For example, prod 2 with "HDMI1" and target
                // 4 with "" sends "HDMI1" if 4 is not the secondary layout.
                if (current && MyAV.secondaryLayout != 999) {//for input changes
                    int sell = 999;
                    if (layoutOverRide == 999) {
                        sell = prod;
                    } else {
                        sell = layoutOverRide;
                    }
                    String thiscom = null;
                    if (MyAV.productTable[prod][39] != null) {
                        if (MyAV.productTable[sell][39] != null && MyAV.productTable[sell][39].contains("OFF") == false) {
                            System.out.println("TN=" + prod + " sellay=" + sell + " " + MyAV.productTable[sell][39]);
                            if (sell != MyAV.secondaryLayout) {
                                thiscom = MyAV.productTable[prod][39];
                            }
                            if (MyAV.productTable[sell][39].length() > 0) {
                                thiscom = MyAV.productTable[sell][39];
                            }
                            if (thiscom != null && thiscom.equals("OFF") == false) {
                                for (int b = 0; b < 400; b++) {
                                    if (MyAV.commandTable[MyAV.secondaryLayout][2][b] == null) {
                                        break;
                                    }
                                    if (MyAV.commandTable[MyAV.secondaryLayout][2][b].equals(thiscom)) {
                                        CommandSender.send(activity, context, MyAV.productTable[MyAV.secondaryLayout][5] + MyAV.commandTable[MyAV.secondaryLayout][0][b] + MyAV.productTable[MyAV.secondaryLayout][6], MyAV.secondaryLayout, MyAV.commandTable[MyAV.secondaryLayout][0][b], b, view,null);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Switching records the layout on layer 1. Unless resizeType is 999, meaning DLNA
                // or the GUI already drew, it clears the folder level and queue columns 13 and 15,
                // then rebuilds the main screen with resizeType. The loop reads rows of
                // layoutOverRide and writes rows of currentLayout, which was just set to the same
                // value.
                if (layoutOverRide != 999) {
                    NetworkState.pendingCount = 10;
                    MyAV.deviceTable[1][0] = layoutOverRide + "";
                    MyAV.currentLayer = 1;
                    MyAV.currentLayout = layoutOverRide;
                    System.out.println("resizetype"+resizeType+" productsPICKED[prod][17="+MyAV.productTable[prod][17]);
                    if (resizeType != 999) {
                        MyAV.dlnaFolderLevel=0;
                        MyAV.dlnaReadyFlag = true;
                        MyAV.dlnaReadyFlag = true;
                        for (int datarow = 0; datarow < 200; datarow++) {
                            String[] thisArray = MyAV.commandQueueTable[layoutOverRide][datarow];
                            if (thisArray[0] == null) break;
                            MyAV.commandQueueTable[MyAV.currentLayout][datarow][13] = "";
                            MyAV.commandQueueTable[MyAV.currentLayout][datarow][15] = null;
                        }
                       new MainScreenBuilder().buildScreen(activity,context,layoutOverRide,resizeType);

                    }
                    NetworkState.pendingCount = 11;

                }
                break;
            }
            // 9999 marks that no row matched. It blocks KEYBOARDINPUT handling below and is passed
            // as the key index in the final send.
            if (!found) {
                keyCommand = "";
                time = 100;
                keyCounter = 9999;
            }
            // A ",@" payload is split and each part is sent with the product's prefix and suffix,
            // followed by a sleep of time ms. For example, "A,@B" with time 300 sends A, waits 300
            // ms, sends B and waits 300 ms. The return then skips the single send.
            if (keyCommand.contains(",@") && MyAV.productTable[prod][55] == null && httpBoolean == true) {
                String keys[] = keyCommand.split(",@");
                for (int _i = 0, len = keys.length; _i < len; _i++) {
                    CommandSender.send(activity, context, MyAV.productTable[prod][5] + keys[_i] + MyAV.productTable[prod][6], prod, keys[_i], keyCounter, view,null);
                    long mytime = time;
                    try {
                        Thread.sleep(mytime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // KEYBOARDINPUT with a matched row is handed to KeyboardInputController with state "1"
            // instead of being sent.
            if (command.equals("KEYBOARDINPUT") && keyCounter != 9999) {
                new KeyboardInputController().handleKeyboardState(activity,context,prod,keyCounter,"1");
                return;
            }
            // When no row matched, keyCommand is empty, so only the prefix and suffix are sent,
            // with index 9999.
            if (httpBoolean == true) {
                CommandSender.send(activity, context, MyAV.productTable[prod][5] + keyCommand + MyAV.productTable[prod][6], prod, keyCommand, keyCounter, view,null);
            }

        } else {
            // The text after the first "-" selects the action, and only "DLNA" does anything. A
            // command with nothing after the dash throws ArrayIndexOutOfBoundsException.
            String netcom0 = command.split("-")[1];
            if (netcom0.equals("DLNA")) {
                if(MyAV.popupWindow!=null) {
                    if (MyAV.popupWindow.isShowing()) {
                        MyAV.popupWindow.dismiss();
                        System.out.println("DIMISS==19604");

                    }
                }


                // Same server lookup as in the input branch, except that the matching device index
                // is not recorded.
                final String fakemac2 = new PreferenceReader().read(activity, "DLNASERVER", "DEFAULT");
                //check for dlna device

                String setresult=null;
                if(fakemac2 !=null) {
                    for (int z = 0; z < MyAV.selectedDeviceList.size(); z++) {
                        if(MyAV.contentDirectoryList.get(z) !=null) {
                            String helper = MyAV.friendlyNameList.get(z);
                            String helper2 = MyAV.uniqueIdList.get(z);
                            if (helper != null && helper2 != null && fakemac2.equals(helper + helper2)) {
                                final String httpString = MyAV.deviceIpList.get(z);
                                final String httpString2 = MyAV.contentDirectoryList.get(z);

                                MyAV.dlnaBaseUrl = "http://" + httpString + httpString2;
                                setresult = new PreferenceReader().read(activity, "DEFDLNAFOLDER", helper + helper2);
                                if(setresult !=null && setresult.equals("NONE")){
                                    setresult="0";
                                }
                                break;
                            }
                        }
                    }
                }
                if (MyAV.dlnaBaseUrl == null) {
                    new DeviceListScreen().showDeviceList(activity,context,999);
                }
                MyAV.productTable[prod][17] = MyAV.productTable[prod][2] + "-" + "DLNA";
                if(setresult ==null) {
                    setresult="0";
                }
                // Pushes a new layer: currentLayer is incremented and prod is stored in that row
                // of deviceTable. The viewer is then built in mode 0 and browsing starts with the
                // "-DLNA" value of column 17.
                MyAV.currentLayer=MyAV.currentLayer+1;
                MyAV.deviceTable[MyAV.currentLayer][0] = prod + "";
                MyAV.currentLayout = prod;
                NetworkState.pendingCount=10;
                new ViewerLayoutBuilder().buildViewer(activity,context,0,prod);
                NetworkState.pendingCount=11;
                new DlnaStarter().startDlnaBrowse(activity,context,prod,MyAV.productTable[prod][17],setresult);
                // The ready flag is set once before the wait and again on each 200 ms pass until
                // dlnaBrowsing clears.
                MyAV.dlnaReadyFlag = true;
                while (MyAV.dlnaBrowsing) {
                    MyAV.dlnaReadyFlag = true;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }


    }
}
