/*
 * A lazily created singleton that owns one battery, one network, one storage and one wifi tracker,
 * all built with the application context and the same task executor.
 */
package app.tracker;

import android.content.Context;

import app.executor.TaskExecutor;

public class ConstraintTrackers {
    private static ConstraintTrackers instance;

    private BatteryTracker batteryTracker;
    private NetworkTracker networkTracker;
    private StorageTracker storageTracker;
    private WifiTracker wifiTracker;

    private ConstraintTrackers(Context context, TaskExecutor taskExecutor) {

        Context appContext = context.getApplicationContext();

        batteryTracker = new BatteryTracker(appContext, taskExecutor);
        networkTracker = new NetworkTracker(appContext, taskExecutor);
        storageTracker = new StorageTracker(appContext, taskExecutor);
        wifiTracker = new WifiTracker(appContext, taskExecutor);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context and
     * executor of the first call are used, and later arguments are ignored.
     */
    public static synchronized ConstraintTrackers getInstance(Context context, TaskExecutor taskExecutor) {

        if (instance == null) {
            instance = new ConstraintTrackers(context, taskExecutor);
        }

        return instance;
    }

    public BatteryTracker getBatteryTracker() { return batteryTracker; }
    public NetworkTracker getNetworkTracker() { return networkTracker; }
    public StorageTracker getStorageTracker() { return storageTracker; }
    public WifiTracker getWifiTracker() { return wifiTracker; }
}
