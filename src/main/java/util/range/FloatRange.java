/*
 * Closed float range used through the raw ComparableRange interface, so its comparison unboxes any
 * Number to float. A range is empty when its start exceeds its end or either bound is NaN. All
 * empty ranges compare equal and hash to -1, which keeps equals and hashCode consistent for them.
 */
package util.range;

final class FloatRange implements ComparableRange {
    private final float endInclusive;
    private final float start;

    public FloatRange(float start, float endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    public boolean lessThanOrEqual(float first, float second) {
        return first <= second;
    }

    @Override
    public boolean lessThanOrEqual(Comparable first, Comparable second) {
        // Both arguments are cast to Number; any other Comparable throws ClassCastException.
        return lessThanOrEqual(((Number) first).floatValue(), ((Number) second).floatValue());
    }

    @Override
    public boolean isEmpty() {
        // Written as a negation so that a NaN bound also counts as empty: 1f..NaN gives !(false),
        // which is true.
        return !(this.start <= this.endInclusive);
    }

    @Override
    public Float getStart() {
        return Float.valueOf(this.start);
    }

    @Override
    public Float getEndInclusive() {
        return Float.valueOf(this.endInclusive);
    }

    @Override
    public String toString() {
        return this.start + ".." + this.endInclusive;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FloatRange) {
            // Any two empty ranges are equal whatever their bounds, so 2..1 equals 5..0.
            if (isEmpty() && ((FloatRange) other).isEmpty()) {
                return true;
            }
            FloatRange floatRange = (FloatRange) other;
            if (this.start == floatRange.start && this.endInclusive == floatRange.endInclusive) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (Float.valueOf(this.start).hashCode() * 31) + Float.valueOf(this.endInclusive).hashCode();
    }
}
