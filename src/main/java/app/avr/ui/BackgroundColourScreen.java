/*
 * Builds a full-screen background-colour picker for one product row and saves the chosen colour.
 * showColourPicker must run first: it records the row, context and activity that clickListener
 * later reads. It then replaces everything in the given layout with a top bar (back, title,
 * close), a colour picker seeded from column 49 of that row, an Update button and a preview panel.
 * Each button carries a tag string that clickListener dispatches on, and uses touchListener for
 * press feedback. Update writes the colour to the row and to the BACKCOL preference, close
 * relaunches the profile screen, and back sends a back key to the activity.
 */
package app.avr.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;
import app.profile.ScreenLauncher;
import app.state.NetworkState;
import app.ui.AlertPopup;
import app.widgets.CircleBadge;
import app.widgets.RoundedLabelView;

public class BackgroundColourScreen {
  /**
   * Row of MyAV.productTable being edited. It stays 999 until showColourPicker sets it, and the
   * click listener indexes productTable with it.
   */
  int rowIndex = 999;

  Context context;
  public ComponentActivity activity;

  public void showColourPicker(ComponentActivity activity,int currentLayerA,final Context context, RelativeLayout main, int row){
    this.rowIndex = row;
    this.context = context;
    this.activity = activity;
    int pixelHeight = MyAV.screenHeightPx;
    int pixelWidth = MyAV.screenWidthPx;
    double ratio = MyAV.lastDensityValue;


    // Counts one more screen layer; the close action sets the counter back to 0.
    MyAV.currentLayer++;

    main.removeAllViewsInLayout();	//Clear any previous views drawn on screen

    LinearLayout scr = new LinearLayout(this.context);
    scr.setOrientation(LinearLayout.VERTICAL);
    scr.setId(50051);


    scr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    scr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    scr.setBackgroundColor(0xffdedcdc);

    //ROW 1:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    LinearLayout scr02 = new LinearLayout(this.context);
    scr02.setGravity(Gravity.CENTER);
    scr02.setOrientation(LinearLayout.VERTICAL);
    LinearLayout scr03 = new LinearLayout(this.context);
    scr03.setOrientation(LinearLayout.HORIZONTAL);

    // Top-bar buttons are square, 8% of screen height, or 6% when density is below 1. For example,
    // a height of 1000 gives 80 px buttons, a text size of 36 and a padding value of 5.
    int toprowbuttonsize = (int)(pixelHeight*.08);

    if(ratio<1){
      toprowbuttonsize = (int)(pixelHeight*.06);
    }

    scr03.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,toprowbuttonsize));

    int whratio = (int)(0.005*pixelHeight);
    int toprowbuttonpad = (int)(toprowbuttonsize*0.45);
    //Back button
    LinearLayout back = new LinearLayout(this.context);
    LinearLayout btback = new LinearLayout(this.context);
    btback.setOrientation(LinearLayout.VERTICAL);
    // The back button draws the image "back" and carries tag MENUBACK, with the row index as its
    // content description.
    this.addButton(this.clickListener, btback, toprowbuttonsize, "back", null,"MENUBACK", this.rowIndex+"", -1, 0xffb4acac, 0xff000000, 255, toprowbuttonpad, whratio, "", 0.55d);
    scr03.addView(btback);

    //Title
    LinearLayout btlbltitle = new LinearLayout(this.context);
    // The title takes the width left over after the two square buttons.
    btlbltitle.setLayoutParams(new TableRow.LayoutParams((pixelWidth)-(toprowbuttonsize*2), toprowbuttonsize));
    TextView txtlbltitle = new TextView(this.context);
    txtlbltitle.setText("Please choose a new background colour for this device");
    txtlbltitle.setTextColor(0xff000000);
    txtlbltitle.setTypeface(MyAV.tf3,Typeface.NORMAL);
    txtlbltitle.setGravity(Gravity.CENTER_HORIZONTAL);
    if(ratio<1){
      txtlbltitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(pixelHeight*.019));
    }else{
      txtlbltitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(pixelHeight*.029));
    }
    btlbltitle.setGravity(Gravity.CENTER_HORIZONTAL);
    btlbltitle.addView(txtlbltitle);
    scr03.addView(btlbltitle);

    //Close button
    LinearLayout btclosex = new LinearLayout(this.context);
    btclosex.setOrientation(LinearLayout.VERTICAL);
    this.addButton(this.clickListener, btclosex, toprowbuttonsize, null, "X","AVHOME", "999", -1, 0xffb4acac, 0xff000000, 255, toprowbuttonpad, whratio, "", 0.55);
    btclosex.setGravity(Gravity.RIGHT);
    scr03.addView(btclosex);

    scr.addView(scr03);
    //END TOP ROW.....................

    //SCR02 HOLDS THE COLOUR PICKER AND THE UPDATE BUTTON

    String colour = MyAV.productTable[rowIndex][49];
    // Column 49 holds the stored colour string, and a null value falls back to white.
    // Color.parseColor throws IllegalArgumentException on text it cannot parse.
    if(colour==null){
      colour = "#FFFFFF";
    }
    int cc = Color.parseColor(colour);

    // The picker is a square half the screen height on each side and starts on the stored colour.
    ColourPickerViews.ColourPickerView colourPicker = new ColourPickerViews.ColourPickerView(activity, context,cc,cc,(int)(pixelHeight*.50), (int)(pixelHeight*.50),50202,null);

    scr02.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    scr02.addView(colourPicker);
    scr02.setGravity(Gravity.CENTER);


    LinearLayout scr06 = new LinearLayout(this.context);
    scr06.setOrientation(LinearLayout.HORIZONTAL);


    RelativeLayout btxtbtn = new RelativeLayout(this.context);
    btxtbtn.setLayoutParams(new TableRow.LayoutParams((int)(pixelWidth*.20), (int)(pixelHeight*.10)));
    int d = (int)((int)(pixelHeight*.10) * 0.05);
    RoundedLabelView rlTextBtn = new RoundedLabelView(this.context, d, 255, -1, 0xff000000, 35, (int)((int)(pixelWidth*.20) * .95), (int)((int)(pixelHeight*.10) * .95), (int)(pixelHeight * .015), "Update", Color.WHITE,MyAV.tf3);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // The touch listener dims the button while it is pressed; the tag set next is what
    // clickListener matches in order to save the colour.
    btxtbtn.setOnTouchListener(this.touchListener);
    btxtbtn.setTag("CHANGEBACKGROUNDCOLOUR");
    btxtbtn.setContentDescription("0");
    btxtbtn.addView(rlTextBtn);
    btxtbtn.setLayoutParams(new TableRow.LayoutParams((int)(pixelWidth*.20), (int)(pixelHeight*.10)));
    btxtbtn.setOnClickListener(this.clickListener);
    scr06.addView(btxtbtn);

    // Preview of the selected colour
    RelativeLayout rl = new RelativeLayout(this.context);
    // The preview starts in the stored colour and carries id 50202, the same number passed to the
    // picker.
    rl.setId(50202);
    rl.setBackgroundColor(cc);
    rl.setLayoutParams(new TableRow.LayoutParams((int)(pixelHeight * .18), (int)(pixelHeight * .15)));
    rl.setGravity(Gravity.CENTER);
    scr06.addView(rl);

    scr06.setGravity(Gravity.CENTER);
    scr02.addView(scr06);

    //END SCR02 holds colour picker and update button....................

    //Full Screen
    scr.addView(scr02);

    main.addView(scr);
  }

  public View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View p1) {
      String z = (String) p1.getTag();
      if(z!=null){
        if(z.equals("CHANGEBACKGROUNDCOLOUR")){
          // The saved colour is whatever NetworkState.currentCommand holds at click time. It is
          // written into the row and also into preferences, keyed by the device name in column 1.
          MyAV.productTable[rowIndex][49] = NetworkState.currentCommand;
          String dv = MyAV.productTable[rowIndex][1];
          String cl = NetworkState.currentCommand;

          SharedPreferences pref = context.getSharedPreferences("UserInfo", 0);
          String currentProfiles = pref.getString("BACKCOL","");

          // Stored as colour%@device entries separated by ----
          if(currentProfiles==null || currentProfiles.length()<4){
            // A list shorter than 4 characters counts as no saved list, so the whole value becomes
            // this single entry.
            currentProfiles = cl + "%@"+dv;
          }else{
            // The device name must be a whole entry's name: "%@" before it and "----" or the end
            // of the string after it.
            String key = "%@"+dv+"----";
            if((currentProfiles+"----").contains(key)){

              // Example: list "#FF0000%@TV----#00FF00%@Amp" with device Amp. The key is found at
              // 22, and the previous "----" at 11 gives from = 15. The result is
              // "#FF0000%@TV----", then the new colour, then "%@Amp".
              int i = (currentProfiles+"----").indexOf(key);
              int from = currentProfiles.lastIndexOf("----", i-1)+4;
              // With no earlier separator, lastIndexOf returns -1, which gives 3, so the entry is
              // taken to begin at the start of the string.
              if(from<=4){
                from = 0;
              }

              // Only the colour of the matched entry is changed.
              currentProfiles = currentProfiles.substring(0, from) + cl + currentProfiles.substring(i);
            }else{
              // A device not yet in the list is appended as a new entry.
              currentProfiles = currentProfiles + "----"+ cl+"%@"+dv;
            }
          }

          SharedPreferences.Editor editor = pref.edit();
          editor.putString("BACKCOL", currentProfiles);
          // commit writes synchronously, so the preference is stored before the click returns.
          editor.commit();
        }
        if(z.equals("AVHOME")){
          MyAV.currentLayer=0;

          // The layout is cleared and the profile screen relaunched on the UI thread. Nothing
          // happens if the main layout cannot be found.
          activity.runOnUiThread(new Runnable() {
            public void run() {
              RelativeLayout main = activity.findViewById(R.id.main);

              if(main!=null){

                main.removeAllViewsInLayout();
                main.removeAllViews();

                //reset pendingCount
                NetworkState.pendingCount = 11;

                MyAV.currentLayer=0;
                MyAV.menuMode = 0;
                AlertPopup.isShowing = false;
                // Rebuilds the home screen for the current profile after the layer, menu mode and
                // popup flags have been reset.
                ScreenLauncher mla = new ScreenLauncher();
                mla.launch(activity, context, MyAV.currentProfile);
              }
            }
          });
        }
        if(z.equals("MENUBACK")){
          // Back is simulated with a down and up key pair sent to the activity, so the activity's
          // own back handling decides where to go.
          KeyEvent kd = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
          activity.dispatchKeyEvent(kd);
          KeyEvent ku = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
          activity.dispatchKeyEvent(ku);
        }
      }
    }
  };

  public View.OnTouchListener touchListener = new View.OnTouchListener() {

    // Press feedback only: the view drops to half opacity on touch down and goes back to full on
    // up or cancel.
    public boolean onTouch(View p1, MotionEvent p2) {
      if(p1.getTag()!=null){
        switch (p2.getAction()) {
          case MotionEvent.ACTION_CANCEL :
            p1.setAlpha(1.0f);
            break;
          case MotionEvent.ACTION_DOWN :
            p1.setAlpha(0.5f);
            break; 
          case MotionEvent.ACTION_UP :
            p1.setAlpha(1.0f);
            break;
        } 
        // Returns false so the view's click listener still receives the tap.
        return false;  
      }else{
        return false;
      }
    }
  };

  /**
   * Adds a square badge button of the given size to ll. When src is given, the image
   * images/<src>.webp under MyAV.filesPath is loaded; otherwise the badge shows txt. tag and
   * tagcode become the view's tag and content description, which clickListener reads.
   */
  public void addButton(View.OnClickListener cl, LinearLayout ll, int size, String src, String txt, String tag, String tagcode, int circleColour, int outlineColour, int txtColour, int alpha, int textSize, int padding, String extraInfo, double imgSize){
    RelativeLayout rl = new RelativeLayout(this.context);

    Bitmap bm = src != null ? MyAV.loadBitmap(src,MyAV.filesPath +"images/"+src+".webp") : null;

    rl.setLayoutParams(new TableRow.LayoutParams(size, size));

    CircleBadge cb = new CircleBadge(this.context, (size/2), alpha, outlineColour, circleColour, textSize, padding, txt, txtColour, MyAV.tf3, bm, extraInfo, imgSize);

    rl.addView(cb);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    rl.setTag(tag);
    rl.setContentDescription(tagcode);

    rl.setLayoutParams(new TableRow.LayoutParams(size, size));
    // Without a listener the button gets no click handling or press feedback.
    if(cl!=null){
      rl.setOnClickListener(cl);
      rl.setOnTouchListener(this.touchListener);
    }else{
      rl.setAlpha(200);
    }

    rl.setGravity(Gravity.CENTER_HORIZONTAL);
    ll.addView(rl);
  }
}
