/*
 * Expands a command template into the exact text or hex sent to a device by replacing placeholder
 * tags, in a fixed order, with values from the shared MyAV tables, device identity fields and
 * NetworkState. Some steps write back to shared state: command table column 11 keeps stepped
 * levels and product table column 53 keeps a message counter, so a call can change what later
 * calls produce. Encryption and Base64 steps run after the plain substitutions, so they act on
 * text that is already filled in. The length tags run last, so they measure the final content. The
 * result is the filled string, NOCODE when an <amz tag cannot be filled, or null when ChaCha20
 * encryption fails.
 */
package app.control;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import appletv.pairing.ChaCha20Crypt;
import app.crypto.DlnaSessionState;
import app.pairing.PinPairing;
import app.state.NetworkState;
import com.ixveren.myav.MyAV;
import app.util.HexCodec;
import app.util.RegexExtractor;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

public class MessageBuilder {
    /**
     * index selects the device row in each MyAV table. command_index selects the command, and
     * values of 999 and above skip the code and level lookups. device_search picks a password only
     * below 500. connection_index also chooses the ChaCha20 slot. activity, context and
     * findreceiver are only passed on to the recursive call further down.
     */
    public String fillTemplate(Activity activity, Context context, int index,int device_search,int command_index,
                                      String stringin,boolean wifi,boolean findreceiver, int connection_index) {
        int q,i;

        // test for <controlurl>
        if (wifi) {
            // Column 51 of the device row fills <controlurl>, and only for wifi connections.
            stringin = stringin.replace("<controlurl>", MyAV.productTable[index][51]); // replace controlurl with data
        }
        // test for <code>
        if (command_index < 999) {
            // Row 0 of the command table holds this command's control code. A null entry leaves
            // <code> in place.
            String codetemp2 = MyAV.commandTable[index][0][command_index]; // set code
            if (codetemp2 != null) {
                stringin = stringin.replace("<code>", codetemp2); // replace control code with data
            }
        }
        // test for <level>
        if ((stringin.contains("<level>")) && (command_index < 999)) {
            // set base level name
            String namebuildtemp = MyAV.commandTable[index][2][command_index];
            // Stripping UP and DOWN lets both directions share one level name. For example, VOLUP
            // and VOLDOWN both become VOL.
            namebuildtemp = namebuildtemp.replace("DOWN","");
            namebuildtemp = namebuildtemp.replace("UP","");
            // test for match
            for(q=0;q<100;q++) {
                // The queue is filled from the front, so the first null row ends the search. Only
                // the first row whose column 7 ends with ? plus the name is used.
                if (MyAV.commandQueueTable[index][q][0] != null) {
                    if (MyAV.commandQueueTable[index][q][7].endsWith("?"+namebuildtemp)) {
                        String[] xx = stringin.split("<level>"); //  xx[0] = start, xx[1]= level step, xx[2] = level value, xx[3]= level max, xx[4] = end
                        int levelnew;
                        // A non-numeric part throws before stringin is reassigned, so the template
                        // keeps its <level> tags.
                        try {
                            // A non-empty stored level in column 13 takes precedence over the
                            // value written in the template.
                            String storedlevel = MyAV.commandQueueTable[index][q][13];
                            if (storedlevel != null) {
                                if (storedlevel.length()>0) {
                                    levelnew = Integer.parseInt(MyAV.commandQueueTable[index][q][13]);
                                } else {
                                    levelnew = Integer.parseInt(xx[2]);  // get level from parameter //
                                }
                            } else {
                                levelnew = Integer.parseInt(xx[2]);  // get level from parameter //
                            }
                            // With five parts a max is given, and only an exact match with it
                            // stops the step; with four parts the step is always added. Example:
                            // A<level>5<level>20<level>100<level>B with no stored level gives
                            // 20+5, so the result is A25B.
                            if (xx.length == 5) {
                                // level not at max yet
                                if (Integer.parseInt(xx[3]) != levelnew) {
                                    int step = Integer.parseInt(xx[1]); // get level step
                                    levelnew = levelnew + step;         // increase level
                                }
                            } else {
                                // no max level configured
                                int step = Integer.parseInt(xx[1]);    // get level step
                                levelnew = levelnew + step;            // increase level
                            }
                            if (xx.length == 4) {
                                stringin = xx[0] + levelnew + xx[3]; // prepare new level
                            } else {
                                stringin = xx[0] + levelnew + xx[4]; // prepare new level
                            }
                        } catch (NumberFormatException nfe) {
                            // Not an integer
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // relative level step with limit
        if ((stringin.contains("¬%")) && (index < 20)&& (command_index < 400))
        {
            // Example: VOL¬%5,80¬%; on an UP command with stored level 78 gives 78+5=83, which is
            // capped to 80, so VOL80; is sent and 80 is stored. On a DOWN command the second
            // number is the floor instead.
            int valuesetnew;
            String [] xx= stringin.split("¬%"); // xx[0] = start, xx[1] = step and limit, xx[2] = end
            String [] yy = xx[1].split(",");  // yy[0] contains the step, yy[1] the limit
            // Column 11 of the command table holds this command's current level as decimal text.
            if (MyAV.commandTable[index][11][command_index] != null) {
                int discovered = Integer.parseInt(yy[1]);    // level limit
                if (MyAV.commandTable[index][2][command_index].endsWith("DOWN")) {
                    valuesetnew = (Integer.parseInt(MyAV.commandTable[index][11][command_index]) - Integer.parseInt(yy[0]));
                    if (valuesetnew < discovered) {
                        valuesetnew = discovered;                // limit minimum level
                    }
                    // Besides the current slot, the new level is also written into the
                    // neighbouring command slot: the one below for DOWN, the one above for UP.
                    MyAV.commandTable[index][11][command_index-1] = "" + valuesetnew;
                } else {
                    valuesetnew = (Integer.parseInt(MyAV.commandTable[index][11][command_index]) + Integer.parseInt(yy[0]));
                    if (valuesetnew > discovered) {
                        valuesetnew = discovered;                // limit max level
                    }
                    MyAV.commandTable[index][11][command_index + 1] = "" + valuesetnew;
                }
            } else {
                // With no stored level, the first press starts from and sends 50.
                MyAV.commandTable[index][11][command_index] = "50";
                valuesetnew = 50;
            }
            MyAV.commandTable[index][11][command_index] = "" + valuesetnew; // current level
            stringin = xx[0]+valuesetnew+xx[2];
        }
        // Android ID as hex with length
        if (stringin.contains("<amzandroididhx>")) {
            // Produces the ID length in hex, a comma, then the ID's bytes in hex.
            String did1 = HexCodec.intToHex(MyAV.deviceIdShort.length());
            String did2 = HexCodec.bytesToHex(MyAV.deviceIdShort.getBytes());
            stringin = stringin.replace("<amzandroididhx>", did1+","+did2);
        }
        // chacha to device
        if (stringin.contains("<chacha20>"))   {
            RegexExtractor extractor = new RegexExtractor();
            byte[]  chaddata = null;
            // The lazy lookahead takes the text up to the nearest </chacha20>. That text must be
            // hex, because it is decoded to bytes before encryption.
            String chtemp = extractor.extract("(?<=<chacha20>)(.*?(?=(</chacha20>)))",stringin); // extract chacha data

            if (stringin.contains("<chachalen>")) {
                // Example: 6 hex digits are 3 bytes, so llen is 3+16=19 and the four header bytes
                // become 08 00 00 13. The little-endian order has no effect on these single-byte
                // and array puts.
                int llen = (chtemp.length() / 2)+16;
                byte[] llen2 = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort((short) llen).array();
                ByteBuffer iv2 = ByteBuffer.allocate(4);
                iv2.order(ByteOrder.LITTLE_ENDIAN);
                iv2.put((byte) 0x08);
                iv2.put((byte) 0x00);
                iv2.put(llen2);
                chaddata = iv2.array();
            }
            ChaCha20Crypt chacha01 = new ChaCha20Crypt();
            // The third argument selects a per-connection, per-device slot, computed as
            // connection_index*20+index. The optional four-byte header goes in as the last
            // argument.
            byte[] encrytedmessage = chacha01.encrypt(HexCodec.hexToBytes(chtemp), null, (connection_index*20) + index,chaddata);
            // Callers must handle null here: an encryption failure abandons the whole message.
            if (encrytedmessage == null) return null;
            // The tagged block, tags included, becomes the encrypted bytes in hex. <chachalen> is
            // then filled with the same header bytes.
            stringin = stringin.replace("<chacha20>"+chtemp+"</chacha20>", HexCodec.bytesToHex(encrytedmessage));
            if (chaddata != null) {
                stringin = stringin.replace("<chachalen>",HexCodec.bytesToHex(chaddata));
            }
        }
        // stored credentials (cookie)
        if (MyAV.productTable[index][38] != null) {
            // Column 38 serves three roles: PIN source, the <cookie> text, and the Base64 key for
            // the <amz steps.
            if (stringin.contains("<ps")) {
                // PIN credentials
                String [] splitpass=MyAV.productTable[index][38].split("-");
                // The credential is the third dash-separated part of column 38, given as hex of a
                // hex-digit string.
                if (splitpass.length>2) {
                    byte [] passx1 = HexCodec.hexToBytes(splitpass[2]);
                    String passx2= new String(passx1, StandardCharsets.UTF_8);
                    // Odd-length strings get a leading zero so they decode into whole bytes. For
                    // example, 123 becomes 0123, which gives bytes 01 23.
                    if (passx2.length() == 9 || passx2.length() == 7 || passx2.length() == 5 || passx2.length() == 3)
                    {  passx2 = "0"+passx2; }
                    byte [] passx = HexCodec.hexToBytes(passx2);
                    String pscred = new HexCodec().toCredential(passx);
                    stringin = stringin.replace("<pscred>", "" + pscred);
                }
            }
            // continue to other passwords
            stringin = stringin.replace("<cookie>", MyAV.productTable[index][38]);
            if (stringin.contains("<amz")) {
                if (stringin.contains("<amzsalt>")) {
                    byte[] derived = null;
                    final byte[] salt;
                    final byte[] key2;
                    // Each call draws a fresh 24-byte salt, so the salt and derived key differ
                    // every time.
                    key2 = Base64.decode(MyAV.productTable[index][38], Base64.NO_WRAP);
                    SecureRandom random = new SecureRandom();
                    salt = new byte[24];
                    random.nextBytes(salt);
                    // generate key
                    try {
                        derived = PinPairing.deriveKey(key2, salt);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    }
                    // set key
                    if (derived != null) {
                        // If derivation failed, <amzsalt> stays in the text and the check below
                        // turns the whole result into NOCODE.
                        stringin = stringin.replace("<amzsalt>", HexCodec.bytesToHex(salt));
                        stringin = stringin.replace("<amzhashwith>", HexCodec.bytesToHex(derived));
                    }
                }
                if (stringin.contains("<amzbody>")) {
                    RegexExtractor extractor = new RegexExtractor();
                    String bodypart = extractor.extract("(?<=<amzbody>)(.*?(?=(</amzbody>)))", stringin); // extract body
                    // encrypt cmd with cookie
                    byte[] bodyp1 = Base64.decode(MyAV.productTable[index][38], Base64.NO_WRAP); // decode cookie
                    // The body must be hex and is encrypted with the Base64-decoded column 38
                    // value as key. The block becomes the ciphertext length in hex, a comma and
                    // the ciphertext in hex, and the IV fills <amziv>.
                    PinPairing.CipherResult results = PinPairing.encryptAes(HexCodec.hexToBytes(bodypart), bodyp1);
                    String i01 = HexCodec.intToHex(results.ciphertext.length);
                    stringin = stringin.replace("<amzbody>" + bodypart + "</amzbody>", i01 + "," + HexCodec.bytesToHex(results.ciphertext));
                    stringin = stringin.replace("<amziv>", HexCodec.bytesToHex(results.iv));
                }
            }
            // Any <amz tag still present at this point makes the result NOCODE. The same happens
            // below when column 38 is null.
            if (stringin.contains("<amz")) {stringin = "NOCODE";} // failed
        } else {
            if (stringin.contains("<amz")) {  stringin = "NOCODE"; } // failed
        }
        // get Token ID(s)
        if (MyAV.productTable[index][54] != null)  {
            // Column 54 fills <token>.
            stringin = stringin.replace("<token>" , MyAV.productTable[index][54]);
        }
        // Columns 61 to 69 fill <token1> to <token9>; for example, column 63 fills <token3>.
        for (i=61;i<70;i++) {
            if (MyAV.productTable[index][i] != null) {
                int z=i-60;
                stringin = stringin.replace("<token"+ z +">",MyAV.productTable[index][i]);
            }
        }
        // Column 50 fills <serialnumber>.
        String temp0 = MyAV.productTable[index][50];
        // create serial number
        if (temp0 != null) {    stringin = stringin.replace("<serialnumber>",temp0);  }
        // contains device info
        if ((stringin != null) && (stringin.contains("<device"))) {
            // device name
            if (MyAV.deviceModel != null) {
                stringin = stringin.replace("<devicename>",MyAV.deviceModel);
                // Example: model X1 gives MyAV(X1). Its hex form uses the platform default
                // charset, and its length tag counts characters.
                String devicex = "MyAV(" + MyAV.deviceModel+ ")";
                stringin = stringin.replace("<devicenamemyav>",devicex);
                // create hex for devicenamemyav
                String devicexhx = HexCodec.bytesToHex(devicex.getBytes());
                // add this to combine
                stringin = stringin.replace("<devicenamemyavhx>",devicexhx);
                // add len
                stringin = stringin.replace("<devicenamemyavlenhx>",""+HexCodec.intToHex(devicex.length()));
            }
            // add device info
            if ((stringin != null) && (stringin.contains("<deviceuuid"))) {
                // The plain tag is replaced first. It cannot match the longer uuid tags, whose
                // text differs at the >.
                stringin = stringin.replace("<deviceuuid>", MyAV.deviceUuid); // UUID
                String uuid_hex = HexCodec.bytesToHex(MyAV.deviceUuid.getBytes());
                stringin = stringin.replace("<deviceuuidhx>",uuid_hex); // UUID as hex

                // The short forms drop the dashes, and the 16 form keeps only the first 16
                // characters.
                stringin = stringin.replace("<deviceuuidshort>", MyAV.deviceUuid.replace("-","")); // UUID
                stringin = stringin.replace("<deviceuuidshort16>", MyAV.deviceUuid.replace("-","").substring(0,16)); // UUID
                String uuidshort_hex = MyAV.deviceUuid.replace("-","");
                stringin = stringin.replace("<deviceuuidshort16hx>",HexCodec.bytesToHex(uuidshort_hex.substring(0,16).getBytes())); // UUID as hex
            }
            if (stringin.contains("<deviceip")) {
                // <deviceiplenhx> is the character count of the dotted address, in hex.
                // <deviceipdashhx> is the byte hex of the address with dashes in place of dots.
                stringin = stringin.replace("<deviceip>",MyAV.localIpAddress); // IP-address
                stringin = stringin.replace("<deviceiplenhx>",""+HexCodec.intToHex(MyAV.localIpAddress.length())); // IP-address length
                String strdev45 = MyAV.localIpAddress.replace(".","-");
                stringin = stringin.replace("<deviceipdashhx>",HexCodec.bytesToHex(strdev45.getBytes())); // IP adress with - as hex
                if (stringin.contains("<deviceipvals>")) { // device IP values as Hex
                    String[] xx = strdev45.split("-");

                    String x1;
                    String xvaltemp = Integer.toHexString(Integer.parseInt(xx[0]));
                    if (xvaltemp.length()==1) {xvaltemp = "0"+xvaltemp;} // add leading zero
                    x1 = xvaltemp+",";

                    xvaltemp = Integer.toHexString(Integer.parseInt(xx[1]));
                    if (xvaltemp.length()==1) {xvaltemp = "0"+xvaltemp;} // add leading zero
                    x1 = x1 + xvaltemp+",";

                    xvaltemp = Integer.toHexString(Integer.parseInt(xx[2]));
                    if (xvaltemp.length()==1) {xvaltemp = "0"+xvaltemp;} // add leading zero
                    x1 = x1 + xvaltemp+",";

                    xvaltemp = Integer.toHexString(Integer.parseInt(xx[3]));
                    if (xvaltemp.length()==1) {xvaltemp = "0"+xvaltemp;} // add leading zero
                    x1 = x1 + xvaltemp;
                    stringin = stringin.replace("<deviceipvals>",x1);
                }
            }
        }
        // add uuuid
        if ((MyAV.productTable[index][23] != null) && (stringin.contains("<uuuid"))) {
            stringin = stringin.replace("<uuuid>",MyAV.productTable[index][23]);
            stringin = stringin.replace("<uuuidhex>",HexCodec.bytesToHex(MyAV.productTable[index][23].getBytes()));
        }
        // add password
        if (device_search < 500) {
            // A null entry leaves <password> in place.
            String str_temp2 = MyAV.devicePasswordList.get(device_search);  // vendor pin
            if (str_temp2 != null) {
                stringin = stringin.replace("<password>", str_temp2);
            }
        }
        // add user
        String str = MyAV.defaultPortText;
        if (str != null) {
            // MyAV.defaultPortText fills <authcid>.
            stringin = stringin.replace("<authcid>",str);
        }
       // add serial number
        if ((stringin != null) && (stringin.contains("<deviceserial"))) {
            String serial = MyAV.deviceSerial;
            // Serials longer than 10 characters are cut to their first 9.
            if (serial.length() >10) {
                serial = serial.substring(0, 9);
            }
            // The hex form is used only when deviceMacAddress is set; otherwise just the plain
            // <deviceserial> tag is filled.
            if ((MyAV.deviceMacAddress != null) && (stringin.contains("<deviceserialhx>"))) {
                int length = serial.length();
                String mac_hex = "";
                for (i = 0; i < length; i++) {
                    // Each character becomes two lowercase hex digits, joined by commas; for
                    // example, AB1 gives 41,42,31.
                    mac_hex += String.format("%02x", (int) serial.charAt(i));
                    if (i < length - 1) {
                        mac_hex += ",";
                    }
                }
                stringin = stringin.replace("<deviceserialhx>",mac_hex);
            } else {
                stringin = stringin.replace("<deviceserial>",serial);
            }
        }
       // add MAC address
        if ((stringin != null) && (MyAV.deviceMacAddress!= null) && (stringin.contains("<devicemac"))) {
            // Upper-casing with Locale.US keeps the hex letters ASCII under any device locale.
            String mac = MyAV.deviceMacAddress.toUpperCase(Locale.US);
            if ((MyAV.deviceMacAddress!= null) && (stringin.contains("<devicemachx>"))) {
                int length = mac.length();
                String mac_hex = "";
                // Example: 0A:1B gives 30,41,3a,31,42. The other branch fills <devicemac> and,
                // with colons removed, <devicemacm>.
                for (i = 0; i < length; i++) {
                    mac_hex+= String.format("%02x", (int) mac.charAt(i));
                    if (i < length - 1) {
                        mac_hex += ",";
                    }
                }
                stringin = stringin.replace("<devicemachx>",mac_hex);
            } else {
                stringin = stringin.replace("<devicemac>", mac);
                stringin = stringin.replace("<devicemacm>", mac.replace(":", ""));
            }
        }
        // add MAC address
        if (MyAV.productTable[index][31] != null){
            // Column 31 fills <mac> and, with colons removed, <macm>.
            stringin = stringin.replace("<mac>" , MyAV.productTable[index][31]);
            stringin = stringin.replace("<macm>", MyAV.productTable[index][31].replace(":",""));
        }
        // replae controlip
        if (MyAV.productTable[index][3] != null)  {
            // Column 3 fills <controlip>.
            stringin = stringin.replace("<controlip>" , MyAV.productTable[index][3]);
        }
        // replace msgid's
        if ((stringin != null) && (stringin.contains("<msgid"))) {
            // Column 53 holds a decimal message counter. It starts at 0 when unset, and it is
            // incremented and stored after every call whose text has a <msgid tag.
            String msgid = MyAV.productTable[index][53];
            int msg2render;
            if (msgid != null) {
                msg2render = Integer.parseInt(msgid);
            } else {
                msg2render = 0;
            }
            if (stringin.contains("<msgid10>")) {
                stringin = stringin.replace("<msgid10>", ""+msg2render);
                // Example: a stored 10 is sent as 10, then resets, so 1 is stored for the next
                // call.
                if (msg2render == 10) {msg2render=0;} // wrap back to 0
            }
            if (stringin.contains("<msgid>")) {
                stringin = stringin.replace("<msgid>", ""+msg2render);
            }
            if (stringin.contains("<msgidhex>")) {
                // Values above 0xff restart at 0. toHexString adds no padding, so 10 becomes a,
                // and only the first <msgidhex> is filled.
                if (msg2render > 0xff) {msg2render= 0;}
                stringin = stringin.replaceFirst("<msgidhex>", ""+Integer.toHexString(msg2render));
            }
            msg2render++;
            MyAV.productTable[index][53] = ""+msg2render;
        }
        // user replacement codes for AVR devices
        if ((MyAV.productTable[index][2] != null) && (MyAV.productTable[index][2].equals("AVR"))) {
            String pref = MyAV.productTable[index][26];
            if (pref != null) {
                // A column 26 value of 1 turns this off. Otherwise column 28 holds from!to pairs
                // joined by %@; for example, &!and%@#!no replaces & with and, and # with no. Each
                // pair needs text after the !, because the second part is read directly.
                if (!pref.equals("1")) {
                    // replace users characters
                    String[] yy2;
                    String replace_codes = MyAV.productTable[index][28];
                    if (replace_codes != null) {
                        yy2 = replace_codes.split("%@");
                        for (int q2 = 0; q2 < yy2.length; q2++) {
                            String[] replacetemp2 = yy2[q2].split("!");
                            stringin = stringin.replace(replacetemp2[0], replacetemp2[1]);
                        }
                    }
                }
            }
        }
        // remove @Z@ marker
        stringin = stringin.replace("@Z@", "");
        // Kept so the SMPLD step can test the template as it was before the Base64 blocks were
        // expanded.
        String stringbase = stringin; // template before further replacements
        // replace <modelname>
        int lenmhxlen=0;
        if (stringin.contains("<modelname>")) {
            lenmhxlen = MyAV.productTable[index][1].length();
            stringin = stringin.replace("<modelname>", MyAV.productTable[index][1]);
        }
        // SMPMN is always replaced. A 4-character model name gives the character with code 24, and
        // with no <modelname> tag the code is 20.
        stringin = stringin.replace("SMPMN",""+(char)(lenmhxlen + 20)); // model name length character
        // add Android ID
        stringin = stringin.replace("<androidid>" , MyAV.deviceIdShort);
        // ;Dc<decimal>; codes become characters
        if (stringin.contains(";Dc")) {
            // Splitting on ; and joining the pieces removes every ; in the text. Each piece
            // containing Dc must be Dc followed by a decimal number; for example, A;Dc13;;Dc10;B
            // becomes A, carriage return, line feed, B.
            String[] xx = stringin.split(";");
            String AsciiValue = "";
            for (i=0;i<xx.length;i++) {
                if (xx[i].contains("Dc")) {
                    int val = Integer.valueOf(xx[i].replace("Dc","").replace(";",""));
                    AsciiValue += (char) (val);
                } else {
                    AsciiValue += xx[i];
                }
            }
            stringin = AsciiValue.replace(";Dc","");
            stringin = stringin.replace(";","");
        }
        // to samsung
        if (NetworkState.remoteHost != null) {
            stringin = stringin.replace("<samsungduid>", NetworkState.remoteHost);
            if (NetworkState.localHost != null) {
                stringin = stringin.replace("<samsungpairingId>", NetworkState.localHost);
            }
        }
        RegexExtractor extractor = new RegexExtractor();
        // Samsung encrypted part
        // create %samencrypt%xxxx%/samencrypt%  in template
        while ((stringin.contains("%samencrypt%")) && (stringin.contains("%/samencrypt%"))) {
            // Each pass encrypts the first marked block with a new DlnaSessionState and replaces
            // every identical marked block. A null result stops the loop and leaves the markers in
            // place.
            String enc2;
            DlnaSessionState enc1 = new DlnaSessionState();
            enc2 = extractor.extract("(?<=%samencrypt%)(.*?(?=(%/samencrypt%)))",stringin); // sam encrypt
            enc2 = enc1.encrypt(enc2); // encrypt
            if (enc2 != null){
                // The marked block is rebuilt from a fresh extract so that replace matches it
                // exactly, markers included.
                String enc3 = "%samencrypt%"+extractor.extract("(?<=%samencrypt%)(.*?(?=(%/samencrypt%)))",stringin)+"%/samencrypt%"; // set match
                stringin = stringin.replace(enc3,enc2); // set replace data
            } else {
                break;
            }
        }
        // Create %b64%xxx%/b64%  in template * enc 64*
        while ((stringin.contains("%b64%")) && (stringin.contains("%/b64%"))) {
            String enc2;
            String enc4;
            enc2 = extractor.extract("(?<=%b64%)(.*?(?=(%/b64%)))",stringin); // get text to b64
            try {
                // DEFAULT flags keep Android's Base64 line terminators in the output. The loop
                // repeats until no complete block remains.
                enc4 = android.util.Base64.encodeToString(enc2.getBytes("UTF-8"), Base64.DEFAULT); // b64
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                enc4 = "";
            }
            String enc3 = "%b64%"+extractor.extract("(?<=%b64%)(.*?(?=(%/b64%)))",stringin)+"%/b64%"; // set match
            stringin = stringin.replace(enc3,enc4); // set replace data
        }
        // create %b64l%xxx%/b64l% * enc 64 length*
        while ((stringin.contains("%b64l%")) && (stringin.contains("%/b64l%"))) { // if 64 encoding with length needed
            String enc2;
            String enc4;
            enc2 = extractor.extract("(?<=%b64l%)(.*?(?=(%/b64l%)))",stringin); // get text from match
            try {
                enc4 = Base64.encodeToString(enc2.getBytes("UTF-8"), Base64.DEFAULT);  // as 64
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                enc4 = "";
            }
            String enc3 = "%b64l%"+extractor.extract("(?<=%b64l%)(.*?(?=(%/b64l%)))",stringin)+"%/b64l%"; // set match
            // The block becomes one character holding the encoded length (line terminators
            // included), then a zero character, then the encoded text. For example, 9 encoded
            // characters are preceded by the characters with codes 9 and 0.
            char lenhx = (char) enc4.length();  // set length ASCII
            String enc5 = fillTemplate(activity, context, index, command_index, device_search,";Dc00;",wifi,findreceiver,connection_index); // ;Dc00; yields a zero character
            stringin = stringin.replace(enc3,lenhx+enc5+enc4); // set replace data
        }
        if ((stringbase.contains("SMPLD")) && (stringbase.contains("%b64l%")) && (stringbase.contains("%/b64l%")))  { // length of the rest after SMPLD
            // Counts the characters after the last SMPLD and writes that count minus one as a
            // single character; for example, 30 following characters give code 29. This applies
            // only when the template had a %b64l% block.
            int len5 = stringin.substring(stringin.lastIndexOf("SMPLD")+5).length();
            stringin = stringin.replace("SMPLD",""+(char)(len5-1));
        }
        // test for <lenXXX>
        if ((stringin != null) && (stringin.contains("<len"))) {
            if  (stringin.contains("<lenbyte>")) {
                // The total includes the 9-character tag, which shrinks to one character. So a
                // 50-character text gets code 37 and ends up 42 characters long.
                int tot = stringin.length();
                String temp = ""+(char)(tot - 13);
                stringin = stringin.replace("<lenbyte>",temp);
            }
            // Loops while a <lenmhx, <len-, <lenhx- or <lenhxx- tag remains in the text.
            while(stringin.contains("<lenmhx") || stringin.contains("<len-") || stringin.contains("<lenhx-") || stringin.contains("<lenhxx-")) {
                String xyz;
                // <lenmhx> blocks go first. The character count of the contents, as one character,
                // fills the first <lenmhxresult>, and one pair of markers is removed per pass.
                if (stringin.contains("<lenmhx")) {
                    String enc2 = extractor.extract("(?<=<lenmhx>)(.*?(?=</lenmhx>))",stringin);
                    char lenhx = (char) enc2.length();  // set length ASCII
                    stringin = stringin.replaceFirst("<lenmhxresult>",lenhx+"").replaceFirst("<lenmhx>","").replaceFirst("</lenmhx>",""); // set replace data
                } else {
                    int lenasciioffset=0;
                    int lenhxhxoffset=0;
                    String [] yy2;
                    // A <lenhxx- tag anywhere takes precedence over <lenhx-, and both take
                    // precedence over <len-.
                    if (stringin.contains("<lenhx")) {
                        if (stringin.contains("<lenhxx")) {
                            String txc2 = "<lenhxx-";     // set search string  start
                            lenhxhxoffset = 1;
                            xyz = txc2;
                        } else {
                            String txc2 = "<lenhx-";      // set search string  start
                            lenasciioffset = 1;
                            xyz = txc2;
                        }
                    } else {
                        String txc2 = "<len-";     // set search string  start
                        xyz = txc2;
                    }
                    // The number after the dash is read from the first such tag, such as 4 in
                    // <len-4>.
                    yy2 = stringin.split(xyz);  // look for <len-xxx or <lenhx-xxx or <lenhxx-xxx
                    String [] xx2 = yy2[1].split(">");    // xx2[0] contains length (xxx)
                    int offset = Integer.parseInt(xx2[0]);       // we look for length xxx
                    String searchstring = xyz+xx2[0]+">";        // set search sting
                    // The length is taken over the whole text with only this tag removed, minus
                    // the tag's number. Plain <len- writes it in decimal, and <lenhx- writes it as
                    // one character.
                    String key2searcht = stringin.replaceFirst(searchstring,""); // remove searstring
                    if (lenasciioffset == 1) {
                        char lenhx = (char) (key2searcht.length() - offset);  // set length ASCII
                        stringin = stringin.replaceFirst(searchstring,lenhx+""); // set replace data
                    } if (lenhxhxoffset == 1) {
                        // Treats the text as comma-separated hex bytes: 20 characters with number
                        // 0 give (20-2)/3=6, written as 06.
                        int bytelen = ((key2searcht.length()-2)/3)-offset;
                        String byteleng = String.format("%02x",bytelen);
                        stringin = stringin.replaceFirst(searchstring,byteleng); // set replace data
                    } if ((lenasciioffset == 0) && (lenhxhxoffset == 0)) {
                        stringin = stringin.replaceFirst(searchstring,""+(key2searcht.length() - offset)); // set replace data
                    }
                }
            }
        }
        return stringin;
    }
}
