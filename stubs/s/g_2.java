// Stands for Compose's RoundedCornerShapeKt under its shrunk name (c = RoundedCornerShape(Dp)).
package s;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.ui.unit.Dp;

public final class g_2 {
	public static RoundedCornerShape c(float size) {
		return new RoundedCornerShape(new Dp(size));
	}
}
