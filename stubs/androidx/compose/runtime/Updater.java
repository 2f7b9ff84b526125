// Stands for Compose's Updater (a = constructor-impl, b = set-impl): there is no node to set.
package androidx.compose.runtime;

import kotlin.jvm.functions.Function2;

public final class Updater {
	public static Composer a(Composer composer) {
		return composer;
	}

	public static void b(Composer composer, Object value, Function2<?, ?, ?> block) {
	}
}
