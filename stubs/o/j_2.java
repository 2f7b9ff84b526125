// Stands for Compose's ColumnKt under its shrunk name (a = columnMeasurePolicy): nothing is measured.
package o;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.ui.Alignment;

public final class j_2 {
	public static z0.k0_2 a(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, x.k_2 composer, int changed) {
		return new z0.k0_2() {
		};
	}
}
