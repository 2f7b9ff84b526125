/*
 * Process-wide mutable state shared through public static fields: three sockets, two s_2
 * collections, fixed 100-slot arrays of builders, buffers and pending commands, and flags, hosts
 * and a timestamp. Nothing here synchronises access, so callers must coordinate their own reads
 * and writes.
 */
package app.state;

import app.raltevio.RalteVio;
import app.raltevio.SourceEntry;

import g0.s_2;

import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NetworkState {

    public static DatagramSocket unicastSocket;
    public static DatagramSocket broadcastSocket;
    public static MulticastSocket multicastSocket;

    public static s_2<RalteVio> callbacks = new s_2<>();
    public static s_2<SourceEntry> handlers = new s_2<>();

    public static StringBuilder[] messageBuilders = new StringBuilder[100];
    public static ByteBuffer[] packetBuffers = new ByteBuffer[100];

    /**
     * pendingCount counts entries in this 100-slot array; this class does nothing to stop it from
     * passing 100.
     */
    public static String[] pendingCommands = new String[100];
    public static int pendingCount = 0;
    public static String currentCommand = null;

    public static boolean running = false;
    public static boolean connected = false;

    public static String localHost;
    public static String remoteHost;
    public static String deviceId;

    public static long lastSeen = 0L;

    public static ArrayList<List<String>> groupList = null;

    public static boolean started = false;
    public static boolean stopped = false;

    public static String statusMessage = null;

    public static String socketUrl;
}
