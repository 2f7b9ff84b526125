/*
 * Interface with nine parameter types and result R, declaring no own methods.
 */
package k5;

public interface w_2<P1,P2,P3,P4,P5,P6,P7,P8,P9,R> extends y4.c_2<R> {
}
