/*
 * Opens the PIN dialog on the UI thread; PollThread posts it on every turn while
 * MyAV.keyPressCounter is 1.
 */
package app.device;

import app.ui.PinDialog;

class ShowPinEntry implements Runnable {

    private final PollThread thread;

    ShowPinEntry(PollThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new PinDialog().showPinEntry(thread.owner.activity, thread.context, "PIN", 999);
    }
}
