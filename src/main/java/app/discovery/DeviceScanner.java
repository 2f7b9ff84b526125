/*
 * Starts device discovery on background threads according to MyAV.customDiscoveryMode: 2 or 3 runs
 * a DatabaseDiscoveryScanner pass, 1 or 3 starts a ScanTask, and 999 does nothing. The instance
 * fields hold the sockets and multicast group address that ScanTask and its listener and
 * broadcaster threads read and replace.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.net.DatagramSocket;
import java.net.InetAddress;

import app.state.NetworkState;

public class DeviceScanner {

    public static boolean listenerBusy = false;
    public static boolean scanning = false;

    public InetAddress multicastAddress;

    public DatagramSocket keeneSocket;
    public DatagramSocket lgSocket;

    public void runListeners(final Activity activity, final Context context, final Boolean manualSearch) {

        if (MyAV.customDiscoveryMode != 999) {

            System.out.println("runlisteners===firstinall==" + MyAV.firstRunFlag + " manualsearch==" + manualSearch + "isrunning" + scanning);
            if ((MyAV.customDiscoveryMode == 2 || MyAV.customDiscoveryMode == 3)) {

                new Thread(new Runnable() {
                    public void run() {
                        // Waits in 150 ms steps while another database pass holds listenerBusy; a
                        // pendingCount of 1 ends the wait early.
                        while (listenerBusy && NetworkState.pendingCount != 1) {
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }

                        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                        listenerBusy = true;
                        new DatabaseDiscoveryScanner().startDiscovery(context, activity, manualSearch, null);
                        listenerBusy = false;
                    }
                }).start();
            }

            // Mode 3 matches both branches, so the database pass and the socket scan run at the
            // same time.
            if (MyAV.customDiscoveryMode == 3 || MyAV.customDiscoveryMode == 1) {
                Thread scanTask = new Thread(new ScanTask(this, manualSearch, context, activity));
                scanTask.start();
            }
        }

    }
}
