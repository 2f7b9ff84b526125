/*
 * Applies a power state to a NetworkState.callbacks entry on the UI thread, posted by PollThread
 * with the entry's position from indexOfProdOrder.
 */
package app.device;

import app.raltevio.InputManager;
import app.state.NetworkState;

class PowerStateUpdate implements Runnable {

    private final PollThread thread;
    private final int index;
    private final String state;

    PowerStateUpdate(PollThread thread, int j4, String group) {
        this.thread = thread;
        index = j4;
        state = group;
    }

    @Override
    public void run() {
        // A position of -1 or a null state changes nothing. PWON sets group 1, and any other
        // state, such as PWOFF, sets 0.
        if (index > -1) {
            if (state != null) {
                if (state.equals("PWON")) {
                    NetworkState.callbacks.get(index).setGroup(1);
                } else {
                    NetworkState.callbacks.get(index).setGroup(0);
                }


                if (NetworkState.callbacks != null) {
                    NetworkState.callbacks.add(null);
                    new InputManager().removeNullInputs();
                }

            }
        }
    }
}
