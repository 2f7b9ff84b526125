// Stands for Compose's ClipKt under its shrunk name (a = clip): the chain is returned unchanged.
package k0;

public final class d_2 {
	public static i0.h_2 a(i0.h_2 modifier, androidx.compose.ui.graphics.Shape shape) {
		return modifier;
	}
}
