/*
 * Unmetered-network condition: it covers work items needing an UNMETERED network, plus
 * TEMPORARILY_UNMETERED ones from API 30.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.tracker.ConstraintTrackers;
import work.PlaybackController;
import handler.PsWakeHandler;
import common.NetworkCondition;
import command.AppCommandSender;

public class NetworkUnmeteredTracker
        extends ConstraintTracker<PlaybackController> {

    public NetworkUnmeteredTracker(Context context,
                                   PsWakeHandler taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getStorageTracker());
    }

    @Override
    boolean isConstraintMet(AppCommandSender workSpec) {
        // Below API 30 a TEMPORARILY_UNMETERED requirement falls through to false, so this
        // condition does not apply to such work.
        return  (workSpec.constraints.getRequiredNetworkType() == NetworkCondition.UNMETERED
                || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.getRequiredNetworkType() == NetworkCondition.TEMPORARILY_UNMETERED));
    }

    @Override
    boolean isConstrained(PlaybackController state) {
        // Either a missing connection or a metered one keeps the work constrained.
        return !state.isConnected() || state.isMetered();
    }
}
