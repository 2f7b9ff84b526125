/*
 * Interface extending y4.c_2<R> whose method j0 maps six arguments to R.
 */
package k5;

public interface t_2<P1,P2,P3,P4,P5,P6,R> extends y4.c_2<R> {
	R j0(P1 p0, P2 p1, P3 p2, P4 p3, P5 p4, P6 p5);
}
