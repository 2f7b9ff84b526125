package app.work;

import java.util.List;

/**
 * A listener for changes in whether the constraints of tracked work are met.
 */
public interface WorkConstraintsCallback {
    /**
     * Called with the work ids whose constraints are all met.
     *
     * @param workSpecIds The ids of the work that can run.
     */
    void onAllConstraintsMet(List<String> workSpecIds);

    /**
     * Called with the work ids whose constraints are not met.
     *
     * @param workSpecIds The ids of the work whose constraints are unmet.
     */
    void onAllConstraintsNotMet(List<String> workSpecIds);
}
