/*
 * Runs on the UI thread, posted by PollThread after an input reply, to clear every selection in
 * NetworkState.callbacks and mark the entry at MyAV.lastLayerIndex.
 */
package app.device;

import app.raltevio.InputManager;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

class InputSelect implements Runnable {

    private final PollThread thread;

    InputSelect(PollThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        int jn = NetworkState.callbacks.size();
        for (int i = 0; i < jn; i++) {
            NetworkState.callbacks.get(i).setSelected(false);
        }

        // An index below 0 or past the end leaves nothing selected; only a selection appends a
        // null and calls removeNullInputs.
        if (MyAV.lastLayerIndex >= 0 && jn > MyAV.lastLayerIndex) {
            NetworkState.callbacks.get(MyAV.lastLayerIndex).setSelected(true);

            if (NetworkState.callbacks != null) {
                NetworkState.callbacks.add(null);
                new InputManager().removeNullInputs();
            }
        }

    }
}
