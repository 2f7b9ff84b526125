/*
 * Receives either a found device with its name, or a plain text message.
 */
package app.callback;

import app.model.DeviceModel;

public interface DeviceCallback {
    void onResult(String deviceName, DeviceModel device);
    void onMessage(String message);
}
