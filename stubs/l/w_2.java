// Stands for Compose's ImageKt under its shrunk name (b = Image for an image bitmap): nothing is
// drawn.
package l;

public final class w_2 {
	public static void b(android.graphics.Bitmap bitmap, String contentDescription, i0.h_2 modifier, i0.b_2 alignment,
			Object contentScale, float alpha, n0.f0_2 colorFilter, int filterQuality, x.k_2 composer, int changed, int defaults) {
	}
}
