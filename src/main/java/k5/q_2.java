/*
 * Interface extending y4.c_2<R> whose method H maps three arguments to R.
 */
package k5;

public interface q_2<P1,P2,P3,R> extends y4.c_2<R> {
	R H(P1 p0, P2 p1, P3 p2);
}
