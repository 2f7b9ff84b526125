/*
 * Rebuilds the main screen for the current layout in mode 1 on the UI thread, posted when
 * PollThread uses up a matching focus request.
 */
package app.device;

import app.ui.MainScreenBuilder;

import com.ixveren.myav.MyAV;

class ShowMenuOnFocus implements Runnable {

    private final PollThread thread;

    ShowMenuOnFocus(PollThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new MainScreenBuilder().buildScreen(thread.owner.activity, thread.context, MyAV.currentLayout, 1);
    }
}
