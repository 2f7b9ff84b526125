// Stands for Compose's BorderKt under its shrunk name (g = border): the chain is returned unchanged.
package l;

public final class i_2 {
	public static i0.h_2 g(i0.h_2 modifier, float width, long color, androidx.compose.ui.graphics.Shape shape) {
		return modifier;
	}
}
