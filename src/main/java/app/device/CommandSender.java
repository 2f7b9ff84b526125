/*
 * Sends a command string to a device and then searches that device's buffered replies for a
 * regular expression, returning the first match or null. ISALIVE values go to PingTask. Other
 * values may be suppressed for trigger or NOCODE queue entries, split on "%@" into several framed
 * sends, fetched over HTTP, or framed with a prefix and suffix from the device's productTable row
 * before going to app.control.CommandSender.send. The check pattern may first be rewritten by
 * substitution pairs for AVR rows, then it is matched against the first non-null buffer among
 * NetworkState.messageBuilders at deviceNo, deviceNo + 20 and deviceNo + 40.
 */
package app.device;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.TimedHttpGet;
import app.state.NetworkState;

public class CommandSender {

    /**
     * Returns the matched text or null. Null also comes back for a null sendValue and for every
     * ISALIVE value, since those paths never reach the match step. commandNo acts as a send
     * switch: values of 1 or below, or values zeroed below, skip sending but still run the match.
     */
    public String sendAndMatch(final ComponentActivity activity, final Context context, final String checkValue, final int deviceNo,
                               String sendValue, int commandNo, final int conditionID, final int instructionNo) {

        String result = null;

        if (sendValue != null) {
            //check if ISALIVE and if it is start PingTask
            if (sendValue.startsWith("ISALIVE")) {
                // Pinging needs a non-null column 25 for the device and commandNo above 1; the
                // 1500 is handed to PingTask unchanged.
                if (MyAV.productTable[deviceNo][25] != null && commandNo > 1) {

                    String subfolder = "";

                    // Only values containing "http" get a subfolder: "ISALIVE" is removed and
                    // "<deviceip>" is replaced by column 3; any other value pings with an empty
                    // subfolder.
                    if (sendValue.contains("http")) {
                        subfolder = sendValue.replace("ISALIVE", "").replace("<deviceip>", MyAV.productTable[deviceNo][3]);
                    }

                    new PingTask().ping(activity, context, 1500, deviceNo, subfolder);
                }

            } else {


                // An instructionNo of 999 or more skips both queue lookups, so commandNo is kept
                // as given.
                if (instructionNo < 999) {

                    //check if this is a trigger
                    String isTrigger = MyAV.commandQueueTable[deviceNo][instructionNo][7];
                    // Column 7 containing "?TRIGGER" and column 0 equal to "NOCODE" both zero
                    // commandNo, which disables the send block but leaves the response match below
                    // in place.
                    if (isTrigger != null && isTrigger.contains("?TRIGGER")) {
                        //dont send the command
                        commandNo = 0;
                    }

                    //or if there is no command.
                    String onlyTrigger = MyAV.commandQueueTable[deviceNo][instructionNo][0];
                    if (onlyTrigger != null && onlyTrigger.equals("NOCODE")) {
                        commandNo = 0;
                    }
                }

//========================================================================================================================================
                //send if needs to be sent ... if contains %@ then multisend ... else just the main command.

                if (commandNo > 1) {

                    // Sending also requires a non-null entry at queue row 0 column 11,
                    // NetworkState.pendingCount exactly 11 and MyAV.settingsChanged false;
                    // otherwise nothing is sent but the match still runs.
                    if (MyAV.commandQueueTable[deviceNo][0][11] != null && NetworkState.pendingCount == 11 && !MyAV.settingsChanged) {

                        if (sendValue.contains("%@")) {

                            // Each "%@" segment is framed with columns 5 and 6 as prefix and
                            // suffix: "A%@B" sends prefix+A+suffix, then prefix+B+suffix, with the
                            // unframed segment passed alongside.
                            String[] theMultiCommands = sendValue.split("%@");

                            for (int n = 0, countSpace = theMultiCommands.length; n < countSpace; n++) {

                                String subString = MyAV.productTable[deviceNo][5] + theMultiCommands[n] + MyAV.productTable[deviceNo][6];

                                app.control.CommandSender.send(activity, context, subString, deviceNo, theMultiCommands[n], conditionID, null, null);


                                try {
                                    // Sleeps 10 ms between segments and 150 ms after the last,
                                    // blocking the calling thread; an interrupt is only printed
                                    // and the loop carries on.
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(50 * 3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {

                            String subString = null;

                            // Values starting with "http:" go to TimedHttpGet with "<controlip>"
                            // replaced by column 3 and deviceNo as a string, bypassing the framing
                            // and app.control.CommandSender.
                            if (sendValue.startsWith("http:")) {

                                String forHTTP = sendValue.replace("<controlip>", MyAV.productTable[deviceNo][3]);

                                new TimedHttpGet().fetch(forHTTP, deviceNo + "", "");

                            } else {

                                String preLayoutTemp = MyAV.productTable[deviceNo][5];

								// A "%pre%...%/pre%" block replaces the column-5 prefix: for
								// "%pre%AB%/pre%PWR" the prefix becomes "AB" and the body sent is
								// "PWR".
								if (sendValue.contains("%pre%")) {
									preLayoutTemp = MyAV.regexFind("(?<=%pre%)(.*?(?=(%/pre%)))", sendValue);
									sendValue = sendValue.replace("%pre%" + preLayoutTemp + "%/pre%", "");
								}
								// "<guilayer>" is filled from MyAV.lastResultCode and stays
								// literal while that is null.
								if (MyAV.lastResultCode != null && sendValue.contains("<guilayer>")) {
                                	sendValue = sendValue.replace("<guilayer>", MyAV.lastResultCode);
                                }
                                subString = preLayoutTemp + sendValue + MyAV.productTable[deviceNo][6];

                                app.control.CommandSender.send(activity, context, subString, deviceNo, sendValue, conditionID, null, null);

                            }
                        }
                    }
                }

                //========================================================================================================================================================================================================================================================
                // CHECK AFTER SEND

                String finalCheckArray = checkValue;

                // For AVR rows whose column 26 is set and not "1", column 30 holds "from!to" pairs
                // joined by "%@", and each pair is applied to the check pattern in order:
                // "X!Y%@P!Q" turns "XP" into "YQ". Column 2 must not be null here.
                if (MyAV.productTable[deviceNo][2].equals("AVR")) {
                    if (MyAV.productTable[deviceNo][26] != null) {
                        if (!MyAV.productTable[deviceNo][26].equals("1")) {

                            String finalCheckArray1[] = MyAV.productTable[deviceNo][30].split("%@");

                            for (int finalDistribute = 0; finalDistribute < finalCheckArray1.length; finalDistribute++) {
                                String finalDistribute1[] = finalCheckArray1[finalDistribute].split("!");
                                finalCheckArray = finalCheckArray.replace(finalDistribute1[0], finalDistribute1[1]);

                            }
                        }
                    }
                }

                // Only the first non-null of the three buffers is searched; a buffer at +20 or +40
                // is ignored while a lower one exists. DOTALL lets "." cross line breaks in
                // multi-line replies, and find takes the first match anywhere in the buffer.
                if (NetworkState.messageBuilders[deviceNo] != null) {

                    try {
                        Pattern p = Pattern.compile(finalCheckArray, Pattern.DOTALL);

                        Matcher m = p.matcher(NetworkState.messageBuilders[deviceNo]);

                        if (m.find()) {
                            result = m.group(0);
                        }
                    } catch (IllegalStateException e) {
                        // An invalid pattern makes compile throw PatternSyntaxException, which
                        // this catch does not cover, so it reaches the caller.
                        System.out.println("QUEST==ERROR" + e);
                    }


                } else if (NetworkState.messageBuilders[deviceNo + 20] != null) {

                    try {
                        Pattern p = Pattern.compile(finalCheckArray, Pattern.DOTALL);

                        Matcher m = p.matcher(NetworkState.messageBuilders[deviceNo + 20]);

                        if (m.find()) {
                            result = m.group(0);
                        }
                    } catch (IllegalStateException e) {
                        System.out.println("QUEST==ERROR" + e);
                    }


                } else if (NetworkState.messageBuilders[deviceNo + 40] != null) {

                    try {
                        Pattern p = Pattern.compile(finalCheckArray, Pattern.DOTALL);

                        Matcher m = p.matcher(NetworkState.messageBuilders[deviceNo + 40]);

                        if (m.find()) {
                            result = m.group(0);
                        }
                    } catch (IllegalStateException e) {
                        System.out.println("QUEST==ERROR" + e);
                    }
                }

            }

        }

        return result;
    }


}
