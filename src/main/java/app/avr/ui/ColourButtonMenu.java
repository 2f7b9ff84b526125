/*
 * Builds a full-screen page for picking a new colour for one product button, and handles the taps
 * on it. buildMenu clears the given layout and fills it with a header (back button, prompt, X
 * button), a ColourPickerView in button mode, an Update button and a swatch with id 50202. The
 * picker tints that swatch as the user touches its shade panel and leaves the chosen hex string in
 * NetworkState.currentCommand. On Update, the shared clickListener writes that string into
 * MyAV.productTable and into the BUTCOL preference string. buildMenu must run before any tap,
 * because the listeners depend on the buttonIndex, context and activity it sets.
 */
package app.avr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;
import app.ui.AlertPopup;
import app.profile.ScreenLauncher;
import app.widgets.CircleBadge;
import app.widgets.RoundedLabelView;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

/**
 * Its listeners call runOnUiThread, findViewById and dispatchKeyEvent on the activity passed to
 * buildMenu, not on this instance.
 */
public class ColourButtonMenu extends Activity {
        public ComponentActivity activity;
        Context context;
        /**
         * Row of MyAV.productTable whose colour (column 48) and device name (column 1) the Update
         * handler reads and writes; buildMenu replaces the 999 default.
         */
        int buttonIndex=999;

        public void buildMenu(ComponentActivity activity, int currentProduct, Context context, RelativeLayout rL, int buttonIndex) {
            this.buttonIndex=buttonIndex;
            this.context = context;
            this.activity = activity;
            System.out.println("color===button menu");
            int screen_heightpx = MyAV.screenHeightPx;
            int screen_widthpx = MyAV.screenWidthPx;
            double screenRatio = MyAV.lastDensityValue;
            // Incremented here and reset to 0 by the AVHOME branch of clickListener.
            MyAV.currentLayer += 1;
            int width = screen_widthpx;
            int height = (int) (screen_heightpx);





            // Whatever the passed layout already holds is discarded first, so repeated calls
            // replace the page instead of stacking a second one.
            rL.removeAllViewsInLayout();

        LinearLayout llL = new LinearLayout(context);
        llL.setOrientation(LinearLayout.VERTICAL);
        llL.setBackgroundColor(0xffdedcdc); //background colour

        // Column 48 holds the button colour as text for Color.parseColor, such as "#FF8800"; a
        // string it cannot parse makes it throw IllegalArgumentException, and the page is not
        // built.
        int currentColor = Color.parseColor(MyAV.productTable[buttonIndex][48]);
        // The pane is a square whose sides are half the screen height. Passing 50202 and a null
        // index list puts the picker in button mode: its shade-panel touches tint the view with id
        // 50202, which is the swatch added below, instead of sending light commands.
        ColourPickerViews.ColourPickerView cPV =  new ColourPickerViews.ColourPickerView(this.activity, context, currentColor, currentColor, (int) (0.5 * height), (int) (0.5 * height), 50202, null);
        llL.setId(50051);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llL.setLayoutParams(param);
        llL.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        llL.setOrientation(LinearLayout.VERTICAL);

        //header section
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);

        // Header height is 8% of screen height, or 6% when the density value is below 1; for
        // example, 1920 px gives 153 px or 115 px. Both header buttons are squares of this size.
        int myHeight = (int) (0.08 * height);

        if (screenRatio < 1) {
            myHeight = (int) (0.06 * height);
        }
        //layout
        TableRow.LayoutParams layout2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myHeight);
        header.setLayoutParams(layout2);

        //back button

            int btnWidth = (int) (myHeight * 0.45);
            LinearLayout backCont = new LinearLayout(context);
            backCont.setOrientation(LinearLayout.VERTICAL);

            int newSize=(int)(height*0.005);
            // The tag MENUBACK routes the tap to the back-key branch of clickListener, and the
            // button index goes into the content description as text.
            addButton(clickListener, backCont, myHeight, "back", null, "MENUBACK", ""+buttonIndex, Color.WHITE, 0xffb4acac, Color.BLACK, 255, btnWidth,newSize, "", 0.55);
            header.addView(backCont);

        LinearLayout mast = new LinearLayout(context);
        // The prompt is as wide as the screen minus two header heights, which leaves room for the
        // square button on either side.
        mast.setLayoutParams(new TableRow.LayoutParams(screen_widthpx - myHeight * 2, myHeight));
        TextView deviceType = new TextView(context);
        String textDesc = "Please choose a new button colour for this device";
        deviceType.setText(textDesc);
        deviceType.setTextColor(Color.BLACK);
        deviceType.setTypeface(MyAV.tf3, Typeface.NORMAL);
        deviceType.setGravity(Gravity.CENTER_HORIZONTAL);

        // Prompt text is 1.9% of screen height in pixels when the density value is below 1,
        // otherwise 2.9%.
        if (screenRatio < 1) {
            deviceType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.019 * height));
        } else {
            deviceType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.029 * height));
        }
        mast.setGravity(Gravity.CENTER_HORIZONTAL);
        mast.addView(deviceType);
        header.addView(mast);

        //X button
        int cbtnWidth = (int) (myHeight * 0.45);
        int cnewSize=(int)(height*0.005);
        LinearLayout cBackCont= new LinearLayout(context);
        cBackCont.setOrientation(LinearLayout.VERTICAL);
        // No image is passed, so the badge gets the text "X" instead; its AVHOME tag sends the
        // user back to the home screen.
        addButton(clickListener, cBackCont, myHeight, null, "X", "AVHOME", "999", Color.WHITE, 0xffb4acac, Color.BLACK, 255, cbtnWidth,cnewSize, "", 0.55);
        cBackCont.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.RIGHT);
        header.addView(cBackCont);

        menuLayout.addView(header);
        menuLayout.addView(cPV);

        LinearLayout pushButtonCont = new LinearLayout(context);
        pushButtonCont.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout cmdButt = new RelativeLayout(context);
        // The Update button is 20% of screen width by 10% of screen height, and its outline stroke
        // is 5% of that height.
        int updateBtnWidth = (int) (width * 0.20);
        int updateBtnHeight = (int) (height * 0.100);
        //layout
        TableRow.LayoutParams btlayout = new TableRow.LayoutParams(updateBtnWidth, updateBtnHeight);
        cmdButt.setLayoutParams(btlayout);

        //shape behind update button
        int strokeWidth=(int)(updateBtnHeight*0.05);
        RoundedLabelView circ=new RoundedLabelView(context,strokeWidth,255, Color.WHITE, Color.BLACK,35,(int) (updateBtnWidth*0.95), (int) (updateBtnHeight * 0.95), (int)(0.015*height), "Update",Color.WHITE,MyAV.tf3);
        cmdButt.addView(circ);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // touchListener only dims and restores the view and returns false, so the click listener
        // set below still receives the tap.
        cmdButt.setOnTouchListener(touchListener);

        // This tag must equal the string clickListener compares against, character for character,
        // or Update will not save.
        cmdButt.setTag("CBUTTONCOLOURHANGE");
        cmdButt.setContentDescription("0");
        btlayout = new TableRow.LayoutParams(updateBtnWidth, updateBtnHeight);
        cmdButt.setLayoutParams(btlayout);
        cmdButt.setOnClickListener(clickListener);
        pushButtonCont.addView(cmdButt);
        //colour display holder

        RelativeLayout colDisplay = new RelativeLayout(context);
        String backName="btn_rectangle0";
        // The swatch is a bitmap multiplied by the current colour; a transparent colour leaves the
        // bitmap untinted.
        Bitmap d = MyAV.loadBitmap(backName,MyAV.filesPath + "images/" + backName + ".webp");
        Drawable newdraw = new BitmapDrawable(d);
            if(currentColor!= Color.TRANSPARENT) {
                newdraw.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
            }

        // The picker finds this id through activity.findViewById, so the swatch can only be tinted
        // once this page is attached to that activity's view tree.
        colDisplay.setId(50202);

        colDisplay.setBackgroundDrawable(newdraw);
        colDisplay.setLayoutParams(new TableRow.LayoutParams((int)(height*0.18),(int)(height*0.15)));
        colDisplay.setGravity(Gravity.CENTER);
        pushButtonCont.addView(colDisplay);
        pushButtonCont.setGravity(Gravity.CENTER);
        menuLayout.addView(pushButtonCont);
        llL.addView(menuLayout);
        rL.addView(llL);
    }



    //click listeners
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by their tag, and untagged views do nothing; because the
            // three tags differ, at most one branch runs per tap.
            String info = (String) v.getTag();
            if (info != null) {
                if (info.equals("CBUTTONCOLOURHANGE")) {
                    //save the chosen colour for this button
                    MyAV.productTable[buttonIndex][48] = NetworkState.currentCommand;
                    String newDevice = MyAV.productTable[buttonIndex][1];
                    String newCommand= NetworkState.currentCommand;
                    //retrieve the stored button colours from preferences
                    SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", 0);
                    // BUTCOL holds one entry per device, each written "colour%@device" and joined
                    // by "----", for example "#FF0000%@TV----#00FF00%@Amp". A stored string of
                    // three characters or fewer is replaced by a single new entry.
                    String preRead=sharedPreferences.getString("BUTCOL", "");
                    String writeString=null;
                    if(preRead!=null && preRead.length()>3) {
                        //if current device already has entry replace it
                        int pos=(preRead+"----").indexOf("%@"+newDevice+"----");
                        if(pos>=0) {
                            // pos is the "%@" before the whole device name, which is the end of
                            // that entry's colour.
                            //look for last delimiter
                            int prev=preRead.lastIndexOf("----",pos-1)+4;
                            if(prev<=4) { prev=0; }
                            // Only that one entry's colour is rewritten; the other entries are kept as they are.
                            writeString=preRead.substring(0,prev) + newCommand + "%@" + newDevice + preRead.substring(pos+2+newDevice.length());

                        } else {
                            //no entry for device yet so add new one
                            writeString=preRead+"----"+newCommand + "%@" + newDevice;
                        }
                    } else {
                        // With no usable stored string, the new entry becomes the whole value.
                        writeString=newCommand + "%@" + newDevice;
                    }
                    SharedPreferences.Editor spe2 = sharedPreferences.edit();
                    spe2.putString("BUTCOL", writeString);
                    // commit writes to storage synchronously before returning.
                    spe2.commit();//update file
                }
                if (info.equals("AVHOME") == true) {
                    //return to the home screen
                    MyAV.currentLayer = 0;
                    // The home screen is rebuilt on the UI thread. If the main layout cannot be
                    // found, nothing is rebuilt, although currentLayer has already been set to 0.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            RelativeLayout screen = (RelativeLayout) activity.findViewById(R.id.main);
                            if (screen != null) {
                                screen.removeAllViewsInLayout();//remove all items
                                screen.removeAllViews();

                                NetworkState.pendingCount = 11;

                                MyAV.currentLayer = 0;
                                MyAV.menuMode = 0;
                                AlertPopup.isShowing = false;
                                // ScreenLauncher is relaunched with the current profile once the
                                // screen and the menu state have been cleared.
                                ScreenLauncher top = new ScreenLauncher();
                                top.launch(activity, context, MyAV.currentProfile);
                            }

                        }
                    });

                }
                if (info.equals("MENUBACK") == true) {
                    //simulate a back key press
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    activity.dispatchKeyEvent(event);
                    event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    activity.dispatchKeyEvent(event);
                }
            }
        }
    };
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Untagged views are left alone, and every path returns false, so the event is never
            // consumed and click listeners still fire.
            String info = (String) v.getTag();
            if (info == null) {
                return false;
            }

            switch (event.getAction()) {
                // Action 3 is MotionEvent.ACTION_CANCEL: when a parent takes over the gesture,
                // full opacity is restored just as on a release.
                case 3:
                    v.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1f);

                    break;
            }
            return false;
        }
    };

    //add button
    public void addButton(View.OnClickListener clickListener, LinearLayout menuLayout, int myHeight, String imagePath, String textVal, String commandType, String currentProduct, int bColor, int borderColor, int txtColor, int alpha, int btnWidth,int borderWidth, String displayPath, double ratio) {

        // Builds one square header button of side myHeight, holding a CircleBadge of radius
        // myHeight/2. The badge receives the loaded bitmap (null when imagePath is null) together
        // with textVal.
        RelativeLayout backButt = new RelativeLayout(context);
        Bitmap myBMP = null;
        if (imagePath != null) {
            // Images are read from images/<name>.webp under MyAV.filesPath.
            myBMP = MyAV.loadBitmap(imagePath, MyAV.filesPath + "images/" + imagePath + ".webp");
        }

        //layout
        TableRow.LayoutParams btlayout = new TableRow.LayoutParams(myHeight, myHeight);
        backButt.setLayoutParams(btlayout);
        CircleBadge circ=new CircleBadge(context,(int)(myHeight/2),alpha, borderColor, bColor,btnWidth,borderWidth, textVal,txtColor,MyAV.tf3, myBMP,displayPath,ratio);
        backButt.addView(circ);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The tag is the command clickListener switches on, and currentProduct is kept in the
        // content description as text.
        backButt.setTag(commandType);
        backButt.setContentDescription(currentProduct);
        
        btlayout = new TableRow.LayoutParams(myHeight, myHeight);
        backButt.setLayoutParams(btlayout);
        // The button only reacts to taps, and dims while pressed, when a listener is given.
        if (clickListener != null) {
            backButt.setOnClickListener(clickListener);
            backButt.setOnTouchListener(touchListener);
        } else {
            //non clickable
            backButt.setAlpha(200.0f);
        }
        backButt.setGravity(Gravity.CENTER_HORIZONTAL);
        menuLayout.addView(backButt);


    }
}
