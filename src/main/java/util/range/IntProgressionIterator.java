/*
 * Yields start, start+step, and so on, up to and including end, stopping when a value equals end
 * exactly. It is empty from the start if step points away from end.
 */
package util.range;

import java.util.NoSuchElementException;

import collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int end;
    private boolean hasMore;
    private int next;
    private final int step;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean nonEmpty = true;
        if (this.step > 0 ? start > end : start < end) {
            nonEmpty = false;
        }
        this.hasMore = nonEmpty;
        // When empty, next is set to end, so the first nextInt() takes the end branch and throws.
        this.next = this.hasMore ? start : end;
    }

    /**
     * Returns the current value and advances unless it equals end; at end it clears hasMore
     * instead. Example: start 1, end 5, step 2 yields 1, 3 and 5, after which hasNext is false.
     * The end must be reachable from start in exact steps, or the end branch is never taken.
     */
    @Override
    public int nextInt() {
        int value = this.next;
        if (value != this.end) {
            this.next = this.step + value;
        } else if (!this.hasMore) {
            throw new NoSuchElementException();
        } else {
            this.hasMore = false;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }
}
