// Stands for Compose's LayoutKt under its shrunk name (a = materializerOf): there is no node to
// apply the modifier to.
package z0;

import k5.q_2;

import x.k_2;
import x.o1_2;

import y4.v_2;

public final class y_2 {
	public static q_2<o1_2<b1.f_2>, k_2, Integer, v_2> a(i0.h_2 modifier) {
		return (updater, composer, changed) -> v_2.a;
	}
}
