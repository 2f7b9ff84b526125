/*
 * Turns a channel or number message into device commands. The message is split on "---" into
 * parts. The command key, found through the position stored in productTable[index][21], chooses
 * how parts[2] is sent. "999" opens the renumber dialog. Keys starting with "eachnumber" send the
 * number as digit codes, with or without a final enter. Keys starting with "skycode-" insert a
 * code into the key. Any other numeric position uses a channel template that takes the number or a
 * channel id, and sends it through RequestSender or CommandSender. All lookups read the shared
 * MyAV tables for the device at index.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.channels.RenumberDialog;
import com.ixveren.myav.MyAV;

public class CommandHandler {
    public void dispatch(ComponentActivity activity, Context context, String message, int deviceIndex) {
        int index = deviceIndex;
        // parts[2] holds the number. parts[3] is parsed as a position for the renumber dialog and
        // for the codeTable lookup of a channel id.
        String[] parts = message.split("---");
        if (MyAV.hapticOn == 2) {
            MyAV.vibrator.vibrate(50L);
        }
        String[][] products = MyAV.productTable;
        // The key is the row-0 entry of commandTable at the position held as text in
        // productTable[index][21], or null when that field is null. A non-numeric field throws
        // NumberFormatException here.
        String commandKey = products[index][21] != null ? MyAV.commandTable[index][0][Integer.parseInt(products[index][21])] : null;

        // For eachnumber keys, only the text before an "@@@" or "-" is kept as the number, so
        // "105@@@x" becomes "105". "@@@" is checked first, so "12@@@3-4" becomes "12".
        if (parts[2] != null && commandKey != null && commandKey.startsWith("eachnumber")) {
            String delimiter = null;
            if (parts[2].contains("@@@")) {
                delimiter = "@@@";
            } else if (parts[2].contains("-")) {
                delimiter = "-";
            }
            if (delimiter != null) {
                parts[2] = parts[2].split(delimiter)[0];
            }
        }

        // cmd is final so the anonymous threads below can read it, and it is taken after the
        // suffix has been cut off.
        final String cmd = parts[2];
        String id = parts[0];

        if (cmd.equals("999")) {
            new RenumberDialog().showRenumberDialog(activity, context, Integer.parseInt(parts[3]), index);
        } else if (commandKey != null && commandKey.startsWith("eachnumber")) {
            // The key has the form "eachnumber-NAME[-SUFFIX]". A NAME other than ENTER builds one
            // combined command. ENTER sends the digits and then enter. With no NAME, each digit is
            // sent alone.
            String[] keyParts = commandKey.split("-");
            if (keyParts.length > 1) {
                if (!keyParts[1].equals("ENTER")) {
                    // Builds one command from the codes of all digits
                    String name = keyParts[1];
                    // For each digit, the first 400 entries of row 2 are scanned for the label
                    // "CH"+digit, and the row-0 code of the first match is appended. For example,
                    // NAME "P" with number "12", where CH1 has code "a" and CH2 has code "b",
                    // gives "Pab". A digit with no match adds nothing.
                    for (int i = 0; i < parts[2].length(); i++) {
                        String digit = parts[2].substring(i, i + 1);
                        int j = 0;
                        while (true) {
                            if (j < 400) {
                                if (MyAV.commandTable[index][2][j].equals("CH" + digit)) {
                                    name = name + MyAV.commandTable[index][0][j];
                                    break;
                                }
                                j++;
                            } else {
                                break;
                            }
                        }
                    }
                    if (keyParts.length > 2) {
                        name = name + keyParts[2];
                    }
                    // The command is wrapped in the device prefix (productTable field 5) and
                    // suffix (field 6). 9999 is passed as the position instead of a table index.
                    CommandSender.send(activity, context, MyAV.productTable[index][5] + name + MyAV.productTable[index][6], index, name, 9999, null, null);
                } else if (keyParts[1].equals("ENTER")) {
                    // The sends run on their own thread because each table lookup is paced with
                    // sleeps.
                    new Thread() {
                        @Override
                        public void run() {
                            String number = cmd;
                            String blank = "";
                            // Strips leading zeros
                            int length = number.length();
                            // Leading zeros are removed one at a time, so "007" becomes "7". "000"
                            // becomes empty, which leaves only the enter command to send.
                            for (int i = 0; i < length; i++) {
                                if (number.startsWith("0")) {
                                    number = number.replaceFirst("0", blank);
                                    length = number.length();
                                }
                            }
                            // Sends each digit, then the enter command
                            for (int i = 0; i <= number.length(); i++) {
                                int j = 0;
                                while (true) {
                                    if (j < 400) {
                                        // The extra pass where i equals the length looks up the
                                        // entry labelled CURSORENTER instead of a digit.
                                        if (i == number.length()) {
                                            if (MyAV.commandTable[index][2][j].equals("CURSORENTER")) {
                                                CommandSender.send(activity, context, MyAV.productTable[index][5] + MyAV.commandTable[index][0][j] + MyAV.productTable[index][6], index, MyAV.commandTable[index][0][j], j, null, null);
                                                break;
                                            }
                                        } else if (MyAV.commandTable[index][2][j].equals(number.substring(i, i + 1))) {
                                            CommandSender.send(activity, context, MyAV.productTable[index][5] + MyAV.commandTable[index][0][j] + MyAV.productTable[index][6], index, MyAV.commandTable[index][0][j], j, null, null);
                                            break;
                                        }
                                        // The delay in productTable[index][20], in milliseconds,
                                        // is taken after each entry that does not match. A code
                                        // found at position j is therefore sent after j delays.
                                        try {
                                            Thread.sleep((long) Integer.parseInt(MyAV.productTable[index][20]));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        j++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }.start();
                }
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        // Here digits are matched against the row-2 labels directly, without the
                        // "CH" prefix, and are paced the same way as above.
                        for (int i = 0; i < cmd.length(); i++) {
                            int j = 0;
                            while (true) {
                                if (j < 400) {
                                    if (!MyAV.commandTable[index][2][j].equals(cmd.substring(i, i + 1))) {
                                        try {
                                            Thread.sleep((long) Integer.parseInt(MyAV.productTable[index][20]));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        j++;
                                    } else {
                                        CommandSender.send(activity, context, MyAV.productTable[index][5] + MyAV.commandTable[index][0][j] + MyAV.productTable[index][6], index, MyAV.commandTable[index][0][j], j, null, null);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }.start();
            }
        } else if (commandKey != null && commandKey.startsWith("skycode-")) {
            // The number is expected as "x-code". The code is used as is when it contains a ".";
            // otherwise it is read as decimal and written as lowercase hex, so "x-255" gives "ff".
            // The code replaces "<code>" in the key and "skycode-" is removed. No device prefix or
            // suffix is added.
            if (parts[2].contains("-")) {
                String[] codeParts = parts[2].split("-");
                if (codeParts[1] != null) {
                    String code = codeParts[1].contains(".") ? codeParts[1] : Integer.toHexString(Integer.parseInt(codeParts[1]));
                    String skyCommand = MyAV.commandTable[index][0][Integer.parseInt(MyAV.productTable[index][21])].replace("<code>", code).replace("skycode-", "");
                    CommandSender.send(activity, context, skyCommand, index, skyCommand, Integer.parseInt(MyAV.productTable[index][21]), null, null);
                }
            }
        } else if (MyAV.isInteger(MyAV.productTable[index][21])) {
            System.out.println("CHSEND=====PREPRE==" + message);
            int i = Integer.parseInt(MyAV.productTable[index][21]);
            // The response code from commandTable row 13 falls back to productTable field 55.
            // Whether it is non-null decides between RequestSender and CommandSender below.
            String responseCode = MyAV.commandTable[index][13][i];
            if (responseCode == null) {
                responseCode = MyAV.productTable[index][55];
            }
            String channelCommand = MyAV.commandTable[index][14][i];
            String commandValue = MyAV.commandTable[index][0][i];
            String[] commandParts = null;
            // A value with "-!" supplies the template in its second piece and a suffix in its
            // third. For example, "X-!CH-!E" with number 42 gives "CH42E".
            if (commandValue.contains("-!")) {
                commandParts = commandValue.split("-!");
                if (MyAV.productTable[index][21] != null) {
                    channelCommand = commandParts[1];
                } else {
                    channelCommand = "";
                }
            }

            // A template without "<chanid" either has the number appended or has "<channum>"
            // replaced. Otherwise the channel id is taken from codeTable[parts[3]][12].
            if (channelCommand == null || !channelCommand.contains("<chanid")) {
                if (channelCommand == null || !channelCommand.contains("<channum>")) {
                    // If channelCommand is null here, it counts as empty and only the number is
                    // used.
                    String withNumber = (channelCommand == null ? "" : channelCommand) + parts[2];
                    if (commandParts != null && commandParts.length > 2) {
                        withNumber = withNumber + commandParts[2];
                    }
                    channelCommand = withNumber;
                } else {
                    channelCommand = channelCommand.replace("<channum>", cmd);
                }
            } else {
                int channelIndex = Integer.parseInt(parts[3]);
                String channelId = MyAV.codeTable[channelIndex][12];
                // An id of 10 or more characters gets no padding. "1234" becomes "0000001234".
                if (channelCommand.contains("<chanidL10")) {
                    // Left-pads the channel id with zeros to 10 characters
                    String padding = "";
                    for (int k = 0; k < 10 - channelId.length(); k++) {
                        padding = padding + "0";
                    }
                    channelCommand = channelCommand.replace("<chanidL10>", padding + channelId);
                }
                channelCommand = channelCommand.replace("<chanid>", MyAV.codeTable[channelIndex][12]);
            }
            if (responseCode != null) {
                // RequestSender receives MyAV.currentLayout and the command position i, not the
                // device index.
                new RequestSender().send(activity, context, MyAV.currentLayout, i, channelCommand, null, null, null);
            } else {
                CommandSender.send(activity, context, MyAV.productTable[index][5] + channelCommand + MyAV.productTable[index][6], index, channelCommand, i, null, null);
            }
        }
    }
}
