/*
 * Shows or clears a single text tile in the media grid (view id 50100) on the UI thread. A value
 * longer than one character replaces the grid's contents with a LinearLayout holding an empty
 * ImageView and a TextView. A shorter value removes the first tile, but only when its TextView
 * reads "LOADING".
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;

public class HomeNavigator {

    /**
     * value must not be null, because the posted runnable reads its length.
     */
    public void updateTile(Activity activity, Context context, final String value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GridLayout linearLayout=(GridLayout)activity. findViewById(50100);
                if(linearLayout!=null) {

                    if (value.length() > 1) {
                        linearLayout.removeAllViewsInLayout();
                        LinearLayout test = new LinearLayout(context);
                        TextView textView = new TextView(context);
                        // Unit 0 means pixels, so a 1920-px-tall screen gives 48-px text. Gravity
                        // 49 is top combined with horizontal centre.
                        textView.setTextSize(0, (int)(MyAV.screenHeightPx*0.025));
                        textView.setTextColor(-1);
                        textView.setGravity(49);
                        textView.setText(value);
                        ImageView view=new ImageView(context);
                        test.addView(view);
                        test.addView(textView);
                        linearLayout.addView(test);
                    }
                    else{
                        // remove the loading tile if it is still shown
                        LinearLayout test1= (LinearLayout)linearLayout.getChildAt(0);
                        if(test1!=null) {
                            TextView textView1 = (TextView) test1.getChildAt(1);
                            if (textView1 != null) {
                                if(new SpannableString(textView1.getText()).toString().equals("LOADING")){
                                    linearLayout.removeViewAt(0);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
