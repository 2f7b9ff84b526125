// Stands for Compose's BackgroundKt under its shrunk name (b = background$default): the chain is
// returned unchanged.
package l;

public final class g_2 {
	public static i0.h_2 b(i0.h_2 modifier, long color, androidx.compose.ui.graphics.Shape shape, int mask, Object marker) {
		return modifier;
	}
}
