/*
 * Interface extending y4.c_2<R> whose method V maps four arguments to R.
 */
package k5;

public interface r_2<P1,P2,P3,P4,R> extends y4.c_2<R> {
	R V(P1 p0, P2 p1, P3 p2, P4 p3);
}
