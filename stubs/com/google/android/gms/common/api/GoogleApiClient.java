// Stand-in for Play services' GoogleApiClient (a Play service connection). Plain stand-in: the
// connection to the watch's data layer opens and closes without a device behind it.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void blockingConnect(long timeout, TimeUnit unit) {
    }

    public void disconnect() {
    }
}
