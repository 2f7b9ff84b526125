package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

class KeeneBroadcaster implements Runnable {
    final ScanTask scanTask;

    KeeneBroadcaster(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        while (MyAV.networkState == 1) {
            try {
                Thread.sleep(190);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        try {
            // A manual search delays the first send by 950 ms.
            if (scanTask.manualSearch == true) {
                try {
                    Thread.sleep(950);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }


            final long startTime = new Date().getTime();

            // The loop needs the socket ScanTask bound to port 30303; if ScanTask left the field
            // null, nothing is sent.
            while ((scanTask.scanner.keeneSocket != null) && (scanTask.scanner.keeneSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {

                    InetAddress address = InetAddress.getByName("255.255.255.255");
                    String discover = "disD";
                    byte[] data = discover.getBytes();
                    DatagramPacket packet = new DatagramPacket(data, data.length, address, 30303);
                    scanTask.scanner.keeneSocket.send(packet);
                    Thread.sleep(9000);
                    // Elapsed time is checked after each 9 s sleep: sends go out at about 0, 9 and
                    // 18 s, and the check at 27 s is the first above 22,000 ms.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 22000) {
                        if (scanTask.scanner.keeneSocket != null) {
                            scanTask.scanner.keeneSocket.close();
                            scanTask.scanner.keeneSocket = null;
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
    }
}
