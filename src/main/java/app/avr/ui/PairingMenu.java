/*
 * Runs the pairing dialog for one device row of MyAV.commandTable, in three stages. startPairing
 * scans that device's command rows and records the rows for message, send-PIN, stop, refresh,
 * finish and start. It sends or hands off the start command and builds the dialog on the UI
 * thread. When the start row has a reply pattern, it also starts a thread that watches incoming
 * text for a credential. clickListener handles the OK and Refresh buttons and sends the typed
 * input by one of several routes. On success it stores the result in column 38 of
 * MyAV.productTable, saves it as AUTHCOOKIE and rebuilds the main screen. stopPairing sends the
 * stop rows. The listener reads instance fields that startPairing fills, so startPairing must run
 * first on the same instance.
 */
package app.avr.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.control.CommandSender;
import app.control.ConnectionStarter;
import app.control.RequestSender;
import app.crypto.CertBase64Verifier;
import app.crypto.CertHexVerifier;
import app.data.DialogStore;
import app.data.TemplateExpander;
import app.encoding.Base64Encoder;
import app.pairing.PinPairing;
import app.pairing2.AppleTvPairer;
import app.state.NetworkState;
import app.tls.KeyStoreHelper;
import app.tls.TlsConnection;
import app.ui.KeyViewBuilder;
import app.ui.MainScreenBuilder;
import app.widgets.CircleBadge;
import appletv.pairing.AtvPairing;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * One instance serves one dialog. startPairing sets the row indexes, flags and status view that
 * clickListener and the polling thread read later.
 */
public class PairingMenu {

    /**
     * Both are set by startPairing and used by every callback and background thread below. They
     * stay null until that call.
     */
    Context context;
    ComponentActivity activity;
    /**
     * Set when the PAIRINGSTART row begins with ENTRYONLY. The click listener then also writes the
     * entered value to saved user info. Nothing in this class sets it back to false.
     */
    public boolean entryOnly = false;
    boolean enabled = false;
    /**
     * Prompt text from column 8 of the PAIRINGMSG row, appended to the dialog's explanation.
     */
    String message = "";
    /**
     * Row indexes into MyAV.commandTable, one per pairing role. 999 means no such row was found,
     * and every use compares against 999 before indexing.
     */
    int startIndex = 999;
    int stopIndex = 999;
    int sendPinIndex = 999;
    int refreshIndex = 999;
    int finishedIndex = 999;
    /**
     * The input kind from the PAIRINGMSG row. Only PIN, HEX, TEXT and USERPASS create the entry
     * field and the OK button.
     */
    String inputType ="";
    /**
     * Status line under the prompt. Each startPairing call replaces it with a new view, and every
     * result path writes to it on the UI thread.
     */
    TextView statusText = null;
    /**
     * The number shown in the "Not authorised" status. startPairing sets it to 15; the polling
     * thread sets 30 and counts down by one per pass.
     */
    int timeoutSeconds = 15;
    /**
     * Preset text for the entry field, taken from the third dash-separated part of the PAIRINGMSG
     * command.
     */
    String defaultValue = null;
    /**
     * combineFlag joins the PIN field and the user field as pin:user, and base64Flag then encodes
     * the result. Both are set only from an ENTRYONLY start row. Both are used only when there is
     * no PAIRINGSENDPIN row.
     */
    boolean combineFlag = false;
    boolean base64Flag = false;
    /**
     * Index of the device being paired, or -1 for none. startPairing sets it when a PAIRINGSTOP
     * row exists, and stopPairing clears it. It is static, so all instances share it.
     */
    public static int pairingDevice = -1;

    
    /**
     * Returns at once. A new thread scans all 400 command rows of the device and sends each
     * PAIRINGSTOP command through CommandSender.
     */
    public void stopPairing(final int index) {

        Thread stopThread = new Thread(){
            @Override
            public void run() {
                // Unlike the scan in startPairing, this loop does not stop at the first empty row.
                // Null rows are skipped and all 400 are checked.
                for (int cmdIndex = 0; cmdIndex < 400; cmdIndex ++) {
                    final String cmdType = MyAV.commandTable[index][2][cmdIndex];

                    if (cmdType != null ) {
                        if (cmdType.equals("PAIRINGSTOP")) {
                            CommandSender.send(activity, context, MyAV.commandTable[index][0][cmdIndex], index, MyAV.commandTable[index][0][cmdIndex], cmdIndex, null, null);
                            pairingDevice = -1;


                        }
                    }
                }
                // Cleared again after the scan, so the field ends at -1 even when the device has
                // no PAIRINGSTOP row.
                pairingDevice = -1;
            }
        };
        stopThread.start();
    }
    
    
    /**
     * Handles both dialog buttons. The view's tag picks the action, and its content description
     * carries the device index as text; both are set when startPairing builds the button. A
     * description that is not a number makes parseInt throw.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {


            final String tag = (String)v.getTag();
            final int index = Integer.parseInt((String)v.getContentDescription());
            // Ids 60001 and 60002 are the PIN and user fields created in startPairing. The user
            // field exists only for USERPASS input, so when the view is missing its string stays
            // empty.
            EditText edittextPin = (EditText) activity.findViewById(60001);
            EditText edittextUser = (EditText) activity.findViewById(60002);
            String inputCode = "";
            String usernameString = "";
            if (edittextPin  != null) {
                inputCode = edittextPin.getText().toString();
            }
            if (edittextUser  != null) {
                usernameString = edittextUser.getText().toString();
            }
            // Refresh empties the field, sends the stop command if one was found, pauses 450 ms on
            // the thread delivering the click, then resends the start command. The start command
            // is sent only if startPairing actually sent one.
            if (tag.equals("REFRESH")) {
                if (edittextPin  != null) {
                    edittextPin.setText("");
                }
                if (stopIndex != 999) {
                    System.out.println("ATV===428, SENDING STOPCODE");
                    CommandSender.send(activity, context, MyAV.commandTable[index][0][stopIndex], index, MyAV.commandTable[index][0][stopIndex], stopIndex, null, null);
                    try {
                        Thread.sleep(450);
                    } catch (InterruptedException e) {                        
                            e.printStackTrace();
                        }
                }
                if (startIndex != 999) {
                    System.out.println("ATV===423 sending REFRESH===after=protocol==");
                    CommandSender.send(activity, context, MyAV.commandTable[index][0][startIndex], index, MyAV.commandTable[index][0][startIndex], startIndex, null, null);
                }
            }

            // The OK button is built with tag PIN, so this is the submit path. With a
            // PAIRINGSENDPIN row the input is sent to the device by one of three routes. Without
            // one, the else branch only stores the value locally.
            if ((tag.equals("PIN"))|| (tag.equals("USERPASS")) ){

                if (sendPinIndex != 999) {

                    // The APPLEPAIRING exchange runs in AtvPairing on a new thread. Any result
                    // other than null or FAIL becomes the credential in column 38 and is saved as
                    // AUTHCOOKIE under the key from column 31.
                    if (MyAV.commandTable[index][0][sendPinIndex].equals("APPLEPAIRING")) {
                        System.out.println("APPLETV==415==");
                        final String pin = inputCode;
                        Thread appleThread = new Thread() {
                            @Override
                            public void run() {
                                AtvPairing appleTvImpl = new AtvPairing();
                                String pairResult = appleTvImpl.pairDevice(activity, context, index, pin);
                                String pairingResultText;
                                if (pairResult != null && !pairResult.equals("FAIL")) {
                                    MyAV.productTable[index][38] = pairResult;
                                    MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[index][31], MyAV.productTable[index][38]);
                                    pairingResultText = "Paired";
                                } else {
                                    // On failure the device's receive buffer is reset and
                                    // zero-filled, so the next read starts from an empty buffer.
                                    if (NetworkState.packetBuffers !=null) {
                                        if (NetworkState.packetBuffers[index] !=null) {
                                            NetworkState.packetBuffers[index].clear();
                                            NetworkState.packetBuffers[index].position(0);
                                            Arrays.fill(NetworkState.packetBuffers[index].array(), (byte) 0);
                                        }
                                    }
                                    pairingResultText = "Pairing failed";
                                }
                                // Whatever the result, an open TCP socket for the device is closed
                                // and a fresh TCP connection thread is started with column 4 of
                                // the product row.
                                if (MyAV.tcpSockets[index] != null) {
                                    try {
                                        MyAV.tcpSockets[index].close();
                                    } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    ConnectionStarter cStartAppleTv = new ConnectionStarter();
                                    cStartAppleTv.startThread(activity, context, index, "TCP", 0, MyAV.productTable[index][4]);
                                }
                                final String finalStatus = pairingResultText;
                                // Back on the UI thread the status is shown, pendingCount is set
                                // to 11 and the main screen is rebuilt from MyAV.currentLayout.
                                // The other success paths repeat this step.
                                activity.runOnUiThread(new Runnable() { 
                                    public void run() {
                                        statusText.setText(finalStatus);
                                        RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.main);
                                        NetworkState.pendingCount = 11;
                                        MainScreenBuilder mainScreenBuilderAtv = new MainScreenBuilder();
                                        mainScreenBuilderAtv.buildScreen(activity, context, MyAV.currentLayout, 0);
                                    }
                                });
                            }
                        };
                        appleThread.start();
                        // Cleared so the generic route does not send a second time. The next test
                        // fails for APPLEPAIRING and falls into its else, and the inputCode null
                        // check there skips the send.
                        inputCode = null;
                    }

                    // This route mirrors the one above, using PinPairing. The else below belongs
                    // to this test only.
                    if (MyAV.commandTable[index][0][sendPinIndex].equals("AMAZONPAIRING")) {

                        final String pin = inputCode;
                        Thread amazonThread = new Thread() {
                            @Override
                            public void run() {
                                PinPairing amazonPinImpl = new PinPairing();
                                String pairResult = amazonPinImpl.startPairing(activity, context, index, pin);
                                String amazonResultText;
                                if (pairResult != null && !pairResult.equals("FAIL")) {
                                
                                    MyAV.productTable[index][38] = pairResult;
                                    MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[index][31], MyAV.productTable[index][38]);
                                    String dropMessage = MyAV.commandTable[index][13][sendPinIndex];
                                    amazonResultText = "Paired";
                                } else {
                                    // On failure the old buffer is cleared and then replaced by a
                                    // fresh 50000-byte buffer positioned at 0.
                                    NetworkState.packetBuffers[index].clear();
                                    NetworkState.packetBuffers[index] = ByteBuffer.allocate(50000);
                                    NetworkState.packetBuffers[index].position(0);
                                    amazonResultText = "Pairing failed";
                                }

                                final String finalStatusAmazon = amazonResultText;
                                activity.runOnUiThread(new Runnable() { 
                                    public void run() {
                                        statusText.setText(finalStatusAmazon);
                                        RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.main);
                                        NetworkState.pendingCount = 11;
                                        MainScreenBuilder mainScreenBuilderAmazon = new MainScreenBuilder();
                                        mainScreenBuilderAmazon.buildScreen(activity, context, MyAV.currentLayout, 0);
                                    }
                                });
                            }
                        };
                        amazonThread.start();
                    }

                    else {
                        // Generic route. The pair code comes from column 13 of the send row, else
                        // from column 55 of the product row. A null code means the command goes
                        // through CommandSender. A code starting with TCPSSL enables the
                        // certificate steps.
                        String pairCode = MyAV.commandTable[index][13][sendPinIndex];
                        if (pairCode ==null) {
                            pairCode = MyAV.productTable[index][55];
                        }
                        boolean pinFormatError = false;
                        // send pin code
                        if (inputCode!=null) {                        
                            // Every <pin> in the template becomes the typed text, so "PIN=<pin>"
                            // with 1234 gives "PIN=1234".
                            String cmd = MyAV.commandTable[index][0][sendPinIndex].replace("<pin>", inputCode);
                            // All sending, storing and status updates below sit inside this test.
                            // When column 1 holds one of the two names tested here, a click sends
                            // and stores nothing.
                            if ((MyAV.productTable[index][1] ==null) || (!MyAV.productTable[index][1].equals("PS4") && !MyAV.productTable[index][1].equals("PS5")) ) {
                                // The alternate code from column 10 gets the same <pin>
                                // substitution and a <token> substitution from column 54, then
                                // TemplateExpander with the product name. Both senders receive it
                                // next to cmd.
                                String altPinCode = MyAV.commandTable[index][10][sendPinIndex];
                                String token = MyAV.productTable[index][54];
                                if (token!=null) {
                                    cmd = cmd.replace("<token>",token);
                                }
                                if (altPinCode !=null) {
                                    altPinCode = altPinCode.replace("<pin>",inputCode);
                                    String h64Pin =  MyAV.productTable[index][54];
                                    if (h64Pin !=null) {
                                        altPinCode = altPinCode.replace("<token>",h64Pin);
                                    }
                                    altPinCode =  TemplateExpander.expandTemplate(altPinCode,  MyAV.productTable[index][1]);
                                    // <pin64> is filled from the typed text wrapped in the b64l
                                    // template markers and expanded. The first two characters of
                                    // that expansion are dropped and whitespace is trimmed before
                                    // substitution.
                                    if (altPinCode.contains("<pin64>")) {
                                        String  pin64= TemplateExpander.expandTemplate("%b64l%:"+inputCode+"%/b64l%", MyAV.productTable[index][1]);

                                        pin64 =  pin64.substring(2).trim();
                                        altPinCode = altPinCode.replace("<pin64>",pin64);

                                    }
                                }



                                // <devicemac> gets the MAC in upper case with its colons kept.
                                // <devicemacm> gets the MAC with colons removed and case
                                // unchanged. For example, aa:bb:cc:dd:ee:ff gives
                                // AA:BB:CC:DD:EE:FF and aabbccddeeff.
                                if (MyAV.deviceMacAddress!=null) {
                                    String  macWithColon =  MyAV.deviceMacAddress.toUpperCase(Locale.US);
                                    String  macWithoutColon =  MyAV.deviceMacAddress.replace(":", "");
                                    cmd = cmd.replace("<devicemac>",  macWithColon);
                                    cmd = cmd.replace("<devicemacm>",  macWithoutColon);
                                }
                                int checkIndex = index;
                                String checkPort = "";
                                if (pairCode !=null && pairCode.startsWith("TCPSSL"))   {
                                    // "TCPSSL-7000" gives port 7000 on the device's own slot.
                                    // "TCPSSL-2-7000" gives slot 22 and port 7000. A code with no
                                    // dash makes paircodeParts[1] throw.
                                    String [] paircodeParts =pairCode.split("-");
                                    checkPort = paircodeParts[1];
                                    checkIndex = index;
                                    // with three parts the second one selects the socket slot, offset by 20
                                    if  (paircodeParts.length > 2) {
                                        checkIndex = Integer.parseInt(checkPort)+20;
                                        checkPort =  paircodeParts[2];
                                    }

                                    // The base64 payload is computed only for input of four or
                                    // more characters; shorter input leaves the placeholder in the
                                    // command and flags no error. CertBase64Verifier gets the TLS
                                    // socket of the chosen slot and the alias port-client. A null
                                    // result marks the PIN as bad.
                                    if (cmd.contains("<androidpairingpayload>")) {
                                        if (inputCode.length()>3) {

                                            String macAddress = MyAV.productTable[index][31];
                                            if (macAddress!=null) {
                                                macAddress = macAddress.replace(":","");
                                            }
                                            final CertBase64Verifier certHashVerifierBase64 = new CertBase64Verifier();
                                            final String h64Finger = certHashVerifierBase64.getCertHashBase64(inputCode, index,TlsConnection.sockets[checkIndex], checkPort+"-client", checkIndex);
                                            if (h64Finger != null) {
                                                cmd = cmd.replace("<androidpairingpayload>",h64Finger);
                                            } else {
                                                pinFormatError = true;
                                            }
                                        }
                                    }
                                    // The hex payload needs a non-null hash and at least six typed
                                    // characters. Success resets pinFormatError, so it overrides a
                                    // failure from the base64 step above.
                                    if (cmd.contains("<androidpairingpayload2>")) {
                                        final CertHexVerifier certHashVerifier = new CertHexVerifier();
                                        final String hexFinger = certHashVerifier.getCertHash(inputCode, index,TlsConnection.sockets[checkIndex],checkPort+"-client", checkIndex);
                                        if (hexFinger !=null && inputCode.length() >= 6) {
                                            cmd = cmd.replace("<androidpairingpayload2>",hexFinger);
                                            pinFormatError = false;
                                        }
                                        else {
                                            pinFormatError = true;
                                        }
                                    }
                                }

                                // Never changed, so the status later reads just "Failed " or
                                // "Paired ".
                                String finalStatusString = "";
                                if (MyAV.deviceModel!=null) {
                                    cmd = cmd.replace("<devicename>",  MyAV.deviceModel);    
                                }

                                // With a pair code, RequestSender gets the bare cmd. Without one,
                                // CommandSender gets cmd wrapped in the product's prefix from
                                // column 5 and suffix from column 6.
                                if (!pinFormatError) {
                                    if (pairCode !=null) {
                                        RequestSender reqSender = new RequestSender();
                                        reqSender.send(activity, context, index, sendPinIndex, cmd, null, null, altPinCode);
                                    }
                                    else {
                                        System.out.println("VIZ=======pairingSendPin==="+sendPinIndex);
                                        CommandSender.send(activity, context, MyAV.productTable[index][5]+cmd+ MyAV.productTable[index][6], index,  cmd,  sendPinIndex, null, altPinCode);
                                    }
                                    // A finish row other than DROPCONNECTION is sent 500 ms after
                                    // the PIN. The pause runs on the click thread.
                                    if ((finishedIndex !=999) && (!MyAV.commandTable[index][0][finishedIndex].equals("DROPCONNECTION"))) {
                                                                           
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {                        
                                            e.printStackTrace();
                                        }
                                        System.out.println("ATV2=======sendingPaaringFinish==="+finishedIndex);
                                        CommandSender.send(activity, context, MyAV.commandTable[index][0][finishedIndex], index,  MyAV.commandTable[index][0][finishedIndex],  finishedIndex, null, null);
                                    }
                                    

                                }
                                System.out.println("ATV2===pairing menu 567=="+pairCode);
                                if (pairCode !=null) {

                                    // After a good TCPSSL send, a background thread stores the
                                    // device's server certificate. It needs the slot's TLS socket
                                    // to have a session with local certificates. It then imports
                                    // the first peer certificate under port, column 31 without
                                    // colons, and "-server", for example 7000AABBCCDDEEFF-server.
                                    if (pairCode.startsWith("TCPSSL")) {
                                        if (!pinFormatError) {
                                            final int blockCheckIndex = checkIndex;
                                            final String blockCheckPort = ""+checkPort;
                                            Thread s1= new Thread() {
                                                public void run() {

                                                    if (TlsConnection.sockets != null) {
                                                        if (TlsConnection.sockets[blockCheckIndex] != null) {
                                                            if (TlsConnection.sockets[blockCheckIndex].getSession() != null) {
                                                                if (TlsConnection.sockets[blockCheckIndex].getSession().getLocalCertificates() != null) {
                                                                    java.security.cert.Certificate[]certS = TlsConnection.sockets[blockCheckIndex].getSession().getLocalCertificates();
                                                                    try {
                                                                        KeyStoreHelper.keyStores[blockCheckIndex].load(null);                                
                                                                        if (certS == null) {
                                                                            java.security.cert.Certificate[] chain2 = KeyStoreHelper.keyStores[blockCheckIndex].getCertificateChain(blockCheckPort+"-client");
                                                                        }
                                                                        // getPeerCertificates throws
                                                                        // SSLPeerUnverifiedException when the peer was not
                                                                        // authenticated. That exception and the keystore
                                                                        // errors are caught and only printed, so the import
                                                                        // is skipped.
                                                                        java.security.cert.Certificate[] chain = TlsConnection.sockets[blockCheckIndex].getSession().getPeerCertificates();
                                                                        String certKey = MyAV.productTable[index][31];
                                                                        if (certKey !=null) {
                                                                            certKey = certKey.replace(":","");
                                                                        }
                                                                        else {
                                                                            certKey = "";
                                                                        }
                                                                        System.out.println("ATV2===server CERT=="+chain);
                                                                        System.out.println("ATV2===server CERT===="+chain[0]);
                                                                        (new KeyStoreHelper()).importCertificate(chain[0], blockCheckPort +certKey+"-server", blockCheckIndex);

                                                                        if (TlsConnection.sockets !=null) {
                                                                            if (TlsConnection.sockets[blockCheckIndex] != null) {
                                                                                if (finishedIndex !=999) {
                                                                                    if (MyAV.commandTable[index][0][finishedIndex].equals("DROPCONNECTION")) {
                                                                                    }
                                                                                }       
                                                                            }
                                                                        }

                                                                    }
                                                                    catch (SSLPeerUnverifiedException e) {
                                                                        e.printStackTrace();
                                                                    } catch (KeyStoreException e) {
                                                                        e.printStackTrace();
                                                                    } catch (CertificateException e) {
                                                                        e.printStackTrace();
                                                                    } catch (NoSuchAlgorithmException e) {
                                                                        e.printStackTrace();
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            };
                                            s1.start();
                                        }
                                    }
                                }
                                // The typed PIN itself becomes the credential and the saved
                                // AUTHCOOKIE, but only when no certificate step failed.
                                if (!pinFormatError) {
                                    MyAV.productTable[index][38] = inputCode;
                                    MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[index][31], MyAV.productTable[index][38]);
                                }
                                final boolean pinError = pinFormatError;
                                // Only the Paired case resets pendingCount to 11 and rebuilds the
                                // main screen. A failure leaves the dialog in place with the new
                                // text.
                                activity.runOnUiThread(new Runnable() { 
                                            public void run() {
                                                if (pinError) {
                                                    statusText.setText("Failed "+finalStatusString); 
                                                }
                                                else {
                                                    statusText.setText("Paired "+finalStatusString);                                        
                                                    RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.main);
                                                    NetworkState.pendingCount = 11;
                                                    MainScreenBuilder mainScreenBuilderAmazon = new MainScreenBuilder();
                                                    mainScreenBuilderAmazon.buildScreen(activity, context, MyAV.currentLayout, 0);
                                                }

                                            }
                                        });
                            }
                        }
                    }

                 } else {
                     
                     // Entry-only path. With combineFlag, a PIN field of "secret" and a user of
                     // "admin" give "secret:admin"; base64Flag then encodes that whole string.
                     if (combineFlag) {
                         inputCode = inputCode + ":"+ usernameString;
                     }
                     if (base64Flag) {
                        final Base64Encoder b64= new Base64Encoder();
                        inputCode =  b64.encode(inputCode);
                    }
                    // In this branch the value is always kept in column 38, but it is written to
                    // saved user info only for entry-only pairing.
                    MyAV.productTable[index][38] = inputCode;
                    if (entryOnly) {
                        MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[index][31], MyAV.productTable[index][38]);
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            statusText.setText("Paired ");
                            RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.main);
                            NetworkState.pendingCount = 11;
                            MainScreenBuilder mainScreenBuilderAmazon = new MainScreenBuilder();
                            mainScreenBuilderAmazon.buildScreen(activity, context, MyAV.currentLayout, 0);
                        }
                    });
                 }
                // toggleSoftInput flips the keyboard's visibility after every click, Refresh
                // included.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };


		
	/**
	 * Prepares pairing for device row index. It scans the commands, acts on the start row, then
	 * builds the dialog on the UI thread. Only timeoutSeconds is reset, so row indexes and flags
	 * from an earlier call on this instance remain when a row is absent now.
	 */
	public void startPairing(ComponentActivity activity, Context context, int index) {

        timeoutSeconds = 15;
        // Reset here, then increased by one when the dialog replaces the content layout.
        MyAV.currentLayer = 0;
        this.context = context;
        this.activity = activity;
		
		// A new status view on each call. The listener and the polling thread write to whichever
		// view the latest call created.
		statusText = new TextView(this.context);
		final RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.main);
        final RelativeLayout contentLayout = (RelativeLayout) activity.findViewById(50001);
		// When a role appears on more than one row, the last row's index is kept. Every
		// PAIRINGSTART row is acted on.
		for (int x=0; x<400; x++) {
			// the command list ends at the first empty entry
			if (MyAV.commandTable[index][2][x] ==null) {
				break;
			}
			if (MyAV.commandTable[index][2][x].equals("PAIRINGMSG")) {					
				message = MyAV.commandTable[index][8][x];
                inputType = MyAV.commandTable[index][0][x];
                // A dashed type needs at least three parts: "PIN-x-0000" gives input type PIN and
                // default text 0000. A two-part value makes typeParts[2] throw.
                if (inputType.contains("-")) {
                    String[] typeParts = inputType.split("-");
                    inputType =  typeParts[0];
                    defaultValue =  typeParts[2];
                }
				
			}

            if (MyAV.commandTable[index][2][x].equals("PAIRINGSENDPIN")) {					
				sendPinIndex = x;
            }

            // A stop row marks this device as the one being paired, and stopPairing clears that
            // mark later.
            if (MyAV.commandTable[index][2][x].equals("PAIRINGSTOP")) {					
                stopIndex = x;
                PairingMenu.pairingDevice = index;
            }

            if (MyAV.commandTable[index][2][x].equals("PAIRINGREFRESH")) {					
                refreshIndex = x;
            }

            if (MyAV.commandTable[index][2][x].equals("PAIRINGFINISHED")) {					
                finishedIndex = x;
            }
			// Start rows dispatch three ways. APPLEPAIRING hands off to AppleTvPairer. An
			// ENTRYONLY prefix sends nothing and only sets flags from markers in its text. Any
			// other command is sent after device substitutions.
			if (MyAV.commandTable[index][2][x].equals("PAIRINGSTART")) {					
                if (MyAV.commandTable[index][0][x].equals("APPLEPAIRING")) {
                    AppleTvPairer appleTvPairer = new AppleTvPairer();
                    appleTvPairer.startPairing(activity, context, index);
                }
                else {
                    if (MyAV.commandTable[index][0][x].startsWith("ENTRYONLY")) {
                        this.entryOnly = true;
                        if (MyAV.commandTable[index][0][x].contains("<b64>")) {
                            base64Flag = true;
                        }
                        if (MyAV.commandTable[index][0][x].contains("combine")) {
                            combineFlag = true;
                        }
                    }
                    else {
                        // The MAC and device-name placeholders are replaced as in the click
                        // listener. CommandSender receives the raw row text and the substituted
                        // text as separate arguments.
                        String startPairingParam = MyAV.commandTable[index][0][x];

                        if (MyAV.deviceMacAddress!=null) {
                            String macWithColon = MyAV.deviceMacAddress.toUpperCase(Locale.US);
                            String macWithoutColon = MyAV.deviceMacAddress.replace(":", "");
                            startPairingParam = startPairingParam.replace("<devicemac>", macWithColon);
                            startPairingParam = startPairingParam.replace("<devicemacm>", macWithoutColon);
                        }
                        if (MyAV.deviceModel != null) {
                            startPairingParam = startPairingParam.replace("<devicename>", MyAV.deviceModel);
                        }

                        CommandSender.send(activity, context, MyAV.commandTable[index][0][x], index,  startPairingParam, x, null, null);
                        // Only a sent start row sets startIndex, so the Refresh resend and the
                        // polling thread run only for this kind of start.
                        startIndex = x;
                    }
                }

            }
		}
		
        // The dialog's root gets id 50010 below, so a dialog already on screen is not built twice.
        // Indexes of 900 or more get neither a dialog nor a polling thread.
        if  (activity.findViewById(50010) == null) {

            if (index < 900) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // When content layout 50001 exists, only it is emptied and currentLayer
                        // goes up by one. Otherwise the whole main layout is emptied.
                        if (contentLayout != null) {
                            MyAV.currentLayer++;
                            contentLayout.removeAllViews();
                        } else {
                            mainLayout.removeAllViews();
                        }

                        int zoneMode = MyAV.screenMode;

                        LinearLayout masterLayout = new LinearLayout(context);
                        masterLayout.setId(50010);
                        masterLayout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        masterLayout.setLayoutParams(mainParams);

                        // ######  title
                        double keySize = 0.09;
                        // The key box and title scale shrink when density is above 1. On a 1000 px
                        // tall screen at density 2, the box is 80 px square and the title scale
                        // 0.055 gives 55 px.
                        if (MyAV.lastDensityValue > 1)  {
                            keySize = 0.08;
                        }

                        double titleScale= 0.065;
                        if (MyAV.lastDensityValue > 1)  {
                            titleScale= 0.055;
                        }

                        LinearLayout titleButton = new LinearLayout(context);
                        titleButton.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams( (int)(MyAV.screenHeightPx*keySize),(int)(MyAV.screenHeightPx*keySize));
                        titleButton.setLayoutParams(titleLayoutParams);

                        KeyViewBuilder keyViewBuilder = new KeyViewBuilder();
                        keyViewBuilder.buildKey(activity, context, 0, index, titleButton, "setup", null, "SETTINGS-MYAV", titleScale, (MyAV.screenHeightPx*titleScale), 0.5, 0, 0, 0);

                        masterLayout.addView(titleButton);

                        LinearLayout linearHorLayout= new LinearLayout(context);
                        linearHorLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout screenLayout= new LinearLayout(context);
                        screenLayout.setBackgroundColor(Color.BLACK);
                        
                        TextView textview  = new TextView(context);
                        String titleX = MyAV.productTable[index][1];
                        String nickname = MyAV.productTable[index][47];
                        // The title is the product name, switched to the nickname when the name
                        // contains % or _ and a nickname exists. Any nickname then wraps it, so
                        // name "A_B" with nickname "Hall" becomes "Hall(Hall)", and "TV" becomes
                        // "Hall(TV)".
                        if (titleX!=null) {
                            if (nickname != null) {
                                if (titleX.contains("%") || titleX.contains("_")) {
                                    titleX = MyAV.productTable[index][47];
                                }
                            }
                        }

                        if (nickname !=null)  {
                            titleX = nickname+"("+titleX+")";
                        }

                        // The prompt is two localized phrases from DialogStore around the title,
                        // followed by the PAIRINGMSG text.
                        String buyString = new DialogStore().getTextForTag("pairing_needsto")+titleX+new DialogStore().getTextForTag("pairing_connecto")+message;
                        textview.setText (buyString);
                        textview.setTextColor(Color.WHITE);
                        int textSize = 0;
                        // Text size is 3.6% of screen height, or 2.6% below density 1: 36 px or 26
                        // px on a 1000 px screen. The status line reuses this size.
                        textSize = (int)(MyAV.screenHeightPx*0.036);
                        if (MyAV.lastDensityValue < 1) {
                            textSize = (int)((MyAV.screenHeightPx*0.026));
                        }
                        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        textview.setGravity(Gravity.CENTER);
                        screenLayout.addView(textview);
                        masterLayout.addView(screenLayout);
                        // The entry field and OK button exist only for these input types. Any
                        // other type shows just the prompt and the status.
                        if   (inputType.equals("PIN")||(inputType.equals("HEX")|| inputType.equals("TEXT")||inputType.equals("USERPASS")) ){

                            LinearLayout editLayout= new LinearLayout(context);
                            editLayout.setOrientation(LinearLayout.VERTICAL);
                            // The PIN field takes focus and gets id 60001, the id the click
                            // listener reads. PIN input brings up a numeric keyboard.
                            EditText edittextPin  = new EditText(context);
                            edittextPin.setWidth((int)(MyAV.screenWidthPx*0.3));


                            edittextPin.setFocusable(true);
                            edittextPin.setFocusableInTouchMode(true); 
                            edittextPin.setId(60001);
                            edittextPin.requestFocus();
                            if  (defaultValue !=null) {
                                edittextPin.setText(""+defaultValue);
                            }
                            if  (inputType.equals("PIN")) {
                                edittextPin.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                            if  (inputType.equals("HEX")) {
                            }
                            edittextPin.setTag(inputType);
                            edittextPin.setContentDescription(""+index);
                            editLayout.addView(edittextPin);

                            EditText edittextUser  = new EditText(context);
                            edittextUser.setWidth((int)(MyAV.screenWidthPx*0.3));
                            edittextUser.setFocusable(true);
                            // Only USERPASS adds the user field, with id 60002, which the listener
                            // reads for the combined value.
                            if   (inputType.equals("USERPASS") ){
                                edittextUser.setId(60002);
                                edittextUser.setTag(inputType);
                                edittextUser.setContentDescription(""+index);                                
                                editLayout.addView(edittextUser);
                                EditText edittextPass  = new EditText(context);
                                edittextPass.setWidth((int)(MyAV.screenWidthPx*0.3));
                                edittextPass.setFocusable(true);
                            }

                            linearHorLayout.addView(editLayout);


                            // ########
                            LinearLayout sideLayout = new LinearLayout(context);

                            RelativeLayout relLayout = new RelativeLayout(context);
                            // Buttons are squares 10% of screen height wide, with a circle whose
                            // radius is half that width: 100 px and 50 px on a 1000 px screen.
                            int sendWidth = (int)(MyAV.screenHeightPx* 0.1);
                            TableRow.LayoutParams playButton = new TableRow.LayoutParams(sendWidth,sendWidth);
                            relLayout.setLayoutParams(playButton);
                            int sendVal =  sendWidth/2;
                            CircleBadge myCircle = new CircleBadge(activity , sendVal, 255, -1, Color.BLACK, (int) (sendWidth * 0.45), (int) (MyAV.screenHeightPx*0.007), "OK", -1, MyAV.tf3, null, null, 0);
                            relLayout.addView(myCircle);
                            RelativeLayout.LayoutParams ovalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            ovalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            // Tag PIN sends the OK tap to the submit path whatever the input type.
                            // The description carries the device index for the listener.
                            relLayout.setTag("PIN");
                            relLayout.setContentDescription(""+index);
                            relLayout.setLayoutParams(new TableRow.LayoutParams(sendWidth,sendWidth));
                            relLayout.setOnClickListener(clickListener);
                            sideLayout.addView(relLayout);
                            linearHorLayout.addView(sideLayout);

                            System.out.println("VIZ======pairingRefresh=="+refreshIndex+" pairingSendPin="+sendPinIndex);
                            // Refresh is offered only when there is a send-PIN row plus either a
                            // stop row or a refresh row.
                            if (((stopIndex!=999) && (sendPinIndex!=999)) || ((refreshIndex!=999) && (sendPinIndex!=999)))                         {
                                

                                RelativeLayout.LayoutParams gapLayoutParms= new RelativeLayout.LayoutParams((int)(MyAV.screenWidthPx*0.05),(int)(MyAV.screenWidthPx*0.05));
                                gapLayoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
                                LinearLayout gapLayout = new LinearLayout(context);
                                gapLayout.setLayoutParams(gapLayoutParms);
                                linearHorLayout.addView(gapLayout);

                                LinearLayout sideLayout2 = new LinearLayout(context);
                                relLayout = new RelativeLayout(context);
                                sendWidth = (int)(MyAV.screenHeightPx* 0.1);
                                playButton = new TableRow.LayoutParams(sendWidth,sendWidth);
                                relLayout.setLayoutParams(playButton);
                                sendVal =  sendWidth/2;                            
                                myCircle = new CircleBadge(activity , sendVal, 255, -1, Color.BLACK, (int) (sendWidth * 0.45), (int) (MyAV.screenHeightPx*0.007), "Refresh", -1, MyAV.tf3, null, null, 0);
                                
                                relLayout.addView(myCircle);
                                ovalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);                                
                                ovalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                // Tag REFRESH selects the stop-and-restart path in the listener.
                                relLayout.setTag("REFRESH");
                                relLayout.setContentDescription(""+index);                            
                                relLayout.setLayoutParams(new TableRow.LayoutParams(sendWidth,sendWidth));
                                relLayout.setOnClickListener(clickListener);                                
                                sideLayout2.addView(relLayout);
                                linearHorLayout.addView(sideLayout2);

                            }

                            linearHorLayout.setGravity(Gravity.CENTER);
                        }

                        // Starts red as "Not paired". Later results change only its text, not its
                        // colour.
                        statusText.setText("Not paired");
                        statusText.setTextColor(Color.RED);
                        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        statusText.setGravity(Gravity.CENTER);

                        masterLayout.addView(statusText);
                        masterLayout.addView(linearHorLayout);
                        masterLayout.setGravity(Gravity.CENTER);

                        // The dialog is attached inside content layout 50001. Without it, the
                        // dialog is attached to the cleared main layout.
                        RelativeLayout containerLayout = (RelativeLayout) activity.findViewById(50001);
                        if (containerLayout  != null) {
                            containerLayout.setGravity(Gravity.CENTER);
                            containerLayout.addView(masterLayout);
                        } else {
                            mainLayout.setGravity(Gravity.CENTER);
                            mainLayout.addView(masterLayout);
                        }
                    }
                });

                // Polling starts only when the start row has a reply pattern in column 1.
                if (startIndex != 999) {
                    if (MyAV.commandTable[index][1][startIndex] !=null) {
                        Thread s1= new Thread() {
                            public void run() {
                                // Each pass sleeps about one second and lowers the counter shown
                                // as "Not authorised N". Reaching zero does not end the loop.
                                timeoutSeconds = 30;
                                Long currentTime = new Date().getTime();
                                String timerString = "";
                                int timerValue = 0;
                                // Column 5 holds a restart period in milliseconds, compared
                                // against clock differences. With 5000, the stop and start pair is
                                // resent at the first check past 5 s, roughly every 5 to 6 s since
                                // checks come a second apart.
                                timerString = MyAV.commandTable[index][5][startIndex];
                                if(timerString !=null) {
                                    timerValue = Integer.parseInt(timerString);
                                }

                                String outputRegEx = MyAV.commandTable[index][1][startIndex];
                                System.out.println("VIZ========StringsAndThings.startui=="+NetworkState.pendingCount+"  "+(MyAV.productTable[index][38] != null));
                                // Runs until a credential is stored in column 38, pendingCount
                                // drops to 8 or below, or a resume is in progress. A match below
                                // sets column 38 on this thread, which ends the loop at the next
                                // check.
                                while ((MyAV.productTable[index][38] == null) && (NetworkState.pendingCount > 8)  && (!MyAV.resumeInProgress)) {
                                    boolean sendStopStart = false;
                                    if (timerValue !=0) {
                                        Long checkingTime = new Date().getTime();
                                        if ((checkingTime - currentTime) > timerValue) {
                                            sendStopStart = true;
                                            currentTime = new Date().getTime();
                                        }
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    timeoutSeconds--;
                                    if (MyAV.commandTable !=null ) {
                                        if (MyAV.commandTable[index][0][startIndex] !=null) {
                                            // A restart sends the stop command when one exists,
                                            // waits 250 ms, then resends the start command.
                                            if (sendStopStart ==true) {                               
                                                System.out.println("ATV2========startcode/pairingStopCode=="+stopIndex);
                                                if (stopIndex !=999) {
                                                    CommandSender.send(activity, context, MyAV.commandTable[index][0][stopIndex], index,  MyAV.commandTable[index][0][stopIndex], stopIndex, null, null);
                                                }
                                                try {
                                                    Thread.sleep(250);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                CommandSender.send(activity, context, MyAV.commandTable[index][0][startIndex], index,  MyAV.commandTable[index][0][startIndex], startIndex, null, null);
                                            }
                                        }
                                    }


                                    // The reply pattern is searched in the text gathered for this
                                    // device. A match is saved as AUTHCOOKIE and stored as the
                                    // credential; otherwise the status shows the remaining count.
                                    StringBuilder buildMessage = NetworkState.messageBuilders[index];
                                    if ((buildMessage !=null) && (outputRegEx !=null)) {
                                        String cookieIn = MyAV.regexFind(outputRegEx, buildMessage.toString());
                                        System.out.println("VIZ=====inC=="+(cookieIn != null));
                                        if (cookieIn !=null) {
                                            MyAV.saveUserInfo(activity, context, "AUTHCOOKIE", MyAV.productTable[index][31],  cookieIn);
                                            MyAV.productTable[index][38] = cookieIn;
                                            activity.runOnUiThread(new Runnable() { 
                                                public void run() {
                                                    statusText.setText("Paired ");
                                                    RelativeLayout r1 = (RelativeLayout) activity.findViewById(R.id.main);
                                                    NetworkState.pendingCount = 11;
                                                    MainScreenBuilder mainScreenBuilder = new MainScreenBuilder();
                                                    mainScreenBuilder.buildScreen(activity, context, MyAV.currentLayout, 0);

                                                }
                                            });   
                                        }
                                        else {
                                            if (statusText !=null) {
                                                activity.runOnUiThread(new Runnable() { 
                                                    public void run() {
                                                        statusText.setText("Not authorised "+timeoutSeconds);
                                                    }
                                                });
                                            }
                                        }
                                    } 
                                }
                            }
                        };
                        s1.start();
                    }
                }
            }
        }  
	}
}
