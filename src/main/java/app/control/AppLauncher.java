/*
 * Sends the launch command for one app to one product. It splits the "---"-separated line and
 * scans that product's command rows for ones tagged APPLOAD. Into each such row's template it
 * fills the app's identifier and full name, plus, when the template asks, the identifier's UTF-8
 * hex and its length plus 64 as hex. A row with a post setting goes through RequestSender with an
 * expected-reply pattern; one without is framed by the product's prefix and suffix, sent through
 * CommandSender, and ends the scan.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.util.HexCodec;

import java.nio.charset.StandardCharsets;

public class AppLauncher {

    public void launchApp(final ComponentActivity activity, final Context context, final String line, final int product) {
        // Field 2 is used as the app identifier and field 4 as the full name, so a line with fewer
        // than five fields throws when the first APPLOAD row is reached.
        String[] elem = line.split("---");
        System.out.println("APPCHSEND=" + line);
        for (int i = 0; i < 400; i++) {
            // The first null tag is treated as the end of this product's rows; at most 400 rows
            // are checked.
            if (MyAV.commandTable[product][2][i] == null) {
                break;
            }
            if (MyAV.commandTable[product][2][i].equals("APPLOAD")) {
                String cmd = MyAV.commandTable[product][0][i].replace("<appauid>", elem[2]).replace("<appnamefull>", elem[4]);
                if (cmd.contains("<appauidhex>")) {
                    cmd = cmd.replace("<appauidhex>", HexCodec.bytesToHex(elem[2].getBytes(StandardCharsets.UTF_8)));
                }
                // Example: a 10-character identifier gives intToHex(74); length() counts UTF-16
                // chars, not the UTF-8 bytes hexed just above.
                if (cmd.contains("<lenappauid+64>")) {
                    cmd = cmd.replace("<lenappauid+64>", HexCodec.intToHex(elem[2].length() + 64));
                }
                // Column 13 is the row's own post setting and the product-wide column 55 is the
                // fallback; a non-null result selects the request path below.
                String fpost = MyAV.commandTable[product][13][i];
                if (fpost == null) {
                    fpost = MyAV.productTable[product][55];
                }
                String waitforOrig = MyAV.commandTable[product][14][i];
                String waitfor = waitforOrig;
                if (fpost != null) {
                    if (waitforOrig != null) {
                        waitfor = waitforOrig.replace("<appauid>", elem[2]).replace("<appnamefull>", elem[4]);
                    }
                    RequestSender requestSender = new RequestSender();
                    requestSender.send(activity, context, product, i, cmd, null, waitfor, null);
                } else {
                    // This path returns after the first APPLOAD row, while the request path keeps
                    // scanning and can send several rows.
                    CommandSender.send(activity, context, MyAV.productTable[product][5] + cmd + MyAV.productTable[product][6], product, cmd, i, null, null);
                    return;
                }
            }
        }
    }
}
