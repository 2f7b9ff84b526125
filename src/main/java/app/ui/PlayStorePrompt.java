/*
 * Replaces the screen content with a notice that names the device model and a product name taken
 * from the package name, followed by a store badge and a closing text. Tapping the notice opens
 * the store page, finishes the activity and ends the process. The notice is only added to the view
 * with id 50001. When that view is absent, main is cleared and nothing is added.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.data.DialogStore;

public class PlayStorePrompt {

    public void showStorePrompt(Activity activity, Context context, int deviceIndex){

            RelativeLayout rs = (RelativeLayout) activity.findViewById(R.id.main);


            // Clears view 50001 if it exists, otherwise clears the whole main layout.
            rs = (RelativeLayout) activity.findViewById(50001);
            if (rs != null) rs.removeAllViews();
            else ((RelativeLayout) activity.findViewById(R.id.main)).removeAllViews();
            String trial ="";
            // The later checks win if several words match the package name, and with no match the
            // name stays empty.
            if (MyAV.packageName.contains("apple")) trial = "Apple TV Streamer";
            if (MyAV.packageName.contains("xbox")) trial = "Xbox";
            if (MyAV.packageName.contains("hisense")) trial = "Hisense TV";

            LinearLayout lv = new LinearLayout(context);
            lv.setId(50010);
            lv.setOrientation(LinearLayout.VERTICAL);
            lv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView tv = new TextView(context);
            LinearLayout lv2 = new LinearLayout(context);

            // "<dddd>" becomes product columns 0, 1 and 2 joined by spaces, and "<ffff>" becomes
            // the product name chosen above.
            tv.setText(new DialogStore().getTextForTag("unofficial1").replace("<dddd>", MyAV.productTable[deviceIndex][0] + " " + MyAV.productTable[deviceIndex][1] + " " + MyAV.productTable[deviceIndex][2]) + "\n " + new DialogStore().getTextForTag("unofficial2").replace("<ffff>", trial));

            tv.setTextColor(Color.WHITE);
            // Text is 3.6% of screen height, or 2.6% when the last density value is below 1.0: a
            // 1000 px screen gives 36 or 26 px.
            int si = (int) ((double) (MyAV.screenHeightPx) * 0.036);
            if (MyAV.lastDensityValue < 1.0) si = (int) ((double) (MyAV.screenHeightPx) * 0.026);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, si);
            tv.setGravity(Gravity.CENTER);

            lv2.setGravity(Gravity.CENTER);
            lv2.addView(tv);
            final Bitmap bm2 = MyAV.loadBitmap("google-play-badge", MyAV.filesPath + "images/" + "google-play-badge" + ".webp");
            Drawable d = new BitmapDrawable(bm2);
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(d);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


            lv.setGravity(Gravity.CENTER);
            lv.addView(lv2);
            lv.addView(iv);

            TextView tv2 = new TextView(context);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, si);
            tv2.setGravity(Gravity.CENTER);
            LinearLayout lv3 = new LinearLayout(context);
            lv3.setGravity(Gravity.CENTER);
            tv2.setText(new DialogStore().getTextForTag("unofficial3"));
            tv2.setTextColor(Color.WHITE);
            lv3.addView(tv2);
            lv.addView(lv3);

            // The listener is on the whole notice, so a tap on any part of it opens the store.
            lv.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The context must be a MyAV instance, or the casts below throw
                    // ClassCastException.
                    Intent marketIntent = new Intent(
                            "android.intent.action.VIEW", Uri
                            .parse("https://play.google.com/store/apps/details?id=com.ixveren.myav_trial"));
                    ((MyAV) context).startActivity(marketIntent);
                    ((MyAV) context).finish();
                    // Runs after finish and ends the whole process, not just this activity.
                    System.exit(0);
                }
            });


            rs = (RelativeLayout) activity.findViewById(50001);
        // Looked up again because it may be absent. In that case main stays empty.
        if (rs!=null) {
            rs.setGravity(Gravity.CENTER);
            rs.addView(lv);
            }
        }
}
