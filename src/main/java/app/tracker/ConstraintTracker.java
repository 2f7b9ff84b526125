/*
 * Holds a value of type T for a set of listeners and tells them when it changes. Tracking starts
 * when the first listener is added, after computeState gives the initial value, and stops when the
 * last listener is removed; subclasses supply these three steps. Changes arrive through setState
 * and go to a copy of the listener set on the background executor. A newly added listener is
 * called at once, on the caller's thread.
 */
package app.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.constraints.PsWakeHandler;
import app.executor.TaskExecutor;
import app.logging.Logger;

public abstract class ConstraintTracker<T> {
    private static final String logTag = Logger.tagWithPrefix("ConstraintTracker");
    final private Object lock = new Object();

    protected final TaskExecutor taskExecutor;
    protected final Context appContext;

    T currentState;
    /**
     * Insertion-ordered, so listeners are notified in the order they were added, and adding the
     * same listener twice does nothing.
     */
    private final Set<PsWakeHandler<T>> listeners = new LinkedHashSet<>();

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Runs under lock, so computeState, startTracking and the first onStateChanged call all happen
     * while the lock is held.
     */
    public void addListener(PsWakeHandler<T> listener) {
        synchronized (lock) {
            if (listeners.add(listener)) {
                if (listeners.size() == 1) {
                    currentState = computeState();
                    Logger.get().debug(logTag, String.format("%s: initial state = %s", getClass().getSimpleName(), currentState));
                    startTracking();
                }
                listener.onStateChanged(currentState);
            }
        }
    }

    public void removeListener(PsWakeHandler<T> listener) {
        synchronized (lock) {
            // stopTracking runs only when a listener that was present is removed and the set
            // becomes empty.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public void setState(final T state) {
        synchronized (lock) {
            // A state equal to the current one, including null replacing null, is ignored and
            // notifies no one.
            if (currentState == state || currentState != null && currentState.equals(state)) return;
            currentState = state;
            // The copy lets listeners be added or removed while the background task walks the set.
            final List<PsWakeHandler<T>> listenersCopy = new ArrayList<>(listeners);
            taskExecutor.getBackgroundExecutor().execute(new Runnable() {
               @Override
                public void run() {
                    for (PsWakeHandler<T> listener : listenersCopy) {
                        listener.onStateChanged(currentState);
                    }
                }
            });
        }
    }

    public abstract T computeState();
    public abstract void startTracking();
    public abstract void stopTracking();

}
