/*
 * Turns a hex-encoded image string into a scaled album-art drawable on a background thread. Then,
 * on the UI thread, it sets that drawable as the background of the image view with id 50105, or
 * uses the no_album_art resource when there is none. decodeBitmap converts hex pairs to bytes and
 * has BitmapFactory decode them. The scaled result is held in the albumArt field so the UI
 * runnable can read it, and the image's aspect ratio is written to the shared MyAV.fontScaleBoxed
 * before sizing.
 */
package app.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.state.NetworkState;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

public class AlbumArtLoader{

    /**
     * The worker thread writes this and the UI runnable reads it. It is not reset per call, so on
     * a reused instance a null decode keeps whatever art was set earlier.
     */
    Drawable albumArt = null;

	/**
	 * Returns at once. A null input does nothing at all, not even the fallback image, because the
	 * whole body sits inside the input check.
	 */
	public void loadAlbumArt(final Activity activity,final Context context, final String input, final int layoutIdx) {

		Thread thread = new Thread(new Runnable() {
			public void run() {

                if (input!=null) {
                    Bitmap bitmap = decodeBitmap(input);

                    if (bitmap!=null) {
                        // Width over height, e.g. a 400x300 image gives 1.333.
                        MyAV.fontScaleBoxed = (((double) (bitmap.getWidth())) / bitmap.getHeight());



                        // newhalign becomes the height and newvalign the width, matching
                        // createScaledBitmap's argument order. For example, a 300x300 image on a
                        // 1000 px tall screen becomes 590x590.
                        int newhalign = (int) (MyAV.screenHeightPx * 0.59);
                        int newvalign = (int) (MyAV.screenHeightPx * 0.59 * MyAV.fontScaleBoxed );
                        if (MyAV.fontScaleBoxed > 1.2) {    //wide images are sized from the screen width
                            // Example: ratio 1.333 on an 1800 px wide screen gives height 432 and
                            // width 576.
                            newhalign = (int) (MyAV.screenWidthPx * 0.24);
                            newvalign = (int) (MyAV.screenWidthPx * 0.24 * MyAV.fontScaleBoxed );
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, newvalign, newhalign, true);
                        albumArt = new BitmapDrawable(context.getResources(), bitmap);
                    }

                    // View lookups and background changes must run on the UI thread, so the result
                    // is handed over here.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            ImageView logo = (ImageView) activity.findViewById(50105);

                            if (logo!=null) {
                                if (albumArt != null) {
                                    logo.setBackgroundDrawable(albumArt);
                                } else {
                                    logo.setBackgroundResource(R.drawable.no_album_art);
                                }

                                // Keeps only the last tenth of this layout's message buffer: a
                                // length of 1000 deletes indexes 0 to 899 and leaves 100
                                // characters. This only runs when the logo view exists.
                                StringBuilder msgBuilder = NetworkState.messageBuilders[layoutIdx];
                                msgBuilder.delete(0, (int)(NetworkState.messageBuilders[layoutIdx].length()*0.9));
                            }


                        }
                    });
                }
			}
		});
		thread.start();
	}

       // Decodes a hex string of image bytes into a bitmap
       protected Bitmap decodeBitmap(String deviceImageHexIn) {

           Bitmap imageBitmap = null;

           // Every two characters form one byte. An odd trailing character is dropped by the
           // integer division, and a non-hex pair throws NumberFormatException from parseInt.
           int lengthdd = deviceImageHexIn.length() / 2;

           byte[] imageBytes = new byte[lengthdd];

           for (int i = 0; i < deviceImageHexIn.length() / 2; i++) {
               int index = i * 2;
               // The byte cast turns values 128 to 255 into negative bytes, which is the normal
               // signed form BitmapFactory expects.
               int j = Integer.parseInt(deviceImageHexIn.substring(index, index + 2), 16);
               imageBytes[i] = (byte) j;
           }

           // The first pass only fills outWidth and outHeight. The flag must be cleared before the
           // second call, or that call would also return no bitmap; nothing between the calls
           // changes the options.
           BitmapFactory.Options old = new BitmapFactory.Options();
           old.inJustDecodeBounds = true;
           BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, old);
           old.inJustDecodeBounds = false;

           // Null when the bytes are not an image format BitmapFactory recognises.
           imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, old);

           if (imageBitmap!=null) {
               // Density 0 (Bitmap.DENSITY_NONE) stops density rescaling when the bitmap is drawn,
               // so the pixel sizes chosen by the caller hold.
               imageBitmap.setDensity(0);
           }

           return imageBitmap;
       }

   }
