/*
 * Sends one control command to a configured product, choosing the transport from the product's and
 * command's table entries. `send` does one of three things: it hands the product to RequestSender,
 * fires an IR code directly, or starts a worker thread. The worker splits multi-command strings
 * and recurses, computes level values, and fills placeholders such as <cookie>, <token>, <tokenN>,
 * <msgid> and <controlurl>. It then routes the result to HTTP GET/POST/PUT, a UDP datagram, a
 * plain or secure websocket, or the product's TCP socket. All state is shared through static
 * tables and socket arrays in MyAV, SocketPool, WebSocketPool and NetworkState, and the worker
 * writes message ids and stepped levels back into those tables.
 */
package app.control;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.data.CryptoHelper;
import app.data.TemplateExpander;
import app.net.JsonRequester;
import app.net.SecurePoster;
import app.net.TimedHttpGet;
import app.net.UrlRequester;
import app.websocket.SocketPool;
import app.websocket.WebSocketPool;
import app.state.NetworkState;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.WebSocket;

/**
 * Has no instance state; every call goes through the static send, which reads and writes the
 * shared MyAV tables.
 */
public class CommandSender {

  /**
   * Set true just before dispatch and cleared at the end of send. On the threaded path, send
   * returns once the worker has been started, not once the command has reached the device.
   */
  public static boolean sending = false;

  /**
   * The command string is scanned for markers such as ",@", "IR--", "<level>", "<post>", "<wol>"
   * and "Hx". The code string is split for multi-commands, IR data and Hx sequences. productIndex
   * selects the product row and commandIndex the command column. The internal call at 637 passes
   * 9999 to mean "no command entry", so commandTable lookups are skipped for it.
   * delayedPostCommand replaces the header string on the marker-free HTTP path.
   */
  public static void send(final ComponentActivity activity, final Context context, final String command, final int productIndex, final String code
    , final int commandIndex, final View touchedView, final String delayedPostCommand) {

    // RequestSender is given only the indices and the touched view; the command and code strings
    // are not passed on.
    if(commandIndex<400 && productIndex<20 && MyAV.productTable[productIndex][55]!=null){//products flagged in column 55 are handled by RequestSender
      RequestSender requestSender = new RequestSender();
      requestSender.send(activity, context, productIndex, commandIndex, null, touchedView, null, null);

    }else{

      if(commandIndex==9999){
      }else if("NOCODE".equals(command)){
      }

      // Only the non-RequestSender path raises the flag.
      sending=true;

      // A null command sends nothing and starts no thread.
      if(command != null) {
        // IR is sent directly only when commandTable column 5 holds an entry other than "0" for an
        // index below 998. Other IR commands still reach the worker and are handled at 117.
        if (command.contains("IR--") && commandIndex < 998
          && MyAV.commandTable[productIndex][5][commandIndex] != null && !MyAV.commandTable[productIndex][5][commandIndex].equals("0")) {
          // Any irFoundState other than 2 drops the IR command without sending.
          if (MyAV.irFoundState == 2) {
            // Splitting on "--" turns "IR--a--b" into ["IR", "a", "b"], which IrSender receives
            // whole.
            String[] irData = code.split("--");
            IrSender.send(activity, context, irData, productIndex, commandIndex, 999, touchedView);
          }
        }else {
          // Network calls and sleeps all run on this worker, so the caller returns without waiting
          // for sockets, HTTP replies or delays.
          Thread sender = new Thread() {
            @Override
            public void run() {
              // 999 means no credentials. Only an index below 255 picks entries from the username
              // and password lists.
              int sendKey = 999;
              String keyName = null;
              String keyPath = null;
              String currentFunction = command;
              int currentProduct = productIndex;
              // For product rows 40 and above, hostname stays null and port stays "", so the
              // hostname-based URL rewrites further down are skipped.
              String hostname = null;
              String port = "";

              if (currentProduct < 40) {

                String keyCodeFound;
                // Column 42 holds the credential index as text. A non-numeric value makes parseInt
                // throw NumberFormatException, which nothing here catches, so the worker ends.
                keyCodeFound = MyAV.productTable[currentProduct][42];
                if (keyCodeFound != null) {
                  sendKey = Integer.parseInt(keyCodeFound);
                }

                if (sendKey < 255) {
                  // keyName and keyPath are later passed to UrlRequester.request as its credential
                  // arguments.
                  keyName = MyAV.deviceUsernameList.get(sendKey);
                  keyPath = MyAV.devicePasswordList.get(sendKey);
                }

                hostname = MyAV.productTable[currentProduct][3];
                port = MyAV.productTable[currentProduct][4];
                String code1 = MyAV.productTable[currentProduct][5];
                String code2 = MyAV.productTable[currentProduct][6];
                String controlPort = MyAV.productTable[currentProduct][51];
                // Both values must be non-null, because String.replace rejects a null replacement.
                if(controlPort!=null && port!=null){
                  port = port.replace("<controlurl>", controlPort);
                }

              }

              // ",@" marks a list of sub-commands carried in code. For example, with prefix P
              // (column 5), suffix S (column 6) and code "A,@B", this recurses as send("PAS", code
              // "A") and then send("PBS", code "B").
              if(currentFunction.contains(",@")){

                String[] commands = code.split(",@");

                for (int i = 0; i <commands.length ; i++) {

                  // Each recursive call starts its own worker, so the pause below spaces out the
                  // starts rather than waiting for each send to finish.
                  CommandSender.send(activity,context,(MyAV.productTable[currentProduct][5]
                    + commands[i]+MyAV.productTable[currentProduct][6]),currentProduct, commands[i], commandIndex, touchedView, delayedPostCommand);

                  // The delay in commandTable column 4 is applied only between sub-commands, never
                  // after the last. Three sub-commands with "200" give two 200 ms pauses.
                  if(commandIndex<999 && MyAV.commandTable[currentProduct][4][commandIndex]!=null && (commands.length-1) > i){
                    long commandDelay = Integer.parseInt(MyAV.commandTable[currentProduct][4][commandIndex]);

                    try {
                      Thread.sleep(commandDelay);

                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                  }
                }

              }else {

                // This reaches IR commands that the direct path at 52 did not take.
                if (currentFunction.contains("IR--")) {

                  if (MyAV.irFoundState == 2) {

                    // Only codes longer than 15 characters are sent, unless NetworkState.stopped
                    // is set, in which case any length goes out.
                    if (code.length() > 15 || NetworkState.stopped) {
                      String[] irData = code.split("--");
                      IrSender.send(activity, context, irData, currentProduct,commandIndex,999, touchedView);

                    }
                  }
                } else {

                  // readLevel is commandTable column 2 with "DOWN" removed. It identifies the
                  // queue row whose column 7 ends with "?" followed by that name.
                  if (currentFunction.contains("<level>") && commandIndex < 999) {

                    String readLevel = MyAV.commandTable[currentProduct][2][commandIndex];

                    if (readLevel != null) {
                      readLevel = readLevel.replace("DOWN", "");

                      // Scans at most 100 queue rows and stops at the first row whose column 0 is
                      // null, which marks the end of the list.
                      for (int i = 0; i < 100; i++) {

                        if (MyAV.commandQueueTable[currentProduct][i][0] == null) {
                          break;
                        }

                        if (MyAV.commandQueueTable[currentProduct][i][7].endsWith("?" + readLevel)) {
                          int theLevel = i;

                          // Column 0 must split into four parts: prefix, step, default level and
                          // suffix. For example, "VOL<level>5<level>20<level>;" gives ["VOL", "5",
                          // "20", ";"], and with no stored level the result is "VOL25;" wrapped in
                          // the product prefix and suffix. Fewer than four parts throws and ends
                          // the worker.
                          String[] levelData = MyAV.commandTable[currentProduct][0][commandIndex].split("<level>");
                          Boolean isFloat = false;

                          Boolean tableLevelfound = false;

                          // A non-empty queue column 13 is the current level as last read. It
                          // becomes the base value, and a "." in it switches to decimal
                          // arithmetic.
                          if ((MyAV.commandQueueTable[currentProduct][theLevel][13] != null) && (MyAV.commandQueueTable[currentProduct][theLevel][13].length() > 0)) {
                            tableLevelfound = true;
                            if (MyAV.commandQueueTable[currentProduct][theLevel][13].contains(".")) {
                              isFloat = true;
                            }
                          } else if (levelData[2].contains(".")) {
                            isFloat = true;
                          }

                          // Decimal case: a stored "-20.5" with step "0.5" gives -20.0.
                          // Double.toString keeps the decimal point, so "-20.0" is inserted.
                          if (isFloat) { //float
                            Double theLevelFloat;
                            if (tableLevelfound) {
                              double dbLevelFloat = Double.parseDouble(MyAV.commandQueueTable[currentProduct][theLevel][13]);
                              theLevelFloat = dbLevelFloat + Double.parseDouble(levelData[1]);
                            } else {
                              double presetLevelFloat = Double.parseDouble(levelData[2]);
                              theLevelFloat = presetLevelFloat + Double.parseDouble(levelData[1]);
                            }
                            currentFunction = (MyAV.productTable[currentProduct][5]
                              + levelData[0] + theLevelFloat + levelData[3]+MyAV.productTable[currentProduct][6]);

                          } else {
                            // Integer case: a stored "30" with step "-2" gives 28. A negative step
                            // lowers the level.
                            int theLevelInt;
                            if(tableLevelfound){
                              int presetLevel = Integer.parseInt(MyAV.commandQueueTable[currentProduct][theLevel][13]);
                              theLevelInt = presetLevel + Integer.parseInt(levelData[1]);

                            } else {
                              int presetLevel = Integer.parseInt(levelData[2]);
                              theLevelInt = presetLevel + Integer.parseInt(levelData[1]);
                            }

                            // Debug trace to standard output of the computed level, the stored
                            // value, the step and the queue row.
                            System.out.println("LEVEL== value="+theLevelInt+" 13="+MyAV.commandQueueTable[currentProduct][theLevel][13]+" bits="+levelData[1]+" qn"+theLevel);
                            currentFunction = (MyAV.productTable[currentProduct][5]
                              + levelData[0] + theLevelInt + levelData[3]+MyAV.productTable[currentProduct][6]);

                          }
                          // Only the first matching queue row is used.
                          break;
                        }
                      }
                    }
                  }

                  // The port template takes the final command after the level step, so a computed
                  // level lands in URLs that use <code>.
                  if (port != null) {
                    port = port.replace("<code>", currentFunction);
                  }

                  // Column 16 holds header or handshake data. Later it is either split on "%@"
                  // into headers or set to "NOHEADERS".
                  String handshakeData = MyAV.productTable[currentProduct][16];
                  if (handshakeData != null) {//add cookie and tokens, then expand variables

                    String cookieFound = MyAV.productTable[currentProduct][38];
                    if (cookieFound != null) {
                      handshakeData = handshakeData.replace("<cookie>", cookieFound);
                    }

                    String tokenFound = MyAV.productTable[currentProduct][54];
                    if (tokenFound != null) {
                      handshakeData = handshakeData.replace("<token>", tokenFound);
                    }

                    // Columns 61 to 69 fill <token1> through <token9>; column 63, for example,
                    // fills <token3>.
                    for (int thetoken = 61; thetoken < 70; thetoken++) {
                      int newNumber = thetoken - 61;
                      if (MyAV.productTable[currentProduct][thetoken] != null) {
                        handshakeData = handshakeData.replace("<token" + (newNumber + 1) + ">", MyAV.productTable[currentProduct][thetoken]);
                      }

                    }
                    // Template expansion runs after the cookie and token substitutions, with
                    // product column 1 as its second argument.
                    handshakeData = TemplateExpander.expandTemplate(handshakeData, MyAV.productTable[currentProduct][1]);
                  }

                  try {

                    String pathOrPortNumber;

                    // Internal calls with 9999 never read commandTable column 10.
                    if (commandIndex != 9999) {
                      pathOrPortNumber = MyAV.commandTable[currentProduct][10][commandIndex];
                      if (pathOrPortNumber != null) {//if a new port,url or http headers specified, use those instead

                        // A value starting with ">" is a UDP port. It replaces port and clears
                        // both header sources, so the command skips the HTTP and handshake
                        // branches and reaches the datagram branch at 744.
                        if (pathOrPortNumber.startsWith(">")) {
                          port = pathOrPortNumber;
                          pathOrPortNumber = null;
                          handshakeData = null;
                        }
                      }
                    }else{
                      pathOrPortNumber = null;
                    }

                    String code1 = MyAV.productTable[currentProduct][5];
                    // A prefix containing "b64l" makes the command go through template expansion
                    // at this early point.
                    if (code1 != null && code1.contains("b64l")) {
                      currentFunction = TemplateExpander.expandTemplate(currentFunction, MyAV.productTable[currentProduct][1]);

                    }

                    // Column 53 stores the running message id as text; an absent value starts at
                    // 0.
                    String msgIDStr = MyAV.productTable[currentProduct][53];
                    int msgid = 0;
                    if(msgIDStr!=null) {
                      msgid = Integer.parseInt(msgIDStr);
                    }

                    // <msgid> becomes the decimal id. Only the first <msgidhex> becomes the
                    // unpadded hex id, which wraps to 0 above 255. The counter rises once per
                    // command: a stored "255" sends "ff" and stores "256", and the next call sends
                    // "0" and stores "1".
                    if(currentFunction!=null && currentFunction.contains("<msgid")){
                      if(currentFunction.contains("<msgid>")){
                        currentFunction = currentFunction.replace("<msgid>", msgid+"");
                      }
                      if(currentFunction.contains("<msgidhex>")){
                        if(msgid>255){
                          msgid=0;
                        }
                        currentFunction = currentFunction.replaceFirst("<msgidhex>", Integer.toHexString(msgid)+"");
                      }


                      msgid++;
                      MyAV.productTable[currentProduct][53] = msgid+"";
                    }

                    // <devicemac> keeps the colons and <devicemacm> drops them.
                    if (MyAV.deviceMacAddress != null) {
                      currentFunction = currentFunction.replace("<devicemac>", MyAV.deviceMacAddress)
                        .replace("<devicemacm>", MyAV.deviceMacAddress.replace(":", ""));
                    }

                    if(MyAV.productTable[currentProduct][51]!=null){
                      currentFunction = currentFunction.replace("<controlurl>", MyAV.productTable[currentProduct][51]);
                    }

                    if(MyAV.productTable[currentProduct][50]!=null){
                      currentFunction = currentFunction.replace("<serialnumber>", MyAV.productTable[currentProduct][50]);
                    }

                    if(MyAV.productTable[currentProduct][38]!=null){
                      currentFunction = currentFunction.replace("<cookie>", MyAV.productTable[currentProduct][38]);
                    }

                    if(MyAV.productTable[currentProduct][54]!=null){
                      currentFunction = currentFunction.replace("<token>", MyAV.productTable[currentProduct][54]);
                    }

                    for (int thetoken = 61; thetoken < 70; thetoken++) {
                      int newNumber = thetoken - 61;
                      if(MyAV.productTable[currentProduct][thetoken]!=null){
                        currentFunction = currentFunction.replace("<token"+(newNumber+1)+">", MyAV.productTable[currentProduct][thetoken]);
                      }

                    }

                    // <macm> is column 31 without colons. The same column is the wake-on-LAN
                    // target at 648.
                    if(MyAV.productTable[currentProduct][31]!=null){
                      currentFunction = currentFunction.replace("<macm>", MyAV.productTable[currentProduct][31].replace(":",""));
                    }

                    // The command is shaped "pre¬%step,limit¬%post" and only applies to product
                    // rows below 20 and command indices below 400. The level is stored per command
                    // index in commandTable column 11.
                    if (currentFunction.contains("¬%") && productIndex<20 && commandIndex<400) {

                      String[] fallAndStep = currentFunction.split("¬%");

                      String[] values = fallAndStep[1].split(",");

                      int newLVL;

                      // Going up: a stored "40" with "5,100" gives 45, which does not exceed 100,
                      // so "pre45post" is sent. Going down: a stored "3" with "5,0" gives -2,
                      // which is below the floor, so 0 is kept.
                      if (MyAV.commandTable[currentProduct][11][commandIndex] != null) {
                        newLVL = Integer.parseInt(values[1]);

                        // The direction comes from commandTable column 2 ending in "DOWN".
                        if(MyAV.commandTable[currentProduct][2][commandIndex].endsWith("DOWN")){

                          int steppedLevel = Integer.parseInt(MyAV.commandTable[currentProduct][11][commandIndex]) - Integer.parseInt(values[0]);

                          //values[1] is the lower bound when stepping down
                          if (steppedLevel >= newLVL) {
                            newLVL = steppedLevel;
                          }

                          // The adjacent slot, index-1 when going down and index+1 when going up,
                          // receives the same level.
                          MyAV.commandTable[currentProduct][11][commandIndex - 1] = newLVL + "";

                        }else{

                          int steppedLevel = Integer.parseInt(MyAV.commandTable[currentProduct][11][commandIndex]) + Integer.parseInt(values[0]);

                          //values[1] is the upper bound when stepping up
                          if (steppedLevel <= newLVL) {
                            newLVL = steppedLevel;
                          }

                          MyAV.commandTable[currentProduct][11][commandIndex + 1] = newLVL + "";

                        }
                      } else {
                        MyAV.commandTable[currentProduct][11][commandIndex] = "50";
                        newLVL = 0;
                      }

                      // Stores the sent level for this index; on first use this is 0.
                      MyAV.commandTable[currentProduct][11][commandIndex] = newLVL + "";
                      currentFunction = fallAndStep[0] + newLVL + fallAndStep[2];
                    }

                    // "RAW:" discards every substitution above and rebuilds the command from the
                    // code, expanding only the template.
                    if (code != null && code.startsWith("RAW:")) {
                      currentFunction = TemplateExpander.expandTemplate(code.replace("RAW:", ""), MyAV.productTable[currentProduct][1]);
                    }

                    // Most HTTP paths build their URL from codeWithUrl, which starts from the raw
                    // code rather than from the substituted command.
                    String codeWithUrl = code;

                    if(MyAV.productTable[currentProduct][51]!=null && codeWithUrl!=null){
                      codeWithUrl = codeWithUrl.replace("<controlurl>", MyAV.productTable[currentProduct][51]);
                    }

                    // For type "AVR" with column 26 not "1", column 28 is a "%@" list of "from!to"
                    // replacements. "@Z@!2%@X!Y" replaces "@Z@" with "2" first, so the later strip
                    // only removes leftovers. Each pair needs a "!", or aCode[1] throws.
                    if (MyAV.productTable[currentProduct][2] != null && MyAV.productTable[currentProduct][2].equals("AVR")) {

                      String powercommand = MyAV.productTable[currentProduct][26];
                      if(powercommand!=null && !powercommand.equals("1")) {
                        String deviceCodesStr = (MyAV.productTable[currentProduct][28]);

                        if (deviceCodesStr != null) {

                          String[] codeValues1 = deviceCodesStr.split("%@");

                          for (int i = 0; i < codeValues1.length; i++) {
                            String[] aCode = codeValues1[i].split("!");
                            currentFunction = currentFunction.replace(aCode[0], aCode[1]);
                          }

                          currentFunction = currentFunction.replace("@Z@", "");
                          // On this path the URL source also becomes the trimmed, substituted
                          // command.
                          codeWithUrl = currentFunction.trim();

                        } else {
                          currentFunction = currentFunction.replace("@Z@", "");
                        }
                      }else{
                        currentFunction = currentFunction.replace("@Z@", "");
                      }
                    }else{
                      currentFunction = currentFunction.replace("@Z@", "");
                    }


                    // The HTTP branch needs a commandTable column 10 entry that did not start with
                    // ">". Everything else goes to the handshake, UDP, websocket or TCP branches.
                    if(commandIndex!=9999 && pathOrPortNumber!=null) {

                      Boolean postData = false;
                      String httpType = "GET";
                      // <post> and <put> are both checked, so PUT wins when both appear. <get>
                      // counts only when neither appeared. Any marker sends the request through
                      // the requester code at 419; without one, the marker-free branch at 496
                      // runs.
                      if(currentFunction.contains("<post>")){
                        postData=true;
                        httpType="POST";
                        currentFunction = currentFunction.replace("<post>","");
                      }

                      if(currentFunction.contains("<put>")){
                        postData=true;
                        httpType="PUT";
                        currentFunction = currentFunction.replace("<put>","");
                      }

                      if(currentFunction.contains("<get>") && !postData){
                        postData=true;
                        currentFunction = currentFunction.replace("<get>","");
                        httpType="GET";
                      }

                      // The header string gets the same cookie and token substitutions as the
                      // command.
                      if(MyAV.productTable[currentProduct][38]!=null){
                        pathOrPortNumber = pathOrPortNumber.replace("<cookie>", MyAV.productTable[currentProduct][38]);
                      }

                      if(MyAV.productTable[currentProduct][54]!=null){
                        pathOrPortNumber = pathOrPortNumber.replace("<token>", MyAV.productTable[currentProduct][54]);
                      }

                      for (int thetoken = 61; thetoken < 70; thetoken++) {
                        int newNumber = thetoken - 61;
                        if(MyAV.productTable[currentProduct][thetoken]!=null){
                          pathOrPortNumber = pathOrPortNumber.replace("<token"+(newNumber+1)+">", MyAV.productTable[currentProduct][thetoken]);
                        }

                      }

                      if(postData){

                        if(keyName==null && (currentFunction==null || (!currentFunction.startsWith("https"))) && !postData){
                          TimedHttpGet sendHttpGet = new TimedHttpGet();
                          sendHttpGet.fetch("http://"+codeWithUrl.replace("<get>","").replace("<controlip>",MyAV.productTable[currentProduct][3]),currentProduct+"","");

                        }else{

                          // The URL is rebuilt from the command with <controlip> set to the host.
                          // A host starting with "WEB" also loses its "WEB---" prefix. With a null
                          // hostname, codeWithUrl keeps its earlier value.
                          if(hostname!=null) {
                            codeWithUrl = currentFunction.replace("<controlip>", hostname);
                          }

                          if(hostname!=null && hostname.startsWith("WEB")){
                            codeWithUrl = codeWithUrl.replace("WEB---","");
                          }

                          List<String>headerValuesForProduct = null;

                          // "NOHEADERS" leaves the header list null; otherwise each "%@" piece
                          // becomes one header entry.
                          if(!pathOrPortNumber.equals("NOHEADERS")) {

                            headerValuesForProduct = new ArrayList<>();
                            String[] headerValues = pathOrPortNumber.split("%@");

                            for (String headerValue : headerValues) {

                                headerValuesForProduct.add(headerValue);

                            }
                          }

                          String postString = null;

                          // "----" separates the URL from the body. The -1 limit keeps a trailing
                          // empty part, so "url----" yields an empty body, which becomes null.
                          if(codeWithUrl!=null && codeWithUrl.contains("----")){
                            String[] codeSplit = codeWithUrl.split("----", -1);
                            codeWithUrl = codeSplit[0];
                            postString = codeSplit[1];
                            if(postString==null || postString.length()<=0){
                              postString = null;
                            }
                          }

                          // "https<ok>" routes to JsonRequester after dropping "<ok>". The
                          // response body is read and not used.
                          if(codeWithUrl.startsWith("https<ok>")){
                            codeWithUrl = codeWithUrl.replace("<ok>","");

                            JsonRequester jsonRequester = new JsonRequester();
                            jsonRequester.sendRequest(codeWithUrl,headerValuesForProduct,null,null,null,postString,httpType)
                              .body().string();

                          }else {

                            UrlRequester urlRequester = new UrlRequester();

                            // The reply is the first string of the first list returned. A null
                            // result skips every step that follows.
                            ArrayList<List<String>> returnedValues = urlRequester.request(postString, codeWithUrl, headerValuesForProduct, null, httpType, keyName, keyPath,0,false);

                            if (returnedValues != null) {

                              String returnedValue = returnedValues.get(0).get(0);

                              // When column 7 contains "<tag>", the reply is wrapped in an element
                              // named after column 2 with "?" removed and lowercased; "?Volume"
                              // gives "<volume>reply</volume>".
                              if (commandIndex < 500) {
                                String tagName = MyAV.commandTable[currentProduct][7][commandIndex];
                                if (tagName != null && tagName.contains("<tag>")) {
                                  tagName = (MyAV.commandTable[currentProduct][2][commandIndex].replace("?", "")).toLowerCase(Locale.US);
                                  returnedValue = "<" + tagName + ">" + returnedValue + "</" + tagName + ">";
                                }
                              }

                              // Only product rows below 41 have a message-builder slot, and a null
                              // builder drops the reply.
                              if (currentProduct < 41) {

                                if (NetworkState.messageBuilders[(currentProduct)] != null) {
                                  NetworkState.messageBuilders[(currentProduct)].append(returnedValue);
                                }
                              }
                            }
                          }
                        }

                      }else {
                        // With no method marker, the request is built from the raw code with its
                        // own substitutions, not from the processed command.
                        String expandedCode = TemplateExpander.expandTemplate(code, MyAV.productTable[currentProduct][1]);

                        if(MyAV.productTable[currentProduct][50]!=null){
                          expandedCode = expandedCode.replace("<serialnumber>",MyAV.productTable[currentProduct][50]);
                        }

                        if(MyAV.productTable[currentProduct][38]!=null){
                          expandedCode = expandedCode.replace("<cookie>",MyAV.productTable[currentProduct][38]);
                        }

                        if(MyAV.productTable[currentProduct][54]!=null){
                          expandedCode = expandedCode.replace("<token>",MyAV.productTable[currentProduct][54]);
                        }

                        for (int thetoken = 61; thetoken < 70; thetoken++) {
                          int newNumber = thetoken - 61;
                          if(MyAV.productTable[currentProduct][thetoken]!=null){
                            expandedCode = expandedCode.replace("<token"+(newNumber+1)+">", MyAV.productTable[currentProduct][thetoken]);
                          }

                        }
                        if(MyAV.productTable[currentProduct][31]!=null){
                          expandedCode = expandedCode.replace("<macm>", MyAV.productTable[currentProduct][31].replace(":",""));
                        }

                        // The per-command delay from column 4 is passed to MyAV's post and put
                        // helpers.
                        int delay = 0;
                        String delayValue = MyAV.commandTable[currentProduct][4][commandIndex];
                        if(delayValue!=null){
                          delay = Integer.parseInt(delayValue);
                        }

                        // The header string comes from column 10. A non-null delayedPostCommand
                        // replaces it entirely.
                        String headersPost = TemplateExpander.expandTemplate(pathOrPortNumber, MyAV.productTable[currentProduct][1]);

                        if(MyAV.productTable[currentProduct][38]!=null){
                          headersPost = headersPost.replace("<cookie>",MyAV.productTable[currentProduct][38]);
                        }

                        if(MyAV.productTable[currentProduct][54]!=null){
                          headersPost = headersPost.replace("<token>",MyAV.productTable[currentProduct][54]);
                        }

                        for (int thetoken = 61; thetoken < 70; thetoken++) {
                          int newNumber = thetoken - 61;
                          if(MyAV.productTable[currentProduct][thetoken]!=null){
                            headersPost = headersPost.replace("<token"+(newNumber+1)+">", MyAV.productTable[currentProduct][thetoken]);
                          }

                        }

                        if(delayedPostCommand!=null){
                          headersPost= delayedPostCommand;
                        }

                        if (MyAV.productTable[currentProduct][3] != null) {
                          expandedCode = expandedCode.replace("<controlip>", MyAV.productTable[currentProduct][3]);
                        }

                        if(port!=null){
                          expandedCode = expandedCode.replace("<port>", port);
                        }

                          if(expandedCode.contains("----")){
                            String[] codeSplit = expandedCode.split("----", -1);
                            String mainUrl = codeSplit[0];

                            if(MyAV.productTable[currentProduct][23]!=null){

                              if(mainUrl!=null) {
                                mainUrl = mainUrl.replace("<uuuid>", MyAV.productTable[currentProduct][23]);
                              }
                            }

                            if(mainUrl.endsWith("<put>")){
                              MyAV.httpPutRequest("http://"+mainUrl.replace("<put>",""),codeSplit[1],headersPost,currentProduct,delay,null);

                            }else if(mainUrl.startsWith("https")){

                              if (mainUrl.startsWith("https://")) {

                                UrlRequester urlRequester = new UrlRequester();

                                String newUrl = mainUrl;

                                if(MyAV.productTable[currentProduct][3]!=null && MyAV.productTable[currentProduct][3].startsWith("WEB---")) {
                                  newUrl = mainUrl.replace("WEB---","");
                                }

                                List<String>headerValuesForProduct = new ArrayList<>();
                                String[] headerValues = headersPost.split("%@");

                                for (String headerValue : headerValues) {

                                  headerValuesForProduct.add(headerValue);

                                }

                                // The body goes out as POST with the headers split on "%@" and the
                                // credentials from column 42.
                                ArrayList<List<String>> returnedValues = urlRequester.request(codeSplit[1], newUrl,headerValuesForProduct,null ,"POST", keyName,keyPath,0,false);
                                // A missing reply is skipped, as with the other UrlRequester
                                // calls.
                                String returnedValue = returnedValues != null ? returnedValues.get(0).get(0) : null;

                                if (returnedValues != null && currentProduct < 41) {

                                  if (NetworkState.messageBuilders[(currentProduct)] != null) {
                                    NetworkState.messageBuilders[(currentProduct)].append(returnedValue);
                                  }
                                }

                              }else {

                                // "https/api/x" becomes path "/api/x" sent to the column 3 host.
                                // replace removes every "https", not just the leading one.
                                pathOrPortNumber = mainUrl.replace("https", "");

                                String secCode = null;

                                // An empty body sends nothing. Otherwise <authcid> is filled from
                                // MyAV.defaultPortText.
                                if (codeSplit[1].length() > 0) {
                                  secCode = codeSplit[1].replace("<authcid>", MyAV.defaultPortText);
                                }

                                if(secCode!=null){
                                  SecurePoster securePoster = new SecurePoster();
                                  securePoster.sendSecurePost(MyAV.productTable[currentProduct][3], pathOrPortNumber, secCode, headersPost, productIndex, delay,null);
                                }
                              }

                            }else{

                              MyAV.httpPostRequest("http://" + mainUrl, codeSplit[1], headersPost, currentProduct, delay,null);
                            }

                          }else if(expandedCode.endsWith("<put>")){
                            // Without "----", the whole string is the URL and the body is empty.
                            MyAV.httpPutRequest("http://"+expandedCode.replace("<put>",""),"",headersPost,currentProduct,delay,null);
                          }else{
                            MyAV.httpPostRequest("http://"+expandedCode,"",headersPost,currentProduct,delay,null);
                          }

                        }

                      }else{

                        // <initcon> first sends column 10 as both command and code with index
                        // 9999. Because that call runs on its own worker, the 250 ms sleep is the
                        // only ordering between the two sends.
                        if (currentFunction.contains("<initcon>")) {
                          currentFunction = currentFunction.replace("<initcon>", "");
                          CommandSender.send(activity,context,MyAV.productTable[currentProduct][10],currentProduct,MyAV.productTable[currentProduct][10],9999,touchedView,delayedPostCommand);
                          try {
                            Thread.sleep((int) 250);
                          } catch (InterruptedException e1) {
                            e1.printStackTrace();
                          }
                        }

                        // <wol> wakes the MAC in column 31 and returns, so nothing else in this
                        // command is sent.
                        if (currentFunction.contains("<wol>")) {
                          WakeOnLan wol =
                            new WakeOnLan();
                            wol.wake(activity, context, MyAV.productTable[productIndex][31], 7, null, sendKey);
                          return;
                        }

                        // This path needs handshake data longer than one character and a non-null
                        // code; <code> is replaced in both the command and the handshake data.
                        if (handshakeData != null && code != null && handshakeData.length() > 1) {

                          currentFunction = currentFunction.replace("<code>", code);
                          handshakeData = handshakeData.replace("<code>", code);

                          int sleep = 0;

                          if(commandIndex!=9999){
                            if(MyAV.commandTable[currentProduct][4][commandIndex]!=null) {
                              sleep = Integer.parseInt(MyAV.commandTable[currentProduct][4][commandIndex]);
                            }
                          }

                          // Column 23 must be non-null here, because String.replace rejects a null
                          // replacement. requestPath is taken before the markers are stripped from
                          // port, so it can still hold them; only <put> is checked at 736.
                          String requestPath = port.replace("<uuuid>", MyAV.productTable[currentProduct][23]).replace("<code>", currentFunction);

                          Boolean postData = false;
                          String httpType = "GET";

                          // Here the first marker wins, in the order <post>, <put>, <get>.
                          if(port.contains("<post>")){
                            postData=true;
                            httpType="POST";
                            port = port.replace("<post>","");
                          }

                          if(!postData && port.contains("<put>")){
                            postData=true;
                            httpType="PUT";
                            port = port.replace("<put>","");
                          }

                          if(!postData && port.contains("<get>")){
                            postData=true;
                            httpType="GET";
                            port = port.replace("<get>","");
                          }

                          if(postData){

                            if(hostname!=null && hostname.startsWith("WEB")) {
                              codeWithUrl = port.replace("<controlip>", hostname).replace("WEB---","");

                            }else if(port.startsWith("https")){
                              codeWithUrl = port.replace("<controlip>", hostname);
                            }

                            if(!port.contains("http")){
                              codeWithUrl = "http://"+MyAV.productTable[currentProduct][3]+port;
                            }

                            List<String> headerValuesForProduct = null;

                            if(handshakeData != null && !handshakeData.equals("NOHEADERS")) {
                              headerValuesForProduct = new ArrayList<>();
                              String[] headerValues = handshakeData.split("%@");

                              for (String headerValue : headerValues) {
                                headerValuesForProduct.add(headerValue);
                              }
                            }

                            UrlRequester urlRequester = new UrlRequester();

                            // The processed command is the body, and the handshake pieces are the
                            // headers.
                            ArrayList<List<String>> returnedValues = urlRequester.request(currentFunction, codeWithUrl, headerValuesForProduct, null, httpType, keyName, keyPath,0,false);

                            if (returnedValues != null) {

                              String returnedValue = returnedValues.get(0).get(0);

                              if (commandIndex < 500) {
                                String tagName = MyAV.commandTable[currentProduct][7][commandIndex];
                                if (tagName != null && tagName.contains("<tag>")) {
                                  tagName = (MyAV.commandTable[currentProduct][2][commandIndex].replace("?", "")).toLowerCase(Locale.US);
                                  returnedValue = "<" + tagName + ">" + returnedValue + "</" + tagName + ">";
                                }
                              }

                              if (currentProduct < 41) {
                                if (NetworkState.messageBuilders[(currentProduct)] != null) {
                                  NetworkState.messageBuilders[(currentProduct)].append(returnedValue);
                                }
                              }
                            }

                          }else {
                            // Without a marker, the request is a POST to host plus path, or a PUT
                            // if <put> appears in the path or the command, with the marker removed
                            // from both.
                            if (!requestPath.contains("<put>") && !currentFunction.contains("<put>")) {
                              MyAV.httpPostRequest("http://" + MyAV.productTable[currentProduct][3] + requestPath, currentFunction, handshakeData, currentProduct, sleep,null);
                            } else {
                              MyAV.httpPutRequest("http://" + MyAV.productTable[currentProduct][3] + requestPath.replace("<put>", ""), currentFunction.replace("<put>", ""), handshakeData, currentProduct, sleep,null);

                            }
                          }

                        }else if(port != null && port.startsWith(">")){

                          // Only the first port is used. ">6000---7000" sends to 6000.
                          if(port.contains("---")){//for devices with 2 ports
                            String[] portsAndCodes;

                            portsAndCodes = port.split("---");

                            port = portsAndCodes[0];
                          }

                          currentFunction = TemplateExpander.expandTemplate(currentFunction, MyAV.productTable[currentProduct][1]);

                          int sendPort = Integer.parseInt(port.replace(">", ""));
                          // A failed name lookup throws UnknownHostException, which is caught at
                          // the end and printed.
                          InetAddress IPAddress = InetAddress.getByName(MyAV.productTable[currentProduct][3]);
                          byte[] latestSendData = new byte[1024];

                          // Hx strings are split on "!@" and each piece is sent through
                          // SocketSender in mode 1 to the UDP port. "HxWAIT-x" waits for pending
                          // input starting with x, "HxWsecs-N" sleeps, and pieces containing "<"
                          // are skipped. The return prevents the datagram code below from also
                          // running.
                          if(currentFunction!=null && currentFunction.startsWith("Hx")){//send a string of hex

                            if(currentFunction.contains("!@")) {

                              String[] hxbang = currentFunction.split("!@");

                              for (int i = 0; i < hxbang.length; i++) {
                                // Each piece with a message id consumes and stores the counter
                                // separately, with the same wrap above 255 as at 250.
                                if(hxbang[i]!=null && hxbang[i].contains("<msgid")){
                                  String inStr = MyAV.productTable[currentProduct][53];
                                  if(inStr!=null){
                                    msgid = Integer.parseInt(inStr);
                                  }

                                  if(hxbang[i].contains("<msgid>")){
                                    hxbang[i] = hxbang[i].replace("<msgid>", msgid+"");
                                  }

                                  if(hxbang[i].contains("<msgidhex>")){
                                    if(msgid>255){
                                      msgid=0;
                                    }
                                    String msgidHex = Integer.toHexString(msgid);
                                    hxbang[i] = hxbang[i].replaceFirst("<msgidhex>", msgidHex+"");
                                  }

                                  msgid++;
                                  MyAV.productTable[currentProduct][53] = msgid+"";
                                }

                                if(hxbang[i]!=null && hxbang[i].startsWith("HxW")){

                                  if(hxbang[i]!=null && hxbang[i].startsWith("HxWAIT-")){

                                    String searchStr = hxbang[i].replace("HxWAIT-","");

                                    // Clearing the pending text first means only input that
                                    // arrives after this point can match.
                                    NetworkState.pendingCommands[(currentProduct)] = "";

                                    // i2 rises by 50 per 10 ms sleep, so the loop runs at most 40
                                    // times, about 400 ms. It ends early on a match or when
                                    // NetworkState.pendingCount equals 1.
                                    for (int i2 = 0; !NetworkState.pendingCommands[(currentProduct)].startsWith(searchStr) && NetworkState.pendingCount !=1 && i2 < 2000; i2=i2+50) {

                                      try {
                                        Thread.sleep(10);
                                      } catch (InterruptedException e) {
                                        e.printStackTrace();
                                      }
                                    }
                                  }else{//timer
                                    // The number goes straight to Thread.sleep, so it is read as
                                    // milliseconds.
                                    long waitTime = Integer.parseInt(hxbang[i].replace("HxWsecs-",""));
                                    try {
                                      Thread.sleep(waitTime);
                                    } catch (InterruptedException e) {
                                      e.printStackTrace();
                                    }
                                  }

                                }else{
                                  if(hxbang[i]!=null && !hxbang[i].contains("<")) {//cant send variables here yet
                                    SocketSender.sendString(activity, context, hxbang[i], currentProduct, 1, sendPort,IPAddress);
                                  }
                                }
                              }
                            }else{//single hx string
                              if(!currentFunction.contains("<")) {//cant send variables to a hex string yet
                                SocketSender.sendString(activity, context, currentFunction, currentProduct, 1, sendPort, IPAddress);
                              }
                            }
                            return;
                          }

                          // Splitting on "----" gives the key in part 1 (with <cookie> filled) and
                          // the IV in part 2. The regex removes the first span from "<$" to "$>",
                          // and the remaining text is encrypted with AES/CBC/PKCS5Padding.
                          if(currentFunction.contains("<$encryrptwithsalt")) {
                            String[] dataParts = currentFunction.split("----");
                            String encryptionKey = dataParts[1];

                            if(MyAV.productTable[currentProduct][38]!=null){
                              encryptionKey = encryptionKey.replace("<cookie>", MyAV.productTable[currentProduct][38]);
                            }

                            String encryptionIv = dataParts[2];
                            String onkyoMesLength = currentFunction.replaceFirst("(?=\\<\\$)(.*?(?<=\\$\\>))","");

                            try {

                              CryptoHelper crypto = new CryptoHelper();

                              latestSendData = crypto.aesCrypt(
                                onkyoMesLength.getBytes("ISO-8859-1")
                                , encryptionKey
                                , encryptionIv
                                , true
                                , "UTF-8"
                                , "AES/CBC/PKCS5Padding"
                                , "AES");

                            } catch (Exception e) {
                              // On failure the error is printed and the 1024-byte buffer allocated
                              // above is sent as is.
                              e.printStackTrace();
                            }
                          }else{

                            // ISO-8859-1 turns each character below 256 into exactly one byte.
                            latestSendData = currentFunction.getBytes("ISO-8859-1");

                          }

                          DatagramPacket sendPacket = new DatagramPacket(latestSendData, latestSendData.length, IPAddress, sendPort);

                          DatagramSocket[] udpSockets = MyAV.udpDataSockets;
                          // The datagram goes out only if the product already has a UDP socket.
                          // Otherwise the connection is opened and this packet is not sent.
                          if(udpSockets != null && udpSockets[(currentProduct)] != null){
                            DatagramSocket data = udpSockets[(currentProduct)];

                            data.send(sendPacket);
                            return;
                          }

                          MyAV.openConnection(activity, context,currentProduct);

                        } else {//HTTP/websocket
                          // "ws" templates use SocketPool and "wss" templates use WebSocketPool.
                          // Their connecting flags start as null and are set to false before they
                          // are read.
                          if (port != null && port.startsWith("ws")) {
                            Boolean connected = false;
                            Boolean isSecure = false;
                            if (port.startsWith("wss")) {//secure web sockets
                              isSecure = true;
                            }
                            int pIndex = (currentProduct);
                            if (!isSecure) {

                              if (SocketPool.connecting != null && SocketPool.connecting[pIndex] == null) {//create it
                                SocketPool.connecting[pIndex] = false;
                              }

                            }

                            port = MyAV.productTable[currentProduct][4];
                            // "url~~~~payload" takes the URL from the command and uses slot
                            // pIndex+20, so product 3 gets a second connection in slot 23.
                            if (currentFunction.contains("~~~~")) {
                              String[] urlParts = currentFunction.split("~~~~");
                              pIndex = pIndex+20;
                              port = urlParts[0];
                              currentFunction = urlParts[1];
                            }

                            if (!isSecure) {
                              if (SocketPool.connecting[pIndex] == null) {
                                SocketPool.connecting[pIndex] = false;
                              }
                            } else {
                              if (WebSocketPool.connecting[pIndex] == null) {//create it
                                WebSocketPool.connecting[pIndex] = false;
                              }
                            }

                            // <socketurl> is filled from column 52. While it stays unfilled, no
                            // connection is attempted at 923.
                            if (port.contains("<socketurl>")) {
                              String socketUrl;
                              socketUrl = MyAV.productTable[currentProduct][52];
                              if (socketUrl != null) {
                                port = port.replace("<socketurl>", socketUrl);
                              } else if (!isSecure) {
                                SocketPool.connecting[pIndex] = false;
                              }

                            }
                            if (!isSecure && SocketPool.connecting[pIndex]) {
                              connected = true;
                            }
                            if (isSecure && WebSocketPool.connecting[pIndex]) {
                              connected = true;
                            }
                            if (!connected && !port.contains("<socketurl>")) {
                              if (port.contains("<controlip")) {
                                int eth0 = 0;
                                // "<controlip+N>" takes a single digit N and adds it to the last
                                // part of the address, so a host ending ".10" with <controlip+2>
                                // becomes one ending ".12".
                                if (port.contains("<controlip+")) {
                                  String[] findNo = port.split("\\+");
                                  eth0 = Integer.parseInt(findNo[1].substring(0, 1));
                                  String socketIP = MyAV.productTable[currentProduct][3];
                                  socketIP = socketIP.substring(0, ((socketIP.lastIndexOf("."))) + 1);
                                  int ipToSuply = Integer.parseInt(MyAV.productTable[currentProduct][3].substring(
                                    (MyAV.productTable[currentProduct][3].lastIndexOf(".") + 1), MyAV.productTable[currentProduct][3].length())) + eth0;
                                  port = port.replace("<controlip+" + eth0 + ">", socketIP + ipToSuply);
                                } else {
                                  port = port.replace("<controlip>", MyAV.productTable[currentProduct][3]);
                                }
                              }
                              if (!isSecure) {//connect before sending
                                // SocketPool is built with column 10 as its start data. The
                                // command goes out now only if the connecting flag is set by the
                                // time the constructor returns.
                                new SocketPool(activity, context, port, currentProduct, MyAV.productTable[currentProduct][10], pIndex);
                                if (SocketPool.connecting[pIndex]) {
                                  connected = true;
                                }
                              } else {

                                // The secure socket takes headers from column 10 split on "%@".
                                // connected stays false on this path, so this command is not sent
                                // on the same call.
                                List<String> headerValuesForProduct = null;

                                if(pathOrPortNumber != null && !pathOrPortNumber.equals("NOHEADERS")) {
                                  headerValuesForProduct = new ArrayList<>();
                                  String[] headerValues = pathOrPortNumber.split("%@");

                                  for (String headerValue : headerValues) {
                                    headerValuesForProduct.add(headerValue);
                                  }
                                }

                                new WebSocketPool(activity, context, port, currentProduct, "", pIndex,headerValuesForProduct);
                              }
                            }
                            if (connected) {
                              // "RAW:" rebuilds the payload from the original code, as at 342.
                              if (currentFunction.startsWith("RAW:")) {
                                currentFunction = TemplateExpander.expandTemplate(code.replace("RAW:", ""), MyAV.productTable[currentProduct][1]);
                              } else {
                                currentFunction = TemplateExpander.expandTemplate(currentFunction, MyAV.productTable[currentProduct][1]);
                              }
                              if (currentFunction != null && currentFunction.contains("<authcookie>")) {
                                String authCode = MyAV.productTable[currentProduct][38];
                                if (authCode != null) {
                                  currentFunction = currentFunction.replace("<authcookie>", authCode);
                                }
                              }
                              if (currentFunction != null) {
                                if (isSecure) {
                                  WebSocket[] webSockets = WebSocketPool.sockets;
                                  if (webSockets != null && webSockets[pIndex] != null) {
                                    webSockets[pIndex].send(currentFunction);
                                  }
                                } else {
                                  net.WebSocketClient[] socketClients = SocketPool.sockets;
                                  if (socketClients != null && socketClients[pIndex] != null) {
                                    socketClients[pIndex].send(currentFunction);
                                  }
                                }
                              }
                            }

                          } else {
                            // <onklen> becomes one character whose code is the command length,
                            // measured before the replacement, minus 23. A 40-character command
                            // gives character 17.
                            if (currentFunction.contains("<onklen>")) {
                              char lenOnk = (char) (currentFunction.length() - 23);
                              currentFunction = currentFunction.replace("<onklen>", lenOnk + "");
                            }

                            // The TCP branch runs only when the product's socket is open;
                            // otherwise nothing is sent.
                            if (MyAV.tcpSockets[(currentProduct)] != null) {

                              if (code != null && code.startsWith("Hx")) {

                                boolean close = false;
                                boolean waitCmdSending = false;

                                String con1 = MyAV.productTable[currentProduct][10];
                                // A column 10 starting with "$CONNECT" makes each send use its own
                                // connection, with column 59 marking it as in use. If that mark is
                                // already set, nothing is sent and the socket stays open.
                                // Otherwise the old socket is closed and reopened, and then closed
                                // again after sending.
                                if (con1 != null && con1.startsWith("$CONNECT")) {
                                  if (MyAV.tcpSockets[(currentProduct)] != null && MyAV.productTable[currentProduct][59] != null) {//already connected with commands waiting
                                    close = true;
                                    waitCmdSending = true;
                                  }else{
                                    if (MyAV.tcpSockets[(currentProduct)] != null) {
                                      MyAV.tcpSockets[(currentProduct)].close();
                                    }
                                    MyAV.productTable[currentProduct][59] = "connected";

                                    MyAV.openConnection(activity, context,currentProduct);
                                    close = true;

                                  }
                                }

                                String send = code;

                                // Pieces are handled in order. Hx pieces go raw through
                                // SocketSender in mode 0, wait pieces pause, and other pieces get
                                // token substitution before SocketLineWriter sends them as a line.
                                if (send.contains("!@")) {

                                  String[] hxbang = send.split("!@");

                                  for (int i = 0; i < hxbang.length; i++) {
                                    String thehx = hxbang[i];
                                    if(hxbang[i]!=null) {
                                      if (hxbang[i].startsWith("Hx")) {

                                        if(hxbang[i].startsWith("HxW")){//wait prompt
                                          if(hxbang[i]!=null && hxbang[i].startsWith("HxWAIT-")) {

                                            String searchStr = hxbang[i].replace("HxWAIT-","");

                                            NetworkState.pendingCommands[(currentProduct)] = "";

                                            // "regex-" waits until MyAV.regexFind finds the
                                            // pattern in the pending text, with the same
                                            // 40-iteration bound as the prefix wait.
                                            if(searchStr.startsWith("regex-")){//wait for a regex match
                                              String regexPasscode  = searchStr.replace("regex-", "");

                                              String match = null;

                                              for(int i2 =0;match==null && NetworkState.pendingCount!=1 && i2<2000;i2=i2+50){
                                                match = MyAV.regexFind(regexPasscode,NetworkState.pendingCommands[(currentProduct)]);
                                                try {
                                                  Thread.sleep(10);
                                                } catch (InterruptedException e) {
                                                  e.printStackTrace();
                                                }
                                              }

                                            }else{
                                              for(int i2 =0;!NetworkState.pendingCommands[(currentProduct)].startsWith(searchStr) && NetworkState.pendingCount!=1 && i2<2000;i2=i2+50){
                                                try {
                                                  Thread.sleep(10);
                                                } catch (InterruptedException e) {
                                                  e.printStackTrace();
                                                }
                                              }
                                            }
                                          }else{
                                            long waitTime = Integer.parseInt(hxbang[i].replace("HxWsecs-",""));

                                            try {
                                              Thread.sleep(waitTime);
                                            } catch (InterruptedException e) {
                                              e.printStackTrace();
                                            }
                                          }
                                        }else{

                                          if (!waitCmdSending) {
                                            SocketSender.sendString(activity, context, hxbang[i], currentProduct, 0,0,null);
                                          }
                                        }
                                      }else {
                                        thehx = hxbang[i];
                                        String auth = MyAV.productTable[currentProduct][54];
                                        if(auth!=null) {
                                          thehx = thehx.replace("<token>", auth);
                                        }

                                        for (int thetoken = 61; thetoken < 70; thetoken++) {
                                          int newNumber = thetoken - 61;
                                          if(MyAV.productTable[currentProduct][thetoken]!=null){
                                            thehx = thehx.replace("<token"+(newNumber+1)+">", MyAV.productTable[currentProduct][thetoken]);
                                          }

                                        }
                                        if (!waitCmdSending) {
                                          new SocketLineWriter().writeLine(activity, context, thehx, currentProduct, false);
                                        }
                                      }
                                    }
                                  }
                                }else{
                                  if (!waitCmdSending) {
                                    SocketSender.sendString(activity, context, send, currentProduct, 0,0,null);
                                  }
                                }

                                // Closing resets column 34 to "0" and clears the column 59 mark,
                                // so the next "$CONNECT" send opens a fresh socket.
                                if (close & MyAV.tcpSockets[(currentProduct)] != null & !waitCmdSending) {
                                  MyAV.productTable[currentProduct][34] = "0";
                                  MyAV.productTable[currentProduct][59] = null;
                                  MyAV.tcpSockets[(currentProduct)].close();
                                }

                              } else {

                                // Non-Hx codes send the fully substituted command as one line.
                                new SocketLineWriter().writeLine(activity, context, currentFunction, currentProduct, false);

                              }
                            }
                          }
                        }
                      }

                  } catch (UnknownHostException e) {
                    e.printStackTrace();

                  } catch (IOException e) {

                    // On an I/O error the TCP socket is closed, and the connection is reopened
                    // only when column 34 is "1".
                    if(MyAV.tcpSockets[(currentProduct)]!=null){
                      try {
                        MyAV.tcpSockets[(currentProduct)].close();
                      } catch (IOException io) {
                        io.printStackTrace();
                      }
                    }

                    if (MyAV.productTable[currentProduct][34] != null && MyAV.productTable[currentProduct][34].equals("1")) {
                      MyAV.openConnection(activity, context,currentProduct);
                    }
                    e.printStackTrace();
                  }
                }
              }
            }
          };

          // The command goes out on this thread while send carries on to clear the flag.
          sender.start();
        }
      }
    }
    // Reached on every path through send, whether it delegated, sent IR directly, did nothing, or
    // started a worker.
    sending = false;

  }

}
