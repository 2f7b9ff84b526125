/*
 * Downloads an image on a background thread and, if the shared popup window is still showing, sets
 * it as the background of the layout with the given id inside that popup. It also sizes the layout
 * to a square. The same 450 ms connect limit and null-stream handling as the main icon loader
 * apply; a malformed URL or a failure to open the connection ends the thread silently.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PopupIconLoader {
	public void loadPopupIcon(final Activity activity, final Context context, final String imageUrl, final int layoutId) {
		new Thread() {
			public void run() {
				URL icon_image = null;
				try {
					icon_image = new URL(imageUrl);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return;
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) icon_image.openConnection();
					conn.setConnectTimeout(450);
				} catch (IOException e2) {
					e2.printStackTrace();
					return;
				}
				InputStream is = null;
				try {
					is = conn.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}

				final Bitmap bitimage = BitmapFactory.decodeStream(is);
				conn.disconnect();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				final Drawable d = new BitmapDrawable(activity.getResources(), bitimage);

				// The popup is checked after the download finishes. A popup closed during the
				// download is left alone, and the image is discarded.
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The view is found again on the UI thread. A missing id gives null,
							// and nothing is changed.
							LinearLayout img = (LinearLayout) MyAV.popupWindow.getContentView().findViewById(layoutId);
							if (d != null && img != null) {
								img.setBackgroundDrawable(d);
								// Both sides are 10% of the screen height. For example, 1920 px
								// gives a 192 × 192 px square; the int cast truncates fractions.
								TableRow.LayoutParams lp = new TableRow.LayoutParams((int) (MyAV.screenHeightPx * 0.10), (int) (MyAV.screenHeightPx * 0.10));
								img.setLayoutParams(lp);
							}

						}
					});
				}

			}
		}.start();

	}

}
