/*
 * Reads UDP discovery rules from the discovery table of the app's SQLite database, installing that
 * database first when the file check fails, and uses them to probe the local network. Each loaded
 * table row fills one slot of the parallel arrays below. Each slot with a nonzero remote port gets
 * two threads that share the socket in MyAV.udpSockets[k]. A receiver turns each reply into a
 * model, a MAC and a port with the row's regexes, looks up the product and hands matches to
 * DeviceProber. A sender repeats the row's payload every 10 seconds. MyAV.networkState gates both
 * threads, and about 32 seconds of sending or receiving closes the slot's socket.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.ProductLookup;
import app.state.IrDatabaseHelper;
import startup.DatabaseInstaller;

import com.ixveren.myav.DeviceDiscovery.GetMacFromArpCache;
import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DatabaseDiscoveryScanner {
    /**
     * Milliseconds each receiver thread waits after networkState leaves 1 before it starts
     * receiving; it is public, so callers can change it before calling startDiscovery.
     */
    public int startDelayMs = 30;

    /**
     * Parallel arrays indexed by slot, where cursor row i fills slot i; they hold 20 slots and are
     * never cleared, so values from an earlier call on the same instance stay in place.
     */
    String[] entryIds = new String[20];
    /**
     * Local port for each slot's socket, resolved from localPortSpecs by the receiver thread.
     */
    int[] localPorts = new int[20];
    /**
     * A zero remote port means the slot gets no threads; only rows that pass the filter below set
     * it.
     */
    int[] remotePorts = new int[20];
    String[] targetAddresses = new String[20];
    String[] probePayloads = new String[20];
    String[] localPortSpecs = new String[20];
    String[] sourcePatterns = new String[20];
    String[] responsePatterns = new String[20];
    String[] altPatterns = new String[20];
    String[] extraFields = new String[20];
    String[] fallbackMacPatterns = new String[20];
    String[] ackPatterns = new String[20];
    String[] ignorePatterns = new String[20];
    String[] replaceRules = new String[20];
    String[] macPatterns = new String[20];
    String[] macFormats = new String[20];

    public void startDiscovery(
            final Context context,
            final Activity activity,
            boolean force,
            String discoveryId
            ){

        // Checks the database file under MyAV.filesPath; if the check fails, prepareMainDatabase
        // installs it before the helper opens "myDB" by name.
        boolean exists =  (new DatabaseInstaller()).isDatabaseValid(MyAV.filesPath +  "databases/myDB");
        System.out.println("UPDATEPF==52t found exists="+exists);
        if(exists == false) {
            (new DatabaseInstaller()).prepareMainDatabase(activity, context);
        }

        System.out.println("UPDATEPF==52t found exists="+exists);

        IrDatabaseHelper helper = new IrDatabaseHelper(context, "myDB", null, 1);
        SQLiteDatabase database = helper.getReadableDatabase();
        // Columns are read by position: 0 id, 1 remote port, 2 target address, 3 payload, 4 local
        // port spec, 5 to 11 regex and extra fields, 12 a "true" flag, 14 to 16 replace rules and
        // MAC settings; column 13 is not read.
        Cursor cursor = database.rawQuery("SELECT * FROM discovery", null);
        boolean create = false;
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                String value;
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    value = cursor.getString(12);
                    // create is recomputed for every row, so only this row's column 12 counts, and
                    // only the exact text "true" sets it.
                    create = (value != null && value.equals("true"));
                    entryIds[i] = cursor.getString(0);

                    if (entryIds[i] != null) {
                        // A row is loaded when its id is in MyAV.makeList, when force is set, or
                        // when its own flag is true; other rows leave their slot's remote port as
                        // it was, which is zero on a fresh instance.
                        if (MyAV.makeList.indexOf(entryIds[i]) > -1 || force == true || create == true) {
                            // parseInt throws NumberFormatException on a non-numeric port column,
                            // and that ends the whole call.
                            remotePorts[i] = Integer.parseInt(cursor.getString(1));
                            // The <lansubnet> placeholder is swapped for MyAV.subnetPrefix, so one
                            // row can target the current local network.
                            targetAddresses[i] = cursor.getString(2).replace("<lansubnet>", MyAV.subnetPrefix);
                            probePayloads[i] = cursor.getString(3);
                            localPortSpecs[i] = cursor.getString(4);
                            sourcePatterns[i] = cursor.getString(5);
                            responsePatterns[i] = cursor.getString(6);
                            altPatterns[i] = cursor.getString(7);
                            extraFields[i] = cursor.getString(8);
                            fallbackMacPatterns[i] = cursor.getString(9);
                            ackPatterns[i] = cursor.getString(10);
                            ignorePatterns[i] = cursor.getString(11);
                            replaceRules[i] = cursor.getString(14);
                            macPatterns[i] = cursor.getString(15);
                            macFormats[i] = cursor.getString(16);
                        }
                    }
                }//for
            }
        }
        // Both are closed before any thread starts; the threads work only from the values copied
        // into the arrays.
        cursor.close();
        helper.close();


        // Slots start one after another, and each loaded slot adds the 500 ms pause below to the
        // time this method takes.
        for(int slot = 0; slot < 20; slot++) {
            if (remotePorts[slot] != 0) {
                // k is a final copy of the slot index so the anonymous Runnables can capture it.
                final int k = slot;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            try {
                                // RANDOM picks a local port from 50000 to 59999, since
                                // nextInt(10000) yields 0 to 9999; any other text must parse as a
                                // port number.
                                if (localPortSpecs[k].equals("RANDOM")) {
                                    localPorts[k] = new Random().nextInt(10000) + 50000;
                                } else {
                                    localPorts[k] = Integer.parseInt(localPortSpecs[k]);
                                }
                                // The socket is created unbound so that address reuse can be
                                // enabled before bind, which is when that option takes effect.
                                MyAV.udpSockets[k] = new DatagramSocket(null);
                                MyAV.udpSockets[k].setReuseAddress(true);
                                MyAV.udpSockets[k].bind(new InetSocketAddress(localPorts[k]));
                            } catch (SocketException e) {
                                e.printStackTrace();
                            }


                        // Holds off while MyAV.networkState is 1, checking every 180 ms.
                        while (MyAV.networkState== 1) {
                            try {
                                Thread.sleep(180);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            try {
                                // The startTime for the 32-second limit is taken only after this
                                // delay.
                                Thread.sleep(startDelayMs);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            long startTime = (new Date()).getTime();
                            // Runs until the slot's socket is closed or removed, or networkState
                            // becomes 10; only state 0 does any work in the body.
                            while ((MyAV.udpSockets != null) && (MyAV.udpSockets[k] != null) && (MyAV.udpSockets[k].isClosed() == false) && (MyAV.networkState != 10)) {
                                if (MyAV.networkState == 0) {
                                    int packetSize = 1024;
                                    byte[] buf = new byte[packetSize];
                                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                                    // receive blocks until a packet arrives, so the time limit and
                                    // the RANDOM rebinding below run only after a packet. Closing
                                    // the socket from the sender thread makes it throw
                                    // SocketException, which ends this thread.
                                    MyAV.udpSockets[k].receive(packet);
                                    // The whole 1024-byte buffer is decoded, so the regexes see
                                    // the reply text followed by any unused buffer bytes.
                                    String response = new String(buf);
                                    // InetAddress's string form contains a "/" separator; removing
                                    // it leaves the plain address used as the source.
                                    String address = ("" + packet.getAddress()).replace("/", "");
                                    InetAddress modelAddress = InetAddress.getByName(address);
                                    modelAddress.isReachable(90);
                                    String source = address;

                                    String model = null;


                                    if (responsePatterns[k] != null) {
                                        // A null match leaves model null, and that skips the
                                        // replace rules and the product lookup below.
                                        model = MyAV.regexFind(responsePatterns[k], response);
                                    }

                                    if(model != null) {
                                        // Spaces are removed and the text is upper-cased before
                                        // the rules run, so each rule's "from" text must be
                                        // written in upper case without spaces.
                                        model = model.replace(" ", "");
                                        model = model.toUpperCase(Locale.US);

                                        // rules are "from!to" pairs separated by "%@"
                                        if (replaceRules[k] != null) {
                                            // Example: rules "AB!CD%@XREPLACE!Y" on model "AB12X".
                                            // The first pair gives "CD12X". The second pair has
                                            // REPLACE stripped from its from-part and turns X into
                                            // Y, giving "CD12Y". Each pair needs text after its
                                            // "!".
                                            String[] replacements = replaceRules[k].split("%@");
                                            for (int i = 0; i < replacements.length; i++) {
                                                String[] pattern = replacements[i].split("!");
                                                model = model.replace(pattern[0].replace("REPLACE", ""), pattern[1]);
                                            }
                                        }
                                    }

                                    if(ackPatterns[k] != null){
                                         MyAV.regexFind(ackPatterns[k], response);
                                    }


                                    String fallbackMac = null;
                                    if (fallbackMacPatterns[k] != null){
                                        // This MAC is used below only when a product matched and
                                        // the MAC step leaves no value.
                                        fallbackMac = MyAV.regexFind(fallbackMacPatterns[k], response);
                                    }


                                    String portNumber = null;
                                    if (altPatterns[k] != null) {
                                        // Whatever the alternate pattern matches is passed to
                                        // DeviceProber as its final, port argument.
                                        portNumber = MyAV.regexFind(altPatterns[k], response);
                                    }
                                    if(ignorePatterns[k] != null){
                                        MyAV.regexFind(ignorePatterns[k], response);
                                    }


                                    if (model != null) {

                                        // The second pass also strips hyphens, so "ab-12 x"
                                        // reaches the lookup as "AB12X", while the replace rules
                                        // above saw "AB-12X".
                                        model = model.toUpperCase(Locale.US);
                                        model = model.replace("-", "");
                                        model = model.replace(" ", "");
                                        // The same model string fills all three model arguments. A
                                        // non-null first element of the result counts as a match
                                        // and also forms the NOMAC fallback ID.
                                        String[] answerArray = (new ProductLookup()).findProductByModels(
                                                context,
                                                source,
                                                model,
                                                model,
                                                model,
                                                null);

                                        String guidPattern = null;
                                        // The MAC comes from the row's MAC pattern applied to the
                                        // reply when the row has one, and otherwise from the ARP
                                        // cache entry for the sender's address.
                                        if(macPatterns[k] != null) {
                                            guidPattern = MyAV.regexFind(macPatterns[k], response);
                                            if(macFormats[k] != null){
                                                if(macFormats[k].contains("MACEXPAND")){
                                                    if(guidPattern != null) {
                                                        // Inserts colons into a bare MAC of at least 12
                                                        // characters, so 0011AABBCCDD becomes
                                                        // 00:11:AA:BB:CC:DD.
                                                        guidPattern = guidPattern.substring(0, 2) + ":" + guidPattern.substring(2, 4) + ":" + guidPattern.substring(4, 6) + ":" + guidPattern.substring(6, 8) + ":" + guidPattern.substring(8, 10) + ":" + guidPattern.substring(10, 12);
                                                    }
                                                }
                                            }
                                        }else{
                                            guidPattern = (new GetMacFromArpCache()).getMacAddress(context, source);
                                        }

                                        // A matched product always ends with an ID: the reply's
                                        // fallback MAC first, then "NOMAC-" plus the first lookup
                                        // value.
                                        if(answerArray[0] != null) {
                                            if (guidPattern == null && fallbackMac != null) {
                                                guidPattern = fallbackMac;
                                            }
                                            if(guidPattern == null) {
                                                guidPattern = "NOMAC-" + answerArray[0];
                                            }
                                        }

                                        // An all-zero MAC is rejected, so that device is not
                                        // probed; the chosen ID is passed twice, in both the GUID
                                        // and the MAC positions.
                                        if (answerArray[0] != null && guidPattern != null && guidPattern.equals("00:00:00:00:00:00") == false) {
                                            (new DeviceProber()).startProbe(
                                                    activity,
                                                    context,
                                                    answerArray[0],
                                                    answerArray[2],
                                                    source,
                                                    guidPattern,
                                                    model,
                                                    null,
                                                    guidPattern,
                                                    null,
                                                    null,
                                                    portNumber
                                            );
                                        }
                                    }
                                    long now = (new Date()).getTime();
                                    // Past 32 seconds the receiver closes and clears the slot,
                                    // which ends this loop unless the RANDOM block below stores a
                                    // new socket.
                                    if ((now - startTime) > 32000) {
                                        if (MyAV.udpSockets[k] != null) {
                                            MyAV.udpSockets[k].close();
                                            MyAV.udpSockets[k] = null;
                                        }
                                    }

                                    // In RANDOM mode every received packet moves the slot to a new
                                    // random port. The new socket is stored before the old one is
                                    // closed, and the sender reads MyAV.udpSockets[k] on each
                                    // send, so it switches to the new socket too.
                                    if (localPortSpecs[k].equals("RANDOM")) {
                                        localPorts[k] = new Random().nextInt(10000) + 50000;
                                        DatagramSocket previous = MyAV.udpSockets[k];
                                        MyAV.udpSockets[k] = new DatagramSocket(null);
                                        if (previous != null) {
                                            previous.close();
                                        }
                                        MyAV.udpSockets[k].setReuseAddress(true);
                                        MyAV.udpSockets[k].bind(new InetSocketAddress(localPorts[k]));
                                    }
                                }
                            }

                        } catch (SocketException e) {
                            // Also reached when the sender closes the socket during a blocked
                            // receive, which ends the receiver.
                            System.err.println("mede8 broadcast socket exeception" + e);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }//end thread
                }).start();//end new thread;

                try {
                    // Gives the receiver time to create the slot's socket; the sender's loop ends
                    // at once if the slot is still null.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Same gate as the receiver, checking every 150 ms while networkState is
                        // 1.
                        while (MyAV.networkState == 1) {
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            long startTime;


                            startTime = (new Date()).getTime();
                            while (MyAV.udpSockets[k] != null && MyAV.udpSockets[k].isClosed() == false && MyAV.networkState != 10) {
                                if (MyAV.networkState == 0) {

                                    // Each pass resolves the target again and sends from the
                                    // slot's current socket, so replies return to that socket's
                                    // local port.
                                    InetAddress address= InetAddress.getByName(targetAddresses[k]);
                                    // getBytes uses the platform default charset.
                                    byte[] sendData = probePayloads[k].getBytes();
                                    DatagramPacket sendPacket = new DatagramPacket(
                                            sendData,
                                            sendData.length,
                                            address,
                                            remotePorts[k]);
                                    if(MyAV.udpSockets != null && MyAV.udpSockets[k] != null) {
                                        MyAV.udpSockets[k].send(sendPacket);
                                    }
                                    // With the limit checked after each 10-second sleep and
                                    // networkState staying 0, a slot sends four times, at about 0,
                                    // 10, 20 and 30 seconds, before closing.
                                    Thread.sleep(10000);
                                    long now = (new Date()).getTime();
                                    if ((now - startTime) > 32000) {
                                        if(MyAV.udpSockets[k] != null) {
                                            MyAV.udpSockets[k].close();
                                        }
                                        // Closing makes the receiver's blocked receive throw, and
                                        // the null ends both loops' checks.
                                        MyAV.udpSockets[k] = null;
                                    }

                                }else{
                                    try {
                                        // Any state other than 0 pauses sending one second at a
                                        // time without ending the loop.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (SocketException e) {
                            System.out.println("med==ERROR1=" +  e.getMessage());
                        } catch(IOException e){
                            e.printStackTrace();
                            System.out.println("med==ERROR2=" +  e.getMessage());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            System.out.println("med==ERROR3=" +  e.getMessage());
                        }
                        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    }
                }).start();//end new thread;
            }
        }//end thread count
    }
}
