package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * BLE beacon scan for API 18 to 20, through BluetoothAdapter.startLeScan; rows are kept as
 * BleScanner keeps them. That API has no scan modes, so the mode is not used.
 */
public class LegacyBleScanner {

    public void startScan(int scanMode) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                BleScanner.record(device.getAddress(), device.getName(), rssi);
            }
        };
        adapter.startLeScan(callback);
        BleScanner.stopLater(new Runnable() {
            public void run() {
                adapter.stopLeScan(callback);
            }
        });
    }
}
