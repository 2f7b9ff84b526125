/*
 * Inclusive int range with step 1, built on IntProgression and reading its bounds from getFirst
 * and getLast. A range is empty when first exceeds last, and a shared empty instance, 1..0, is
 * available through emptyRange() or Companion.getEMPTY(). All empty ranges are treated as one
 * value by equals and hashCode.
 */
package util.range;

import internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression implements Range<Integer> {
    public static final Companion Companion = new Companion(null);
    /**
     * 1..0 is empty because its first value exceeds its last.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final IntRange emptyRange() {
        return EMPTY;
    }

    @Override
    public Integer getStart() {
        return Integer.valueOf(getFirst());
    }

    @Override
    public Integer getEndInclusive() {
        return Integer.valueOf(getLast());
    }

    public boolean contains(int value) {
        // For an empty range no value can satisfy both bounds, so this returns false.
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof IntRange) == false) {
            return false;
        }
        // Bounds are compared unless both ranges are empty, so 3..1 equals 9..0, while 2..1
        // differs from 1..1.
        if (!isEmpty() || !((IntRange) other).isEmpty()) {
            return getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast();
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 2*31+5 = 67; empty ranges share -1.
        return (getFirst() * 31) + getLast();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * This constructor ignores its marker argument; the single Companion instance is created
         * by passing null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final IntRange getEMPTY() {
            return IntRange.emptyRange();
        }
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
