/*
 * Starts a new HighlightThread for each request. The view and drawable fields hold that thread's
 * results until HighlightResetTask uses them on the UI thread.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class VolumeButtonHighlighter {
    
    View view;
    BitmapDrawable drawable;
    
    public void startHighlight(Activity activity, Context context, int id, boolean applyBackground, int layout) {
        
        Thread newThread = new HighlightThread(this, activity, id, applyBackground, layout);
        newThread.start();
        
    }
    
}
