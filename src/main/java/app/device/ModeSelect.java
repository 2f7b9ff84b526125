/*
 * Runs on the UI thread, posted by PollThread for a sound-mode reply, to move the active flag in
 * NetworkState.handlers from page MyAV.lastPageIndex to the given index.
 */
package app.device;

import app.raltevio.InputManager;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

class ModeSelect implements Runnable {

    private final PollThread thread;
    private final int index;

    ModeSelect(PollThread thread, int z4) {
        this.thread = thread;
        index = z4;
    }

    @Override
    public void run() {

        // A value of -1 means no page was active yet, so nothing is switched off.
        if (MyAV.lastPageIndex != -1) {
            if (NetworkState.handlers != null)
                NetworkState.handlers.get(MyAV.lastPageIndex).setActive(false);
        }

        MyAV.lastPageIndex = index;
        NetworkState.handlers.get(MyAV.lastPageIndex).setActive(true);
        NetworkState.handlers.add(null);
        new InputManager().removeNullSources();
    }
}
