// Stands for kotlin.Function under its shrunk name: the base of the k5 function types.
package y4;

public interface c_2<R> extends kotlin.Function<R> {
}
