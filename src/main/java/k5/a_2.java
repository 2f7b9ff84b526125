/*
 * Generic interface extending y4.c_2<R> with one no-argument method, A, returning R.
 */
package k5;

public interface a_2<R> extends y4.c_2<R> {
	R A();
}
