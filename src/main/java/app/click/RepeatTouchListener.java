package app.click;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

import java.util.Date;
import java.util.List;

/**
 * Drives a light control: a short click toggles power for all grouped rows, while a long press
 * repeats dim steps up or down every repeatDelayBase ms until release.
 */
public class RepeatTouchListener implements View.OnLongClickListener, View.OnTouchListener, View.OnClickListener {
    String direction ="";
    String code ="";
    String label ="";
    int baseValue = 999;
    int maxValue = 9999;
    int entryIndex = 999;
    int repeatDelayBase =0;
    List<Integer> indexes ;
    int currentDelay=0;
    Context context;
    View pressedView = null;
    ComponentActivity activity;
    private Handler repeatHandler;
    int labelViewId;
    public boolean longPressed = false;
    /**
     * Each pass steps every row in indexes once, then reposts itself; it sends only while
     * currentDelay is non-zero and a long press is active.
     */
    Runnable repeatRunnable = new Runnable() {
        public void run() {

            if(currentDelay !=0 && longPressed){

                for(int dc=0;dc<indexes.size();dc++) {
                List<String> row = NetworkState.groupList.get(indexes.get(dc));
                String groupcontrol = (String) row.get(19);
                int productIndex = Integer.parseInt((String) row.get(2));
                int buttonindex = Integer.parseInt((String) row.get(14));
                String findcode = code;
                // Tag "D" uses the down code in column 20, anything else the up code in column 19.
                if(direction.equals("D")){findcode =(String) row.get(20);}else{findcode =(String) row.get(19);}
                NetworkState.lastSeen = new Date().getTime();
                int labelValue = 0;
                int getminlevel =0;
                int getmaxlevel =100;
                int dimon = 0;
                // Dim codes contain "¬%"; the part after it holds step,min,max, so "5,0,100" with
                // a current level of 98 going up gives 103, clamped to 100.
                if(findcode !=null && findcode.contains("¬%")){
                String[] dimsplit = findcode.split("¬%");
                String[] dims = dimsplit[1].split(",");
               Boolean powerstate = Boolean.parseBoolean((String) row.get(7));
               // A row that is off is switched on first with its column 17 command before the
               // level is changed.
               if(powerstate == false){
                   CommandSender.send(activity, context,MyAV.productTable[productIndex][5]+(String)row.get(17)+MyAV.productTable[productIndex][6], productIndex,(String)row.get(17),maxValue,pressedView,null);
                   powerstate = true;
                   dimon = 1;
               }

                String currentValue = (String)row.get(6);
                getminlevel =Integer.parseInt(dims[1]);
                getmaxlevel =Integer.parseInt(dims[2]);
               if(currentValue != null){
                  if(direction.equals("D")){
                          int adjustedLevel = Integer.parseInt(currentValue) - Integer.parseInt(dims[0]);
                          if (adjustedLevel < getminlevel) adjustedLevel = getminlevel;
                          labelValue = adjustedLevel;
                     }else{
                          int currentRaw = Integer.parseInt(currentValue);
                          int adjustedLevel =Integer.parseInt(dims[0])+currentRaw;
                          if (adjustedLevel > getmaxlevel) adjustedLevel = getmaxlevel;
                          labelValue = adjustedLevel;
                      }

               }else{
                   // With no stored level the level starts at 50.
                   row.set(6, "50");
                   labelValue = 50;
               }
               row.set(6, "" + labelValue);
               row.set(7, "" + powerstate);

               NetworkState.groupList.set(indexes.get(dc), row);
               // the new level is inserted between the parts of the dim command
               findcode = dimsplit.length > 2 ? dimsplit[0] + labelValue + dimsplit[2] : dimsplit[0] + labelValue;
               }

                    CommandSender.send(activity, context, MyAV.productTable[productIndex][5] + findcode + MyAV.productTable[productIndex][6], productIndex, findcode, maxValue, pressedView, null);




                // The level label and icon are found in the grandparent, with the label one id
                // below the icon id.
                View s = (View) pressedView.getParent().getParent();
                if (s != null) {
                    TextView nextView = (TextView) s.findViewById(labelViewId - 1);
                    if (nextView != null) {
                        nextView.setText("" + labelValue );

                        View iconView = (View) s.findViewById(labelViewId);
                        if (iconView != null) {
                            Drawable sw3d =null;
                            if(dimon == 1) {
                                // the current background is kept when the light has just been switched on
                                MyAV.loadBitmap("lighton",MyAV.filesPath + "images/lighton.webp");
                            }else {
                                Bitmap bitmap = MyAV.loadBitmap("lighton",MyAV.filesPath + "images/lighton.webp");
                                 sw3d = new BitmapDrawable(bitmap);
                            }
                            float alpha = 1.0f;
                            if(sw3d !=null){
                                iconView.setBackgroundDrawable(sw3d);
                            }
                            // Icon opacity follows the level over the maximum, kept at least 0.2
                            // so it stays visible; for example 30 of 100 gives 0.3.
                            alpha = (float)labelValue/(float)getmaxlevel ;
                            if(alpha <0.2f ){alpha=0.2f;}
                            iconView.setAlpha(alpha);
                        }
                    }
                }}


            }
            // Reposts even when idle, so the loop continues until the touch handler removes the
            // callback.
            repeatHandler.postDelayed(this, currentDelay);
        }
    };

    /**
     * Only some arguments are kept: productindex becomes baseValue, boardindex is passed on as
     * maxValue, positionindex selects the row whose power state decides the toggle.
     */
    public RepeatTouchListener(ComponentActivity currentactivity, Context baseactivity, String setupcontrol, int productindex, String setuplevels, String setuplabels, String roomtag, String buttonlabel, int boardindex, int positionindex, String direction,int labelViewIdRef, int delay,List<Integer> indexes) {
        this.baseValue = productindex;
        this.context= baseactivity;
        this.activity=currentactivity;
        this.code = setuplevels;
        this.maxValue = boardindex;
        this.repeatDelayBase = delay;
        this.label = buttonlabel;
        this.labelViewId = labelViewIdRef;
        this.entryIndex = positionindex;
        this.indexes = indexes;
    }

    @Override
    public void onClick(View p1) {

        System.out.println("JSONtagCLICK="+direction+" longclick="+longPressed+this.baseValue+" code"+code+" delay="+currentDelay);
        // The tag is read after the log line, so the log shows the previous direction.
        direction =(String)p1.getTag();
        // A click that ends a long press is not a toggle; longPressed is reset afterwards for the
        // next press.
        if(direction !=null && !longPressed){

          // The power state of the entry row alone decides on or off for every grouped row,
          // keeping the group in step.
          Boolean powerstate=Boolean.parseBoolean((String) NetworkState.groupList.get(entryIndex).get(7));
          for(int dj=0;dj<indexes.size();dj++){
              System.out.println("HUE====="+String.valueOf(indexes.get(dj))+" tag="+direction);
              List<String> row = NetworkState.groupList.get(indexes.get(dj));
              String groupcontrol = (String)row.get(19);
              int productIndex =Integer.parseInt((String) row.get(2));
              int buttonindex =Integer.parseInt((String) row.get(14));
              int labelValue = 50;

              Boolean newpower;
             if(!powerstate){
                  System.out.println("HUE====="+"on"+String.valueOf(indexes.get(dj)));
                  CommandSender.send(activity, context,MyAV.productTable[productIndex][5]+(String)row.get(17)+MyAV.productTable[productIndex][6], productIndex,(String)row.get(17),maxValue,p1,null);
                  newpower = true;
              }else{
                  newpower = false;
                  CommandSender.send(activity, context,MyAV.productTable[productIndex][5]+(String)row.get(18)+MyAV.productTable[productIndex][6], productIndex,(String)row.get(18),maxValue,p1,null);
              }


              View s = (View) p1.getParent().getParent();
              if(s !=null){
                  View iconView = s.findViewById(labelViewId);
                  if(iconView!=null){

                  Drawable sw3d =null;
                  float alpha = 1.0f;
                  String iconName = "";
                  if(newpower){
                      iconName = "lighton";
                  }else{
                      iconName = "lightoff";
                  }
                  Bitmap bitmap = MyAV.loadBitmap(iconName,MyAV.filesPath + "images/"+iconName+".webp");
                  sw3d = new BitmapDrawable(bitmap);
                  if(newpower){
                      alpha = 1.0f;
                      if(row.get(6) != null){labelValue = Integer.parseInt((String)row.get(6));}
                      String huevalue = (String)row.get(8);
                      // Hue in column 8 is scaled from its device range (column 23, default 360)
                      // to degrees; saturation doubles as value in the HSV colour.
                      int outputcolour =Color.parseColor("#FFFFFF");
                      if(huevalue !=null){
                      String saturationvalue = (String)row.get(9);
                      int saturation = 1;
                      if(saturationvalue !=null){saturation = Integer.parseInt(saturationvalue);}
                      float parsedhue = (float)Integer.parseInt(huevalue);
                      int outputhuemax =360;
                      if(row.get(23) !=null){outputhuemax =Integer.parseInt((String)row.get(23));}
                      float bright = (float)saturation;
                      float newhue = (parsedhue/(float) outputhuemax)*360;
                       float[] hsv = new float[]{
                              newhue,
                              bright,
                              bright
                      };
                       outputcolour = Color.HSVToColor(hsv);}
                         System.out.println("HUE====powerstat="+newpower+" outputcolour"+outputcolour+" alpha="+alpha);
                  // When on, alpha is the level over 255 with a floor of 0.3; when off the icon is
                  // drawn white and opaque.
                  if(newpower){alpha=(float)labelValue/255;if(alpha<0.3f ){alpha=0.3f;}}else{outputcolour=Color.parseColor("#FFFFFF");alpha=1.0f;}
                   System.out.println("HUE====powerstat="+newpower+" outputcolour"+outputcolour+" alpha="+alpha);
                  sw3d.setColorFilter(outputcolour, PorterDuff.Mode.MULTIPLY);


                  }else{
                      alpha=1.0f;
                  }
                  iconView.setBackgroundDrawable(sw3d);
                  iconView.setAlpha(alpha);
                  }
              }


              row.set(7,""+newpower);
              NetworkState.groupList.set(indexes.get(dj), row);

            }

       }
        longPressed = false;

    }

    @Override
    public boolean onLongClick(View p1) {
        pressedView = p1;
        longPressed = true;
        System.out.println("JSONtag=long click"+direction+" "+this.baseValue+" code"+code+" delay="+currentDelay);
        return false;
    }


    @Override
    public boolean onTouch(View p1, MotionEvent e) {
        pressedView = p1;
        direction =(String)p1.getTag();

        // Every touch event resets the delay, so the repeat runs with repeatDelayBase until up,
        // cancel or outside sets it to 0.
        this.currentDelay = this.repeatDelayBase;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("JSONDOWN");
                    NetworkState.pendingCount =10;
                    // a press while a repeat is running stops it, otherwise the repeat starts
                    if (repeatHandler != null){
                        repeatHandler.removeCallbacks(repeatRunnable);
                        repeatHandler = null;
                    }else {
                        repeatHandler = new Handler();
                        repeatHandler.post(repeatRunnable);
                        return false;
                    }


                break;

            case MotionEvent.ACTION_UP:
                NetworkState.pendingCount =11;
                if(repeatHandler != null) {repeatHandler.removeCallbacks(repeatRunnable);}
                this.currentDelay = 0;
                p1.setAlpha(1.0f);
                repeatHandler = null;
                // After release the tag alternates between "D" and "U" so the next hold goes the
                // other way.
                if(direction.equals("D")){p1.setTag("U");}else{p1.setTag("D");}
                break;
            case MotionEvent.ACTION_CANCEL:
                NetworkState.pendingCount =11;
                if(repeatHandler != null) {repeatHandler.removeCallbacks(repeatRunnable);}
                this.currentDelay = 0;
                p1.setAlpha(1.0f);
                repeatHandler = null;
                if(direction.equals("D")){p1.setTag("U");}else{p1.setTag("D");}
                break;
            case MotionEvent.ACTION_OUTSIDE:
                NetworkState.pendingCount =11;
                if(repeatHandler != null) {repeatHandler.removeCallbacks(repeatRunnable);}
                this.currentDelay = 0;
                p1.setAlpha(1.0f);
                repeatHandler = null;
                if(direction.equals("D")){p1.setTag("U");}else{p1.setTag("D");}
                break;
            default:
                break;
        }
        return false;
    }

}
