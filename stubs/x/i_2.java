// Stands for Compose's ComposablesKt under its shrunk name (c = invalidApplier).
package x;

public final class i_2 {
	public static void c() {
		androidx.compose.runtime.ComposablesKt.invalidApplier();
	}
}
