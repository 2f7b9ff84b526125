/*
 * Interface extending y4.c_2<R> whose method s0 maps five arguments to R.
 */
package k5;

public interface s_2<P1,P2,P3,P4,P5,R> extends y4.c_2<R> {
	R s0(P1 p0, P2 p1, P3 p2, P4 p3, P5 p4);
}
