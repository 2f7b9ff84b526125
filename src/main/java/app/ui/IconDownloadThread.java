/*
 * Downloads one image off the UI thread, turns it into a drawable stored on the owning IconLoader,
 * and posts an IconDrawTask to apply it as the layout's background. A malformed URL or a failure
 * to open the connection ends the thread without drawing anything.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class IconDownloadThread extends Thread {
	final IconLoader iconLoader;
	final String imageUrl;
	final Context context;
	final Activity activity;
	final LinearLayout layout;

	IconDownloadThread(IconLoader iconLoader, String imageUrl, Context context, Activity activity, LinearLayout layout) {
		this.iconLoader = iconLoader;
		this.imageUrl = imageUrl;
		this.context = context;
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			iconLoader.image_value = new URL(imageUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return;
		}
		System.out.println("MANGO==request image URL==" + imageUrl);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) iconLoader.image_value.openConnection();
			// Only the connect phase is bounded, to 450 ms; no read timeout is set.
			conn.setConnectTimeout(450);
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}

		InputStream is = null;
		// If the stream cannot be opened, is stays null and decodeStream returns a null bitmap.
		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitimage = BitmapFactory.decodeStream(is);

		conn.disconnect();
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The drawable object is created even when bitimage is null. Because of this, the later
		// null check on d does not catch a failed decode.
		iconLoader.d = new BitmapDrawable(context.getResources(), bitimage);

		activity.runOnUiThread(new IconDrawTask(this));
	}
}
