// Stands for Compose's Updater under its shrunk name (a = constructor-impl, b = set-impl).
package x;

public final class j2_2 {
	public static k_2 a(k_2 composer) {
		return composer;
	}

	public static void b(k_2 composer, Object value, k5.p_2<?, ?, ?> block) {
	}
}
