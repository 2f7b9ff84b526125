/*
 * Tints the existing background drawable of a view found by id by multiplying it with a parsed
 * colour. The work runs in a task posted to the UI thread.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.state.NetworkState;

public class ViewColorizer {
    
    View view;
    
    public void applyColorFilter(Activity activity, Context context, int id, String colour) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    view = activity.findViewById(id);
                    if (view != null) {
                        
                        // The tint is applied only while NetworkState.pendingCount exceeds 10, a
                        // colour is given and the view has a background; in every other case the
                        // view is left unchanged.
                        if (NetworkState.pendingCount > 10) {
                            Drawable d = null;
                            if (colour != null) {
                                d = view.getBackground();
                                if (d != null) {
                                    d.setColorFilter(Color.parseColor(colour), PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        }
                        
                    }
                }
        });
    }
    
    
}
