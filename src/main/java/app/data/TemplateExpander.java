package app.data;

import android.util.Base64;

import app.crypto.DlnaSessionState;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

import java.io.UnsupportedEncodingException;

/**
 * Expands placeholders and inline encodings in a command template.
 */
public class TemplateExpander {

    public static String expandTemplate(String inputext, String modelname) {

        String output = inputext;

        String newtext = null;

        if (output != null) {

             String modifytext = output;

            // MODEL NAME ////////////////////////////////////////////////////////////////////////////////////////////
            int mnl = 0;

            // parse optional model name
            if (modifytext.contains("<modelname>") && modelname != null) {

                mnl = modelname.length();
                modifytext = modifytext.replace("<modelname>", modelname);

            };

            // REPLACE  ONLY DATA //////////////////////////////////////////////////////////////////////////////////////////
            newtext = modifytext.replace("SMPMN", "" + (char) (20 + mnl));

            // REPLACE LOCAL IP ////////////////////////////////////////////////////////
            // device ip
            String lip = MyAV.localIpAddress;
            // replace device ip if not null
            if (lip != null) {
                newtext = newtext.replace("<deviceip>", lip);
            }

            // REPLACE CONTROL CHARS  ////////////////////////////////////////////////////
            // ;Dc3; <-- becomes the char with code 3

            // code found that needs to be escaped
            if (newtext.contains(";Dc")) {

                // split with escape code
                String controlsplits[] = newtext.split(";");
                String controltext="";

                // loop through splits
                for (int i=0,ii=controlsplits.length;i<ii;i++) {

                    // process escaped code
                    if (controlsplits[i].contains("Dc")==true) {

                        controlsplits[i]=controlsplits[i].replace("Dc","");
                        controlsplits[i]=controlsplits[i].replace(";","");
                        // ";Dc3;" splits into "Dc3", which becomes char 3; a piece holding "Dc"
                        // that is not followed by a number throws NumberFormatException.
                        char thechar = (char) Integer.valueOf(controlsplits[i]).intValue();
                        controltext+=thechar;

                    } else {

                        // Splitting on ";" also strips plain semicolons from the ordinary text.
                        controltext+="" + controlsplits[i]; // add ordinary text

                    }

                }

                // eliminate remaining ;Dc
                controltext=controltext.replace(";Dc","");
                controltext=controltext.replace(";","");

                newtext = controltext;

            }

            // REPLACE SAMSUNG KEYS AND ID ////////////////////////////////////////////////////////////////////////////////////

            // samsung device id and pairing id
            if (NetworkState.remoteHost != null) {
                newtext = newtext.replace("<samsungduid>", NetworkState.remoteHost);
                if (NetworkState.localHost != null) {
                    newtext = newtext.replace("<samsungpairingId>", NetworkState.localHost);
                }
            }

            // REPLACE SAMSUNG ENCRYPTED KEYS ////////////

            // loop for all encrypted texts
            while (newtext.contains("%samencrypt%")==true && newtext.contains("%/samencrypt%")) {

                // find and replace %samencrypt% data
                String targetb64 = MyAV.regexFind("(?<=%samencrypt%)(.*?(?=(%/samencrypt%)))", newtext);

                // encrypt text
                DlnaSessionState dlnasess = new DlnaSessionState();
                // The loop exits once the spans are replaced, or when encrypt returns null,
                // which leaves the span in place.
                String encrypted = dlnasess.encrypt(targetb64);

                // replace if we found an encrypted version of the input code
                if (encrypted!=null) {

                    // fix it with the encrypted data
                    newtext = newtext.replace("%samencrypt%" + targetb64 + "%/samencrypt%", encrypted);

                } else {
                    break;
                }

            };

            // ENCODE CONTENT /////////////////////////////////////////////////////////////////////////

            // loop for all base64 data
            String target=""; String replacement="";
            while (newtext.contains("%b64%")==true && newtext.contains("%/b64%")) {

                // find and replace %b64% data
                target = MyAV.regexFind("(?<=%b64%)(.*?(?=(%/b64%)))", newtext);

                // encode
                try {
                    // Base64.DEFAULT adds a trailing newline, so the encoded text ends with it.
                    replacement = Base64.encodeToString(target.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    replacement = "";
                }

                // replace with the encoded value
                newtext = newtext.replace("%b64%" + target + "%/b64%", replacement);

            };

            // get mac address of device
            if (newtext.contains("<devicemac>")) {
                // If deviceMacAddress is null, replace throws a NullPointerException.
                newtext = newtext.replace("<devicemac>", MyAV.deviceMacAddress);
            }

            // encode %b64l% data with a length prefix
            while (newtext.contains("%b64l%")==true && newtext.contains("%/b64l%")) {

                // find and replace %b64l% data (base64l) data
                target = MyAV.regexFind("(?<=%b64l%)(.*?(?=(%/b64l%)))", newtext);

                // encode
                try {
                    replacement = Base64.encodeToString(target.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    replacement = "";
                }

                // length converter byte to char
                char thechar = (char) (replacement.length());
                // replace with length char, control char and encoded data
                newtext = newtext.replace("%b64l%" + target + "%/b64l%", thechar + expandTemplate(";Dc00;", modelname) + replacement);

            };

            // FINAL length determination

            if (inputext.contains("SMPLD")==true && inputext.contains("%b64l%") && inputext.contains("%/b64l%")) {
                // Counts the characters after the last SMPLD, minus one, e.g. 12 trailing chars
                // give char 11; the checks use the raw input, not the expanded text.
                int tlength = newtext.substring(newtext.lastIndexOf("SMPLD") + 5).length() - 1;
                char finalthechar = (char) (tlength);
                newtext = newtext.replace("SMPLD", finalthechar + "");
            }

            output = newtext;

        }

        return output;

    }
}
