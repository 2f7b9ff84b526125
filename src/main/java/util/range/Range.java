/*
 * Range with a start and an inclusive end that may be empty.
 */
package util.range;

public interface Range<T extends Comparable<? super T>> {
    T getStart();

    T getEndInclusive();

    boolean isEmpty();
}
