/*
 * Battery-not-low condition: it applies to a work item whose constraints require the battery not
 * to be low, and a false Boolean state from the tracker counts as constrained.
 */
package app.constraints;

import android.content.Context;

import app.tracker.ConstraintTrackers;
import handler.PsWakeHandler;
import command.AppCommandSender;

public class BatteryNotLowTracker extends ConstraintTracker<Boolean> {

    public BatteryNotLowTracker(Context context, PsWakeHandler taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getBatteryTracker());
    }

    @Override
    boolean isConstraintMet(AppCommandSender workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean isConstrained(Boolean b) {
        return !b;
    }
}
