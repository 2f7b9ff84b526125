/*
 * Loads a named WebP image from the images folder on the calling thread, sets it as a view's
 * background and can rotate the view.
 */
package widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

public class BackgroundImageSetter {
    
    public void setBackgroundImage(ComponentActivity activity, Context context, View view, String name, int rotation) {
        
        if (view != null) {
            
            Bitmap bm = MyAV.loadBitmap(name, MyAV.filesPath + "images/" + name + ".webp");
            BitmapDrawable bmd = new BitmapDrawable(bm);
            
            // A rotation of 0 keeps the view's current rotation rather than resetting it.
            if (rotation != 0) {
                view.setRotation(rotation);
            }
            
            view.setBackgroundDrawable(bmd);
        }
    }
}
