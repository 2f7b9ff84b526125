// Stands for Compose's BoxKt under its shrunk name (g = rememberBoxMeasurePolicy): nothing is measured.
package o;

public final class e_2 {
	public static z0.k0_2 g(androidx.compose.ui.Alignment alignment, boolean propagateMinConstraints, x.k_2 composer, int changed) {
		return new z0.k0_2() {
		};
	}
}
