/*
 * Device-idle condition: it applies to work items whose constraints require an idle device, and a
 * false Boolean from the tracker passed to the superclass counts as constrained.
 */
package app.constraints;

import android.content.Context;

import app.tracker.ConstraintTrackers;
import handler.PsWakeHandler;
import command.AppCommandSender;

public class DeviceIdleTracker extends ConstraintTracker<Boolean> {

    public DeviceIdleTracker(Context context, PsWakeHandler taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getWifiTracker());
    }

    @Override
    boolean isConstraintMet(AppCommandSender workSpec) {
        return workSpec.constraints.requiresDeviceIdle();
    }

    @Override
    boolean isConstrained(Boolean b) {
        return !b;
    }
}
