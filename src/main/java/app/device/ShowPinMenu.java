/*
 * Rebuilds the main screen on the UI thread after PollThread stores a new PIN.
 */
package app.device;

import app.ui.MainScreenBuilder;

import com.ixveren.myav.MyAV;

class ShowPinMenu implements Runnable {

    private final PollThread thread;

    ShowPinMenu(PollThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // With no primary layout (999), the current layout is built in mode 0. Otherwise it is
        // built in mode 1, unless no layout is current.
        if (MyAV.primaryLayout == 999) {
            new MainScreenBuilder().buildScreen(thread.owner.activity, thread.context, MyAV.currentLayout, 0);
        } else {
            if (MyAV.currentLayout != 999) {
                new MainScreenBuilder().buildScreen(thread.owner.activity, thread.context, MyAV.currentLayout, 1);
            }
        }
    }
}
