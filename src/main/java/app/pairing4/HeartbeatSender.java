package app.pairing4;

import android.content.Context;

import androidx.activity.ComponentActivity;

import java.net.InetAddress;

import app.control.PacketSender;

/**
 * Sends a PlayStation ("UDP-PS") packet on the Remote Play UDP route: port 9296 of the console,
 * the way RemotePlaySession sends its own session packets.
 */
public class HeartbeatSender {
    public void sendPacket(ComponentActivity activity, Context context, byte[] bytes, int product, InetAddress host) {
        new PacketSender().sendPacket(activity, context, null, bytes, "9296", "UDP", 999, product, host);
    }
}
