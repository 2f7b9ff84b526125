/*
 * Builds and shows the alert popup on the UI thread from the values an AlertThread collected. A
 * scrolling column stacks the title, the HTML message, an optional icon and a square OK button.
 * That column sits over a rounded-rect background inside a PopupWindow sized as fractions of the
 * screen. Tapping the button or any other dismissal resets AlertPopup.isShowing through
 * DismissClickListener or DismissListener, which lets waiting threads continue.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import app.click.ButtonHighlightHolder;
import app.widgets.CircleBadge;
import app.widgets.RoundedRectView;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;
import widgets.BackgroundImageSetter;

/**
 * Holds its AlertThread only to read the alert's fields; run() creates views, so it must execute
 * on the UI thread, which AlertThread arranges with runOnUiThread.
 */
class AlertPopupRunnable implements Runnable {
    final AlertThread thread;

    AlertPopupRunnable(AlertThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {

        // All sizes come from the screen in pixels. For example, a height of 2000 px gives a title
        // of 68 px when lastDensityValue is below 1.0, and 84 px otherwise.
        int measuredHeight = MyAV.screenHeightPx;

        MyAV.activeSocketCount=0;
        // Screen height as a double, so the percentage sizes below are multiplied in floating
        // point and truncated only at the final int cast.
        final double timesa =Double.valueOf(measuredHeight);

        ScrollView leftScroller = new ScrollView(thread.context);
        LinearLayout alertLayout = new LinearLayout(thread.context);
        alertLayout.setOrientation(LinearLayout.VERTICAL);
        alertLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout lto = new LinearLayout(thread.context);
        lto.setOrientation(LinearLayout.VERTICAL);
        TextView hText = new TextView(thread.context);
        Typeface plain = MyAV.tf3;
        hText.setTypeface(plain, Typeface.NORMAL);
        hText.setTextColor(Color.BLACK);
        hText.setText(thread.title);

        if (MyAV.lastDensityValue<1.0) {
            hText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (timesa*0.034));


        } else {
            hText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (timesa*0.042));
        }
        hText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lto.addView(hText);
        lto.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        alertLayout.addView(lto);

        LinearLayout lmo = new LinearLayout(thread.context);
        lmo.setOrientation(LinearLayout.VERTICAL);
        TextView msgText = new TextView(thread.context);
        msgText.setTextColor(Color.BLACK);
        msgText.setClickable(true);
        msgText.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is parsed as HTML, and LinkMovementMethod makes any links in it respond to
        // taps.
        msgText.setText(Html.fromHtml(thread.message));
        msgText.setMovementMethod(LinkMovementMethod.getInstance());
        // Message size is 2% of screen height when lastDensityValue is below 1.0, and 3.4% otherwise.
        if (MyAV.lastDensityValue<1.0) {
            msgText.setTextSize( TypedValue.COMPLEX_UNIT_PX,(int) (timesa*0.020));
        } else {
            msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (timesa*0.034));
        }
        msgText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lmo.addView(msgText);
        lmo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        alertLayout.addView(lmo);

        // icon spec has the form "name-widthRatio-heightRatio"
        if (thread.iconSpec!=null) {
            // Only parts 0 to 2 are read: a spec with fewer than three parts throws here on the UI
            // thread, and a name that itself contains a dash shifts the ratios.
            String iconSplit[] = thread.iconSpec.split("-");
            Double xIcon = Double.parseDouble(iconSplit[1]);
            Double yIcon = Double.parseDouble(iconSplit[2]);
            LinearLayout iconView = new LinearLayout(thread.context);

            BackgroundImageSetter backgroundImageSetter = new BackgroundImageSetter();
            backgroundImageSetter.setBackgroundImage(thread.activity, thread.context, iconView, iconSplit[0], 0);

            // Icon size is a share of each screen side, so "logo-0.3-0.2" on a 1080 by 2000 px
            // screen gives 324 by 400 px.
            TableRow.LayoutParams lpae = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * xIcon), (int) (MyAV.screenHeightPx * yIcon));
            iconView.setLayoutParams(lpae);
            iconView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            alertLayout.addView(iconView);
        }

        final PopupWindow pw = new PopupWindow(thread.context);
        RelativeLayout rl = new RelativeLayout(thread.context);
        // The OK button is a square 12% of screen height, 240 px on a 2000 px screen; the badge is
        // given half of that, 120, and 45% of it, 108.
        int cancelHeight=(int) (MyAV.screenHeightPx * 0.12);
        TableRow.LayoutParams lpae = new TableRow.LayoutParams(cancelHeight, cancelHeight);
        rl.setLayoutParams(lpae);
        CircleBadge lCircle = new CircleBadge(thread.context, cancelHeight/2, 255, Color.WHITE, Color.BLACK, (int) (cancelHeight*0.45), (int) (MyAV.screenHeightPx * 0.01), "OK", Color.WHITE, MyAV.tf3, null, null, 0);
        rl.addView(lCircle);

        RelativeLayout.LayoutParams lprel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lprel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ButtonHighlightHolder lightHolder=new ButtonHighlightHolder();
        rl.setOnTouchListener(lightHolder.touchListener);
        // The tag joins a fixed prefix with the title, so buttons of alerts with different titles
        // carry different tags.
        String faketag="ALERTCANCEL" + thread.title;
        rl.setTag(faketag);
        rl.setContentDescription("999");
        lpae = new TableRow.LayoutParams(cancelHeight, cancelHeight);
        rl.setLayoutParams(lpae);
        // Tapping the button dismisses the window and clears isShowing through
        // DismissClickListener.
        rl.setOnClickListener(new DismissClickListener( this,  pw));
        alertLayout.addView(rl);

        leftScroller.addView(alertLayout);

        // With a background drawable set and outside touches enabled, a tap outside the popup also
        // dismisses it, which reaches DismissListener rather than the button's listener.
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        pw.setOnDismissListener(new DismissListener(this));
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window size is the thread's ratios times the screen, so a heightRatio of 0.6 on 2000 px
        // gives 1200 px; the background container and rect use the same sizes and fill the window.
        pw.setHeight((int) (MyAV.screenHeightPx * thread.heightRatio));
        pw.setWidth((int) (MyAV.screenWidthPx * thread.widthRatio));
        RelativeLayout rlA = new RelativeLayout(thread.context);
        TableRow.LayoutParams lpaeA = new TableRow.LayoutParams((int) (MyAV.screenWidthPx * thread.widthRatio), (int) (MyAV.screenHeightPx * thread.heightRatio));
        rlA.setLayoutParams(lpaeA);
        // Added before the scroller, so the scroller lies on top of it; it takes the fill and
        // stroke colors and two values of 4.5% of screen height, 90 px at 2000 px.
        RoundedRectView  fView=new RoundedRectView(thread.context,0,thread.fillColor,thread.strokeColor,(int) (MyAV.screenHeightPx*0.045),(int) (MyAV.screenHeightPx*0.045),(int) (MyAV.screenWidthPx*thread.widthRatio),(int) (MyAV.screenHeightPx*thread.heightRatio),0);
        rlA.addView(fView);
        RelativeLayout.LayoutParams lpaeMod = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lpaeMod.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlA.addView(leftScroller, lpaeMod);
        pw.setContentView(rlA);
        alertLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The popup appears only when the main view exists and is on screen; otherwise run()
        // returns with nothing shown, neither dismiss listener fires, and isShowing keeps the
        // value AlertThread left.
        if (thread.activity.findViewById(R.id.main)!=null && thread.activity.findViewById(R.id.main).isShown()) {
            pw.showAtLocation((android.view.View) thread.activity.findViewById(R.id.main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
