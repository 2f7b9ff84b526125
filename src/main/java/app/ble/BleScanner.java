package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.ixveren.myav.MyAV;

import app.data.ProductFoundStore;

import java.util.Locale;

/**
 * BLE beacon scan for API 21 and up. Every advertiser seen becomes a BEACON row of the per-slot
 * device lists, with its signal strength in xmlUrlList, where the nearest-beacon code reads it.
 */
public class BleScanner {

    /** A scan lasts this long, or for as long as beacon discovery stays continuous (9). */
    static final long SCAN_MS = 10000;

    public void startScan(int scanMode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                record(result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi());
            }
        };
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), callback);
        stopLater(new Runnable() {
            public void run() {
                scanner.stopScan(callback);
            }
        });
    }

    /** Runs stop once the scan time is over and discovery is no longer continuous. */
    static void stopLater(final Runnable stop) {
        new Thread() {
            public void run() {
                try {
                    do {
                        Thread.sleep(SCAN_MS);
                    } while (MyAV.beaconDiscoveryTime == 9);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stop.run();
            }
        }.start();
    }

    /**
     * Adds or refreshes the BEACON row keyed by the BLE address (uuid, mac and address all hold
     * it); a new row is saved to products_found.
     */
    static synchronized void record(String address, String name, int rssi) {
        String mac = address.toLowerCase(Locale.ROOT);
        int i = MyAV.selectedDeviceList.indexOf(mac);
        boolean isNew = i < 0;
        if (isNew) {
            MyAV.selectedDeviceList.add(mac);
            i = MyAV.selectedDeviceList.indexOf(mac);
            MyAV.uniqueIdList.set(i, mac);
            MyAV.typeList.set(i, "BEACON");
            MyAV.makeList.set(i, "BEACON");
            MyAV.modelList.set(i, name != null ? name : "BEACON");
        }
        MyAV.deviceIpList.set(i, mac);
        MyAV.xmlUrlList.set(i, "" + rssi);
        if (isNew && MyAV.mainActivity != null) {
            new Thread() {
                public void run() {
                    new ProductFoundStore().saveProducts(MyAV.mainActivity, MyAV.mainActivity);
                }
            }.start();
        }
    }
}
