/*
 * Runs a RemotePlaySession for the parent connection's device on its own thread, using the control
 * IP from productTable field 3.
 */
package app.control;

import app.pairing4.RemotePlaySession;
import com.ixveren.myav.MyAV;

class PlaystationWakeThread extends Thread {
    final ConnectionThread connection;

    PlaystationWakeThread(ConnectionThread connectionThread) {
        this.connection = connectionThread;
    }

    @Override
    public void run() {
        new RemotePlaySession().connectSession(this.connection.uiActivity, this.connection.uiContext, MyAV.productTable[this.connection.deviceIndex][3], this.connection.deviceIndex);
    }
}
