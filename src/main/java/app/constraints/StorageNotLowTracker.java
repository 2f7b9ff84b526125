/*
 * Storage-not-low condition: it applies when a work item's constraints require storage not to be
 * low, and a false Boolean state from the tracker given to the superclass counts as constrained.
 */
package app.constraints;

import android.content.Context;

import app.tracker.ConstraintTrackers;
import handler.PsWakeHandler;
import command.AppCommandSender;

public class StorageNotLowTracker extends ConstraintTracker<Boolean> {

    public StorageNotLowTracker(Context context, PsWakeHandler taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean isConstraintMet(AppCommandSender workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isConstrained(Boolean state) {
        return !state;
    }
}
