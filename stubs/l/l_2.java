// Stands for Compose's ClickableKt under its shrunk name (e = clickable$default): the action goes to
// the running composer, where a check can run it; the chain is returned unchanged.
package l;

public final class l_2 {
	public static <R> i0.h_2 e(i0.h_2 modifier, boolean enabled, String label, Object role, k5.a_2<R> onClick, int mask, Object marker) {
		x.k_2.current.clicks.add(onClick::A);
		return modifier;
	}
}
