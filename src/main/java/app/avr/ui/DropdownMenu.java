/*
 * Draws a titled selector box that shows the current item and, when tapped, lays a list of choices
 * over the activity's main RelativeLayout. setup stores the lists and builds the title and box
 * inside a new container that it appends to the caller's layout. anchorClickListener adds a
 * transparent full-screen shader (id 199998) and then the list panel (id 199999) next to the box.
 * Tapping the shader removes both, and each item cell passes its click to the caller's listener.
 * When timeoutMs is positive, a background thread also removes the shader and panel once time runs
 * out.
 */
package app.avr.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.state.NetworkState;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;
import java.util.Date;

public class DropdownMenu {
    Context context;
    /**
     * items, tags and descriptions are read by the same index, so tags and descriptions need an
     * entry at every index whose item is not "SKIP".
     */
    ArrayList<String> items;
    ArrayList<String> extras;
    ArrayList<String> tags;
    ArrayList<String> descriptions;
    LinearLayout container;
    TextView selectedLabel;
    /**
     * Selects the label text and the highlighted row; it must be a valid index into items, or
     * items.get throws while setup builds the label.
     */
    int selectedIndex;
    String title;
    View.OnClickListener itemClickListener;
    Activity activity;
    /**
     * A positive value makes each open start a watcher thread that closes the list after this many
     * milliseconds.
     */
    int timeoutMs;

    /**
     * Recomputed on each open as 75% of the container's height and subtracted from the box's y
     * position, so the panel appears raised.
     */
    int yOffset;
    /**
     * When true, the next shader tap clears the flag instead of closing the list.
     */
    boolean touchInsideMenu=false;

    public void setup(Activity myactivity, Context currentcontext, LinearLayout outercontainer, String
            title, ArrayList<String> items, ArrayList<String> extras, ArrayList<String> tags,
                      ArrayList<String> descriptions,int selectedIndex, View.OnClickListener itemClickListener, int redrawTimeoutMs) {

        this.activity=myactivity;
        this.context=currentcontext;
        this.selectedIndex=selectedIndex;
        this.items=items;
        this.tags=tags;
        this.descriptions=descriptions;
        this.title=title;
        this.itemClickListener=itemClickListener;
        this.timeoutMs=redrawTimeoutMs;
        this.extras=extras;
        container = new LinearLayout(this.context);



        // The same 0.5%-of-height value serves as padding, border width and corner radius; a
        // 2000px screen gives 10px.
        int borderAndPadding=(int)(MyAV.screenHeightPx*0.005);
        container.setPadding(borderAndPadding,borderAndPadding,borderAndPadding,borderAndPadding);
        container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout liquidboxT=new LinearLayout(this.context);
        TextView db3titleT=new TextView(this.context);
        db3titleT.setText(this.title);
        db3titleT.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeightPx*0.028));
        db3titleT.setTypeface(MyAV.tf3, Typeface.NORMAL);
        db3titleT.setTextColor(0xffffffff);
        liquidboxT.addView(db3titleT);
        liquidboxT.setGravity(Gravity.CENTER);

        container.addView(liquidboxT);

        LinearLayout textM=new LinearLayout(this.context);
        // Empty 1%-square view that spaces the title from the box, for example 20x20px on a 2000px
        // screen.
        textM.setLayoutParams(new LinearLayout.LayoutParams((int)(MyAV.screenHeightPx*0.01),(int)(MyAV.screenHeightPx*0.01)));
        container.addView(textM);

        LinearLayout box=new LinearLayout(this.context);
        GradientDrawable gradientDrawablebutn = new GradientDrawable();
        gradientDrawablebutn.setCornerRadius((int)(MyAV.screenHeightPx*0.005));
        gradientDrawablebutn.setStroke((int)(MyAV.screenHeightPx*0.005),  0xffffffff);
        gradientDrawablebutn.setColor(0xFF000000);
        box.setBackground(gradientDrawablebutn);
        box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        selectedLabel=new TextView(this.context);
        selectedLabel.setText(this.title);
        selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeightPx*0.028));
        selectedLabel.setTypeface(MyAV.tf3, Typeface.NORMAL);
        selectedLabel.setTextColor(0xffffffff);
        // This replaces the title set two lines earlier, so the box ends up showing the selected
        // item with a space on each side.
        selectedLabel.setText(" "+this.items.get(selectedIndex)+" ");
        selectedLabel.setPadding(borderAndPadding,borderAndPadding,borderAndPadding,borderAndPadding);

        box.addView(selectedLabel);
        // Tapping the box, not the title, opens the list.
        box.setOnClickListener(anchorClickListener);
        box.setGravity(Gravity.CENTER);

        container.addView(box);


        outercontainer.addView(container);

    }





    public View.OnClickListener anchorClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Closes the open dropdown once the timeout passes, unless it was closed already
            if(timeoutMs>0) {
                Thread cutner = new Thread() {
                    @Override
                    public void run() {
                        long endtime= timeoutMs+new Date().getTime();
                        RelativeLayout mainlayer = (RelativeLayout) activity.findViewById(R.id.main);
                        Boolean menuclosed = false;
                        // Polls every 100ms and stops early once the shader is gone or
                        // NetworkState.pendingCount equals 1. A 3000ms timeout allows about 30
                        // polls.
                        while (!menuclosed && NetworkState.pendingCount != 1 && endtime > new Date().getTime()) {

                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // If the main layout cannot be found, closing is never detected, and
                            // the loop runs until the deadline or the pending-count condition ends
                            // it.
                            if (mainlayer != null) {
                                if (mainlayer.findViewById(199998) == null) {
                                    menuclosed = true;
                                }
                            }
                        }
                        // The loop can also end because pendingCount reached 1, and that case
                        // removes the views too. Removal is posted to the UI thread because views
                        // are changed there.
                        if(!menuclosed) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    RelativeLayout mainlayer = (RelativeLayout) activity.findViewById(R.id.main);
                                    // Checked again on the UI thread because the user may have
                                    // closed the list between the last poll and this runnable.
                                    if (mainlayer.findViewById(199998) != null) {
                                        mainlayer.removeView(activity.findViewById(199998));
                                        mainlayer.removeView(activity.findViewById(199999));
                                    }
                                }
                            });
                        }
                    }
                };
                cutner.start();
            }





            int borderAndPadding=(int)(MyAV.screenHeightPx*0.005);
            if(container!=null){
                // getHeight is 0 until the container has been laid out; an 80px container gives an
                // offset of 60.
                yOffset=(int)(container.getHeight()*0.75);
            }
            // Get the location of the anchor view
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            RelativeLayout mainlayer = (RelativeLayout) activity.findViewById(R.id.main);
            if(mainlayer!=null) {

                // A transparent, screen-sized layer that catches taps outside the panel. The panel
                // is added to the same RelativeLayout later, so it is drawn above this layer and
                // receives its own taps.
                LinearLayout shader = new LinearLayout(context);
                shader.setId(199998);
                shader.setBackgroundColor(0x00000000);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams
                        (MyAV.screenWidthPx, MyAV.screenHeightPx);
                shader.setLayoutParams(lparams);

                System.out.println("DROPDOWN==isTouchInsideMenu==147"+touchInsideMenu);
                shader.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {System.out.println("DROPDOWN==isTouchInsideMenu==151"+touchInsideMenu);
                        if(touchInsideMenu){touchInsideMenu=false;}
                        else {
                            LinearLayout dropdown = (LinearLayout) activity.findViewById(199999);
                            RelativeLayout mainlayer = (RelativeLayout) activity.findViewById(R.id.main);

                            // Both views are removed together only when the panel is still
                            // present; here v is the shader that was tapped.
                            if((dropdown!=null)&&(mainlayer!=null)){
                                mainlayer.removeView(dropdown);
                                mainlayer.removeView(v);
                            }
                        }}
                });

                mainlayer.addView(shader);

                LinearLayout controllerLayerLinearLayout = new LinearLayout(context);
                TextView dllongestItem=new TextView(context);
                dllongestItem.setTypeface(MyAV.tf3, Typeface.NORMAL);
                dllongestItem.setTextColor(0xFF000000);
                dllongestItem.setText(title);
                dllongestItem.setGravity(Gravity.CENTER);
                controllerLayerLinearLayout.addView(dllongestItem);
                controllerLayerLinearLayout.setId(199999);
                GradientDrawable gradientDrawableLayer2 = new GradientDrawable();

                int popupStroke=(int)(MyAV.screenHeightPx*0.005);
                gradientDrawableLayer2.setCornerRadius((int)(MyAV.screenHeightPx*0.005));
                gradientDrawableLayer2.setColor(0xFFCCCCCC);

                controllerLayerLinearLayout.setPadding(borderAndPadding,borderAndPadding,borderAndPadding,borderAndPadding);
                controllerLayerLinearLayout.setOrientation(LinearLayout.VERTICAL);
                controllerLayerLinearLayout.setBackground(gradientDrawableLayer2);


                // Unselected rows get a black fill with a white border, and the selected row gets
                // a light grey fill with a dark grey border.
                GradientDrawable gradientDrawableNOT = new GradientDrawable();
                gradientDrawableNOT.setCornerRadius((int)(MyAV.screenHeightPx*0.005));
                gradientDrawableNOT.setStroke(popupStroke, 0xffffffff);
                gradientDrawableNOT.setColor(0xFF000000);

                GradientDrawable gradientDrawableYES = new GradientDrawable();
                gradientDrawableYES.setCornerRadius((int)(MyAV.screenHeightPx*0.005));
                gradientDrawableYES.setStroke(popupStroke, 0xff444444);
                gradientDrawableYES.setColor(0xFFCCCCCC);

                // The longest item sets one shared width for every row; "SKIP" entries are counted
                // too.
                int longestText=0;
                for(int i=0;i<items.size();i=i+1){
                    if((items.get(i).length())>longestText){longestText=items.get(i).length();}
                }

                // Each character gets 2.8% of the height, so 10 characters on a 2000px screen give
                // 560px, with 76px text.
                int boxwidth2 = (int) (MyAV.screenHeightPx * 0.028*longestText);
                int fontSize = (int) (MyAV.screenHeightPx * 0.038);

                for(int i=0;i<items.size();i=i+1){
                    String hDevice=(String)items.get(i);
                    // A "SKIP" item gets no row but keeps its index, so later rows still pair with
                    // the matching tag and description.
                    if(hDevice.equals("SKIP")){}
                    else {


                        LinearLayout row = new LinearLayout(context);
                        row.setPadding(borderAndPadding,borderAndPadding,borderAndPadding,borderAndPadding);
                        row.setOrientation(LinearLayout.HORIZONTAL);

                        LinearLayout dropdownSelector = new LinearLayout(context);
                        // If selectedIndex points at a "SKIP" item, no row is highlighted.
                        if(selectedIndex==i){
                            dropdownSelector.setBackground(gradientDrawableYES);
                        }
                        else {
                            dropdownSelector.setBackground(gradientDrawableNOT);
                        }
                        dropdownSelector.setPadding(borderAndPadding,borderAndPadding,borderAndPadding,borderAndPadding);
                        dropdownSelector.setLayoutParams(new LinearLayout.LayoutParams(boxwidth2,LinearLayout.LayoutParams.WRAP_CONTENT));
                        TextView db = new TextView(context);
                        db.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
                        db.setTypeface(MyAV.tf3, Typeface.NORMAL);
                        db.setTextColor(0xffffffff);
                        db.setText(hDevice);
                        dropdownSelector.addView(db);



                        // The tag and description stay on the cell, so the caller's listener can
                        // read them from the clicked view to tell which item was chosen.
                        dropdownSelector.setTag(tags.get(i));
                        dropdownSelector.setContentDescription(descriptions.get(i));
                        dropdownSelector.setOnClickListener(itemClickListener);
                        dropdownSelector.setGravity(Gravity.CENTER);

                        row.addView(dropdownSelector);

                        controllerLayerLinearLayout.addView(row);


                    }
                }






                System.out.println("DROPDOWN==longestText-settingName.length())="+((longestText+2)-title.length()));

                int fontsize2=(int)(MyAV.screenHeightPx*(0.028));
                dllongestItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize2);
                controllerLayerLinearLayout.setGravity(Gravity.CENTER);
                dllongestItem.setText(""+title);


                // The panel is 2% of the height wider than the rows: 560px rows on a 2000px screen
                // give a 600px panel.
                LinearLayout.LayoutParams popupLayoutParams=new LinearLayout.LayoutParams((boxwidth2+(int)(MyAV.screenHeightPx*0.02)),ViewGroup.LayoutParams.WRAP_CONTENT);

                controllerLayerLinearLayout.setLayoutParams(popupLayoutParams);
                // The panel's left edge lines up with the anchor's screen x. For example, an
                // anchor at y 100 with offset 60 places the panel at 40, and an anchor at y 30
                // gives -30, which is clamped to 0.
                int anchorYPosition = location[1];
                int popupYPosition = anchorYPosition - yOffset;
                if (popupYPosition < 0) {
                    popupYPosition = 0;
                }
                controllerLayerLinearLayout.setX(location[0]);
                controllerLayerLinearLayout.setY(popupYPosition);

                mainlayer.addView(controllerLayerLinearLayout);
            }
        }
    };

}
