/*
 * Sets the text, and optionally the colour and pixel size, of a TextView found by id. The lookup
 * and every change run in a task posted to the UI thread.
 */
package widgets;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.state.NetworkState;

public class TextStyler {
    
    TextView textView;
    
    public void styleText(Activity activity, int id, String text, String colour, float textSize) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                View v = activity.findViewById(id);
                
                if (v == null) {
                    return;
                }
                
                String className = v.getClass().toString();
                
                // Only a view of exactly the TextView class passes; subclasses such as Button or
                // EditText have other class names and are left alone.
                if (!(className.equals("class android.widget.TextView"))) {
                    return;
                }
                
                textView = (TextView) v;
                
                if (text != null) {
                    
                    // Nothing changes unless NetworkState.pendingCount exceeds 10; a null text
                    // also skips the whole update.
                    if (NetworkState.pendingCount > 10) {
                        
                        textView.setText(text);
                        
                        // An empty colour string keeps the current text colour.
                        if (colour.length() > 0) {
                            textView.setTextColor(Color.parseColor(colour));
                        }
                        
                        // 9999 leaves the current text size unchanged
                        if (textSize != 9999.0f) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }
                    }
                    
                }
            }
        });
    }
    
    
}
