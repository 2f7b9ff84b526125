/*
 * Fills the layout with id 50053 with one button per product make, doing the work on a background
 * thread. The thread first posts a LOADING label into the container. When a type list is given, it
 * queries the make names into MyAV.makeNames and builds a button column from them. It then posts a
 * task that swaps the label for the list. Each button carries MyAV.menuFilter as its tag and
 * "MAKESELECTED%%" plus the make as its content description, and hands clicks to
 * MenuClickListener.
 */
package app.avr.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.click.ButtonHighlightHolder;
import app.clicks.MenuClickListener;
import com.ixveren.myav.MyAV;
import app.data.MultiDbQuery;
import app.state.NetworkState;
import app.widgets.RoundedLabelView;

public class MakeListLoader{
  
  LinearLayout container;
  LinearLayout makeList;
  
  public void loadMakes(final Activity activity,final Context context, final String typeList){
    
    Thread t = new Thread(){
      public void run(){
        container = activity.findViewById(50053);
        makeList = new LinearLayout(context);
        
        // When the container is null, no loading label is shown, but the list is still built; the
        // final post looks the id up again.
        if(container!=null){
          
          activity.runOnUiThread(new Runnable(){
            public void run(){

              container.setGravity(Gravity.CENTER_VERTICAL);

              int pw = (int)(MyAV.screenHeightPx*.035);
              container.removeAllViewsInLayout();
              TextView lblLoading2 = new TextView(context);
              lblLoading2.setText("LOADING");
              lblLoading2.setTextColor(Color.BLACK);
              lblLoading2.setTypeface(MyAV.tf3, Typeface.NORMAL);
              lblLoading2.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw);
              lblLoading2.setGravity(Gravity.CENTER_HORIZONTAL);
              container.addView(lblLoading2);
            }
          });
        }
        
        // With a null typeList no query runs, and the makes already held in MyAV.makeNames are
        // listed.
        if(typeList!=null){
          
          //Build the type filter from the comma separated type list
          MyAV.menuFilter = typeList;
          
          // Example: "TV,Amp" gives TV' OR type='Amp', so the query reads WHERE type='TV' OR
          // type='Amp'.
          String[] tl = typeList.split(",");
          String tOp = tl[0];
          for(int t = 1; t<tl.length; t++){
            tOp = tOp + "' OR type='"+tl[t];
          }
          tOp = tOp + "'";
          
          String[] databases = {"myIRDB","myuserIRDB"};
          String table = "products";
          // Layout 1 reads both IR databases, or only the user database's blankproducts table when
          // NetworkState.stopped is set. Any other layout reads myDB.
          if(MyAV.lastControlLayout==1){
            if(NetworkState.stopped){
              databases = new String[]{"myuserIRDB"};
              table = "blankproducts";
            }
          }else{
            databases = new String[]{"myDB"};
          }
          
          new MultiDbQuery();
          // GROUP BY gives one row per make, sorted by name, and the first column of each result
          // is collected across the chosen databases.
          MyAV.makeNames = MultiDbQuery.queryFirstColumnAll(activity, context,databases, "SELECT make FROM "+table+" WHERE type='"+tOp+" GROUP by make ORDER BY make ASC");
        }
        
        int toprowbuttonsize = (int)(MyAV.screenWidthPx*.20);
        int toprowbuttonhsize = (int)(MyAV.screenHeightPx*.10);

        // Buttons are 20% of the width by 10% of the height, or 80% by 11% when density is below
        // 1.
        if(MyAV.lastDensityValue<1){
          toprowbuttonsize = (int)(MyAV.screenWidthPx*.80);
          toprowbuttonhsize = (int)(MyAV.screenHeightPx*.11);
        }

        makeList.setOrientation(LinearLayout.VERTICAL);
        
        int zoneMode = MyAV.screenMode;
        
        for(int i = 0; i<MyAV.makeNames.size();i++){
          
          LinearLayout ll001 = new LinearLayout(context);
          // A small spacer goes before each make button, so the buttons do not touch.
          ll001.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidthPx*.005),(int)(MyAV.screenHeightPx*.005)));
          makeList.addView(ll001);

          RelativeLayout rl2 = new RelativeLayout(context);
          rl2.setLayoutParams(new TableRow.LayoutParams(toprowbuttonsize, toprowbuttonhsize));
          
          int d = (int)(toprowbuttonhsize*.05);
          String l = MyAV.makeNames.get(i);
          RoundedLabelView rlTextBtn = new RoundedLabelView(context,d, 255, -1,Color.BLACK, 35,(int)(toprowbuttonsize * .95), (int)(toprowbuttonhsize * .95), (int)(MyAV.screenHeightPx * .015), l, Color.WHITE,MyAV.tf3);

          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

          rl2.addView(rlTextBtn);

          rl2.setOnTouchListener(new ButtonHighlightHolder().touchListener);
          rl2.setTag(MyAV.menuFilter);
          rl2.setContentDescription("MAKESELECTED%%"+l);
          rl2.setLayoutParams(new TableRow.LayoutParams(toprowbuttonsize, toprowbuttonhsize));

          rl2.setGravity(Gravity.CENTER_HORIZONTAL);

          rl2.setOnClickListener(new MenuClickListener());

          makeList.addView(rl2);
        }
        
        // Views are only attached on the UI thread. The container's contents, including the
        // loading label, are replaced by the finished list.
        activity.runOnUiThread(new Runnable() {
          public void run() {
            ViewGroup box = activity.findViewById(50053);
            if(box!=null){
              box.removeAllViewsInLayout();
              box.addView(makeList);
              makeList.setGravity(Gravity.CENTER_HORIZONTAL);
            }
          }
        });
      }
    };
    t.start();
  }
}
