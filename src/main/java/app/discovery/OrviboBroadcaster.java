/*
 * Broadcasts a fixed 6-byte request to the subnet broadcast address on port 10000 every 2 s
 * through NetworkState.unicastSocket, which OrviboListener reads replies from. After networkState
 * leaves 1 it waits 250 ms, plus 650 ms on a first run, then stops when the socket is gone,
 * networkState is 10, or more than 12 s have passed.
 */
package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import app.state.NetworkState;

class OrviboBroadcaster implements Runnable {
    final ScanTask scanTask;

    OrviboBroadcaster(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    public void run() {
        while (MyAV.networkState == 1) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        try {

            if (MyAV.firstRunFlag == true) {
                try {
                    Thread.sleep(650);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            final long startTime = new Date().getTime();

            System.out.println("orvibo==Searching for orvibo StringsAndThings.orvibodgram=" + NetworkState.unicastSocket);

            // These bytes encode as hex "686400067161", which OrviboListener's check excludes, so
            // copies of this request received on the shared socket are ignored there.
            byte data[] = {(byte) 0x68, (byte) 0x64, (byte) 0x00, (byte) 0x06, (byte) 0x71, (byte) 0x61};

            while ((NetworkState.unicastSocket != null) && (NetworkState.unicastSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }

                if (state == 0) {


                    System.out.println("ORVIBO===sending=1 ORVIBO SHOUTOUT=" + MyAV.subnetPrefix);
                    InetAddress address = InetAddress.getByName(MyAV.subnetPrefix + "255");
                    DatagramPacket packet = new DatagramPacket(data, 6, address, 10000);
                    NetworkState.unicastSocket.send(packet);
                    Thread.sleep(2000);
                    // Sends go out at about 0, 2, 4, 6, 8, 10 and 12 s; the check at 14 s is the
                    // first above 12,000 ms.
                    long time = ((new Date()).getTime() - startTime);
                    // The loop ends here either way; when the socket stays open, OrviboListener
                    // keeps reading until its own 32 s limit.
                    if (time > 12000 && NetworkState.unicastSocket != null) {
                        if ((MyAV.makeList.indexOf("ORVIBO") < 0)) {
                            //dont destroy watchlisteners if there's a device here
                            NetworkState.unicastSocket.close();
                            NetworkState.unicastSocket = null;
                        }
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SocketException ste) {
            System.err.println(ste);
        } catch (IOException ste2) {
            ste2.printStackTrace();
        } catch (InterruptedException ste2) {
            ste2.printStackTrace();
        }

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    }
}
