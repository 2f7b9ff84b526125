/*
 * Sends a fixed 32-byte discovery packet to the subnet broadcast address on port 9736 every 10 s
 * through DeviceScanner.lgSocket, the socket LgListener reads replies from. After waiting out
 * networkState 1 and, on a first run, 350 ms more, it loops until the socket is gone, networkState
 * is 10, or more than 32 s have passed, at which point it closes and clears the socket.
 */
package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class LgBroadcaster implements Runnable {
    final ScanTask scanTask;

    LgBroadcaster(ScanTask scanTask) {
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
                    Thread.sleep(350);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }

            final long startTime = new Date().getTime();

            // The first eight bytes are fixed values and bytes 8 to 31 are all set to 1.
            byte[] discoverstring = new byte[32];
            discoverstring[0] = (byte) -86;
            discoverstring[1] = (byte) 23;
            discoverstring[2] = (byte) 2;
            discoverstring[3] = (byte) 0;
            discoverstring[4] = (byte) 1;
            discoverstring[5] = (byte) 0;
            discoverstring[6] = (byte) 0;
            discoverstring[7] = (byte) 0;
            int ifb = 7;
            for (ifb = 8; ifb < 32; ifb++) {
                discoverstring[ifb] = (byte) 1;
            }
            while ((scanTask.scanner.lgSocket != null) && (scanTask.scanner.lgSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {
                    // The target is subnetPrefix with "255" appended, so a prefix of "192.168.1."
                    // gives 192.168.1.255.
                    InetAddress address = InetAddress.getByName(MyAV.subnetPrefix + "255");
                    DatagramPacket packet = new DatagramPacket(discoverstring, discoverstring.length, address, 9736);
                    scanTask.scanner.lgSocket.send(packet);
                    Thread.sleep(10000);

                    // Sends go out at about 0, 10, 20 and 30 s; the check after the fourth sleep,
                    // at 40 s, is the first above 32,000 ms.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {
                        if (scanTask.scanner.lgSocket != null) {
                            scanTask.scanner.lgSocket.close();
                            scanTask.scanner.lgSocket = null;
                        }
                        break;
                    }
                } else {
                    // States other than 0 and 10 pause 1 s without sending, and the elapsed time
                    // still counts.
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
