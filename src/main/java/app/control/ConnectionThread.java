/*
 * Opens one device connection on its own thread and then runs the device's start-up actions. The
 * protocol name chooses the path. MULTICAST joins a fixed group. WS and WSS hand a resolved URL to
 * SocketPool or WebSocketPool. UDP binds a datagram socket and starts a receiver. TCP and TCPSSL
 * open a socket, then start a reader. Connection state is shared through MyAV's static socket
 * arrays and productTable field 34. After a non-WS connect, the init spec in field 10 is run and
 * the first queue entry's field 11 is set to "1".
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.device.ReaderStarter;
import app.tls.TlsConnection;
import app.websocket.SocketPool;
import app.websocket.WebSocketPool;
import appletv.pairing.AppleTvLauncher;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Started only through ConnectionStarter.startThread. Its fields hold the arguments of that call
 * for run().
 */
class ConnectionThread extends Thread {
    final int deviceIndex;
    final String addressArg;
    final ConnectionStarter starter;
    final String protocolName;
    /**
     * Shifts the socket array index by slot*20 and the default UDP local port by the same amount.
     */
    final int slot;
    final ComponentActivity uiActivity;
    final Context uiContext;

    ConnectionThread(ConnectionStarter starter, String protocolName, int deviceIndex, String addressArg, ComponentActivity uiActivity, Context uiContext, int slot) {
        this.starter = starter;
        this.protocolName = protocolName;
        this.deviceIndex = deviceIndex;
        this.addressArg = addressArg;
        this.uiActivity = uiActivity;
        this.uiContext = uiContext;
        this.slot = slot;
    }

    @Override
    public void run() {
        String protocol = this.protocolName;
        String headerSpec = MyAV.productTable[this.deviceIndex][16];
        String defaultAddress = MyAV.productTable[this.deviceIndex][4];
        // Nothing is opened when productTable field 4 is null, even if an address was passed in.
        if (defaultAddress != null) {
            String address = this.addressArg;
            if (address == null) {
                address = defaultAddress;
            }
            if (protocol.equals("MULTICAST")) {
                try {
                    MyAV.multicastSockets[this.deviceIndex] = new MulticastSocket((SocketAddress) null);
                    MyAV.multicastSockets[this.deviceIndex].setReuseAddress(true);
                    // The address is the local port with any "^" removed, so "^5000" binds port
                    // 5000.
                    MyAV.multicastSockets[this.deviceIndex].bind(new InetSocketAddress(Integer.parseInt(address.replace("^", ""))));
                    MyAV.multicastSockets[this.deviceIndex].joinGroup(InetAddress.getByName("239.255.255.250"));
                } catch (SocketException e) {
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (protocol.startsWith("WS")) {
                if (address.contains("<controlip")) {
                    if (address.contains("<controlip+")) {
                        // "<controlip+N>" is the control IP with N added to its last part
                        String[] split = address.split("\\+");
                        int offset = Integer.parseInt(split[1].substring(0, 1));
                        int lastDot = MyAV.productTable[this.deviceIndex][3].lastIndexOf(".");
                        String prefix = MyAV.productTable[this.deviceIndex][3].substring(0, lastDot + 1);
                        String[][] products = MyAV.productTable;
                        int device = this.deviceIndex;
                        int lastPart = offset + Integer.parseInt(products[device][3].substring(lastDot + 1, MyAV.productTable[device][3].length()));
                        address = address.replace("<controlip+" + offset + ">", prefix + lastPart);
                    } else {
                        address = address.replace("<controlip>", MyAV.productTable[this.deviceIndex][3]);
                    }
                }
                // The placeholder is left in place when cookie field 38 is null.
                if (address != null && address.contains("<authcookie>")) {
                    String authCookie = MyAV.productTable[this.deviceIndex][38];
                    if (authCookie != null) {
                        address = address.replace("<authcookie>", authCookie);
                    }
                }
                if (protocol.startsWith("WSS")) {
                    List<String> headers = null;
                    // Headers in field 16 are separated by "%@". A null spec or "NOHEADERS" passes
                    // a null list.
                    if (headerSpec != null && !headerSpec.equals("NOHEADERS")) {
                        headers = new ArrayList<>();
                        String[] headerParts = headerSpec.split("%@");
                        int length = headerParts.length;
                        int k = 0;
                        while (k < length) {
                            headers.add(headerParts[k]);
                            k++;
                        }
                    }
                    new WebSocketPool(this.uiActivity, this.uiContext, address, this.deviceIndex, MyAV.productTable[this.deviceIndex][10], this.deviceIndex, headers);
                } else {
                    Boolean[] flags = SocketPool.connecting;
                    // The device's connecting flag is set to FALSE only when it has never been
                    // set.
                    if (flags != null && flags[this.deviceIndex] == null) {
                        flags[this.deviceIndex] = Boolean.FALSE;
                    }
                    new SocketPool(this.uiActivity, this.uiContext, address, this.deviceIndex, MyAV.productTable[this.deviceIndex][10], this.deviceIndex);
                }
            } else {
                String connectSpec = MyAV.productTable[this.deviceIndex][10];
                // A connect spec starting with "$CONNECT-" skips both the init block and the 150
                // ms pause below.
                boolean connectCommand = connectSpec != null ? connectSpec.startsWith("$CONNECT-") : false;
                try {
                    if (protocol.equals("UDP")) {
                        // Address is either "remotePort" or "localPort--remotePort"
                        int localPort = this.deviceIndex + 45400 + (this.slot * 20);
                        int valid = 0;
                        int remotePort = 0;
                        if (address.contains("--")) {
                            String[] ports = address.split("--");
                            if (MyAV.isInteger(ports[0])) {
                                localPort = Integer.parseInt(ports[0]);
                                valid = 1;
                            }
                            if (MyAV.isInteger(ports[1])) {
                                remotePort = Integer.parseInt(ports[1]);
                            } else {
                                valid = 0;
                            }
                        } else if (MyAV.isInteger(address)) {
                            remotePort = Integer.parseInt(address);
                            valid = 1;
                        }
                        if (valid == 1) {
                            try {
                                int socketIndex = this.deviceIndex;
                                int currentSlot = this.slot;
                                if (currentSlot > 0) {
                                    socketIndex += currentSlot * 20;
                                }
                                if (MyAV.udpDataSockets[socketIndex] != null) {
                                    // An existing socket at this index is disconnected before it
                                    // is replaced.
                                    MyAV.udpDataSockets[socketIndex].disconnect();
                                }
                                MyAV.udpDataSockets[socketIndex] = new DatagramSocket((SocketAddress) null);
                                MyAV.udpDataSockets[socketIndex].setReuseAddress(true);
                                // The receiver is started before the bind, and is skipped only for
                                // products whose field 0 is "MICROSOFT".
                                boolean microsoft = (MyAV.productTable == null || MyAV.productTable[this.deviceIndex][0] == null || !MyAV.productTable[this.deviceIndex][0].equals("MICROSOFT")) ? false : true;
                                if (!microsoft) {
                                    MyAV.startUdpReceiver(this.deviceIndex, socketIndex, remotePort);
                                }
                                MyAV.udpDataSockets[socketIndex].bind(new InetSocketAddress(localPort));
                                MyAV.productTable[this.deviceIndex][34] = "1";
                            } catch (SocketException e3) {
                                System.out.println("UDP======ERROR==" + e3);
                            }
                        }
                    }
                    if (protocol.startsWith("TCP")) {
                        int socketIndex = this.deviceIndex;
                        int currentSlot = this.slot;
                        if (currentSlot > 0) {
                            socketIndex += currentSlot * 20;
                        }
                        // Both paths use the control IP in field 3 and parse the address as the
                        // remote port.
                        if (protocol.startsWith("TCPSSL")) {
                            new TlsConnection().connect(this.uiActivity, this.uiContext, protocol, MyAV.productTable[this.deviceIndex][3], this.deviceIndex, Integer.parseInt(address), Boolean.FALSE, null);
                        } else {
                            MyAV.tcpSockets[socketIndex] = new Socket(MyAV.productTable[this.deviceIndex][3], Integer.parseInt(address));
                        }
                        MyAV.productTable[this.deviceIndex][34] = "1";
                        MyAV.tcpSockets[socketIndex].setKeepAlive(true);
                        // The reader uses the same shifted index with a 1024-byte buffer.
                        // ConnectionDropper waits on ReaderStarter.ready for this device.
                        new ReaderStarter().startReader(socketIndex, this.deviceIndex, 1024);
                    }
                } catch (Exception e4) {
                    System.out.println("TCP===ERROR==169==" + e4);
                    e4.printStackTrace();
                }
                String initSpec = MyAV.productTable[this.deviceIndex][10];
                // The format "delayMillis----action" means the action runs after the delay.
                // "500----A%@B" waits 500 ms, then sends A and B 10 ms apart.
                if (initSpec != null && initSpec.length() > 0 && MyAV.productTable[this.deviceIndex][10].contains("----") && !connectCommand) {
                    // Format: "delayMillis----action"
                    String[] initParts = MyAV.productTable[this.deviceIndex][10].split("----");
                    int delay = Integer.parseInt(initParts[0]);
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e5) {
                            e5.printStackTrace();
                        }
                    }
                    if (initParts[1] != null && (initParts[1].equals("APPLETV") || initParts[1].equals("PLAYSTATION"))) {
                        // The Apple TV launch runs only for slot 0 and uses field 42 as a number.
                        // The PlayStation wake runs only for plain "TCP".
                        if (initParts[1].equals("APPLETV") && this.slot < 1) {
                            AppleTvLauncher appleTvLauncher = new AppleTvLauncher();
                            ComponentActivity componentActivity = this.uiActivity;
                            Context context = this.uiContext;
                            int device = this.deviceIndex;
                            appleTvLauncher.launch(componentActivity, context, device, Integer.parseInt(MyAV.productTable[device][42]));
                        }
                        if (initParts[1].equals("PLAYSTATION") && protocol.equals("TCP")) {
                            new PlaystationWakeThread(this).start();
                        }
                    } else if (initParts[1].contains("%@")) {
                        String[] commands = initParts[1].split("%@");
                        int length = commands.length;
                        String suffix = MyAV.productTable[this.deviceIndex][6];
                        for (int k = 0; k < length; k++) {
                            // Each listed command is wrapped in the device prefix (field 5) and
                            // suffix (field 6), with 9999 as the position.
                            CommandSender.send(this.uiActivity, this.uiContext, MyAV.productTable[this.deviceIndex][5] + commands[k] + suffix, this.deviceIndex, commands[k], 9999, null, null);
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e6) {
                                e6.printStackTrace();
                            }
                        }
                        MyAV.commandQueueTable[this.deviceIndex][0][11] = "1";
                    } else {
                        MyAV.commandQueueTable[this.deviceIndex][0][11] = "1";
                        new RequestSender().send(this.uiActivity, this.uiContext, this.deviceIndex, 9999, initParts[1], null, null, null);
                    }
                }
                // Every non-WS path reaches this line, so field 11 of the first queue entry is set
                // whether or not an init spec ran.
                MyAV.commandQueueTable[this.deviceIndex][0][11] = "1";
                if (!connectCommand) {
                    try {
                        Thread.sleep(150L);
                    } catch (InterruptedException e7) {
                        e7.printStackTrace();
                    }
                }
                // The multicast receiver starts only after the init block and the pause.
                if (protocol.equals("MULTICAST")) {
                    MyAV.productTable[this.deviceIndex][34] = "1";
                    MyAV.startMulticastReceiver(this.deviceIndex);
                }
            }
        }
    }
}
