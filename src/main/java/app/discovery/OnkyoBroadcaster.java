package app.discovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import app.data.TemplateExpander;

class OnkyoBroadcaster implements Runnable {
    final ScanTask scanTask;

    OnkyoBroadcaster(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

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
                    Thread.sleep(550);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            final long startTime = new Date().getTime();

            byte data[];
            // Both template parts are expanded by TemplateExpander, with the "!xECNQSTN" text
            // between them; the result is built once and resent unchanged.
            String discoverstring = "ISCP;Dc0;Dc0;Dc0;"
                    + "Dc16;Dc0;Dc0;Dc0;Dc10;Dc1;Dc0;Dc0;Dc0;";
            discoverstring = (TemplateExpander.expandTemplate(discoverstring, null)
                    + "!xECNQSTN");
            discoverstring += TemplateExpander.expandTemplate(";Dc13;", null);
            data = discoverstring.getBytes();
            while ((MyAV.udpSocket != null) && (MyAV.udpSocket.isClosed() == false)) {
                int state = MyAV.networkState;
                if (state == 10) {
                    break;
                }
                if (state == 0) {
                    InetAddress address = InetAddress.getByName("255.255.255.255");

                    DatagramPacket packet = new DatagramPacket(data, data.length, address, 60128);
                    MyAV.udpSocket.send(packet);
                    Thread.sleep(10000);
                    // Sends go out at about 0, 10, 20 and 30 s; the check after the fourth sleep
                    // is the first above 32,000 ms, and closing the socket then also ends
                    // OnkyoListener's loop.
                    long time = ((new Date()).getTime() - startTime);
                    if (time > 32000) {
                        if (MyAV.udpSocket != null) {
                            MyAV.udpSocket.close();
                            MyAV.udpSocket = null;
                        }
                        break;
                    }
                } else {
                    // Other states retry every second without sending.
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
