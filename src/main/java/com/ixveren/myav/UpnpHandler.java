package com.ixveren.myav;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

/** The UpnpListener service's handler on the main thread; nothing posts to it yet. */
class UpnpHandler extends Handler {

    UpnpHandler(Service service) {
        super(Looper.getMainLooper());
    }
}
