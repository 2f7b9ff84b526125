/*
 * Starts the app's network work in a fixed order. Connections open first, then the status poller,
 * the add-device scan and MdnsDiscovery start. UpnpMulticastListener listening and dispatch,
 * UpnpSearchSender searches and DiscoveryScheduler follow. Last comes a second round of scan,
 * polling and DeviceScanner listeners, after which networkState is reset to 0.
 */
package app.discovery;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.device.StatusPoller;
import app.discovery2.DiscoveryScheduler;
import app.discovery2.MdnsDiscovery;
import app.state.NetworkState;

public class StartupRunner {

    /**
     * Opens sockets, then starts pollers, scans and discovery services; pendingCount 1 and
     * mdnsAutoDiscovery 999 suppress parts of it.
     */
    public void runStartupTasks(ComponentActivity activity, Context context) {


        MyAV.openAllConnections(activity,context);



        if (NetworkState.pendingCount != 1) {
            if (!StatusPoller.polling) {
                new StatusPoller().startPolling(activity, context);
            }
        }

        if (NetworkState.pendingCount != 1) {
            if (!AddDeviceDialog.scanRunning) {
                new AddDeviceDialog().startScan(activity, context);
            }
        }
        // MdnsDiscovery is also skipped while either activity-recreation flag is set.
        if (MyAV.mdnsAutoDiscovery != 999 && !MyAV.activityRecreating && !MyAV.wasActivityRecreating) {
            new MdnsDiscovery().start2(activity,context);
        }




        new UpnpMulticastListener().startListening(activity,context);
        new UpnpMulticastListener().dispatchMessages(activity,context);


        new UpnpSearchSender().sendSearches(activity,context);




     if (MyAV.mdnsAutoDiscovery != 999) {
         new DiscoveryScheduler().start();
     }

        System.out.println("ONKYOREC==pfmakes string=" + MyAV.makeList.toString());



        // These three start without the pendingCount and running checks used above.
        new AddDeviceDialog().startScan(activity, context);
        new StatusPoller().startPolling(activity, context);
        new DeviceScanner().runListeners(activity, context, false);
        MyAV.networkState = 0;

    }
}
