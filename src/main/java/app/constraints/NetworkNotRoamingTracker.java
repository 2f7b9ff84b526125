/*
 * Not-roaming condition for work items whose required network type is NOT_ROAMING, checked against
 * a PlaybackController state; below API 24 it only checks connectivity.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.tracker.ConstraintTrackers;
import work.PlaybackController;
import handler.PsWakeHandler;
import common.WorkLog;
import common.NetworkCondition;
import command.AppCommandSender;

/**
 * Note: this constraint is not supported pre API 24.
 */
public class NetworkNotRoamingTracker
        extends ConstraintTracker<PlaybackController> {

    private static final String TAG = WorkLog.tag("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingTracker(Context context,
                                    PsWakeHandler taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getStorageTracker());
    }

    @Override
    boolean isConstraintMet(AppCommandSender workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkCondition.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(PlaybackController state) {
        // Each check on an older release logs the message again before answering from connectivity
        // alone.
        if (Build.VERSION.SDK_INT < 24) {
            WorkLog.get().log(TAG,
                    "Not-roaming network constraint is not supported before API 24, "
                            + "only checking for connected state.");
            return !state.isConnected();
        }
        // Connected while roaming gives !(true && false), so the work stays constrained; connected
        // and not roaming releases it.
        return !(state.isConnected() && state.isNotRoaming());
    }
}
