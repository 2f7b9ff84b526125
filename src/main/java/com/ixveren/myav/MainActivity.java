/*
 * Runs a watch-side remote control screen. On creation it records device and screen metrics,
 * copies a bundled database and resizes button images on first run or upgrade (preLoader,
 * resizeimages), then builds a paged set of four-button pads (resizeEL, draw4button,
 * setDualButton). Button clicks send their tag string to the first connected Wearable node found
 * by retrieveDeviceNode. A polling thread drains incoming strings from messagelist and newmessage
 * to change the layout, the volume and input labels and a clock. Static fields carry the state
 * shared by the UI thread, the two polling threads and the AsyncTasks, and the brightness is
 * dimmed while idle in the foreground.
 */
package com.ixveren.myav;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.state.ImagePagerAdapter;
import app.state.IrDatabaseHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class MainActivity extends Activity {
    /**
     * Set true once the WatchViewStub has inflated; it is one of the two conditions the startup
     * thread waits for before the first resizeEL.
     */
    public static boolean viewLive=false;
	/**
	 * Loop flag for both background threads. onCreate sets it true and onDestroy sets it false, so
	 * the threads end after their current sleep.
	 */
	public static boolean checkformessy=true;
    public static String devicevendor,devicemake, androidBuild, androidversion, deviceModel;
    public static Typeface tf,sf;
    /**
     * screenheightmm and screenwidthmm are swapped in onCreate so that heightmm holds the shorter
     * side. screencircumference is pi times the screen width, the length of the circle
     * GraphicsView writes along.
     */
    public static int currentversion = 0, lastversion = 0, screenheight,screenheightmm, screenwidth, screenwidthmm,screencircumference=0;
    public static long installtime,starttime,sleeptime=300;
    public static boolean firstinstall = false;
    public static String filespath,packagename,currentversionname,screenType;
    public static boolean imagesresized = false,screenRound=false;
    public static double screenratio;
    /**
     * currentprodtype and currentlayouts come from "----" layout messages and decide which pages
     * resizeEL builds.
     */
    public static String currentprodtype = "",currentlayouts="",lastmessage="";

    /**
     * Incoming message queue; the polling thread takes one entry from its head on each 700 ms
     * pass.
     */
    public static List<String> messagelist = new ArrayList<String>();

    /**
     * When 1, it forces the database copy and image resize even if the version code has not
     * increased.
     */
    public int databasework = 0;
    /**
     * System brightness read in onCreate and written back on clicks, page swipes, pause, stop and
     * destroy.
     */
    public static int defaultbrightness = 0;

    /**
     * Counter that setDualButton increments before assigning each button id, so the first button
     * gets 1801. Being static, it keeps counting across resizeEL rebuilds.
     */
    public static int buttID=1800;
    /**
     * Millisecond time of the last click or page event; the polling thread dims the screen once
     * this is more than 10000 ms old.
     */
    public long lasttouchtime = 0;
    /**
     * Volatile because onResume and onPause write it on the UI thread while the polling thread
     * reads it.
     */
    private volatile boolean inForeground = false;
    /**
     * Last "H:mm" string pushed to the clock view; a different value triggers one update per
     * minute.
     */
    String lasttime="";

    /**
     * Progress dialog, created only when setup work runs; progresshandler checks it for null
     * before updating it.
     */
    public ProgressDialog pdd;
    public GoogleApiClient apclient;
    /**
     * Id of the first connected node, or null until retrieveDeviceNode finds one; sendBtmess sends
     * nothing while it is null.
     */
    public static String nodeId;

    /**
     * Restores brightness, sends the clicked view's tag (for example "VOLUP" or "TUNERPREUP") as
     * the message, and restarts the idle timer.
     */
    public View.OnClickListener buttonlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    defaultbrightness);
            String ccd = (String) v.getTag();
            System.out.println("CCD===" + ccd);
            sendBtmess(ccd);
            lasttouchtime = new Date().getTime();
        }
    };

    /**
     * Press feedback only: the view goes to half alpha on down and back to full on up or cancel.
     * Tags containing PRODUCTPICKED-, RESET- or REFRESH- also get a cyan background while pressed.
     */
    public View.OnTouchListener alphalistener = new View.OnTouchListener() {
        @Override

        public boolean onTouch(View v, MotionEvent event) {
            String tagc = (String) v.getTag();
            if (tagc != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha((float) 0.5);
                        if ((tagc.contains("PRODUCTPICKED-") || tagc.contains("RESET-") || tagc.contains("REFRESH-")) && v != null) {
                            v.setBackgroundColor(0xFF80FFFF);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if ((tagc.contains("PRODUCTPICKED-") || tagc.contains("RESET-") || tagc.contains("REFRESH-")) && v != null) {
                            v.setBackgroundColor(0xFFFFFFFF);
                        }
                        v.setAlpha((float) 1);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha((float) 1);
                        if ((tagc.contains("PRODUCTPICKED-") || tagc.contains("RESET-") || tagc.contains("REFRESH-")) && v != null) {
                            v.setBackgroundColor(0xFFFFFFFF);
                        }
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the view's OnClickListener still
            // receives the click.
            return false;
        }
    };

    /**
     * Gathers metrics and versions, starts the node lookup and preLoader, then starts the startup
     * thread and the message/clock polling thread.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Reset because the static flag may still be false from an earlier instance's onDestroy,
        // which would stop the new threads at once.
        checkformessy=true;
        super.onCreate(savedInstanceState);
        // cache initialise
        final int memClass = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        
        // The limit is in bytes: for a memory class of 64 MB it is 1024*1024*64/8 = 8388608 bytes.
        // sizeOf charges each bitmap its byte count, so eviction follows pixel memory, not entry
        // count.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getByteCount();
            }
        };
        
        // If the setting is missing, defaultbrightness keeps its previous value, 0 on a fresh
        // process.
        try {defaultbrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e2) {
            e2.printStackTrace();}



        devicevendor=Build.BRAND;
        devicemake = Build.MANUFACTURER;
        androidBuild = Build.VERSION.RELEASE;
        deviceModel = Build.DEVICE;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenheight = displaymetrics.heightPixels;
        screenwidth = displaymetrics.widthPixels;

        screenheightmm = (int)(screenheight /  displaymetrics.densityDpi * 25.4);
        screenwidthmm = (int)(screenwidth /displaymetrics.densityDpi * 25.4);
        // Orders the pair so heightmm is the shorter side whatever the orientation.
        if(screenheightmm>screenwidthmm){int temp=screenheightmm;screenheightmm=screenwidthmm;screenwidthmm=temp;}

        screenratio = (double) screenwidth / screenheight;
        // Circumference of a circle whose diameter is the screen width: a 320 px screen gives
        // (int)(320*pi) = 1005. Text offsets are fractions of this value.
        screencircumference= (int) (screenwidth*3.14159265358979323846264338327950288419716939937510);

        lasttouchtime=new Date().getTime();

        PackageInfo pInfo = null;
        filespath = getFilesDir().getPath();
        // Removes "files" from the files directory path, so "/data/data/pkg/files" becomes
        // "/data/data/pkg/". The databases/ and images/ paths below are appended to this.
        filespath=filespath.replace("files", "");
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentversion = pInfo.versionCode;
            currentversionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) { e1.printStackTrace();}
        packagename=pInfo.packageName;

        SharedPreferences settings = getSharedPreferences("UserInfo", 0);
        // INSTALLTIME is written only by preLoader when it copies the database. Until then each
        // launch uses the current time and sets firstinstall.
        String installtim = settings.getString("INSTALLTIME", null);
        if (installtim != null) {installtime = Long.parseLong(installtim);
        } else {installtime = new Date().getTime();firstinstall = true;}
        lastversion = settings.getInt("LASTVERSION", 0);
        setContentView(R.layout.activity_main);
		System.out.println("ON CREATE");


        // The current version is stored right away, so the next launch skips setup unless
        // databasework is 1.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("LASTVERSION", currentversion);
        editor.commit();

        // Runs on its own thread; nodeId is filled in later, when a node answers.
        retrieveDeviceNode();

        // Runs setup in the background. Its completion (imagesresized) gates the first layout
        // build.
        new preLoader().execute();

        tf=Typeface.createFromAsset(this.getAssets(), "dotmatrix3.ttf");
        sf=Typeface.createFromAsset(this.getAssets(), "smart.ttf");

        System.out.println("devicemake=="+devicemake+" androidBuild=="+androidBuild+
        		" Model=="+deviceModel+" Screen heightmm:"+screenheightmm+" Screen widthmm:"+screenwidthmm+
			" Screen ratio:"+screenratio+" Screen height:"+screenheight+" Screen width:"+screenwidth);


        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // viewLive is only set here, so resizeEL cannot be posted by the startup thread before
        // inflation.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
 
            
            public void onLayoutInflated(WatchViewStub stub) {
                final WatchViewStub stub1 = (WatchViewStub) findViewById(R.id.watch_view_stub);
           viewLive=true;     
           System.out.println("viewlive");
           
            }
        });


        // Startup thread: checks every 300 ms until the view is inflated and images are ready,
        // posts exactly one resizeEL to the UI thread, then exits. It also exits if checkformessy
        // becomes false first.
        new Thread() {
            public void run() {
                while(checkformessy) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(viewLive && imagesresized){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                resizeEL();
                            }
                        });

                        break;
                    }
                }
            }
        }.start();



        // Polling thread, one pass about every 700 ms: takes one queued message, handles layout or
        // label updates, refreshes the clock when the minute changes, and dims the screen when
        // idle.
        new Thread() {
            public void run() {
                while(checkformessy) {
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                String formattedTime = sdf.format(now);

                // Only one message is moved per pass, so a burst of five queued messages takes
                // about five passes, roughly 3.5 s, to drain.
                if(messagelist !=null && messagelist.size()>0){
                    String mess=messagelist.get(0);
                    newmessage=mess;
                    messagelist.remove(mess);
                    System.out.println("mess removed=="+mess+" size="+messagelist.size());
                }

                if(newmessage!=null) {
                    System.out.println("lastmessage==" +newmessage);
                      // Layout messages look like "----PROD----LAYOUTS". For
                      // "----AVR-TUNER----TVVOLPAD" the split gives pizza[1]="AVR-TUNER" and
                      // pizza[2]="TVVOLPAD". The layout is rebuilt only if the product changed and
                      // a layouts part is present.
                      if (newmessage.startsWith("----")) { // if laoyout resize needed
                        String[] pizza = newmessage.split("----");
                        String newprod = pizza[1];
                        if (newprod != null && !newprod.equals(currentprodtype)) {
                            currentprodtype = newprod;
                            System.out.println("pizza.length" + pizza.length);
                            if (pizza.length > 2) {
                                currentlayouts = pizza[2];
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        resizeEL();
                                    }
                                });
                            }
                        }
                        // Cleared so the "%@" branch below does not also handle a layout message.
                        newmessage=null;
                    }

                    // Label messages look like "ID%@TEXT". The -1 limit keeps trailing empty
                    // fields, so "50026%@" gives bitz[1]="" instead of a one-element array.
                    if (newmessage!=null && newmessage.contains("%@")) {
                        String[] bitz = newmessage.split("%@", -1);
                        // Round screens redraw the curved volume (50026) or input (50028) text as
                        // a new GraphicsView. Other screens set the plain TextView with that id
                        // through textUPDATER.
                        if(screenRound){
                        if(bitz[0].equals("50026")){
                		RelativeLayout rvollay=(RelativeLayout)findViewById(50026); 
                    	if(rvollay!=null){runOnUiThread(new Runnable(){public void run() {
                		rvollay.removeAllViews();
                		rvollay.addView(new GraphicsView(getApplicationContext(),(int)(screencircumference*0.62),bitz[1],0xFF1AB4F4));
                		}});}
               			}
                        if(bitz[0].equals("50028")){
                		RelativeLayout rvollay=(RelativeLayout)findViewById(50028); 
                    	if(rvollay!=null){runOnUiThread(new Runnable(){public void run() {
                		rvollay.removeAllViews();
                		rvollay.addView(new GraphicsView(getApplicationContext(),(int)(screencircumference*0.74),bitz[1],0xFF1AB4F4));
                		}});}
               			}


                        }else{
                        // The empty third argument leaves the text colour unchanged.
                        textUPDATER parseClient;parseClient=new textUPDATER();parseClient.execute(new String[]{bitz[0],""+bitz[1],""});
                            }
                    }
                    // Cleared after handling, so each message is applied only once.
                    newmessage = null;
                }

                // The clock is view 70001; "H:mm" gives strings like "9:05", so this fires once
                // per minute.
                if(!lasttime.equals(formattedTime)){
                textUPDATER parseClient;parseClient=new textUPDATER();parseClient.execute(new String[]{"70001",""+formattedTime,""});
                lasttime=formattedTime;
                }
                    // Dims to level 22 only while in the foreground and after 10 s with no click
                    // or page event; any of those restores the level.
                    if(inForeground && lasttouchtime<new Date().getTime()-10000){
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS,
                                22);
                    }

                try {Thread.sleep(700);} catch (InterruptedException e) {e.printStackTrace();}
            }
            }
        }.start();
    }

    /**
     * Restores the user's brightness and marks the activity as background, so the polling thread
     * stops dimming.
     */
    @Override
    protected void onPause() {
        super.onPause();
        inForeground=false;
		System.out.println("ON PAUSE");
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                defaultbrightness);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground=true;
    }

    @Override
    protected void onStart() {
        super.onStart();
		System.out.println("ON START");

    }

    /**
     * Restores brightness here as well.
     */
    @Override
    protected void onStop() {
        super.onStop();
		System.out.println("ON STOP");
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                defaultbrightness);
    }
    /**
     * Stops both loops. Each thread notices after its current sleep of up to 700 ms.
     */
    @Override
    protected void onDestroy() {
        checkformessy=false;
        super.onDestroy();
		System.out.println("ON DESTROY");
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                defaultbrightness);
    }

    /**
     * Arguments are {viewId, text, colour}. The view is looked up in doInBackground and changed in
     * onPostExecute on the UI thread. A non-numeric id makes Integer.parseInt throw in the
     * background step.
     */
    public class textUPDATER extends AsyncTask<String, String, String> {
		TextView txtview;
        String settext = "",settextcol="";

        @Override
        protected String doInBackground(String... uri) {
                if(uri[0]!=null){
                txtview=(TextView) findViewById(Integer.parseInt(uri[0])); settext=uri[1];settextcol=uri[2];
                }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(txtview!=null && settext!=null){
            	txtview.setText(settext);
                // A non-empty colour must be a string Color.parseColor accepts, such as "#FF0000";
                // an empty one keeps the current colour.
                if(settextcol.length()>0){txtview.setTextColor (Color.parseColor(settextcol));}
            }
        }
    }

    /**
     * Rebuilds the whole main layout. The pager always opens with the mute/volume/input pad and
     * always ends with the power pad, with product and layout pages in between. After it come the
     * status labels (curved on round screens, a text row otherwise) and the clock. It returns
     * early if mainRelLay is not present yet.
     */
    public void resizeEL() {
		System.out.println("Wear RESIZE EL "+currentprodtype+" "+currentlayouts);

        final RelativeLayout mainr = (RelativeLayout) findViewById(R.id.mainRelLay);
        if (mainr == null) {return;}
		// The layout tag must be read before any draw4button call: draw4button compares it with
		// "round" and sets screenRound, which the status-area branch below tests.
		screenType = (String) mainr.getTag();
		mainr.removeAllViews();


		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(); // create new pager
		 final ViewPager scrlayvp = new ViewPager(this);
		 // The fixed id lets pagerchangelistener find the pager again.
		 scrlayvp.setId(50109);
		 scrlayvp.setOnPageChangeListener(pagerchangelistener);
		 scrlayvp.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		
		 RelativeLayout rlay = new RelativeLayout(getApplicationContext());
		 rlay.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		 draw4button(rlay,"btn_circle","icon_mute","MUTE",
                 "btn_volup",null,"VOLUP",
				 "btn_circle","TEXT:Input","INPUTTOGGLE",
				 "btn_voldown",null,"VOLDOWN");
		 pagerAdapter.addView(rlay);



        String currentprodtype = MainActivity.currentprodtype;

          // The product has the form "AVR-SUB". Any SUB outside the listed set is treated as NET,
          // so "AVR-SPOTIFY" produces tags such as "NETPLAY". TUNER tags use the raw sub
          // ("TUNERPREUP").
          if(currentprodtype.startsWith("AVR-")){
              String subprod = MainActivity.currentprodtype.split("-")[1];
              String tempst=subprod;
              if(!tempst.equals("TUNER") && !tempst.equals("HDRADIO") && !tempst.equals("TV")&& !tempst.equals("BD")&& !tempst.equals("XM")&& !tempst.equals("SIRIUS")&& !tempst.equals("DLNA")&& !tempst.equals("IPOD")){tempst="NET";}

            if(tempst.equals("TUNER")){
                RelativeLayout rlay1 = new RelativeLayout(getApplicationContext());
                rlay1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                draw4button(rlay1,"btn_circle","TEXT:CH+",subprod+"PREUP",
                        "btn_volup",null,subprod+"UP",
                        "btn_circle","TEXT:CH-",subprod+"PREDOWN",
                        "btn_voldown",null,subprod+"DOWN");
                pagerAdapter.addView(rlay1);
            }

            if(tempst.equals("NET")||tempst.equals("DLNA")||tempst.equals("BD")){
                    RelativeLayout rlay1 = new RelativeLayout(getApplicationContext());
                    rlay1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    draw4button(rlay1,"btn_circle","transport_playb",tempst+"PLAY",
                            "btn_circle","transport_pauseb",tempst+"PAUSE",
                            "btn_circle","transport_skip_backb",tempst+"SKIPBACK",
                            "btn_circle","transport_skip_forwardb",tempst+"SKIPFORWARD");
                    pagerAdapter.addView(rlay1);
            }

        }
        // Substring match on the layout list; either flag adds the same combined channel and
        // volume page.
        if(currentlayouts.contains("TVVOLPAD")||currentlayouts.contains("TVCHANPAD")){
            RelativeLayout rlay1 = new RelativeLayout(getApplicationContext());
            rlay1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            draw4button(rlay1,"btn_circle","TEXT:CH+","CHANNELUP",
                    "btn_volup",null,"TVVOLUP",
                    "btn_circle","TEXT:CH-","CHANNELDOWN",
                    "btn_voldown",null,"TVVOLDOWN");
            pagerAdapter.addView(rlay1);
        }
        if(currentlayouts.contains("TRANSPAD")){
            RelativeLayout rlay1 = new RelativeLayout(getApplicationContext());
            rlay1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            draw4button(rlay1,"btn_circle","transport_playb","PLAY",
                    "btn_circle","transport_pauseb","PAUSE",
                    "btn_circle","transport_skip_backb","SKIPBACK",
                    "btn_circle","transport_skip_forwardb","SKIPFORWARD");
            pagerAdapter.addView(rlay1);
        }


        // The fourth slot uses the "blank" tag, which setDualButton leaves without a listener, tag
        // or click handling.
        RelativeLayout rlay1 = new RelativeLayout(getApplicationContext());
        rlay1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        draw4button(rlay1,"btn_power_on",null,"ALLPOWERON",
                "btn_power",null,"POWER",
                "btn_power_off",null,"ALLPOWEROFF",
                "blank",null,"blank");
        pagerAdapter.addView(rlay1);



        scrlayvp.setAdapter(pagerAdapter);
        mainr.addView(scrlayvp);
//		 End scroll layout Viewpager

        if(screenRound){
            RelativeLayout rvollay=new RelativeLayout(getApplicationContext());
            rvollay.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            rvollay.setGravity(Gravity.CENTER);
            rvollay.addView(new GraphicsView(this,(int)(screencircumference*0.64),"",0xFF1AB4F4));
            // The ids match what the polling thread looks up for volume and input labels.
            rvollay.setId(50026);
            mainr.addView(rvollay);

            RelativeLayout rvollay1=new RelativeLayout(getApplicationContext());
            rvollay1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            rvollay1.setGravity(Gravity.CENTER);
            rvollay1.addView(new GraphicsView(this,(int)(screencircumference*0.79),"",0xFF1AB4F4));
            rvollay1.setId(50028);
            mainr.addView(rvollay1);

        }else{


		RelativeLayout rvollay=new RelativeLayout(getApplicationContext());
		rvollay.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayout squtbar=new LinearLayout(getApplicationContext());
		squtbar.setOrientation (LinearLayout.HORIZONTAL);
		squtbar.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		squtbar.setGravity(Gravity.CENTER);

        LinearLayout volbar=new LinearLayout(getApplicationContext());
		volbar.setOrientation (LinearLayout.HORIZONTAL);
		volbar.setLayoutParams(new TableRow.LayoutParams((int)(screenwidth*0.15), TableRow.LayoutParams.WRAP_CONTENT));
        volbar.setGravity(Gravity.CENTER);
		TextView voltext=new TextView(getApplicationContext());
		voltext.setText("");
		voltext.setTextSize(COMPLEX_UNIT_PX, (int)(screenheight*0.07));
		voltext.setTypeface(tf, Typeface.NORMAL);
		voltext.setTextColor(0xFF1AB4F4);
		voltext.setId(50026);
		volbar.addView(voltext);
        squtbar.addView(volbar);

        LinearLayout volbar1=new LinearLayout(getApplicationContext());
        volbar1.setOrientation (LinearLayout.HORIZONTAL);
        volbar1.setLayoutParams(new TableRow.LayoutParams((int)(screenwidth*0.85), TableRow.LayoutParams.WRAP_CONTENT));
        volbar1.setGravity(Gravity.CENTER);
        TextView inputtext=new TextView(getApplicationContext());
        inputtext.setText("");
        inputtext.setTextSize(COMPLEX_UNIT_PX, (int)(screenheight*0.07));
        inputtext.setTypeface(tf, Typeface.NORMAL);
        inputtext.setTextColor(0xFF1AB4F4);
        inputtext.setId(50028);
        volbar1.addView(inputtext);
        squtbar.addView(volbar1);

		rvollay.addView(squtbar);
		mainr.addView(rvollay);
        }

        RelativeLayout midbar=new RelativeLayout(getApplicationContext());
        midbar.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        midbar.setGravity(Gravity.CENTER);
		// The clock starts with the current time because the polling thread has already recorded
		// this minute and will not update view 70001 until the minute changes.
		TextView timetext=new TextView(getApplicationContext());
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("H:mm");  
		String formattedTime = sdf.format(now);  
		timetext.setText(""+formattedTime);
		timetext.setTextSize(COMPLEX_UNIT_PX, (int)(screenheight*0.085));
		timetext.setTypeface(sf, Typeface.NORMAL);
		timetext.setTextColor(0xFFFFFFFF);
		timetext.setId(70001);
        midbar.addView(timetext);
		mainr.addView(midbar);


    }

    /**
     * Lays out a 2x2 grid: a top row of two buttons, a gap the height of the clock text, and a
     * bottom row. Each button is a square of 0.36*screenheight px, scaled by 0.89 on round
     * screens: at height 320 that is 115 px square and 102 px round. Square screens add a 5% width
     * spacer between the buttons.
     */
    public void draw4button(RelativeLayout mainr,String button1,String button1text,String button1tag,
                                                      String button2,String button2text,String button2tag,
                                                      String button3,String button3text,String button3tag,
                                                      String button4,String button4text,String button4tag){
        double buttonRoundRatio=1;
        // screenType must already be set by resizeEL, and screenRound is set here before resizeEL
        // reaches its status area.
        if(screenType.equals("round")){
			screenRound=true;
			buttonRoundRatio=0.89;
		}
        LinearLayout mainholder=new LinearLayout(getApplicationContext());
		mainholder.setOrientation (LinearLayout.VERTICAL); // holds top,mid and btn bars
        
		RelativeLayout rlay=new RelativeLayout(getApplicationContext());
		rlay.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		rlay.setGravity(Gravity.CENTER);
		
        LinearLayout topbar =new LinearLayout(getApplicationContext());
		topbar.setOrientation (LinearLayout.HORIZONTAL);
		topbar.setId(50114);
		topbar.setOnClickListener(buttonlistener);
		setDualButton(0, 998, topbar,button1,button1text,button1tag,0.36*buttonRoundRatio,screenheight*0.36*buttonRoundRatio,0.5,2);
		 if(!screenRound){
		LinearLayout spacer=new LinearLayout(getApplicationContext());
		spacer.setLayoutParams(new TableRow.LayoutParams((int)(screenwidth*0.05), 0));
		topbar.addView(spacer);}
		setDualButton(0, 998, topbar,button2,button2text,button2tag,0.36*buttonRoundRatio,screenheight*0.36*buttonRoundRatio,0.5,2);
		 
		mainholder.addView(topbar);
		
		LinearLayout midbar=new LinearLayout(getApplicationContext());
		midbar.setOrientation (LinearLayout.HORIZONTAL);
        midbar.setGravity(Gravity.CENTER);
		TextView timetext=new TextView(getApplicationContext());
		// The blank label has the clock's text size, reserving a gap of the same height between
		// the two rows.
		timetext.setText(" ");
		timetext.setTextSize(COMPLEX_UNIT_PX, (int)(screenheight*0.085));
		timetext.setTypeface(sf, Typeface.NORMAL);
		midbar.addView(timetext);
		mainholder.addView(midbar);		
		
		LinearLayout botbar =new LinearLayout(getApplicationContext());
		botbar.setOrientation (LinearLayout.HORIZONTAL);
		botbar.setId(50114);
		botbar.setOnClickListener(buttonlistener);
		setDualButton(0, 998, botbar,button3,button3text,button3tag,0.36*buttonRoundRatio,screenheight*0.36*buttonRoundRatio,0.5,2);
		 if(!screenRound){
		LinearLayout spacer=new LinearLayout(getApplicationContext());
		spacer.setLayoutParams(new TableRow.LayoutParams((int)(screenwidth*0.05), 0));
		botbar.addView(spacer);}
		setDualButton(0, 998, botbar,button4,button4text,button4tag,0.36*buttonRoundRatio,screenheight*0.36*buttonRoundRatio,0.5,2);
		mainholder.addView(botbar);
		// rlay is attached to the page before mainholder is added to it; both orders produce the
		// same tree.
		mainr.addView(rlay);
		rlay.addView(mainholder);
		
    }

    /**
     * Builds one button view and adds it to addto, returning {assigned id, butfound}. butfound is
     * 1000 by default or 1001 to 1005 for certain tags. It is stored in the content description as
     * "lay%-%code", for example "998%-%1001" for ALLPOWERON.
     */
    protected int[] setDualButton(int rotate,int lay,LinearLayout addto,String background,String top,String Tag,double hper,double wper,double sechper,double txtsizoverride){
		int butfound = 1000,repeatbutton=0;
		if (Tag.equals("ALLPOWERON")) {butfound = 1001;}
		if (Tag.equals("ALLPOWEROFF")) {butfound = 1002;}
		if (Tag.equals("MYAVSETTINGS")) {butfound = 1003;}
		if (Tag.equals("AVHOME")) {butfound = 1005;}
		// Checked last, so a NOCODE or NOAVR- tag, or lay 999, yields 1004 even for tags matched
		// above.
		if (Tag.contains("NOCODE")||Tag.contains("NOAVR-")||lay==999) {butfound = 1004;}
		
		LinearLayout butt = new LinearLayout(this);
		
		// The background image comes from images/<name>.png under filespath, through the cache
		// keyed by name.
		Bitmap bitmapz = getBitmapFromMemCache(background, filespath+"images/" + background + ".png");
        Drawable tempbit = new BitmapDrawable(bitmapz);        
        butt.setBackgroundDrawable(tempbit);
		
		// "blank" buttons get no listeners, tag or content description, so clicks on them send
		// nothing.
		if(!Tag.equals("blank")){
            // With lay 999 the button still gets press feedback but no click listener.
            if (repeatbutton == 0) {if (lay != 999) {butt.setOnClickListener(buttonlistener);}
                butt.setOnTouchListener(alphalistener);
            }
            butt.setTag(Tag);
            butt.setContentDescription(lay + "%-%" + butfound);
            butt.setClickable(true);
        }
        
        // Rotations of 90 and 270 are not applied here.
        if (rotate != 90 && rotate != 270){butt.setRotation(rotate);}
        
        	
        // With sechper 0 the button fills the row's width. Otherwise it is wper px wide, and the
        // height is always screenheight*hper.
        if(sechper==0){butt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int)((double)screenheight *hper)));
        }else{butt.setLayoutParams(new TableRow.LayoutParams((int)wper, (int)((double)screenheight *hper)));}
        
        // The label spec is "TEXT:label" or "TEXT:label:colour": "TEXT:CH+" gives "CH+" in white.
        if(top!=null && top.contains("TEXT:") && !Tag.equals("blank")){
		String[] bits=top.split(":");
		String buttext = bits[1];
		TextView tv = new TextView(this);
        if(bits.length>2){tv.setTextColor (Color.parseColor(bits[2]));
        }else{tv.setTextColor (0xFFFFFFFF);}
		tv.setGravity(Gravity.CENTER);
		tv.setText(""+buttext);

        // Font size starts at half the width. It drops to 70% of the height if that is smaller;
        // otherwise it is halved for 2+ characters and divided by 1.5 for 3+. For a 115.2 px
        // button, "CH+" gives 57 to 28 to 18, and override 2 gives 36 px. "Input" gets a further
        // /1.1 (16) and then 32 px.
        int ccc=(int)(0.5*wper);
        if(ccc>(double)screenheight *hper){
            ccc=(int)((double)screenheight *hper*0.7);
        }else{
            if(buttext.length()>1){ccc=ccc/2;}
			if(buttext.length()>2){ccc=(int)((double)ccc/1.5);}
        }
        if(buttext.length()>4){ccc=(int)((double)ccc/1.1);}
		if(buttext.length()>6){ccc=(int)((double)ccc/1.1);}
		if(buttext.length()>8){ccc=(int)((double)ccc/1.1);}
        if(txtsizoverride>0){ccc=(int)((double)ccc*txtsizoverride);}
        
		tv.setTextSize(COMPLEX_UNIT_PX, ccc);
		butt.addView(tv);
		butt.setGravity(Gravity.CENTER);
        }else if(top!=null){
        	// The icon is half the button height (sechper 0.5) and keeps its aspect ratio: a 2:1
        	// image on a 115.2 px button becomes 115x57. If the file does not decode, no icon is
        	// added.
        	LinearLayout icon = new LinearLayout(this);
            Bitmap bitmapz2 = getBitmapFromMemCache(top, filespath+"images/" + top + ".png");
            if(bitmapz2!=null) {
                Drawable tempbit1 = new BitmapDrawable(bitmapz2);
                icon.setBackgroundDrawable(tempbit1);

                double wRatio = (double) bitmapz2.getWidth() / (double) bitmapz2.getHeight();
                icon.setLayoutParams(new TableRow.LayoutParams((int) ((double) screenheight * hper * sechper * wRatio), (int) ((double) screenheight * hper * sechper)));
                butt.setGravity(Gravity.CENTER);
                butt.addView(icon);
            }
		}
       
        // The counter is incremented before use, so ids run 1801, 1802 and on.
        buttID++;
        butt.setId(buttID);
		addto.addView(butt);
		
		int[] ret={buttID,butfound};
		return ret;
	}

    /**
     * Sets a cached image as a view's background, rotating it only for a nonzero angle; a null
     * view is ignored.
     */
    protected void setButtonBitmap(View butt, String name, int rotate){
        if(butt!=null){
            Bitmap bitmapz = getBitmapFromMemCache(name, filespath+"images/" + name + ".png");
            Drawable tempbit = new BitmapDrawable(bitmapz);
            if (rotate != 0) {butt.setRotation(rotate);}
            butt.setBackgroundDrawable(tempbit);
        }
    }

    // CACHE
    private LruCache<String, Bitmap> mMemoryCache;


    /**
     * Returns the bitmap cached under key. On a miss it decodes the file at path and caches it
     * under key. It returns null if nothing is cached and the file does not decode. Equal keys
     * share one entry whatever their paths.
     */
    private Bitmap getBitmapFromMemCache(String key,String path) {
        Bitmap tempbit=mMemoryCache.get(key);
        if(tempbit==null && path!=null){
        tempbit= BitmapFactory.decodeFile(path);
            if(tempbit!=null){mMemoryCache.put(key,  BitmapFactory.decodeFile(path));}
        }
        return tempbit;
    }

    /**
     * Draws text along a circle of diameter screenwidth centred at (width/2, width/2). The text
     * starts wherepx px along the path, is offset 0.07*screenheight from it, and is
     * 0.089*screenheight tall. It reads the static screen fields and tf, so it relies on onCreate
     * having set them.
     */
    public static class GraphicsView extends View {
    	private Paint tPaint;
        private Path circle;
        int wherepx;String bendytext;
    	public GraphicsView(Context context,int wherep,String bendyt,int txtcolor) {
    	super(context);
    	wherepx=wherep;
        bendytext=bendyt;
        circle = new Path();
        circle.addCircle(screenwidth/2,screenwidth/2,screenwidth/2, Path.Direction.CW);    	
    	tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	tPaint.setStyle (Paint.Style.FILL_AND_STROKE);
    	tPaint.setColor(txtcolor);
    	tPaint.setTextSize((int)(screenheight*0.089 /* px */));
    	tPaint.setTypeface(tf);
    	}
    	
    	protected void onDraw(Canvas canvas) {
           canvas.drawTextOnPath(bendytext, circle, wherepx, (int)(screenheight*0.07), tPaint);
    	}
    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and can update
     * the dialog text sent under "My Key" by background work.
     */
    Handler progresshandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(pdd!=null) {String key = msg.getData().getString("My Key");pdd.setMessage(key);}
            
        }

};
    /**
     * Keeps the screen on while it runs. On first run, upgrade or databasework 1 it shows a
     * non-cancelable dialog, copies the database and resizes images; otherwise it only sets
     * imagesresized. Either way, the startup thread can then build the layout.
     */
    class preLoader extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// The non-short-circuit | evaluates both sides but gives the same result as || for
			// these boolean tests.
			if(currentversion > lastversion | databasework == 1){
                pdd = ProgressDialog.show(MainActivity.this, "Please wait...", "Checking Files...", true,true);
                pdd.setCancelable(false);
                pdd.setCanceledOnTouchOutside(false);
                if(enablingwifi){pdd.setMessage("Your Wi-Fi was turned OFF, MyAV will now attempt to turn it ON \nDevices cannot be discovered by MyAV unless they are on the same Wi-Fi network. Please restart MyAV if you are not connected to the right network");}
			}
        }

        Boolean enablingwifi=false;

        @Override
        protected String doInBackground(String... params) {
            // PUT ALL BACKGROUND PROCEESS HERE

            if(currentversion > lastversion | databasework == 1){
            try {
                // mkdirs creates the three directories under filespath if they do not exist.
                File destinationFile=new File(filespath+"databases/");destinationFile.mkdirs();
                destinationFile=new File(filespath+"channellogos/");destinationFile.mkdirs();
                destinationFile=new File(filespath+"images/");destinationFile.mkdirs();

                String fileName = "myDB";
                destinationFile = new File(filespath+"databases/" + fileName);

                // Records INSTALLTIME first, so later launches find it and no longer treat the run
                // as a first install.
                if( !destinationFile.exists() | currentversion > lastversion | databasework == 1){
                	pdd.setCancelable(false);// cant cancel if DB work
                    Bundle b = new Bundle();
                b.putString("My Key", "Performing first time setup. \n This may take a few minutes on slower devices");
                Message msg = new Message();
                msg.setData(b);
                progresshandler.sendMessage(msg);


                    // Store installtime
                    SharedPreferences settings = getSharedPreferences("UserInfo", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("INSTALLTIME", "" + installtime);
                    editor.commit();



                // Copies the bundled watchdb.db asset to databases/myDB in 1 KB chunks; the loop
                // ends when read returns -1 or 0.
                InputStream in = getAssets().open("watchdb.db");
                FileOutputStream f = new FileOutputStream(destinationFile);
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                    }
                f.close();}
            } catch (Exception e) {}
            }



                        // Only image rows still marked scaled=0 are processed. Without setup work,
                        // images from an earlier run are taken as ready.
                        if(currentversion > lastversion | databasework == 1){
                                          resizeimages(0);
                                          starttime=new Date().getTime();
                                  }else{imagesresized=true;}

            if (pdd != null && pdd.isShowing()) {pdd.cancel();}

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Lets the screen time out normally again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    }

    /**
     * Every page event restarts the idle timer and restores brightness, so swiping counts as
     * activity.
     */
    public ViewPager.OnPageChangeListener pagerchangelistener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position){
            lasttouchtime = new Date().getTime();
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    defaultbrightness);

            ViewPager vp=(ViewPager)findViewById(50109);
            if(vp!=null) {
                ImagePagerAdapter pagerAdapter = (ImagePagerAdapter) vp.getAdapter();

                int numberofpages = pagerAdapter.getCount();
                String curpos = (String) vp.getTag();

            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            lasttouchtime = new Date().getTime();
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    defaultbrightness);
        }

        public void onPageScrollStateChanged(int arg0) {
            lasttouchtime = new Date().getTime();
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    defaultbrightness);
        }



    };

    /**
     * For each images row with scaled=rty, the asset images/<logo>.png is decoded, scaled and
     * written as PNG to filespath/images/. All processed rows are then marked scaled=1 with one
     * UPDATE. The height is the shorter screen side times hratio and the width keeps the aspect
     * ratio. For example, a 320x320 screen, hratio 0.36 and a 200x100 asset give 115 px height and
     * 230 px width.
     */
    protected void resizeimages(int rty) {
        Bundle b1 = new Bundle();
        b1.putString("My Key", "Optimising MyAV" );
        Message msg = new Message();
        msg.setData(b1);
        progresshandler.sendMessage(msg);
        System.out.println("RESIZING");
        String logoname,logore;
        double hratio = 0;
        IrDatabaseHelper dbOpenHelper;

        SQLiteDatabase myDataBase;
        try {
            dbOpenHelper = new IrDatabaseHelper(getBaseContext(), "myDB", null, 1);
            myDataBase = dbOpenHelper.getReadableDatabase();
            Cursor cursort = myDataBase.rawQuery("SELECT logo,_id,hratio FROM images WHERE  scaled='" + rty + "'", null);
            int dk = cursort.getCount();
            logore = "";
            if (dk > 0 && cursort != null) {
                cursort.moveToFirst();
                logoname = cursort.getString(cursort.getColumnIndex("_id"));
                logoname = cursort.getString(0);
                int chid = cursort.getInt(1);
                hratio = Double.parseDouble(cursort.getString(2));

                AssetManager assetManager = getApplicationContext().getAssets();

                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // Equal source and target densities stop the decoder from scaling, so the bitmap
                // keeps the asset's pixel size.
                bitmapOptions.inDensity = 1;
                bitmapOptions.inTargetDensity = 1;

                File destinationFile = new File(filespath + "images/" + logoname + ".png");
                FileOutputStream out = new FileOutputStream(destinationFile);

                InputStream istr = assetManager.open("images/" + logoname + ".png");
                Bitmap bmp = BitmapFactory.decodeStream(istr, null, bitmapOptions);

                bmp.setDensity(Bitmap.DENSITY_NONE);

                double wRatio = (double) bmp.getWidth() / (double) bmp.getHeight();
                int bWidth, bHeight;

                    // Uses the shorter screen side, so the scale does not depend on orientation.
                    if (screenwidth > screenheight) {bHeight = (int) ((double) screenheight * hratio);
                    } else {bHeight = (int) ((double) screenwidth * hratio);}

                    bWidth = (int) ((double) bHeight * wRatio);
                    bmp = Bitmap.createScaledBitmap(bmp, bWidth, bHeight, true);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                // Builds the WHERE clause one id at a time, for example "_id=3 OR _id=7 OR _id=9".
                logore = "_id=" + chid;


                while (cursort.moveToNext() && cursort != null) {
                    logoname = cursort.getString(0);
                    chid = cursort.getInt(1);
                    hratio = Float.parseFloat(cursort.getString(2));

                    // A progress message is sent for every image after the first, naming the file
                    // being processed.
                    Bundle b = new Bundle();
                    b.putString("My Key", "Optimising :\n" + logoname);
                    Message msg1 = new Message();
                    msg1.setData(b);
                    progresshandler.sendMessage(msg1);

                    destinationFile = new File(filespath + "images/" + logoname + ".png");
                    out = new FileOutputStream(destinationFile);

                    istr = assetManager.open("images/" + logoname + ".png");
                    bmp = BitmapFactory.decodeStream(istr, null, bitmapOptions);

                    bmp.setDensity(Bitmap.DENSITY_NONE);

                    wRatio = (double) bmp.getWidth() / (double) bmp.getHeight();

                        if (screenwidth > screenheight) {bHeight = (int) ((double) screenheight * hratio);
                        } else {bHeight = (int) ((double) screenwidth * hratio);}

                        bWidth = (int) ((double) bHeight * wRatio);
                        bmp = Bitmap.createScaledBitmap(bmp, bWidth, bHeight, true);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                    logore = logore + " OR _id=" + chid;
                }
            }

            cursort.close();
            // The UPDATE runs only when rows were found, so an empty result never produces a bare
            // WHERE.
            if (dk > 0) {
                myDataBase = dbOpenHelper.getWritableDatabase();
                myDataBase.execSQL("UPDATE images SET scaled = '1' WHERE " + logore);
            }
            dbOpenHelper.close();

            // Set only after the whole run succeeds. If an exception occurs it stays false, and
            // the startup thread keeps waiting.
            imagesresized = true;

        }catch(Exception e){e.printStackTrace();}
    }


    // Bluetooth Confirmer
    private GoogleApiClient getGoogleApiClient(Context context) {
        // Returns a new, unconnected client for the Wearable API; callers connect and disconnect
        // it themselves.
        return new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }
    /**
     * Connects for up to 1 s on a background thread, asks for connected nodes and keeps the first
     * one's id. If none are found, nodeId is left unchanged.
     */
    private void retrieveDeviceNode() {
        apclient=getGoogleApiClient(this);
    	new Thread(new Runnable() {
            @Override               
            public void run() {
            apclient.blockingConnect(1000, TimeUnit.MILLISECONDS);    
            NodeApi.GetConnectedNodesResult result1 =Wearable.NodeApi.getConnectedNodes(apclient).await();
                List<Node> nodes = result1.getNodes();
                if (nodes.size() > 0) {
                nodeId = nodes.get(0).getId();
                System.out.println("bt node"+nodeId);
                }
    		apclient.disconnect();
            }
          }).start();
    }
    /**
     * Single pending-message slot read by the polling thread: a non-null value is handled once and
     * then cleared.
     */
    public static String newmessage;
    /**
     * Uses a fresh client per message, connects for up to 1.5 s, and sends the string as the
     * message path with no data. The send result is not awaited before disconnecting.
     */
    private void sendBtmess(final String messy) {
        final GoogleApiClient client=getGoogleApiClient(this);
    	if (nodeId != null) {
    	new Thread(new Runnable() {
          @Override
   	      public void run() {	  
   	      	  client.blockingConnect(1500, TimeUnit.MILLISECONDS);
   	      	  Wearable.MessageApi.sendMessage(client,nodeId,messy,null);
   	      	System.out.println("bt messy="+messy);
              client.disconnect();
        }
	  }
	).start();
    	}
    }

}
