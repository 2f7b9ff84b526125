/*
 * Makes the same PIN dialog call as ShowPinEntry; PollThread posts it when keyPressCounter is 2
 * and view 50010 is absent.
 */
package app.device;

import app.ui.PinDialog;

class ShowPinEntryRetry implements Runnable {

    private final PollThread thread;

    ShowPinEntryRetry(PollThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new PinDialog().showPinEntry(thread.owner.activity, thread.context, "PIN", 999);
    }
}
