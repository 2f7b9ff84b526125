// Stand-in for Play services' WearableListenerService, under its shrunk name: a Service whose
// a(o) is onMessageReceived. No watch is connected here, so messages come only from a test's call.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class x extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void a(o messageEvent) {
    }
}
