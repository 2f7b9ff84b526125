// Stand-in for Play services' Wear data layer wearable.MessageApi. Plain stand-in: with no
// device connected a message goes nowhere.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

public class MessageApi {
    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
    }
}
