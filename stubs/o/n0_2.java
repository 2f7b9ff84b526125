// Stands for Compose's Spacer under its shrunk name (a): nothing is drawn.
package o;

public final class n0_2 {
	public static void a(i0.h_2 modifier, x.k_2 composer, int changed) {
	}
}
