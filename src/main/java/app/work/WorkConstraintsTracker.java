/*
 * Combines seven ConstraintTrackers into one readiness check and forwards their change events to a
 * WorkConstraintsCallback. The trackers call onConstraintsMet and onConstraintsNotMet. Met events
 * are filtered so that only ids passing every tracker reach the callback, while unmet events pass
 * straight through. One lock guards every entry point, and replaceWorkSpecs swaps the work list
 * held by all the trackers.
 */
package app.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.constraints.BatteryNotLowTracker;
import app.constraints.ConstraintTracker;
import app.constraints.DeviceIdleTracker;
import app.constraints.NetworkConnectedTracker;
import app.constraints.NetworkMeteredTracker;
import app.constraints.NetworkNotRoamingTracker;
import app.constraints.NetworkUnmeteredTracker;
import app.constraints.StorageNotLowTracker;

import app.logging.Logger;

import app.executor.TaskExecutor;

import app.model.WorkSpec;

/**
 * A class that listens for changes in constraints and propagates them to the callback.
 */
public class WorkConstraintsTracker implements ConstraintTracker.ConstraintListener {

    private static final String TAG = Logger.makeTag("WorkConstraintsTracker");

    private final ConstraintTracker<?>[] trackers;
    private final WorkConstraintsCallback callback;
    private final Object lock;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor taskExecutor,
            WorkConstraintsCallback callback) {

        // The trackers get the application context, not the caller's context.
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        this.trackers = new ConstraintTracker<?>[]{
                new BatteryNotLowTracker(appContext, taskExecutor),
                new StorageNotLowTracker(appContext, taskExecutor),
                new DeviceIdleTracker(appContext, taskExecutor),
                new NetworkConnectedTracker(appContext, taskExecutor),
                new NetworkUnmeteredTracker(appContext, taskExecutor),
                new NetworkNotRoamingTracker(appContext, taskExecutor),
                new NetworkMeteredTracker(appContext, taskExecutor)};

        this.lock = new Object();
    }

    @Override
    public void onConstraintsMet(List<String> workSpecs) {
        synchronized (lock) {
            List<String> eligibleWorkSpecIds = new ArrayList<>();
            // An id reported as met by one tracker may still be blocked by another, so each id is
            // rechecked with isReady. That takes the same lock again, which Java's reentrant
            // monitors allow. An empty result still reaches the callback.
            for (String workSpecId : workSpecs) {
                if (isReady(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    eligibleWorkSpecIds.add(workSpecId);
                }
            }

            if (callback != null) {
                callback.onAllConstraintsMet(eligibleWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintsNotMet(List<String> workSpecs) {
        // Unmet ids are forwarded without filtering, since one failing constraint is enough to
        // block the work.
        synchronized (lock) {
            if (callback != null) {
                callback.onAllConstraintsNotMet(workSpecs);
            }
        }
    }

    /**
     * Returns {@code true} if all constraints for the given work id are met.
     *
     * @param workSpecId The work id.
     * @return {@code true} if all constraints for the given work id are met.
     */
    public boolean isReady(String workSpecId) {
        synchronized (lock) {
            // Trackers are checked in array order, and the first constrained one ends the check,
            // so only that tracker is logged.
            for (ConstraintTracker tracker : trackers) {
                if (tracker.isConstrained(workSpecId)) {
                    Logger.get().debug(
                            TAG,
                            String.format("Work %s constrained by %s",
                                    workSpecId,
                                    tracker.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // All callbacks are cleared before any replace runs and restored only after every
            // replace has finished. This way no tracker can call back into this object while
            // others still hold the old list. The lock alone would not stop such a call made on
            // this same thread.
            for (ConstraintTracker<?> tracker : trackers) {
                tracker.setCallback(null);
            }
            for (ConstraintTracker<?> tracker : trackers) {
                tracker.replace(workSpecs);
            }
            for (ConstraintTracker<?> tracker : trackers) {
                tracker.setCallback(this);
            }
        }
    }

    public void reset() {
        synchronized (lock) {
            for (ConstraintTracker<?> tracker : trackers) {
                tracker.reset();
            }
        }
    }
}
