/*
 * Connected-network condition for work items whose required network type is CONNECTED, judged
 * against a PlaybackController state from the shared ConstraintTrackers.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.tracker.ConstraintTrackers;
import work.PlaybackController;
import handler.PsWakeHandler;
import common.NetworkCondition;
import command.AppCommandSender;

public class NetworkConnectedTracker extends ConstraintTracker<PlaybackController> {


    public NetworkConnectedTracker( Context context, PsWakeHandler taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getStorageTracker());
    }



    @Override
    boolean isConstraintMet(AppCommandSender workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkCondition.CONNECTED;
    }

    @Override
    boolean isConstrained(PlaybackController state) {
         // From API 26 the connection must also be validated, so connected but unvalidated still
         // counts as constrained; earlier releases check connectivity alone.
         if (Build.VERSION.SDK_INT >= 26) {
            return !(state.isConnected() && state.isValidated());
        } else {
            return !state.isConnected();
        }

    }
}
