// Stands for Compose's ComposablesKt: invalidApplier fails as in Compose.
package androidx.compose.runtime;

public final class ComposablesKt {
	public static void invalidApplier() {
		throw new IllegalStateException("Invalid applier");
	}
}
