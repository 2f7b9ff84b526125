/*
 * Starts a background download per call. The thread writes d and image_value on this instance, so
 * concurrent calls on one loader share and overwrite both fields.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import java.net.URL;

public class IconLoader {
	Drawable d;
	URL image_value = null;

	public void loadIcon(final Activity activity, final Context context, final String url, final LinearLayout target) {
		new IconDownloadThread(this, url, context, activity, target).start();
	}
}
