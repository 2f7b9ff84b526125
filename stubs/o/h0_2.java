// Stands for Compose's RowKt under its shrunk name (a = rowMeasurePolicy): nothing is measured.
package o;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.ui.Alignment;

public final class h0_2 {
	public static z0.k0_2 a(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, x.k_2 composer, int changed) {
		return new z0.k0_2() {
		};
	}
}
