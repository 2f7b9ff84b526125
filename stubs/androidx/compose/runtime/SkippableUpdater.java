// Stands for Compose's SkippableUpdater (a = box-impl, b = constructor-impl).
package androidx.compose.runtime;

public final class SkippableUpdater<T> {
	public static <T> SkippableUpdater<T> a(Composer composer) {
		return new SkippableUpdater<>();
	}

	public static Composer b(Composer composer) {
		return composer;
	}
}
