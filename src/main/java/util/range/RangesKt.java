/*
 * Static entry points that forward each call unchanged and return the delegate's result. rangeTo
 * forwards to RangeFactory, and every other method forwards to the superclass RangesKt___RangesKt,
 * so the class adds no logic of its own.
 */
package util.range;

public final class RangesKt extends RangesKt___RangesKt {
    /**
     * rangeTo is the only method here that delegates to RangeFactory rather than the superclass.
     */
    public static ComparableRange rangeTo(float start, float endInclusive) {
        return RangeFactory.rangeTo(start, endInclusive);
    }

    /**
     * These static methods hide the superclass methods with the same signatures, so the explicit
     * RangesKt___RangesKt qualifier is required; an unqualified call would resolve to this method
     * and recurse forever.
     */
    public static float coerceAtLeast(float value, float minimum) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimum);
    }

    public static int coerceAtLeast(int value, int minimum) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimum);
    }

    public static long coerceAtLeast(long value, long minimum) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimum);
    }

    /**
     * This raw Comparable overload returns a plain Comparable, so callers must cast the result to
     * the type they passed in.
     */
    public static Comparable coerceAtLeast(Comparable value, Comparable minimum) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimum);
    }

    public static float coerceAtMost(float value, float maximum) {
        return RangesKt___RangesKt.coerceAtMost(value, maximum);
    }

    public static int coerceAtMost(int value, int maximum) {
        return RangesKt___RangesKt.coerceAtMost(value, maximum);
    }

    public static long coerceAtMost(long value, long maximum) {
        return RangesKt___RangesKt.coerceAtMost(value, maximum);
    }

    public static double coerceIn(double value, double minimum, double maximum) {
        return RangesKt___RangesKt.coerceIn(value, minimum, maximum);
    }

    public static float coerceIn(float value, float minimum, float maximum) {
        return RangesKt___RangesKt.coerceIn(value, minimum, maximum);
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        return RangesKt___RangesKt.coerceIn(value, minimum, maximum);
    }

    /**
     * The range parameter is a raw Range, so the compiler does not check that its bounds are
     * Integers.
     */
    public static int coerceIn(int value, Range range) {
        return RangesKt___RangesKt.coerceIn(value, range);
    }

    public static long coerceIn(long value, long minimum, long maximum) {
        return RangesKt___RangesKt.coerceIn(value, minimum, maximum);
    }

    /**
     * downTo, reversed and step return an IntProgression, while until returns an IntRange.
     */
    public static IntProgression downTo(int start, int end) {
        return RangesKt___RangesKt.downTo(start, end);
    }

    public static IntProgression reversed(IntProgression progression) {
        return RangesKt___RangesKt.reversed(progression);
    }

    public static IntProgression step(IntProgression progression, int step) {
        return RangesKt___RangesKt.step(progression, step);
    }

    public static IntRange until(int start, int end) {
        return RangesKt___RangesKt.until(start, end);
    }
}
