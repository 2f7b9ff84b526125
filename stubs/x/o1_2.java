// Stands for Compose's SkippableUpdater under its shrunk name (a = box-impl, b = constructor-impl).
package x;

public final class o1_2<T> {
	public static <T> o1_2<T> a(k_2 composer) {
		return new o1_2<>();
	}

	public static k_2 b(k_2 composer) {
		return composer;
	}
}
