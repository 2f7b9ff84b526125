/*
 * Interface extending y4.c_2<R> whose method o0 maps two arguments to R.
 */
package k5;

public interface p_2<P1,P2,R> extends y4.c_2<R> {
	R o0(P1 p0, P2 p1);
}
