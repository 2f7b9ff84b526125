/*
 * Runs one button press on a background thread. It first resolves the protocol, headers, address
 * and command for a product and button, then splits the command on ",@" and handles each part in
 * order. Values come from commandTable when that table has a protocol for the button; otherwise
 * they come from the product's defaults in productTable. The results are stored on the owning
 * RequestSender rather than in locals, so tasks started from the same sender read and write the
 * same fields. Each part is one of four things: a pause, a connection drop, a query whose answer
 * is substituted into the parts, or a message. A message is template-filled and handed, by its
 * protocol prefix, to the WebSocket, IR, OkHttp, HTTP, UDP, TCP, TLS or multicast senders.
 */
package app.control;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.TemplateExpander;
import app.device.RegexQuery;
import app.discovery2.MulticastSender;
import app.net.BytePoster;
import app.net.JsonRequester;
import app.net.HttpGetter;
import app.pairing4.HeartbeatSender;
import app.state.NetworkState;
import app.tls.TlsSender;
import app.websocket.SocketPool;
import app.websocket.WebSocketPool;
import okhttp3.Response;

class SendTask extends Thread {
    final int buttonIndex;
    final ComponentActivity activity;
    final RequestSender owner;
    final int productIndex;
    /**
     * When non-null, the three overrides replace the values read from the tables. commandOverride
     * also decides whether a GET request uses the filled message as its URL.
     */
    final String headersOverride;
    final String addressOverride;
    final String commandOverride;
    final Context context;
    final View view;

    SendTask(RequestSender owner, int productIndex, int buttonIndex, String headersOverride, String addressOverride, String commandOverride, ComponentActivity activity, Context context, View view) {
        this.owner = owner;
        this.productIndex = productIndex;
        this.buttonIndex = buttonIndex;
        this.headersOverride = headersOverride;
        this.addressOverride = addressOverride;
        this.commandOverride = commandOverride;
        this.activity = activity;
        this.context = context;
        this.view = view;
    }

    @Override
    public void run() {
        // Only products below 25 that have a column 42 entry get a real line index. All others get
        // 999, and the connectport branches below end the task for any index above 400.
        int lineIndex;
        if (this.productIndex < 25 && MyAV.productTable[this.productIndex][42] != null) {
            lineIndex = Integer.parseInt(MyAV.productTable[this.productIndex][42]);
        } else {
            lineIndex = 999;
        }

        InetAddress hostAddress = null;

        try {
            // Column 3 of the product row is resolved as the host. If that fails, the stack trace
            // is printed and hostAddress stays null; it is passed on unchanged to the UDP senders.
            hostAddress = InetAddress.getByName(MyAV.productTable[this.productIndex][3]);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        int fromCommandTable = 0;
        // A button below 999 with a protocol in commandTable column 13 uses the command-table
        // values. Button 999, or a null entry there, falls back to the product's protocol in
        // productTable column 55.
        if (this.buttonIndex < 999 && MyAV.commandTable[this.productIndex][13][this.buttonIndex] != null) {
            this.owner.protocol = MyAV.commandTable[this.productIndex][13][this.buttonIndex];
            fromCommandTable = 1;
        } else {
            this.owner.protocol = MyAV.productTable[this.productIndex][55];
        }

        int connectionIndex;
        if (fromCommandTable == 1) {
            if (this.headersOverride != null) {
                this.owner.headers = this.headersOverride;
            } else {
                this.owner.headers = MyAV.commandTable[this.productIndex][10][this.buttonIndex];
            }

            // The address override is applied after the table read, so when it is set it always
            // wins.
            this.owner.address = MyAV.commandTable[this.productIndex][14][this.buttonIndex];
            if (this.addressOverride != null) {
                this.owner.address = this.addressOverride;
            }

            if (this.owner.address.contains("<connect")) {
                connectionIndex = 0;
                // For a TCP protocol, "<connected>-N" selects socket slot productIndex + N * 20.
                // For example, product 3 with N = 1 reads tcpSockets[23]. If that socket exists,
                // its port number replaces the whole address. N is also kept as connectionIndex
                // for template filling and the TCP write.
                if (this.owner.address.contains("<connected>") && this.owner.protocol.startsWith("TCP")) {
                    connectionIndex = Integer.parseInt(this.owner.address.split("-")[1]);
                    if (MyAV.tcpSockets[this.productIndex + connectionIndex * 20] != null) {
                        this.owner.address = "" + MyAV.tcpSockets[this.productIndex + connectionIndex * 20].getPort();
                    }
                }

                // "<connectport>-N" picks the Nth comma-separated port from this line's connectPorts
                // entry; if N is past the end the address keeps the placeholder.
                if (this.owner.address.contains("<connectport>")) {
                    // The task ends without sending anything for line indexes above 400, which
                    // includes the 999 default.
                    if (lineIndex > 400) {
                        return;
                    }

                    int portIndex = Integer.parseInt(this.owner.address.split("-")[1]);
                    String ports = MyAV.connectPorts.get(lineIndex);
                    if (ports == null) {
                        return;
                    }

                    // With ports "80,443" and "<connectport>-1", the address becomes "443". With
                    // "<connectport>-2", the address stays "<connectport>-2".
                    String[] portList = ports.split(",");
                    if (portList.length > portIndex) {
                        this.owner.address = portList[portIndex];
                        if (this.owner.address == null) {
                            return;
                        }
                    }
                }
            } else {
                // An address without a "<connect" placeholder uses connection 0.
                connectionIndex = 0;
            }

            if (this.commandOverride != null) {
                this.owner.command = this.commandOverride;
            } else {
                this.owner.command = MyAV.commandTable[this.productIndex][0][this.buttonIndex];
            }
        } else {
            // Without a command-table protocol, the address comes from productTable column 4 and
            // the headers from column 16, and the connection index is 0. The command is still read
            // from commandTable column 0 unless it is overridden.
            this.owner.address = MyAV.productTable[this.productIndex][4];
            if (this.owner.address != null && this.owner.address.contains("<connectport>")) {
                // Unlike the other branch, this one checks for a null address before looking for
                // the placeholder.
                if (lineIndex > 400 || MyAV.connectPorts.get(lineIndex) == null) {
                    return;
                }

                int portIndex = Integer.parseInt(this.owner.address.split("-")[1]);
                // As in the command-table branch, a missing connectPorts entry ends the task and
                // an N past the end keeps the placeholder.
                String[] portList = MyAV.connectPorts.get(lineIndex).split(",");
                if (portList.length > portIndex) {
                    this.owner.address = portList[portIndex];
                }
            }

            this.owner.headers = MyAV.productTable[this.productIndex][16];
            if (this.commandOverride != null) {
                this.owner.command = this.commandOverride;
            } else {
                this.owner.command = MyAV.commandTable[this.productIndex][0][this.buttonIndex];
            }

            connectionIndex = 0;
        }

        if (this.buttonIndex < 999) {
            // The trigger is read only for real buttons. For button 999 the field keeps whatever
            // an earlier task on the same sender stored.
            this.owner.trigger = MyAV.commandTable[this.productIndex][2][this.buttonIndex];
        }

        if (this.owner.headers != null) {
            // "%@NOREPEAT" is stripped before filling. Headers and address are filled once, before
            // the command loop, with the connection index chosen above; each message part is
            // filled separately inside the loop.
            this.owner.headers = this.owner.headers.replace("%@NOREPEAT", "");
            this.owner.headers = (new MessageBuilder()).fillTemplate(this.activity, this.context, this.productIndex, lineIndex, this.buttonIndex, this.owner.headers, false, true, connectionIndex);
        }

        if (this.owner.address != null) {
            this.owner.address = (new MessageBuilder()).fillTemplate(this.activity, this.context, this.productIndex, lineIndex, this.buttonIndex, this.owner.address, false, true, connectionIndex);
        }

        // The keyboard command skips all sending; only a non-null, different command enters the
        // loop, so a null command sends nothing.
        if (this.owner.command != null && !this.owner.command.equals("ANDROIDKEYBOARD")) {
            // Cycling applies only to products below 99 and real buttons. commandTable column 9
            // remembers the last variant sent for this button, and every task pressing that button
            // shares it.
            if (this.productIndex < 99 && this.buttonIndex < 999) {
                String lastCode = MyAV.commandTable[this.productIndex][9][this.buttonIndex];
                System.out.println("LG===LEVEL== code=" + lastCode);
                // "%@"-separated commands cycle: send the one after the last sent
                if (this.owner.command.contains("%@")) {
                    // Take "ON%@OFF": an empty memory sends "ON"; a memory of "ON" sends "OFF"; a
                    // memory of "OFF" wraps back to "ON". A memory that matches no variant leaves
                    // the full "%@" string as the command.
                    String[] variants = this.owner.command.split("%@");
                    if (lastCode == null || lastCode.length() == 0) {
                        this.owner.command = variants[0];
                        MyAV.commandTable[this.productIndex][9][this.buttonIndex] = this.owner.command;
                    } else {
                        int variantCount = variants.length;

                        // The loop does not stop at the first match, so with duplicate variants
                        // the last match wins. For "A%@B%@A" after "A", the command becomes "A"
                        // again.
                        for (int v = 0; v < variantCount; ++v) {
                            if (variants[v].equals(lastCode)) {
                                if (v == variantCount - 1) {
                                    this.owner.command = variants[0];
                                    MyAV.commandTable[this.productIndex][9][this.buttonIndex] = this.owner.command;
                                } else {
                                    this.owner.command = variants[v + 1];
                                    MyAV.commandTable[this.productIndex][9][this.buttonIndex] = this.owner.command;
                                }
                            }
                        }
                    }

                    // This runs only for cycling commands. A "${...}$" marker in the chosen
                    // variant is removed, using the enclosed text found by regexFind, and the
                    // current time is stored in lastTimerTime.
                    if (this.owner.command.contains("${")) {
                        String marker = MyAV.regexFind("((?<=\\$\\{).*(?=\\}\\$))", this.owner.command);
                        this.owner.command = this.owner.command.replace("${" + marker + "}$", "");
                        MyAV.lastTimerTime = (new Date()).getTime();
                    }
                }
            }

            // For "PWR,@<delay>500,@INPUT1", the task sends "PWR", sleeps 500 ms, then sends
            // "INPUT1".
            String[] parts = this.owner.command.split(",@");

            for (int partIndex = 0; partIndex < parts.length; ++partIndex) {
                if (fromCommandTable == 0) {
                    // Commands taken from product defaults get productTable column 5 as a prefix
                    // and column 6 as a suffix on each part.
                    parts[partIndex] = MyAV.productTable[this.productIndex][5] + parts[partIndex] + MyAV.productTable[this.productIndex][6];
                }

                if (parts[partIndex].startsWith("¿")) {
                    // A part starting with "¿" is a query. A null answer ends the whole task and
                    // skips the remaining parts. Otherwise "<answer>" is replaced in every part,
                    // so later parts carry the answer when they are sent.
                    String answer = (new RegexQuery()).queryValue(this.activity, this.context, parts[partIndex], this.productIndex);
                    if (answer == null) {
                        return;
                    }

                    for (int j = 0; j < parts.length; ++j) {
                        parts[j] = parts[j].replace("<answer>", answer);
                    }
                } else if (!parts[partIndex].contains("<delay>") && !parts[partIndex].contains("DROPCONNECTION")) {
                    // Each message part is template-filled on its own. An "Hx" result is converted
                    // to raw bytes here; other results leave bytes null, and each protocol branch
                    // encodes the text itself.
                    String message = (new MessageBuilder()).fillTemplate(this.activity, this.context, this.productIndex, lineIndex, this.buttonIndex, parts[partIndex], false, false, connectionIndex);
                    byte[] bytes = null;
                    if (message != null && message.startsWith("Hx")) {
                        bytes = this.owner.toByteArray(message);
                    }

                    String delayText = null;
                    if (this.buttonIndex < 999) {
                        // The delay in commandTable column 5 is parsed for every part of a real
                        // button. It is only waited on for triggers that start with "?TRIGGER".
                        delayText = MyAV.commandTable[this.productIndex][5][this.buttonIndex];
                    }

                    int delay = 0;
                    if (delayText != null) {
                        delay = Integer.parseInt(delayText);
                    }

                    if (this.owner.trigger != null && this.owner.trigger.startsWith("?TRIGGER")) {
                        if (this.owner.address != null && this.owner.address.startsWith("<token")) {
                            // wait until the token placeholder can be filled
                            while (this.owner.address != null && this.owner.address.startsWith("<token") && NetworkState.pendingCount != 1) {
                                try {
                                    Thread.sleep(250L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                this.owner.address = (new MessageBuilder()).fillTemplate(this.activity, this.context, this.productIndex, lineIndex, this.buttonIndex, this.owner.address, false, false, connectionIndex);
                            }
                        }

                        // The delay is in milliseconds and is applied before each message part
                        // that reaches this point.
                        if (delay > 0) {
                            try {
                                Thread.sleep((long) delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (message != null && message.startsWith("IR--")) {
                        // Because the field is never reset, an "IR--" part switches the protocol
                        // to "IR" for this part and all later parts.
                        this.owner.protocol = "IR";
                    }

                    // A "<wol>" message calls WakeOnLan with productTable column 31, and nothing
                    // else is sent for this part.
                    if (message != null && message.contains("<wol>")) {
                        (new WakeOnLan()).wake(this.activity, this.context, MyAV.productTable[this.productIndex][31], 7, null, lineIndex);
                    } else {
                        if (this.owner.protocol != null && this.owner.protocol.startsWith("WS")) {
                            // A "WSS" prefix selects the secure WebSocketPool. Any other "WS"
                            // protocol uses SocketPool.
                            Boolean secure = false;
                            if (this.owner.protocol != null && this.owner.protocol.startsWith("WSS")) {
                                secure = true;
                            }

                            // Socket slots are per product. The "~~~~" form below uses the slot 20
                            // places higher.
                            int socketIndex = this.productIndex;

                            // A plain socket with no connecting flag yet is marked false, so the
                            // checks below read a definite value.
                            if (!secure && SocketPool.connecting != null && SocketPool.connecting[socketIndex] == null) {
                                SocketPool.connecting[socketIndex] = false;
                            }

                            String socketUrl = MyAV.productTable[this.productIndex][4];
                            // The payload is the resolved command, not the template-filled
                            // message. It is expanded later with TemplateExpander instead.
                            String payload = this.owner.command;
                            // "url~~~~payload" uses its own url on the second socket slot
                            if (payload.contains("~~~~")) {
                                String[] urlAndPayload = this.owner.command.split("~~~~");
                                socketIndex += 20;
                                socketUrl = urlAndPayload[0];
                                payload = urlAndPayload[1];
                            }

                            if (!secure && SocketPool.connecting[socketIndex] == null) {
                                SocketPool.connecting[socketIndex] = false;
                            } else if (secure && WebSocketPool.connecting[socketIndex] == null) {
                                WebSocketPool.connecting[socketIndex] = false;
                            }

                            // "<socketurl>" is replaced with productTable column 52. If that
                            // column is null, the placeholder stays, which blocks the connect step
                            // below; for a plain socket the flag is also set to false.
                            if (socketUrl.contains("<socketurl>")) {
                                String url = MyAV.productTable[this.productIndex][52];
                                if (url != null) {
                                    socketUrl = socketUrl.replace("<socketurl>", url);
                                } else if (!secure) {
                                    SocketPool.connecting[socketIndex] = false;
                                }
                            }

                            Boolean connected;
                            // A plain socket counts as connected from its SocketPool flag. A
                            // secure one counts as connected from its WebSocketPool flag.
                            if (!secure && SocketPool.connecting[socketIndex]) {
                                connected = true;
                            } else {
                                connected = false;
                            }

                            if (secure) {
                                connected = WebSocketPool.connecting[socketIndex];
                            }

                            // A new pool is created only when the socket is not connected and the
                            // URL has no unresolved "<socketurl>". "<authcookie>" is filled from
                            // column 38 and "<controlip" from column 3.
                            if (!connected && !socketUrl.contains("<socketurl>")) {
                                if (socketUrl.contains("<authcookie>")) {
                                    String cookie = MyAV.productTable[this.productIndex][38];
                                    if (cookie != null) {
                                        socketUrl = socketUrl.replace("<authcookie>", cookie);
                                    }
                                }

                                if (socketUrl.contains("<controlip")) {
                                    if (socketUrl.contains("<controlip+")) {
                                        int offset = Integer.parseInt(socketUrl.split("\\+")[1].substring(0, 1));
                                        int lastDot = MyAV.productTable[this.productIndex][3].lastIndexOf(".");
                                        String networkPrefix = MyAV.productTable[this.productIndex][3].substring(0, lastDot + 1);
                                        int hostPart = Integer.parseInt(MyAV.productTable[this.productIndex][3].substring(lastDot + 1, MyAV.productTable[this.productIndex][3].length()));
                                        socketUrl = socketUrl.replace("<controlip+" + offset + ">", networkPrefix + (hostPart + offset));
                                    } else {
                                        socketUrl = socketUrl.replace("<controlip>", MyAV.productTable[this.productIndex][3]);
                                    }
                                }

                                if (!secure) {
                                    new SocketPool(this.activity, this.context, socketUrl, this.productIndex, MyAV.productTable[this.productIndex][10], socketIndex);
                                    // For plain sockets the flag is read again right after the
                                    // pool is built, so the payload can go out on this same press.
                                    // For secure sockets connected is not read again, so the
                                    // payload is only sent on a press made after
                                    // WebSocketPool.connecting becomes true.
                                    connected = SocketPool.connecting[socketIndex];
                                } else {
                                    List<String> headerList = null;
                                    // Secure headers are "%@"-separated entries passed as a list.
                                    // Null headers or "NOHEADERS" pass a null list.
                                    if (this.owner.headers != null && !this.owner.headers.equals("NOHEADERS")) {
                                        headerList = new ArrayList<>();
                                        String[] headerEntries = this.owner.headers.split("%@");

                                        for (String header : headerEntries) {
                                            headerList.add(header);
                                        }
                                    }

                                    new WebSocketPool(this.activity, this.context, socketUrl, this.productIndex, "", socketIndex, headerList);
                                }
                            }

                            if (connected) {
                                String text;
                                // Both forms are expanded against productTable column 1. The
                                // "RAW:" form expands the resolved command with every "RAW:"
                                // removed.
                                if (payload.startsWith("RAW:")) {
                                    text = TemplateExpander.expandTemplate(this.owner.command.replace("RAW:", ""), MyAV.productTable[this.productIndex][1]);
                                } else {
                                    text = TemplateExpander.expandTemplate(payload, MyAV.productTable[this.productIndex][1]);
                                }

                                if (text != null && text.contains("<authcookie>")) {
                                    String cookie = MyAV.productTable[this.productIndex][38];
                                    if (cookie != null) {
                                        text = text.replace("<authcookie>", cookie);
                                    }
                                }

                                if (text != null) {
                                    if (secure) {
                                        // If the pool array or the slot is missing, the text is
                                        // not sent and no error is reported.
                                        if (WebSocketPool.sockets != null && WebSocketPool.sockets[socketIndex] != null) {
                                            WebSocketPool.sockets[socketIndex].send(text);
                                        }
                                    } else if (SocketPool.sockets != null && SocketPool.sockets[socketIndex] != null) {
                                        SocketPool.sockets[socketIndex].send(text);
                                    }
                                }
                            }
                        }

                        // IR parts are sent only when irFoundState is 2. The message is split on
                        // "--" and posted to the UI thread; for example, "IR--A--B" gives
                        // ["IR","A","B"].
                        if (this.owner.protocol != null && this.owner.protocol.equals("IR") && MyAV.irFoundState == 2) {
                            String[] irParts = message.split("--");
                            this.activity.runOnUiThread(new UiUpdateTask(this, irParts));
                        }

                        if (this.owner.protocol != null && this.owner.protocol.startsWith("OKHTTP")) {
                            // A protocol such as "OKHTTP-GET" takes its method from the second
                            // dash-separated field.
                            String[] protocolParts = this.owner.protocol.split("-");
                            protocolParts[0].endsWith("HTTPS");
                            String method = protocolParts[1];
                            Response response = null;
                            Map headerMap = null;
                            boolean expectReply = true;
                            if (this.owner.headers != null) {
                                // "NOREPLY" anywhere in the headers turns off reading the reply.
                                // Entries are "name,@value", separated by "%@", and are keyed by
                                // their position. For "Accept,@json%@NOREPLY" the map is {"0":
                                // [Accept, json]} and no reply is read.
                                expectReply = !this.owner.headers.contains("NOREPLY");
                                if (this.owner.headers.contains("%@") || this.owner.headers.contains(",@")) {
                                    headerMap = new HashMap();
                                    String[] headerEntries = this.owner.headers.split("%@");
                                    int entryCount = headerEntries.length;

                                    for (int h = 0; h < entryCount; ++h) {
                                        String[] pair = headerEntries[h].split(",@");
                                        String name = pair[0];
                                        if (name != null) {
                                            if (name.equals("NOREPLY")) {
                                                expectReply = false;
                                            } else {
                                                List entry = new ArrayList();
                                                entry.add(pair[0]);
                                                entry.add(pair[1]);
                                                headerMap.put("" + h, entry);
                                            }
                                        }
                                    }
                                }
                            }

                            if (method.equals("GET")) {
                                String url;
                                // An override longer than 5 characters makes the filled message
                                // the GET URL. Otherwise the filled address is used.
                                if (this.commandOverride != null && this.commandOverride.length() > 5) {
                                    url = message;
                                } else {
                                    url = this.owner.address;
                                }
                                response = (new JsonRequester()).sendRequest(url, headerMap, null, null, null, null, "GET");
                            }

                            if (method.equals("POST")) {
                                // okhttp post
                                response = (new JsonRequester()).sendRequest(this.owner.address, headerMap, null, null, null, message, "POST");
                            }

                            // When a reply is expected, its body is appended to the product's
                            // messageBuilders entry, if one exists.
                            if (expectReply && response != null) {
                                try {
                                    String body = response.body().string();
                                    if (body != null && this.productIndex != 999 && NetworkState.messageBuilders[this.productIndex] != null) {
                                        NetworkState.messageBuilders[this.productIndex].append(body);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // "OKHTTP" protocols don't start with "HTTP", so this branch and the one
                        // above are exclusive. "HTTPS-..." protocols are handled here.
                        if (this.owner.protocol != null && this.owner.protocol.startsWith("HTTP")) {
                            String[] protocolParts = this.owner.protocol.split("-");
                            protocolParts[0].equals("HTTPS");
                            String method = protocolParts[1];
                            boolean expectReply = true;
                            Map headerMap = null;
                            if (this.owner.headers != null) {
                                expectReply = !this.owner.headers.contains("NOREPLY");
                                if (this.owner.headers.contains("%@") || this.owner.headers.contains(",@")) {
                                    headerMap = new HashMap();
                                    String[] headerEntries = this.owner.headers.split("%@");
                                    int entryCount = headerEntries.length;

                                    for (int h = 0; h < entryCount; ++h) {
                                        String[] pair = headerEntries[h].split(",@");
                                        String name = pair[0];
                                        if (name != null) {
                                            if (name.equals("NOREPLY")) {
                                                expectReply = false;
                                            } else {
                                                List entry = new ArrayList();
                                                entry.add(pair[0]);
                                                entry.add(pair[1]);
                                                headerMap.put("" + h, entry);
                                            }
                                        }
                                    }
                                }
                            }

                            if (method.equals("GET")) {
                                String url;
                                // Unlike the OkHttp branch, any non-null override makes the
                                // message the GET URL, whatever its length.
                                if (this.commandOverride != null) {
                                    url = message;
                                } else {
                                    url = this.owner.address;
                                }

                                (new HttpGetter()).get2(url, this.productIndex, headerMap, 1000, expectReply);
                            }

                            if (method.equals("POST")) {
                                // POST sends the "Hx" bytes when present. Otherwise it sends the
                                // message text encoded in the platform default charset.
                                if (bytes == null && message != null) {
                                    bytes = message.getBytes();
                                }

                                (new BytePoster()).postBytes(this.owner.address, bytes, this.productIndex, headerMap, 1500, expectReply);
                            }
                        }

                        if (this.owner.protocol != null && this.owner.protocol.startsWith("UDP")) {
                            String maker = MyAV.productTable[this.productIndex][0];
                            // A maker match in column 0 stops the whole task on the first part
                            // when bytes are longer than 2 and PlaylistRefresher is discovering.
                            // Otherwise that maker's parts go to PlaylistRefresher.
                            if (maker != null && maker.equals("MICROSOFT")) {
                                if (bytes.length > 2 && PlaylistRefresher.discovering && partIndex == 0) {
                                    System.out.println("xbox=== breaking out of while loop");
                                    return;
                                }

                                (new PlaylistRefresher()).sendButton(this.activity, this.context, bytes, this.buttonIndex, this.productIndex, hostAddress, partIndex);
                            } else if (this.owner.protocol.equals("UDP-PS")) {
                                (new HeartbeatSender()).sendPacket(this.activity, this.context, bytes, this.productIndex, hostAddress);
                            } else {
                                (new PacketSender()).sendPacket(this.activity, this.context, message, bytes, this.owner.address, this.owner.protocol, this.buttonIndex, this.productIndex, hostAddress);
                            }
                        }

                        // "TCPSSL" sends through TlsSender to the column 3 host. The resolved
                        // address must parse as the port number, as the "<connected>" and
                        // "<connectport>" placeholders produce.
                        if (this.owner.protocol != null && this.owner.protocol.startsWith("TCP")) {
                            if (this.owner.protocol != null && this.owner.protocol.startsWith("TCPSSL")) {
                                if (bytes == null) {
                                    bytes = message.getBytes();
                                }

                                (new TlsSender()).send(this.activity, this.context, this.owner.protocol, bytes, this.productIndex, MyAV.productTable[this.productIndex][3], Integer.parseInt(this.owner.address), false);
                            } else {
                                if (this.owner.protocol.contains("-")) {
                                    // "TCP-N" sets connectionIndex to N, replacing the value taken
                                    // from the address; later parts also use the new value when
                                    // they are filled.
                                    connectionIndex = Integer.parseInt(this.owner.protocol.split("-")[1]);
                                }

                                if (bytes != null) {
                                    (new TcpWriter()).writeTcp(this.activity, this.context, bytes, this.owner.address, this.productIndex, connectionIndex);
                                } else {
                                    if (message != null) {
                                        try {
                                            // ISO-8859-1 maps each character from 0 to 255 to
                                            // exactly one byte, so the text is sent byte for byte.
                                            bytes = message.getBytes("ISO-8859-1");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (bytes != null) {
                                        (new TcpWriter()).writeTcp(this.activity, this.context, bytes, this.owner.address, this.productIndex, connectionIndex);
                                    }
                                }
                            }
                        }

                        // MDNS sends the "Hx" bytes through MulticastSender with a null first
                        // argument.
                        if (this.owner.protocol != null && this.owner.protocol.equals("MDNS")) {
                            (new MulticastSender()).send(null, bytes);
                        }
                    }
                } else {
                    if (parts[partIndex].contains("<delay>")) {
                        String[] delayParts = parts[partIndex].split("<delay>");
                        // "<delay>1500" splits into ["", "1500"], so the task sleeps for 1500 ms.
                        // A part that also contains "DROPCONNECTION" then drops the connection as
                        // well.
                        long pause = (long) Integer.parseInt(delayParts[1]);

                        try {
                            Thread.sleep(pause);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The connection is dropped with the protocol as currently resolved, which may
                    // already have been switched to "IR" by an earlier part.
                    if (parts[partIndex].contains("DROPCONNECTION")) {
                        (new ConnectionDropper()).dropConnection(this.activity, this.context, this.productIndex, this.buttonIndex, this.owner.protocol);
                    }
                }
            }
        }

    }
}
