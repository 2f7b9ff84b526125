/*
 * Range that also offers a less-or-equal comparison of two values.
 */
package util.range;

public interface ComparableRange<T extends Comparable<? super T>> extends Range<T> {
    boolean lessThanOrEqual(T v1, T v2);

    @Override
    boolean isEmpty();
}
