/*
 * Builds and shows a popup where the user picks a button colour for a device. showMenu stacks a
 * title row with a round close button above a colour swatch grid, sizes everything from the screen
 * height, and shows the popup centred over the activity's main view. addButton wraps a CircleBadge
 * in a tagged cell, clickListener acts on that cell's tag, and touchListener dims the cell while
 * it is pressed. For the colour-change tag, the listener writes NetworkState.currentCommand into a
 * product table row and into a stored string of colour and device entries. showMenu sets the
 * context and activity that addButton and the listeners read, so it has to run first.
 */
package app.avr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;
import app.widgets.CircleBadge;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.List;

public class ButtonColourMenu extends Activity {

    Context context;
    /**
     * Created again on every showMenu call; the AVHOME branch of clickListener dismisses whichever
     * popup was shown last.
     */
    public PopupWindow popup;
    /**
     * Row of MyAV.productTable used by the colour-change branch: column 48 receives the new colour
     * and column 1 supplies the device name.
     */
    int rowIndex = 999;
    public Activity activity;

    public void showMenu(ComponentActivity myactivity, int id, Context currentcontext,
                         int columnsPerRow, List<Integer> colors){


        this.context=currentcontext;
        this.activity=myactivity;
        System.out.println("color===button menu");


        // Every size below is a fraction of the screen height, so the layout scales with the
        // display rather than with density units.
        int height=MyAV.screenHeightPx;
        int width=MyAV.screenWidthPx;
        double screenRatio=MyAV.lastDensityValue;
        double buttonHeight= (double) height;


        // Each open raises the shared layer counter by one, but the AVHOME branch resets it
        // straight to 0 instead of stepping it back down.
        MyAV.currentLayer=MyAV.currentLayer + 1;
        LinearLayout myLayer  = new LinearLayout(currentcontext);
        myLayer.setOrientation(LinearLayout.VERTICAL);
        myLayer.setBackgroundColor(0xFFDEDCDC);


        // Each swatch cell is half the screen height square. On a 2000px-tall screen that is
        // 1000px, before ColourPickerViews.ColourPickerView applies its own layout.
        int height2=(int)(0.5*buttonHeight);
        int width2=(int)(0.5*buttonHeight);


        ColourPickerViews.ColourPickerView colourSwatch = new ColourPickerViews.ColourPickerView(myactivity, currentcontext, 0, 0,
                height2, width2, columnsPerRow, colors);

        myLayer.setId(50051);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        myLayer.setLayoutParams(layoutParams);

        myLayer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        LinearLayout columnLayer = new LinearLayout(currentcontext);
        columnLayer.setGravity(Gravity.CENTER);
        columnLayer.setOrientation(LinearLayout.VERTICAL);

        myLayer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttonLayer = new LinearLayout(currentcontext);
        buttonLayer.setOrientation(LinearLayout.HORIZONTAL);

        int buttonsize=0;
        // Displays with a density below 1 get smaller buttons. On a 2000px-tall screen this gives
        // 120px instead of 160px, with a 10px margin and, for 160px, a 72px inner size.
        if(screenRatio<1){
            buttonsize=(int)(buttonHeight*(0.06));
        }
        else{
            buttonsize=(int)(buttonHeight*(0.08));
        }

        int buttonmargin=(int)(buttonHeight*(0.005));
        LinearLayout qcolumn =new LinearLayout(currentcontext);

        int innerbuttonsize=(int)(buttonsize*(0.45));

        LinearLayout qqcolumn =new LinearLayout(currentcontext);
        qqcolumn.setOrientation(LinearLayout.VERTICAL);
        // This left column gets no children; the title goes in the middle and the close button in
        // the right-hand column.
        buttonLayer.addView(qqcolumn);



        LinearLayout column2 =new LinearLayout(currentcontext);
        TextView title2=new TextView(currentcontext);
        title2.setText("Please choose a new button colour for this device");
        title2.setTextColor(0xff000000);
        title2.setTypeface(MyAV.tf3, Typeface.NORMAL);
        int fontsize=0;
        title2.setGravity((Gravity.CENTER_HORIZONTAL));
        // The title font follows the same density split, at 1.9% or 2.9% of the height; 2000px
        // gives 38px or 58px.
        if(screenRatio<1){
            fontsize=(int)(buttonHeight*(0.019));
            title2.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
        }
        else{
            fontsize=(int)(buttonHeight*(0.029));
            title2.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
        }
        column2.setGravity(Gravity.CENTER_HORIZONTAL);
        column2.addView(title2);

        LinearLayout qqcolumn2 =new LinearLayout(currentcontext);
        qqcolumn2.setOrientation(LinearLayout.VERTICAL);
        // Close button: the "AVHOME" tag sends its click to the dismiss branch, the null image
        // name skips bitmap loading, and "X" is the label.
        addButton(clickListener, qqcolumn2, buttonsize, null, "X", "AVHOME","999",0xffffffff, 0xffB4ACAC,0xff000000,255,innerbuttonsize, buttonmargin,"",0.55);
        qqcolumn2.setGravity(Gravity.RIGHT);

        buttonLayer.addView(column2);
        buttonLayer.addView(qqcolumn2);
        columnLayer.addView(buttonLayer);
        columnLayer.addView(colourSwatch);
        myLayer.addView(columnLayer);

        popup = new PopupWindow(activity);
        // With outside touches enabled, a tap outside the popup's bounds can dismiss it as well as
        // the X button.
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // Low-density screens get a wider, shorter popup. A 1200x2000 screen gives 1080x1400 below
        // density 1 and 840x1600 otherwise.
        if(screenRatio<1){
            popup.setWidth((int)(width*0.9));
            popup.setHeight((int)(height*0.7));
        }
        else{
            popup.setHeight((int)(height*0.8));
            popup.setWidth((int)(width*0.7));
        }

        popup.setContentView(myLayer);
        myLayer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The popup is anchored to the activity's R.id.main view, so that view must already be
        // present in the activity's layout.
        popup.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);

    }


    /**
     * Builds one square cell of buttonsize holding a CircleBadge and appends it to column. A
     * non-null imageFileName is loaded from filesPath/images/<name>.webp. The tag decides which
     * clickListener branch runs, and longButtonPressedScene is stored as the content description.
     */
    public void addButton(View.OnClickListener click, LinearLayout column, int buttonsize, String imageFileName,
                          String buttonName, String tag, String longButtonPressedScene, int buttonBorderColor,
                          int buttonFillColor, int buttonTextColor, int buttonAlpha, int innerbuttonsize,
                          int buttonmargin, String path, double buttonRatio) {

        RelativeLayout qcolumn=new RelativeLayout(context);

        Bitmap bitmap = null;
        if(imageFileName!=null) {
            String prefixedImageFileName = MyAV.filesPath + "images/" + imageFileName+".webp";
            bitmap = MyAV.loadBitmap(imageFileName, prefixedImageFileName);
        }
        TableRow.LayoutParams rowtableLayoutParams =
                new TableRow.LayoutParams(buttonsize,buttonsize);
        qcolumn.setLayoutParams(rowtableLayoutParams);
        // Integer division sets the badge radius, so an odd size such as 161 gives 80.
        CircleBadge aButtonCircle = new CircleBadge(context, (int)((buttonsize / 2)),
                buttonAlpha, buttonFillColor, buttonBorderColor,
                innerbuttonsize, buttonmargin, buttonName, buttonTextColor, MyAV.tf3, bitmap,path,buttonRatio);

        qcolumn.addView(aButtonCircle);
        RelativeLayout.LayoutParams imagelayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
        imagelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        qcolumn.setTag(tag);
        qcolumn.setContentDescription(longButtonPressedScene);
        qcolumn.setLayoutParams(rowtableLayoutParams);
        // Press feedback is attached only together with a click listener, so a cell without one
        // gets no touch handling.
        if(click!=null) {
            qcolumn.setOnClickListener(click);
            qcolumn.setOnTouchListener(touchListener);
        }
        else{
            qcolumn.setAlpha(200);
        }
        qcolumn.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(qcolumn);
    }



    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Tags are compared independently, so a view whose tag matches none of the three
            // strings is ignored, and so is a view with no tag.
            String tag = (String) v.getTag();
            if (tag != null) {
                if(tag.equals("CBUTTONCOLOURHANGE")){
                    // The table row is updated before the preference string, so the in-memory
                    // value changes even if the stored string is rebuilt differently below.
                    MyAV.productTable[rowIndex][48]=NetworkState.currentCommand;
                    String thiscommand=NetworkState.currentCommand;
                    String devicename=MyAV.productTable[rowIndex][1];

                    // Stored as "colour%@device" entries joined by "----"
                    SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    String buttoncolours=sharedPreferences.getString("BUTCOL", "");
                    // A stored value of three characters or fewer, including the empty default,
                    // counts as holding no entries and is replaced by a single entry.
                    if((buttoncolours!=null)&&(buttoncolours.length()>3)) {
                        // Points at the "%@" just before the whole device name. For
                        // "red%@TV----blue%@Amp" and device "Amp", currentlocation is 15.
                        int currentlocation=(buttoncolours+"----").indexOf("%@"+devicename+"----");
                        if (currentlocation>=0) {
                            // Finds the separator before that entry and steps past its 4
                            // characters. In the example, "----" sits at 7, giving 11, where
                            // "blue" starts. With no earlier separator, lastIndexOf returns -1,
                            // giving 3, which the check below turns into 0.
                            int lastindex = buttoncolours.lastIndexOf("----", currentlocation-1) + 4;
                            int beginindex = lastindex;
                            if (beginindex <= 4) {
                                beginindex = 0;
                            }
                            // Only that entry's colour is rewritten.
                            buttoncolours = buttoncolours.substring(0, beginindex) + thiscommand + buttoncolours.substring(currentlocation);
                        } else {
                            // For an unknown device a new entry is appended, so "red%@TV" plus
                            // device "Amp" becomes "red%@TV----green%@Amp".
                            buttoncolours = buttoncolours +"----"+ thiscommand + "%@" + devicename;
                        }
                    }
                    else {
                        buttoncolours = thiscommand + "%@" + devicename;
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BUTCOL", buttoncolours);
                    // commit writes synchronously, so the new string is stored before the handler
                    // moves on to the other tag checks.
                    editor.commit();
                }
                if (tag.equals("AVHOME")) {
                    MyAV.currentLayer = 0;
                    // The dismiss is posted to the UI thread, so it takes effect after this
                    // handler returns.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    });
                }
                if (tag.equals("MENUBACK")) {
                    // Sends a full back-key press, down then up, to the activity, as a hardware
                    // back button would.
                    KeyEvent evDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    activity.dispatchKeyEvent(evDown);
                    KeyEvent evUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    activity.dispatchKeyEvent(evUp);
                }
            }
        }
    };

    /**
     * Halves the opacity on press and restores it on release or cancel. Returning false leaves the
     * event unconsumed, so the cell's click listener still fires.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            String tag = (String) view.getTag();
            if(tag!=null) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha((float) 0.5);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };



}
