/*
 * Loads a named WebP image from the images folder under MyAV.filesPath and sets it as the
 * background of a view found by id. The bitmap load, the lookup and the change all run inside a
 * task posted to the activity's UI thread.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

public class BackgroundDrawableSetter {
    
    /**
     * The last drawable built and view found, overwritten on each call.
     */
    Drawable drawable;
    View view;
    
    public void setBackground(Activity activity, Context context, int id, String name) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                Bitmap bm = MyAV.loadBitmap(name, MyAV.filesPath + "images/" + name + ".webp");
                if (bm != null) {
                    drawable = new BitmapDrawable(bm);
                    view = activity.findViewById(id);
                    if (view != null) {
                        // The background is replaced only while NetworkState.pendingCount exceeds
                        // 10; otherwise the loaded bitmap is dropped.
                        if (NetworkState.pendingCount > 10) {
                            if (drawable != null) {
                                Drawable d = view.getBackground();
                                view.setBackgroundDrawable(drawable);
                            }
                        }
                    }
                }
                
            }
        });
    }
}
