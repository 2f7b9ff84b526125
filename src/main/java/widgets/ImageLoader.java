/*
 * Shows a bitmap, read from a file under MyAV.filesPath or from raw bytes, inside a view found by
 * id. Both methods do the load and the view update in a task posted to the UI thread. loadImage
 * sets the bitmap as a LinearLayout background. loadImageWithSize sets it as an ImageView
 * background and sizes the view in proportion to the screen height.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;

public class ImageLoader {
    
    /**
     * The last ImageView found by loadImageWithSize, reset to null whenever no bitmap could be
     * produced.
     */
    ImageView imageView;
    
    public void loadImage(Activity activity, Context context, int id, String path, byte[] binaryData, Double fac) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                LinearLayout ll = null;
                ll = (LinearLayout) activity.findViewById(id);
                
                if (path != null) {
                    bm = MyAV.loadBitmap(path, MyAV.filesPath + path);
                }
                
                // raw image data takes precedence over the path
                if (binaryData != null) {
                    bm = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                }
                
                // With neither a path nor data, or when both fail to load, nothing on screen
                // changes.
                if (bm == null) {
                    imageView = null;
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(bm);
                    
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    if (ll != null) {
                        ll.setBackground(bmd);
                    }
                }
                
            }
        });
    }
    
    
    public void loadImageWithSize(Activity activity, Context context, int id, String path, byte[] binaryData, Double fac) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                imageView = (ImageView) activity.findViewById(id);
                
                if (path != null) {
                    bm = MyAV.loadBitmap(path, MyAV.filesPath + path);
                }
                
                // raw image data takes precedence over the path
                if (binaryData != null) {
                    bm = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                }
                
                if (bm == null) {
                    imageView = null;
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(bm);
                    
                    double iw = bm.getWidth();
                    double ih = bm.getHeight();
                    // Width over height, computed in double so the aspect ratio isn't cut by
                    // integer division.
                    double ratio = iw / ih;
                    
                    if (imageView != null) {
                        imageView.setBackgroundDrawable(bmd);
                        // Height is fac times the screen height and width keeps the image's
                        // aspect. For example, with screenHeightPx 1000, fac 0.2 and a 300x150
                        // image (ratio 2.0), the view is 400 by 200 px; the int casts drop any
                        // fraction.
                        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams((int) (MyAV.screenHeightPx * fac * ratio), (int) (MyAV.screenHeightPx * fac));
                        imageView.setLayoutParams(tableRowParams);
                    }
                }
                
            }
        });
    }
    
}
