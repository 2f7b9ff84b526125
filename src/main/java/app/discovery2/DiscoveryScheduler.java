package app.discovery2;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Asks the network for the mDNS services MdnsDiscovery understands. One query packet holding a PTR
 * question per service goes to 224.0.0.251:5353 through MulticastSender every 10 s; the answers
 * arrive on MdnsDiscovery's socket. It stops when discovery ends (pendingCount 1), when mDNS is off
 * (mdnsAutoDiscovery 999) or, for a limit other than 1, after that many seconds.
 */
public class DiscoveryScheduler {

    public static boolean scheduling = false;

    static final String[] SERVICES = {"_airplay._tcp.local", "_amzn-wplay._tcp.local", "_tivo-remote._tcp.local",
            "_viziocast._tcp.local", "_androidtvremote2._tcp.local"};

    public void start() {
        if (scheduling) return;
        scheduling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] query = buildQuery();
                long timeStart = new Date().getTime();
                while (NetworkState.pendingCount != 1 && MyAV.mdnsAutoDiscovery != 999) {
                    long wait = 1000;
                    // MdnsDiscovery opens the socket once the network is up
                    if (MyAV.networkState == 0 && NetworkState.multicastSocket != null) {
                        new MulticastSender().send(null, query);
                        wait = 10000;
                    }
                    if (MyAV.mdnsAutoDiscovery != 1 && new Date().getTime() - timeStart > MyAV.mdnsAutoDiscovery * 1000L) {
                        break;
                    }
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                scheduling = false;
            }
        }).start();
    }

    /**
     * A DNS query with id 0, no flags and one PTR (type 12), class IN question per service.
     */
    static byte[] buildQuery() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = {0, 0, 0, 0, 0, (byte) SERVICES.length, 0, 0, 0, 0, 0, 0};
        out.write(header, 0, header.length);
        for (String service : SERVICES) {
            for (String label : service.split("\\.")) {
                byte[] b = label.getBytes(StandardCharsets.UTF_8);
                out.write(b.length);
                out.write(b, 0, b.length);
            }
            out.write(0);
            out.write(0);
            out.write(12);
            out.write(0);
            out.write(1);
        }
        return out.toByteArray();
    }
}
