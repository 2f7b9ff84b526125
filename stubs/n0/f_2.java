// Stands for Compose's AndroidImageBitmap under its shrunk name (c = asImageBitmap): the bitmap
// itself stands for the image bitmap.
package n0;

import android.graphics.Bitmap;

public final class f_2 {
	public static Bitmap c(Bitmap bitmap) {
		return bitmap;
	}
}
