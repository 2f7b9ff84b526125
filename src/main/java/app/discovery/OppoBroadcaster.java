package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class OppoBroadcaster implements Runnable {
    final ScanTask scanTask;

    OppoBroadcaster(ScanTask scanTask) {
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
                    Thread.sleep(1350);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }

            final long startTime = new Date().getTime();

            while ((MyAV.multicastListenSocket != null) && (MyAV.multicastListenSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {
                    InetAddress address = InetAddress.getByName("255.255.255.255");
                    String discover = "NOTIFY OREMOTE LOGIN";
                    byte[] data = discover.getBytes();
                    DatagramPacket packet = new DatagramPacket(data, data.length, address, 7624);
                    MyAV.multicastListenSocket.send(packet);
                    Thread.sleep(10000);
                    // Sends go out at about 0, 10, 20 and 30 s; the check at 40 s is the first
                    // above 32,000 ms, and closing the socket then also ends OppoListener's loop.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {
                        if (MyAV.multicastListenSocket != null) {
                            MyAV.multicastListenSocket.close();
                            MyAV.multicastListenSocket = null;
                        }
                        break;
                    }
                } else {
                    // Other states retry each second without sending.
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
