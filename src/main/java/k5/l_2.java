/*
 * Interface extending y4.c_2<R> whose method K maps one P1 argument to R.
 */
package k5;

public interface l_2<P1,R> extends y4.c_2<R> {
	R K(P1 p0);
}
