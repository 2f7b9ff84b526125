/*
 * Tags a RelativeLayout found by id and tints its background with a multiplied colour. The lookup
 * and tagging happen on the calling thread, and only the tint is posted to the UI thread.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

public class ViewTagTinter {
    
    public void tintBackground(Context context, Activity activity, String colour, int id, String tag) {
        
        // An id of 0 is skipped without any lookup.
        if (id != 0) {
            RelativeLayout l = (RelativeLayout) activity.findViewById(id);
            if (l != null) {
                l.setTag(tag);
                Drawable d = l.getBackground();
                if (d != null) {
                    int c = Color.parseColor(colour);
                    // a fully transparent colour falls back to opaque black
                    if (c == 0) {
                        c = Color.parseColor("#000000");
                    }
                    // c is reassigned, so the anonymous Runnable cannot capture it; its final
                    // value is copied into cc.
                    int cc = c;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            d.setColorFilter(cc, PorterDuff.Mode.MULTIPLY);
                        }
                    });
                }
                
            }
        }
        
        
    }
    
}
