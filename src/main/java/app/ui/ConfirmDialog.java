/*
 * Shows a yes/no box over the activity's main layout and blocks the calling thread until it has an
 * answer. askConfirmation hands the view building to the UI thread and then polls the static
 * contentDescriptions list on the calling thread. clickListener is attached to both buttons. It
 * removes the box and stores the pressed button's tag ("YES" or "NO") in tags, at the same index
 * as the description. The two static lists are parallel and shared by every instance, so the
 * description string is the key for an answer. Called on the UI thread, the wait would hold up the
 * very click that ends it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;
import java.util.List;

import app.constraint.ConstraintContainer;
import app.constraint.ConstraintLayoutSet;
import app.state.NetworkState;
import app.widgets.CircleBadge;

public class ConfirmDialog {


    /**
     * Set by askConfirmation and read by clickListener, so a click can only be handled after
     * askConfirmation has run on this instance.
     */
    Activity activity;
    /**
     * Index i here pairs with index i in tags. A description that is already present, even from an
     * earlier call, counts as answered.
     */
    public static List<String> contentDescriptions = new ArrayList<String>();
    public static List<String> tags = new ArrayList<String>();
    /** Set when the main layout was missing or hidden, so no box was shown and no answer can come. */
    volatile boolean notShown = false;

    /**
     * The corner array holds an x and a y radius for each of the four corners, hence eight equal
     * values in pixels.
     */
    private Drawable roundedBackground(int radius, int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        gd.setColor(color);
        return gd;
    }

    /**
     * height0 and width0 are fractions of the screen size, and x0 and y0 place the box's centre as
     * fractions of the screen. Returns true only when the stored tag for contentDescription is
     * "YES"; a "NO" or no stored answer gives false.
     */
    public boolean askConfirmation(final Activity activity, final Context context, final float height0, final float width0, final float x0, final float y0, final String contentDescription, final String text) {

        this.activity = activity;

        // The posted work runs later on the UI thread, while this thread goes straight on to the
        // polling loop below.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // If the main layout is missing or hidden, no dialog appears and the wait below
                // ends with no answer.
                if (activity.findViewById(R.id.main) != null && activity.findViewById(R.id.main).isShown()) {

                    ViewGroup layout = (RelativeLayout) activity.findViewById(R.id.main);
                    LinearLayout lv = new LinearLayout(context);

                    // The id lets the constraint calls below refer to this box.
                    lv.setId(43991);
                    lv.setOrientation(LinearLayout.VERTICAL);
                    // For example, screenWidthPx 1080 and width0 0.5 give a 540 px wide box.
                    int width = (int) ((float) MyAV.screenWidthPx * width0);
                    int height = (int) ((float) MyAV.screenHeightPx * height0);
                    lv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    lv.setBackgroundColor(Color.WHITE);
                    lv.setBackground(roundedBackground(30, Color.WHITE));


                    TextView tv1 = new TextView(context);
                    tv1.setText(contentDescription);
                    tv1.setTextColor(Color.BLACK);
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((double) (MyAV.screenHeightPx) * 0.03)));
                    tv1.setGravity(Gravity.CENTER);
                    tv1.setTypeface(MyAV.tf3, Typeface.NORMAL);
                    lv.addView(tv1);

                    TextView tv = new TextView(context);
                    tv.setText(Html.fromHtml(text));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((double) (MyAV.screenHeightPx) * 0.026)));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTypeface(MyAV.tf3, Typeface.NORMAL);
                    lv.addView(tv);

                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

                    RelativeLayout yes = new RelativeLayout(context);
                    // Buttons are squares 26% of the box height: a 600 px box gives 156 px
                    // buttons, badge radius 78.
                    int h1 = (int) (height * 0.26);
                    yes.setLayoutParams(new TableRow.LayoutParams(h1, h1));
                    CircleBadge cb = new CircleBadge(activity, h1 / 2, 255, Color.WHITE, Color.BLACK, (int) ((double) h1 * 0.45), (int) ((double) (MyAV.screenHeightPx) * 0.007), "YES", Color.WHITE, MyAV.tf3, null, null, 0);
                    yes.addView(cb);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    // The tag is the answer that gets stored, and the content description is the
                    // key it is stored under.
                    yes.setTag("YES");
                    yes.setContentDescription(contentDescription);
                    yes.setLayoutParams(new TableRow.LayoutParams(h1, h1));
                    yes.setOnClickListener(clickListener);

                    yes.setGravity(Gravity.CENTER);
                    ll.addView(yes);

                    RelativeLayout no = new RelativeLayout(context);
                    no.setLayoutParams(new TableRow.LayoutParams(h1, h1));
                    CircleBadge cb2 = new CircleBadge(activity, h1 / 2, 255, Color.WHITE, Color.BLACK, (int) ((double) h1 * 0.45), (int) ((double) (MyAV.screenHeightPx) * 0.007), "NO", Color.WHITE, MyAV.tf3, null, null, 0);
                    no.addView(cb2);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    no.setTag("NO");
                    no.setContentDescription(contentDescription);
                    no.setLayoutParams(new TableRow.LayoutParams(h1, h1));
                    no.setOnClickListener(clickListener);

                    no.setGravity(Gravity.CENTER);
                    ll.addView(no);
                    lv.addView(ll);


                    ConstraintContainer gItemLayout = new ConstraintContainer(context);
                    // clickListener finds and removes the box through this id.
                    gItemLayout.setId(43990);
                    gItemLayout.setLayoutParams(new ConstraintContainer.ContainerLayoutParams(MyAV.screenWidthPx, MyAV.screenHeightPx));
                    ConstraintLayoutSet set = new ConstraintLayoutSet();
                    gItemLayout.setConstraintSet(set);
                    gItemLayout.addView(lv);

                    set.copyFrom(gItemLayout);

                    // side 6 is start, side 3 is top, id 0 is the parent
                    set.connect(lv.getId(), 6, 0, 6, (int) (((float) MyAV.screenWidthPx * x0) - width / 2));
                    set.connect(lv.getId(), 3, 0, 3, (int) (((float) MyAV.screenHeightPx * y0) - height / 2));

                    set.applyTo(gItemLayout);

                    // Checked again so the box is only added if main is still shown after the
                    // views were built.
                    if (activity.findViewById(R.id.main) != null && activity.findViewById(R.id.main).isShown()) {
                        layout.addView(gItemLayout);
                    }
                } else {
                    notShown = true;
                }


            }

        });


        // Polls every 50 ms until an answer exists for this description, no box could be shown or
        // pendingCount is exactly 1.
        while (NetworkState.pendingCount != 1 && !notShown) {
            // Leaves the loop as soon as any answer exists for this description, including one
            // stored by an earlier call.
            if ((contentDescriptions != null) && (contentDescriptions.indexOf(contentDescription) >= 0)) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        String tag = "";
        if (contentDescriptions != null) {
            int n;
            n = contentDescriptions.indexOf(contentDescription);
            // If the wait ended through pendingCount or an unshown box, the index may be -1 and no
            // answer is read.
            if (n >= 0) tag = tags.get(n);
        }

        if (tag.equals("YES")) return true; else return false;

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {

            String cat = (String) v.getTag();
            String tag = (String) v.getContentDescription();
            // Clicks while main is missing or hidden are ignored: the box stays and nothing is
            // stored.
            if ((activity.findViewById(R.id.main) == null) || (activity.findViewById(R.id.main).isShown() == false))
                return;
            ((RelativeLayout) activity.findViewById(R.id.main)).removeView(activity.findViewById(43990));
            int n = -1;
            if (contentDescriptions != null) {
                n = contentDescriptions.indexOf(tag);
            }


            // A new description is appended to both lists together so their indexes stay aligned;
            // a repeated one has its answer overwritten.
            if (n < 0) {
                contentDescriptions.add(tag);
                tags.add(cat);
            } else tags.set(n, cat);

        }

    };

}
