// Stands for Compose's Dp under its shrunk name (j = constructor-impl).
package t1;

public final class h_2 {
	public static float j(float value) {
		return androidx.compose.ui.unit.Dp.j(value);
	}
}
