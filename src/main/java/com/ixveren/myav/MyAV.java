package com.ixveren.myav;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.ConsumerIrManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixveren.myav_trial.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import app.avr.ui.BlankProfileBuilder;
import app.avr.ui.SettingsMenu;

import app.billing.BillingManager;
import app.billing.TrialPopupBuilder;

import app.clicks.ChannelSearchLauncher;
import app.clicks.MakeMenuScreen;

import app.control.CommandSender;
import app.control.PowerScheduler;
import app.control.ConnectionStarter;
import app.control.RequestSender;

import app.data.DialogStore;
import app.data.ProductFoundStore;
import app.data.ProductsTableReader;

import app.device.ReaderStarter;
import app.device.StatusPoller;

import app.catalog.DlnaFolderParser;

import app.dlna.ui.DlnaPageLoader;
import app.dlna.ui.DlnaStarter;
import app.dlna.ui.ViewerLayoutBuilder;

import htc.HtcIrHandler;
import htc.HtcSensorHelper;

import app.lights.LightingLoader;

import app.net.TimedHttpGet;

import app.fenterix.NetAudioPoller;
import app.fenterix.NetAudioSync;

import app.pairing4.RemotePlaySession;

import app.ui.DeviceListScreen;
import app.ui.HomeScreenRefresher;
import app.ui.MainScreenBuilder;
import app.ui.MyAvNotificationHelper;

import startup.Preloader;

import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import app.state.ToastHelper;

import widgets.ViewUpdateHandler;

import app.discovery.StartupRunner;

import app.tls.TlsConnection;

import app.prefs.PreferenceReader;

import app.websocket.SocketPool;
import app.websocket.WebSocketPool;

import app.xbox.XboxPowerHelper;

@SuppressLint("HandlerLeak")
public class MyAV extends ComponentActivity {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static DatagramSocket multicastListenSocket;
    public static int lastListPosition;
    public static MulticastSocket multicastSocket;
    private static LruCache<String, Bitmap> bitmapCache;
    public static boolean wasActivityRecreating;
    public static String deviceIdShort;
    public static int listScrollOffset;
    public static String packageName;
    public static String lastStatusText;
    public static int thumbnailHeight;
    public static int androidSdkVersion;
    public static String[][] inputTable;
    public static String[][] menuTable;
    private static ViewUpdateHandler viewUpdateHandler;
    public static List<String> deviceRoleList;
    public static List<String> uniqueIdList;
    public static int screenHeightPx;
    public static List<String> deviceIpList;
    public static int screenWidthPx;
    public static String localIpAddress;
    public static HtcIrHandler htcIrHandler;
    public static List<String> xmlUrlList;
    public static int screenHeightMm;
    public static String deviceMacAddress;
    public static List<String> modelList;
    public static int screenWidthMm;
    public static String deviceModel;
    public static ProgressDialog progressDialog;
    public static List<String> typeList;
    public static String deviceProduct;
    public static List<String> deviceDetailList;
    public static String deviceManufacturer;
    public static List<String> makeList;
    public static String deviceBrand;
    public static List<String> deviceVersionList;
    public static String subnetPrefix;
    public static ContentResolver contentResolver;
    public static List<String> modelNumberList;
    public static float screenDensity;
    public static String pendingUrl;
    public static List<String> friendlyNameList;
    public static double lastDensityValue;
    public static String deviceSerial;
    public static List<String> upnpTransportList;
    public static String androidRelease;
    public static String deviceUuid;
    @SuppressLint("NewApi")
    public static Vibrator vibrator;
    public static List<String> contentDirectoryList;
    public static ComponentActivity mainActivity;
    public static List<String> foundMakeList;
    public static List<String> foundFlagList;
    public static List<String> deviceServiceList;
    public static String keyboardTextCode;
    public static String lastMediaTitle;
    public static List<String> channelNumList;
    public static String lastDeviceName;
    public static List<String> deviceChannelList;
    public static PopupWindow popupWindow;
    public static String countryCode;
    public static List<String> typeTagList;
    public static String[] popupItems;
    public static List<String> deviceStateList;
    public static List<String> deviceOptionList;
    public static String[] productNames;
    public static List<String> deviceIconList;
    public static List<String> deviceSerialList;
    public static List<String> deviceUsernameList;
    public static List<String> devicePasswordList;
    public static List<String> deviceCookieList;
    public static ArrayList<List<String>> dlnaItemLists;
    public static List<String> deviceControlUrlList;
    public static ArrayList<ArrayList<List<String>>> dlnaItemListHistory;
    public static List<String> queueStopList;
    public static List<String> deviceLinkList;
    public static long lastPollTime;
    public static List<String> queueCommandList;
    public static List<String> deviceInputList;
    public static String versionName;
    public static List<String> deviceLocationList;
    public static long lastSendTime;
    public static long lastBackPressTime;
    public static List<String> deviceProtocolList;
    public static Typeface typeface2;
    public static int indicatorOffset;
    public static long lastKeyPressTime;
    public static List<String> devicePortList;
    public static Typeface tf3;
    public static int indicatorWidth;
    public static List<String> deviceNameList;
    public static HtcSensorHelper htcSensorHelper;
    public static long lastTimerTime;
    public static WifiManager wifiManager;
    public static String lastResponse;
    public static String currentSource;
    public static int targetSdkVersion;
    public static String lastError;
    public static String currentTrack;
    public static WifiManager.WifiLock wifiLock;
    public static String currentArtist;
    public static WifiManager.MulticastLock multicastLock;
    public static boolean wifiEnabled;
    public static String currentAlbum;
    public static DatagramSocket udpSocket;
    public static int screenMode = 0;
    public static int menuMode = 0;
    public static int reviewFlag = 0;
    public static int resizeLogos = 1;
    public static int resizeChannelLogos = 1;
    public static String defaultPortText = "65534";
    public static int currentProfile = 0;
    public static int pendingProfile = 0;
    public static int trialVersion = 998;
    public static int rotationSetting = 0;
    public static double volumeLevel = 0.0;
    public static boolean muteState = false;
    public static boolean powerState = false;
    public static int inputIndex = 0;
    public static Boolean settingsChanged = Boolean.FALSE;
    public static boolean editMode = false;
    public static String cachedLabel = "";
    public static String cachedValue = "";
    public static boolean htcDeviceFlag = false;
    public static boolean dragMode = false;
    public static String[][] productTable = new String[100][99];
    public static String[] categoryNames = new String[3];
    public static String[] categoryValues = new String[3];
    public static List<String> pendingNameList = new ArrayList<String>();
    public static List<String> pendingValueList = new ArrayList<String>();
    public static boolean hasBluetoothLe = false;
    public static int lastLayerIndex = -1;
    public static int lastPageIndex = -1;
    public static int layerDepth = 0;
    public static int appVersionCode = 0;
    public static int lastInstalledVersion = 0;
    public static int scrollDelayMs = 500;
    public static int lastSelectedIndex = -1;
    public static int[] channelIndexes = new int[3];
    public static int[] channelCounts = new int[2];
    public static long startTimeMs = new Date().getTime();
    public static long lastLicenceCheckTime = 0L;
    public static int currentLayer = 0;
    public static int primaryLayout = 999;
    public static int secondaryLayout = 999;
    public static int tertiaryLayout = 999;
    public static int keyRepeatCount = 0;
    public static int idleTimeoutSeconds = 1800;
    public static int nullLayoutIndex = 0;
    public static List<String> selectedDeviceList = new ArrayList<String>();
    public static String[][] deviceTable = new String[30][3];
    public static DatagramSocket[] udpSockets = new DatagramSocket[100];
    public static String keyboardBuffer = "";
    public static String keyboardCache = "";
    public static String keyboardText = "";
    public static int lastKeyLayout = 999;
    public static int lastOrientation = 0;
    public static int lastSelectedDevice = 0;
    public static long lastUdpTime = 0L;
    public static long lastTcpTime = 0L;
    public static int wifiStatusFlag = 0;
    public static int udpStatusFlag = 0;
    public static int navigationMode = 0;
    public static int networkState = 1;
    public static int irFoundState = 0;
    public static boolean udpRunning = false;
    public static boolean tcpRunning = false;
    public static boolean httpRunning = false;
    public static boolean multicastRunning = false;
    public static String[][][] commandTable = new String[20][20][400];
    public static String[][][] commandQueueTable = new String[20][200][20];
    public static String[][] codeTable = new String[999][20];
    public static int[] commandDelays = new int[300];
    public static int activeSocketCount = 0;
    public static boolean socketLoopFlag = true;
    public static List<String> sharedMessageList = Collections.synchronizedList(new ArrayList<String>());
    public static Socket[] tcpSockets = new Socket[100];
    public static DatagramSocket[] udpDataSockets = new DatagramSocket[100];
    public static MulticastSocket[] multicastSockets = new MulticastSocket[100];
    public static int chanDbFound = 0;
    public static int wifiSignalStrength = 0;
    public static int wifiLinkSpeed = 0;
    public static boolean resumeInProgress = false;
    public static int retryCount = 0;
    public static int forceWifiOn = 0;
    public static int beaconDiscoveryTime = 0;
    public static int discoveryCount = 0;
    public static int pingCount = 0;
    public static int timeoutCount = 0;
    // volatile: endEverything waits on the main thread until PollThread, on its own thread, leaves state 1
    public static volatile int loopState = 0;
    public static int focusedLayout = 999;
    public static int hapticOn = 0;
    public static int currentLayout = 999;
    public static int errorCount = 0;
    public static int lastSelectedProduct = 0;
    public static String nonUpnpMacs = "";
    public static String lastCommandText = "";
    public static String lastResultCode = "0";
    public static String controlSequence = "\u0005\u0006";
    public static long lastPingTime = 0L;
    public static long lastActivityTime = 0L;
    public static String filesPath = "";
    public static String lastInput = "";
    public static String lastSource = "";
    public static String lastChannel = "";
    public static String lastVolume = "";
    public static String lastPreset = "";
    public static String pendingDeviceMake = null;
    public static String pendingDeviceModel = null;
    public static String pendingDeviceType = null;
    public static String pendingDeviceIp = null;
    public static String pendingDevicePort = null;
    public static String pendingDeviceName = null;
    public static String pendingCommand = "";
    public static boolean irOnboard = false;
    public static boolean firstRunFlag = false;
    public static boolean appActive = false;
    public static boolean finderInstalled = false;
    public static int startupStage = 0;
    public static int upnpAutoDiscovery = 0;
    public static int mdnsAutoDiscovery = 0;
    public static int customDiscoveryMode = 0;
    public static boolean hasIrEmitter = false;
    public static boolean scanDoneFlag = false;
    public static boolean secondScanFlag = false;
    public static String lastDeviceInfo = null;
    public static boolean wolPass = false;
    public static double fontScale = 25.0;
    public static List<String> blankSlotList = new ArrayList<String>();
    public static List<String> profileNameList = new ArrayList<String>();
    public static ToastHelper toastHelper = new ToastHelper();
    public static String eulaAcceptedText = null;
    public static Long firstInstallTime = 0L;
    public static boolean requestSetup = false;
    public static boolean activityRecreating = false;
    public static boolean isComcast = false;
    public static boolean comcastPrompted = false;
    public static boolean finderPrompted = false;
    public static boolean screenOnFull = false;
    public static boolean allPowerOff = false;
    public static int autoReorderState = -1;
    public static String dlnaBaseUrl = null;
    public static String dlnaServerName = null;
    public static int dlnaFolderLevel = 0;
    public static String dlnaCurrentFolder = "0";
    public static String[] dlnaFolderIds = new String[99];
    public static int dlnaItemCount = 0;
    public static boolean dlnaReadyFlag = true;
    public static boolean dlnaBrowsing = false;
    public static String playbackState = "STOPPED";
    public static String transportState = "STOPPED";
    public static int[] dlnaItemCounts = new int[99];
    public static int dlnaPageIndex = 0;
    public static int dlnaPageDelay = 750;
    public static int[] dlnaItemOffsets = new int[99];
    public static boolean dlnaShuffle = false;
    public static Double fontScaleBoxed = 1.0;
    public static boolean onResumeRunning = false;
    public static int lastMacroLayout = 999;
    public static String defaultHighlightColour = "#82866E";
    public static String currentHomeID = "0";
    public static int lastMenuLayout = 999;
    public static int lastControlLayout = 999;
    public static String pendingMenuTitle = null;
    public static String pendingMenuCommand = null;
    public static int menuItemCount = 0;
    public static String menuFilter = "";
    public static List<Integer> selectedIndexList = new ArrayList<Integer>();
    public static String serviceKey = "YOUR_SERVICE_KEY";
    public static String lastSelectedUrl = null;
    public static Uri selectedDocumentUri = null;
    public static String dlnaProfileId;
    public static int draggedViewId;
    public static long lastSearchTime = 0L;
    public static boolean isPaused = false;
    public static boolean isStarted = false;
    public static String appLabel = null;
    public static List<String> makeNames = new ArrayList<String>();
    public static String themeSkin;
    public static String themeColor;
    public static int themeProduct;
    public static String pendingAction;
    public static int refreshFlag;
    public static int homeShown;
    public static boolean busy;
    public static int keypadMode;
    public static boolean popupDismissed;
    public static int popupState;
    public static int orientationOverride;
    public static boolean countryPromptEnabled = true;
    public static String[] productFieldNames;
    public static String styleCacheText = "";
    public static List<String> modelResults = new ArrayList<String>();
    public static String cachedVersionText;
    public static String cachedQuaternaryText;
    public static boolean mdnsDoneFlag = false;
    public static int controlPortIndex = 0;
    public static List<String> connectPorts = Collections.synchronizedList(new ArrayList<String>(Collections.nCopies(400, (String) null)));
    public static int commandCount = 0;
    public static int questionCount = 0;
    public static String speed = "";
    public static String speedZone = "";
    public static boolean commandsDecrypted = false;
    public static boolean kidControl = false;
    public static boolean irMessageShown = false;
    public static String reachableHosts = null;
    public static String wearMessage;
    public static String audioInfo = null;
    public static String cachedAddressD = null;
    public static String cachedAddressC = null;
    public static String separatorText = "";
    public static String pendingTextValue = null;
    public static String[] sessionStringArray = null;
    public static String cachedIpPrefix = null;
    public static int keyPressCounter = 0;
    public static int pendingMode = 0;
    public static String cachedLabelB;

    public boolean multiWindowMode = false;

    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String title = bundle.getString("title");
            String message = bundle.getString("mess");
            boolean wasCancel= bundle.getBoolean("cancel");
            int success = bundle.getInt("update");
            if(success==0){
                progressDialog = ProgressDialog.show(MyAV.this, title, message, true, true );
            }
            progressDialog.setCancelable(wasCancel);
            if(success==1){
                progressDialog.setMessage(message);
            }
            if (success==2){
                progressDialog.cancel();
            }
        }
    };

    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(progressDialog!=null){
                String text = msg.getData().getString("My Key");
                progressDialog.setMessage(text);
            }
        }
    };

    public final ComponentActivity selfActivity = this;
    public final Context selfContext = this;
    public static int screenState = 0;
    public boolean backPressedFlag = false;
    private View.OnTouchListener touchListener = new KeyTouchListener(this);

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            view.getId();
            int productIndex = Integer.parseInt((String) view.getContentDescription());
            String hex = Integer.toHexString(Integer.parseInt(tag));
            // two-digit hex code wrapped into the NLAI command
            String command = "NLAI0000" + (hex.length() == 1 ? "0" + hex : hex) + "----";
            CommandSender.send(selfActivity, MyAV.this, productTable[productIndex][5] + command + productTable[productIndex][6], productIndex, command, 9999, view, null);
        }
    };

    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeightPx =displayMetrics.heightPixels;
        screenWidthPx=displayMetrics.widthPixels;
        int heightMm=(int) (screenHeightPx/displayMetrics.densityDpi*25.4);
        int widthMm=(int) (screenWidthPx/displayMetrics.densityDpi*25.4);
        screenHeightMm=heightMm;
        screenWidthMm=widthMm;
        if(heightMm>widthMm) {
            screenHeightMm = widthMm;
            screenWidthMm=heightMm;
        }
        lastDensityValue =(double)screenWidthPx/(double)screenHeightPx;
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("APPSTATE==LANDSCAPE  screenheight=="+screenHeightPx+" ort="+lastOrientation+" activityRecreatin="+activityRecreating);
        }
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            System.out.println("APPSTATE==PORTRAIT screenheight=="+screenHeightPx+" ort="+lastOrientation+" activityRecreatin="+activityRecreating);
        }
        if(currentLayout==999) {
            RelativeLayout relativelayout = (RelativeLayout) this.selfActivity.findViewById(R.id.main);
            if(relativelayout != null){
                relativelayout.removeAllViewsInLayout();
                relativelayout.removeAllViews();
            }
            NetworkState.pendingCount=11;
            new BlankProfileBuilder().buildBlankProfile(this.selfActivity,this.selfContext, relativelayout, currentProfile);
        }else{
            new MainScreenBuilder().buildScreen(this.selfActivity,this.selfContext, currentLayout,0);
            NetworkState.pendingCount=11;

            System.out.println("APPSTATE==productsPICKED[layout][17]=="+productTable[currentLayout][17]);
            if(currentLayout!=999 && productTable[currentLayout][17]!=null && (productTable[currentLayout][17].contains("DLNA")  || (productTable[currentLayout][17].equals("AVR-NET") && productTable[currentLayout][33]!=null && productTable[currentLayout][33].contains("$GUI")))) {
                if (productTable[currentLayout][17].contains("DLNA")) {
                    dlnaReadyFlag = true;
                    if(popupWindow!=null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                        System.out.println("DIMISS==807");
                    }
                    PreferenceReader prf = new PreferenceReader();
                    String defaultServer = prf.read(this.selfActivity, "DLNASERVER", "DEFAULT");
                    String foundDefaultDlnaPos=null;
                    if(defaultServer!=null){
                        for(int i=0; i < selectedDeviceList.size(); i++){
                            if(contentDirectoryList.get(i)!=null){
                                String fname = friendlyNameList.get(i);
                                String uniquid = uniqueIdList.get(i);
                                if (fname != null && uniquid!=null && defaultServer.equals(fname+uniquid)){
                                    dlnaBaseUrl= "http://"+deviceIpList.get(i)+contentDirectoryList.get(i);
                                    PreferenceReader prf2 = new PreferenceReader();
                                    foundDefaultDlnaPos = prf2.read(this.selfActivity, "DEFDLNAFOLDER", fname+uniquid);
                                    if(foundDefaultDlnaPos!=null && foundDefaultDlnaPos.equals("NONE"))foundDefaultDlnaPos="0";
                                    dlnaFolderLevel=0;
                                    dlnaReadyFlag = true;
                                    break;
                                }
                            }
                        }
                    }

                    if(dlnaBaseUrl==null){
                        if(popupWindow!=null && popupWindow.isShowing()){popupWindow.dismiss(); System.out.println("DIMISS==823");}
                        DeviceListScreen dls3 = new DeviceListScreen();
                        dls3.showDeviceList(this.selfActivity,this.selfContext, 999);
                    }
                    NetworkState.pendingCount=10;
                    new ViewerLayoutBuilder().buildViewer(this.selfActivity,this.selfContext,0,currentLayout);
                    NetworkState.pendingCount=11;

                    if(foundDefaultDlnaPos==null)foundDefaultDlnaPos="0";
                    DlnaStarter dl = new DlnaStarter();
                    dl.startDlnaBrowse(this.selfActivity,this.selfContext, currentLayout, productTable[currentLayout][17],foundDefaultDlnaPos);
                    NetworkState.pendingCount=11;
                }
                if (productTable[currentLayout][17].equals("AVR-NET")) {
                    productTable[currentLayout][17]=productTable[currentLayout][2] + "-NET";
                    dlnaReadyFlag = true;
                    if(popupWindow!=null && popupWindow.isShowing()){popupWindow.dismiss(); System.out.println("DIMISS==849");}
                    layerDepth=1;
                    NetworkState.pendingCount=10;
                    indicatorOffset=(int) (screenHeightPx *0.023);
                    if(lastDensityValue<1){
                        indicatorWidth=(int) (screenHeightPx *0.015);
                    }else{
                        indicatorWidth=(int) (screenHeightPx *0.018);
                    }
                    ViewerLayoutBuilder mc = new ViewerLayoutBuilder();
                    mc.buildViewer(this.selfActivity,this.selfContext, 1, currentLayout);

                    NetworkState.pendingCount=11;
                    for(int xxt=0; xxt<200; xxt++) {
                        if(commandQueueTable[currentLayout][xxt][0]==null)break;
                        commandQueueTable[currentLayout][xxt][13]="";
                        commandQueueTable[currentLayout][xxt][15]=null;
                    }
                    dlnaFolderLevel=0;
                }
                activityRecreating=false;
                return;
            }
            MainScreenBuilder mc2 = new MainScreenBuilder();
            mc2.buildScreen(this.selfActivity,this.selfContext, currentLayout,0);
            activityRecreating=false;
        }
        activityRecreating=false;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(appVersionCode > lastInstalledVersion){
            Preloader.startupComplete =false;
        }
        activityRecreating=false;

        mainActivity=this.selfActivity;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager!=null) {
            if (wifiLock == null)wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mywlock");
            if(!wifiLock.isHeld()){
                wifiLock.acquire();
                wifiEnabled = wifiManager.isWifiEnabled();
            }else{
                wifiEnabled = wifiManager.isWifiEnabled();
            }
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        viewUpdateHandler = new ViewUpdateHandler();
        viewUpdateHandler.setContext(this);
        viewUpdateHandler.setActivity(this);

        System.out.println("APPSTATE==ON CREATE2 android_id=");
        if (commandQueueTable != null && currentLayout <= 20) {
            for (int xxt = 0; xxt < 200; xxt++) {
                if (commandQueueTable[currentLayout][xxt][0] == null) break;
                commandQueueTable[currentLayout][xxt][5] = "0";
                commandQueueTable[currentLayout][xxt][12]=""+(xxt*250);
                commandQueueTable[currentLayout][xxt][13] = "";
                commandQueueTable[currentLayout][xxt][15] = null;
            }
        }

        final int memClass = ((ActivityManager) this.getSystemService( Context.ACTIVITY_SERVICE )).getMemoryClass();
        final int cacheSize = memClass * 1024 * 1024 / 8;

        if(bitmapCache==null) {
            bitmapCache =
                    new LruCache<String, Bitmap>(cacheSize) {
                        @Override
                        protected int sizeOf(String key, Bitmap bitmap) {
                            // the cache limit is in bytes
                            return bitmap.getByteCount();
                        }
                    };
        }

        SharedPreferences preferences = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        lastInstalledVersion = preferences.getInt("LASTVERSION", 0);
        int orientationChoice =preferences.getInt("ROTATE",2);
        rotationSetting =orientationChoice;

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.N){
            multiWindowMode = isInMultiWindowMode();
        }

        if(multiWindowMode){
            rotationSetting =0;
        }

        if(forceWifiOn==0)forceWifiOn = preferences.getInt("FORCEWIFION",1);
        if(beaconDiscoveryTime==0)beaconDiscoveryTime = preferences.getInt("BEACONDISCOVERY",10);
        if(upnpAutoDiscovery==0)upnpAutoDiscovery = preferences.getInt("UPNPAUTODISCOVERY",1);
        if(mdnsAutoDiscovery==0)mdnsAutoDiscovery = preferences.getInt("MDNSAUTODISCOVERY",1);
        if(customDiscoveryMode==0)customDiscoveryMode = preferences.getInt("CUSTOMAUTODISCOVERY",3);
        if(currentProfile==0)currentProfile = preferences.getInt("CURRENTPROFILE",1);
        if(reviewFlag==0)reviewFlag=preferences.getInt("REVIEWQUESTION",0);
        if(hapticOn==0)hapticOn=preferences.getInt("HAPTICON",1);
        if(trialVersion==998)trialVersion=preferences.getInt("TRIALVERSION",999);

        if(autoReorderState==-1){
            PreferenceReader reader9 = new PreferenceReader();
            String autoReorderPref = reader9.read(this.selfActivity, "AUTOREORDER", "NOMODEL");
            if(autoReorderPref!=null && autoReorderPref.equals("OFF")){
                autoReorderState=0;
            }else{
                autoReorderState=1;
            }
        }

        if(lastLicenceCheckTime==0){
            lastLicenceCheckTime=preferences.getLong("LASTLICENCECHECK",0);
        }

        if(BillingManager.purchaseTime==0){
            BillingManager.purchaseTime=preferences.getLong("PURCHASETIME",0);
        }
        if(BillingManager.purchaseId==null){
            BillingManager.purchaseId=preferences.getString("PURCHASEID",null);
            BillingManager.autoRenew=preferences.getBoolean("PURCHASEAUTORENEW", false);
            BillingManager.productId=preferences.getString("PURCHASEPRODUCTID", null);
        }

        if(deviceUuid==null){
            deviceUuid=preferences.getString("DEVICEUUID",null);
        }
        if(deviceUuid == null) {
            deviceUuid=UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DEVICEUUID", deviceUuid+"");
            editor.apply();
        }
        deviceIdShort=deviceUuid.replace("-","").substring(0,16);
        androidSdkVersion=sdkVersion;
        deviceBrand=Build.BRAND;
        deviceManufacturer=Build.MANUFACTURER;
        androidRelease=Build.VERSION.RELEASE;
        if(lastDeviceInfo==null){
            PreferenceReader reader3 = new PreferenceReader();
            lastDeviceInfo =reader3.read(this.selfActivity, "LASTDEVICE"+currentProfile, "DEVICEMAC");
        }

        if (getSystemService("irda") != null) {
            irOnboard=true;
            System.out.println("IRDA ONBOARD" );
            irFoundState=2;
        }
        ConsumerIrManager mCIR = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
        if (mCIR != null) {
            hasIrEmitter =mCIR.hasIrEmitter();
        }
        if(hasIrEmitter){
            irFoundState=2;
            if(deviceBrand!=null && deviceBrand.equalsIgnoreCase("samsung") || deviceManufacturer!=null && deviceManufacturer.equalsIgnoreCase("samsung")){
                if(androidRelease!=null && !androidRelease.equals("4.4.4") && androidSdkVersion<21) {
                    fontScale=1;
                }
            }
            if(deviceBrand!=null && deviceBrand.equalsIgnoreCase("huawei") || deviceManufacturer!=null && deviceManufacturer.equalsIgnoreCase("huawei")){
            }
            if ((androidSdkVersion < 23) && (androidSdkVersion > 20))  {
                if((deviceBrand!=null && deviceBrand.equalsIgnoreCase("htc")) || (deviceManufacturer!=null && deviceManufacturer.equalsIgnoreCase("htc"))) {
                    htcDeviceFlag=true;
                    htcSensorHelper = HtcSensorHelper.getInstance(getApplicationContext());
                    htcSensorHelper.start();
                    fontScale=1;
                    NetworkState.started =true;
                    htcIrHandler = new HtcIrHandler(this);
                }
            }
        }


        System.out.println("ON CREATE3 ");

        if(irFoundState==0)
            irFoundState = preferences.getInt("IRFOUND",1);

        if(lastInstalledVersion==0){
            rotationSetting=2;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeightPx =displayMetrics.heightPixels;
        screenWidthPx=displayMetrics.widthPixels;
        final int orientation = getResources().getConfiguration().orientation;
        int heightMm=(int) (screenHeightPx/displayMetrics.densityDpi*25.4);
        int widthMm=(int) (screenWidthPx/displayMetrics.densityDpi*25.4);
        screenHeightMm=heightMm;
        screenWidthMm=widthMm;
        if(heightMm>widthMm) {
            screenHeightMm = widthMm;
            screenWidthMm=heightMm;
        }

        lastDensityValue =(double)screenWidthPx/(double)screenHeightPx;

        if(lastDensityValue<1 && lastDensityValue>0.98){
            lastDensityValue =1.01;
        }
        System.out.println(" screenratio screenratio screenratio screenratio==="+ lastDensityValue +" multiWindow=" + multiWindowMode);
        try {
            getPackageManager().getApplicationInfo("com.ixveren.myav.finder", 0);
            finderInstalled=true;
        }
        catch (PackageManager.NameNotFoundException e) {
            finderInstalled=false;
        }



        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            hasBluetoothLe = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            appVersionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
            packageName =pInfo.packageName;
            targetSdkVersion= getApplicationContext().getApplicationInfo().targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        filesPath=this.getFilesDir().getPath();
        filesPath=filesPath.replace("files","");

        if(DialogStore.tags==null){
            DialogStore ds=new DialogStore();
            ds.loadDialogs(selfActivity, selfContext);
        }

        if(lastInstalledVersion==0) {
            rotationSetting = 2;

            if(screenHeightMm<70){
                rotationSetting =1;
            }

            SharedPreferences.Editor editor1= preferences.edit();
            editor1.putInt("ROTATE", rotationSetting);
            editor1.commit();
        }
        System.out.println("ON CREATE4 ARPFINDER=="+targetSdkVersion);

        int choice = getRequestedOrientation();
        int currort=orientation;
        System.out.println("AKK currort=="+currort+" screenratio"+ lastDensityValue +" ort="+lastOrientation+"ortset=="+rotationSetting+"  requestedOrt"+choice);
        activityRecreating=true;
        // requested orientation mapped to the ROTATE setting values (0 free, 1 portrait, 2 landscape)
        if(choice==-1 || choice==2)choice=0;
        if(choice==7 || choice==9)choice=1;
        if(choice==6 || choice==8)choice=2;
        boolean ret=false;
        if(choice!= rotationSetting && rotationSetting ==0)setRequestedOrientation(2);
        if(choice!= rotationSetting && rotationSetting ==1) {
            setRequestedOrientation(7);
            System.out.println("AKK CHANGING to PORTRAIT AT START PAUSE==" + resumeInProgress);
            if(currort != rotationSetting)ret=true;
        }
        if(choice!= rotationSetting && rotationSetting ==2) {
            setRequestedOrientation(6);
            if(currort != rotationSetting)ret=true;
            System.out.println("AKK CHANGING to LANDSCAPE AT START PAUSE==" + resumeInProgress);
        }

        System.out.println("AKK ANDROIDv=="+Build.VERSION.CODENAME+" android version="+androidSdkVersion+ " roast="+ret+" activityRecreating=" + activityRecreating);
        if(ret){
            activityRecreating=true;
            System.out.println("AKK recreate 502");
        }else{
            activityRecreating=false;
        }
        appActive=false;

        System.out.println("AKK recreate 503");
        NetworkState.pendingCount=2;
        lastSelectedDevice=0;
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
            System.out.println("DIMISS==508");
        }

        setContentView(R.layout.main);
        if(eulaAcceptedText ==null){
            eulaAcceptedText =new PreferenceReader().read(selfActivity,"EULA","NOMODEL");
            if(eulaAcceptedText ==null){
                resizeLogos=1;
                lastInstalledVersion=0;
                firstRunFlag=true;
            }
        }
        System.out.println("EULAOK="+ eulaAcceptedText);
        if(appVersionCode>lastInstalledVersion && lastInstalledVersion!=0) {
            IrDatabaseHelper myDbHelper = new IrDatabaseHelper(this.getBaseContext(), "products_found", null, 1);
            ProductsTableReader rc17 = new ProductsTableReader();
            List<String> productfoundList= rc17.read(this.selfActivity,this.selfContext, "productsfound", myDbHelper);
            if(productfoundList!=null){
                if(!productfoundList.contains("serials"))myDbHelper.getWritableDatabase().execSQL("ALTER TABLE \"main\".\"productsfound\" ADD COLUMN \"serials\" TEXT");
                if(!productfoundList.contains("controlurls"))myDbHelper.getWritableDatabase().execSQL("ALTER TABLE \"main\".\"productsfound\" ADD COLUMN \"controlurls\" TEXT");
                if(!productfoundList.contains("username"))myDbHelper.getWritableDatabase().execSQL("ALTER TABLE \"main\".\"productsfound\" ADD COLUMN \"username\" TEXT");
                if(!productfoundList.contains("password"))myDbHelper.getWritableDatabase().execSQL("ALTER TABLE \"main\".\"productsfound\" ADD COLUMN \"password\" TEXT");
                if(!productfoundList.contains("linkedpfs"))myDbHelper.getWritableDatabase().execSQL("ALTER TABLE \"main\".\"productsfound\" ADD COLUMN \"linkedpfs\" TEXT");
                if(!productfoundList.contains("linkedavrinput"))myDbHelper.getWritableDatabase().execSQL("ALTER TABLE \"main\".\"productsfound\" ADD COLUMN \"linkedavrinput\" TEXT");
                myDbHelper.getWritableDatabase().execSQL("DELETE from \"main\".\"productsfound\" WHERE type=\"NOTFOUND\"");
                myDbHelper= new IrDatabaseHelper(selfContext, "settings", null, 1);
                myDbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS avrinputs ('avrmodel' TEXT,'command' TEXT,'defaultlabel' TEXT,'userlabel' TEXT,'assignedto' TEXT,'sendpoweron' TEXT,'macro' TEXT,'prodorder' INTEGER,'bgcolour' TEXT,'selectedcolour' TEXT);");
            }
            myDbHelper.close();
        }

        System.out.println("ON CREATE5");
        System.out.println("BILLING===NEW==590+TRIALVERSION=="+trialVersion);
        if(firstInstallTime==0){
            firstInstallTime=preferences.getLong("FIRSTINSTALLTIME",0);
            if(firstInstallTime==0){
                firstInstallTime=new Date().getTime();
                firstRunFlag=true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("FIRSTINSTALLTIME", firstInstallTime);
                editor.apply();
            }
        }
        System.out.println("installTime=="+firstInstallTime);

        System.out.println("ON CREATE5.5+ BILLINGNEW== trial="+trialVersion);


        java.lang.Boolean daysMatch=false;
        System.out.println("BILLING==lastLicenceCheck="+lastLicenceCheckTime);
        if(lastLicenceCheckTime==0){
            SharedPreferences preferences1 = selfActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editordaysf = preferences1.edit();
            lastLicenceCheckTime=new Date().getTime()-1290857130L;
            editordaysf.putLong("LASTLICENCECHECK", lastLicenceCheckTime);
            editordaysf.commit();
        }
        int days = (int) ((new Date().getTime() - lastLicenceCheckTime)/86057142);
        if(days>14){
            daysMatch=true;
        }
        System.out.println("BILLING==days since last check="+days);
        System.out.println("BILLING==checkBilling="+daysMatch);
        if(daysMatch) {
            System.out.println("ON CREATE7==BILLING==+TRIAL exp checking billing");
            BillingManager bm = new BillingManager(this.selfActivity, this.selfContext,false,false);
            SharedPreferences preferences2 = selfActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editordays1 = preferences2.edit();
            lastLicenceCheckTime=new Date().getTime();
            editordays1.putLong("LASTLICENCECHECK", lastLicenceCheckTime);
            editordays1.commit();
        }

        System.out.println("STARTUP==blankarray size===" + blankSlotList.size()+" EULAOK=="+ eulaAcceptedText);
        if(blankSlotList.size()>=250 && eulaAcceptedText !=null) {
           RelativeLayout relativelayout = (RelativeLayout) selfActivity.findViewById(R.id.main);
           if(relativelayout != null){
                relativelayout.removeAllViewsInLayout();
                relativelayout.removeAllViews();
            }
            NetworkState.pendingCount=11;
            if (currentLayout != 999) {
                MainScreenBuilder msb1 = new MainScreenBuilder();
                msb1.buildScreen(selfActivity, this.selfContext, currentLayout, 0);
            } else {
                new BlankProfileBuilder().buildBlankProfile(selfActivity, selfContext, relativelayout, currentProfile);
            }

        }else{
            for(int i=0; i<400;i++){
                blankSlotList.add(null);
            }
            deviceIpList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            uniqueIdList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            xmlUrlList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            modelList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            typeList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceDetailList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            makeList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceVersionList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            modelNumberList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            friendlyNameList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            upnpTransportList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            contentDirectoryList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            foundMakeList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            channelNumList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceChannelList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            foundFlagList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            typeTagList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceServiceList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceStateList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceOptionList=new ArrayList<String>(blankSlotList);
            deviceIconList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceSerialList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceUsernameList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            devicePasswordList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceCookieList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceRoleList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceControlUrlList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceLinkList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceInputList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceLocationList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceProtocolList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            devicePortList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));
            deviceNameList=Collections.synchronizedList(new ArrayList<String>(blankSlotList));

            System.out.println("STARTUP==PFmacs size===" + uniqueIdList.size()+" EULAOK=="+ eulaAcceptedText);
            SharedPreferences preferences1= this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            nonUpnpMacs =preferences1.getString("NONUPNPMACS","");
            resizeLogos=preferences1.getInt("RESIZELOGOS",1);
            resizeChannelLogos=preferences1.getInt("RESIZECHANLOGOS",1);
            chanDbFound =preferences1.getInt("CHANDBFOUND",0);
            countryCode=preferences1.getString("COUNTRYCODE","");
            finderPrompted=preferences1.getBoolean("FINDERPROMPTED",false);
            comcastPrompted =preferences1.getBoolean("COMCASTPROMPTED",false);
            isComcast =preferences1.getBoolean("ISCOMCAST",false);
            screenOnFull =preferences1.getBoolean("SCREENONFULL",false);
            if(screenOnFull) {
                selfActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            String profStr =preferences1.getString("PROFILELIST",null);
            if(profStr==null){
                profileNameList.add("UNUSED");
                profileNameList.add("Room1");
                profileNameList.add("Room2");
                profileNameList.add("Room3");
                profileNameList.add("Room4");
                profileNameList.add("Room5");
                profileNameList.add("Room6");
                profileNameList.add("Room7");
                profileNameList.add("Room8");
                profileNameList.add("Room9");
                int profStrLen = profileNameList.size();
                for (int i = 0; i < profStrLen; i++) {
                    profStr = profStr + profileNameList.get(i);
                    if (i == profStrLen) break;
                    profStr = profStr + "----";
                }
                SharedPreferences.Editor ed = preferences1.edit();
                ed.putString("PROFILELIST",profStr);
                ed.commit();
            }else{
                String[] fixedArr = profStr.split("----");
                for(int i = 0; i< fixedArr.length; i++){
                    profileNameList.add(fixedArr[i]);
                }
            }


            SharedPreferences.Editor editor = preferences1.edit();
            editor.putInt("LASTVERSION", appVersionCode);
            editor.commit();
            if(typeface2==null) {
                typeface2 = Typeface.createFromAsset(getAssets(), "dotmatrix3.ttf");
                tf3 = Typeface.createFromAsset(getAssets(), "smart.ttf");
            }
            screenDensity =displayMetrics.density;
            thumbnailHeight =(int) (screenHeightPx *0.1);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager!=null){
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                wifiSignalStrength = wifiInfo.getRssi();
                wifiLinkSpeed = wifiInfo.getLinkSpeed();
                deviceMacAddress = "";
                int pos = 0;
                String sr = deviceIdShort;
                // pseudo MAC built from the first 12 characters of the device id
                for (int i = 0; i < 6; i++) {
                    String txt = sr.substring(pos, pos + 2);
                    deviceMacAddress = deviceMacAddress+txt;
                    if (i != 5) {
                        deviceMacAddress = deviceMacAddress + ":";
                    }
                    pos = pos + 2;
                }
                deviceMacAddress = deviceMacAddress.toUpperCase(Locale.US);
                System.out.println("macaddy="+ deviceMacAddress);

                localIpAddress=getWifiIpAddress();
                int lastIndex = localIpAddress.lastIndexOf(".");
                subnetPrefix= localIpAddress.substring(0, lastIndex + 1);

                deviceModel= Build.MODEL;
                deviceProduct=Build.PRODUCT;

                deviceSerial="00000000";
                System.out.println("filepath="+ filesPath +" Android Version="+ androidSdkVersion+" Screen heightmm:"+ screenHeightMm+" Screen widthmm:"+ screenWidthMm +" Screen ratio:"+ lastDensityValue +" Cver=:"+appVersionCode +" Lstver=:"+lastInstalledVersion+" pname="+packageName+" devicemac="+ deviceMacAddress +"wifion="+ wifiEnabled+" devicevendor="+ deviceBrand+" devicemake="+ deviceManufacturer+"deviceserial="+ deviceSerial+" android_id"+ deviceIdShort);
            }
            if (eulaAcceptedText == null) {
                lastSelectedDevice=1;
                resizeLogos=1; lastInstalledVersion=0;firstRunFlag=true;
                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(selfContext);
                        DialogStore dialogStore = new DialogStore();
                        builder.setMessage(dialogStore.getTextForTag("dialog_install_eula"));
                        builder.setPositiveButton("Agree", eulaClickListener);
                        builder.setNegativeButton("Decline", eulaClickListener);
                        builder.setTitle("End User Licence Agreement");
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();
                   }
                });
            }
            lastActivityTime=new Date().getTime();
            startupStage=1;
            lastSelectedProduct=0;
            NetworkState.pendingCount=10;
            MyAvNotificationHelper mh= new MyAvNotificationHelper();mh.showRunningNotification(this.selfActivity,this.selfContext);
            System.out.println("STARTUP== PRE THREAD");
            new Thread() {
                public void run() {
                    System.out.println("STARTUP==  THREAD");
                    System.out.println("STARTUP== waiting for EULA recreating=="+ activityRecreating);
                    while (eulaAcceptedText ==null){
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println("STARTUP== starting preloader"+ eulaAcceptedText);
                    if(eulaAcceptedText !=null) {
                        new Thread() {
                            public void run() {
                                Preloader preloader = new Preloader();
                                preloader.runPreloader(selfActivity, selfContext);
                            }
                        }.start();

                        while (!Preloader.preloaderFinished){
                            try {Thread.sleep(200);} catch (InterruptedException e){e.printStackTrace();}
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout relativelayout = (RelativeLayout) selfActivity.findViewById(R.id.main);
                                relativelayout.removeAllViewsInLayout();
                                relativelayout.removeAllViews();
                                getWindow().clearFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                if (currentLayout == 999) {
                                    BlankProfileBuilder blankProfileBuilder = new BlankProfileBuilder();
                                    blankProfileBuilder.buildBlankProfile(selfActivity, selfContext, relativelayout,currentProfile);
                                }
                            }
                        });
                    }
                    NetworkState.pendingCount=11;
                }
            }.start();
        }
        System.out.println("STARTUP==ON CREATE END");
        appActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TrialPopupBuilder.popup != null) {
            TrialPopupBuilder.popup.dismiss();
            TrialPopupBuilder.popup = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            multiWindowMode = isInMultiWindowMode();
            if (multiWindowMode)
                activityRecreating = true;
            System.out.println("APPSTATE==ON DESTROY multiWindow==" + multiWindowMode);
        }
        System.out.println("APPSTATE==ON DESTROY recreating==" + activityRecreating);

        if (activityRecreating) {
            RelativeLayout rl = (RelativeLayout) selfActivity.findViewById(R.id.main);
            if (rl != null) {
                rl.removeAllViews();
                rl.removeAllViewsInLayout();
            }
            wasActivityRecreating = true;
        }
        if (!activityRecreating) {
            endEverything(this.selfActivity,this.selfContext);
        } else {
            wasActivityRecreating = true;
        }
    }


    public DialogInterface.OnClickListener eulaClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,int choice) {
            if(choice<-1) {
                System.out.println("not accepted SO QUIT");
                MyAV.this.finish();
                System.exit(0);
            }else{
                System.out.println("Accepted Continue");
                saveUserInfo(selfActivity,selfContext, "EULA", "NOMODEL", "OK");
                eulaAcceptedText ="OK";
                lastActivityTime=0;
                lastSelectedDevice=0;
                lastActivityTime=new Date().getTime();
            }
        }
    };


    @Override
    public boolean onKeyDown(int ki,KeyEvent event) {
//////////////////SHUTDOWN BACK BUTTON//////////////////
       System.out.println("KEY="+event.getKeyCode()+" char "+event.getUnicodeChar()+ " layout="+ currentLayout+" ACTION="+event.getNumber());
       if(event.getKeyCode()==59) {
           return true;
       }
       final int kC=event.getUnicodeChar();
        final long currentTime = new Date().getTime();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
           int short1=0;
           RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.main);
           if(relativelayout != null){
               if(relativelayout.findViewById(199998)!=null ) {
                   relativelayout.removeView(findViewById(199998));
                   relativelayout.removeView(findViewById(199999));
                   short1=1;
               }else{
                   relativelayout.removeView(findViewById(50005));
               }
           }
           if ((popupWindow!=null && popupWindow.isShowing()) || short1==1) {
               if(popupWindow!=null){popupWindow.dismiss();System.out.println("DIMISS==5924");}
           }else {
               System.out.println("CURRLAYER="+currentLayer);
               if (currentLayer <=0) {
                   if( currentTime - lastBackPressTime < 2000){
                       networkState=1;
                       NetworkState.pendingCount=1;

                       SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                       SharedPreferences.Editor editor = preferences.edit();
                       editor.putString("LASTTIME", "" + new Date().getTime());
                       if(irFoundState==2)editor.putInt("IRFOUND", irFoundState);
                       editor.commit();
                       endEverything(this.selfActivity, selfContext);

                       try {
                           Thread.sleep(200);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                       finish();
                       System.exit(0);
                   }
                   lastBackPressTime = currentTime;
                   lastSelectedDevice = 0;

                   Toast.makeText(getApplicationContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();

                   dlnaReadyFlag = true;
               }
               System.out.println("CFOLDEP=" + dlnaFolderLevel);
               if (currentLayer >= 1 && dlnaFolderLevel <=0) {
                   navigationMode = 3;
                   boolean doDefault=true;
                   RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.main);
                   if(rl1!=null){
                       int firstChildID=0;
                       if (rl1.getChildCount() > 0) {
                           View v = rl1.getChildAt(0);
                           firstChildID=v.getId();
                       }
                       System.out.println("firstChildID"+firstChildID);
                       final int xllastLayout=currentLayout<20?currentLayout:999;
                       if(firstChildID==50051){
                            currentLayer-=2;
                           SettingsMenu sm = new SettingsMenu();
                           sm.buildMenu(this.selfActivity,this.selfContext, xllastLayout, lastSelectedUrl);
                           doDefault=false;
                       }
                       if(firstChildID==50058) {
                            currentLayer-=2;
                           menuTable=null;
                           ChannelSearchLauncher chl = new ChannelSearchLauncher();
                           chl.buildDeviceMenu(this.selfActivity,this.selfContext, lastControlLayout);
                           doDefault=false;
                       }
                       if(firstChildID==50052) {
                            currentLayer-=2;
                           ChannelSearchLauncher chl1 = new ChannelSearchLauncher();
                           chl1.buildDeviceMenu(this.selfActivity,this.selfContext, lastControlLayout);
                           doDefault=false;
                       }
                       if(firstChildID==50054 || firstChildID==50056){
                           if(NetworkState.stopped) {
                                currentLayer--;
                                ChannelSearchLauncher chl2 = new ChannelSearchLauncher();
                                chl2.buildDeviceMenu(this.selfActivity, this.selfContext, lastControlLayout);
                            }else{
                                currentLayer-=2;
                                MakeMenuScreen mmc = new MakeMenuScreen();
                                mmc.showMakeMenu(this.selfActivity, this.selfContext, null);
                            }
                           doDefault=false;

                       }
                   }
                   if(doDefault){
                        new HomeScreenRefresher().refreshHome(this.selfActivity,this.selfContext, 0);
                   }

               }else if(currentLayer>=1 && dlnaFolderLevel >0) {
                   dlnaFolderLevel--;
                   dlnaCurrentFolder = dlnaFolderIds[dlnaFolderLevel];
                   if(productTable[currentLayout][17].contains("DLNA")){
                       DlnaFolderParser dp = new DlnaFolderParser();
                       ArrayList<List<String>> extraLists67 = dp.findRow("[" + dlnaCurrentFolder + "]");
                       if(lastDensityValue<1){
                           ViewPager vpLeft = (ViewPager) this.selfActivity.findViewById(50109);
                           if (vpLeft != null && vpLeft.getChildCount() > 1) {
                               vpLeft.setCurrentItem(0);
                           }
                       }
                       DlnaPageLoader dpl2 = new DlnaPageLoader();
                       dpl2.loadItems(this.selfActivity,this.selfContext,dlnaFolderLevel,extraLists67);
                   }else{
                       String dlnaFolderString = dlnaFolderLevel + "";
                       if(dlnaFolderString!=null)dlnaFolderString.length();
                       layerDepth = 1;
                       GridLayout gridLayout2 = (GridLayout) findViewById(50100);
                       if (gridLayout2 != null) gridLayout2.removeAllViewsInLayout();

                       if(lastDensityValue<1){
                           ViewPager vpLeft = (ViewPager) findViewById(50109);
                           if(vpLeft!=null)vpLeft.setCurrentItem(0);
                       }

                       int pinossb=9999;
                       if(productTable[currentLayout][7]!=null) {
                           pinossb = Integer.parseInt(productTable[currentLayout][7]);
                       }
                       if((productTable[currentLayout][0].equals("ONKYO") || productTable[currentLayout][0].equals("INTEGRA") || (productTable[currentLayout][0].equals("PIONEER") && pinossb>= 2016) )){
                           if (keyboardTextCode.substring(2, 3).equals("2"))
                           {
                               CommandSender.send(this.selfActivity,this, productTable[currentLayout][5]+ "NTCRETURN" + productTable[currentLayout][6], currentLayout, "NTCRETURN", 9999, null, null);
                               try {
                                   Thread.sleep(850);
                               } catch (InterruptedException e) {
                                   e.printStackTrace();
                               }
                           }
                           CommandSender.send(this.selfActivity,this, productTable[currentLayout][5]+ "NTCRETURN" + productTable[currentLayout][6], currentLayout, "NTCRETURN", 9999, null, null);
                       }
                       if (productTable[currentLayout][0].equals("FENTERIX") || productTable[currentLayout][0].equals("MARANTZ")) {
                           layerDepth = 2;
                           NetAudioSync cshrU = new NetAudioSync();
                           cshrU.startSync(this.selfActivity,this.selfContext, currentLayout, 0, "MOVEBACK", "");
                           new TimedHttpGet().fetch("http://" + productTable[currentLayout][3] + "/goform/formiPhoneAppNetAudioCommand.xml?CurLeft", "", "");
                           layerDepth = 2;
                           ScrollView sc=(ScrollView)findViewById(50103);
                           if(sc!=null) sc.removeAllViews();
                           GridLayout gl=new GridLayout(this);
                           gl.setId(50100);
                           gl.setOrientation(GridLayout.VERTICAL);
                           gl.setLayoutParams(new TableRow.LayoutParams(-1,-1));
                           sc.addView(gl);
                           layerDepth = 1;
                           NetAudioPoller naph = new NetAudioPoller();
                           naph.fetchStatus(this.selfActivity,this.selfContext, currentLayout, productTable[currentLayout][17], "0");
                       }
                   }
               }
            }
            return true;
        }

//////////////////SENDING VOLUME COMMANDS IF VOLUME KEYS SELECTED//////////////////
        if((event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)) {
            String vd="";
            if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP)vd="VOLUP";
            if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)vd="VOLDOWN";

            int tmpl =primaryLayout;
            if(tmpl==999)tmpl=secondaryLayout;
            if (tmpl != 999) {
                for (int xl = 0; xl < 400; ++xl) {
                    if (commandTable[tmpl][2][xl] == null) break;
                    if(commandTable[tmpl][2][xl].equals(vd)) {
                        final String command;
                        final String returns;
                        final String limits;
                        command= commandTable[tmpl][0][xl];
                        returns= commandTable[tmpl][1][xl];
                        limits= commandTable[tmpl][7][xl];

                        if(command!=null && command.length()>0){
                            if( productTable[tmpl][55]!=null) {
                                 new RequestSender().send(this.selfActivity,this, tmpl, xl, command,null,null,null);
                            }else{
                                CommandSender.send(this.selfActivity,this, productTable[tmpl][5]+ command + productTable[tmpl][6], tmpl, command, xl, null, null);
                            }
                            lastKeyPressTime=currentTime;
                        }
                        return true;

                    }
                }
            }
            return true;
        }
//////////////////SENDING ONSCREEN KEYBOARD COMMANDS//////////////////
        System.out.println("codey=="+"KEYPRESS="+kC);
        KeypressChecker:for (int xl=0; xl < 400; ++xl) {
            if(currentLayout==999)break;
            if (commandTable[currentLayout][2][xl] == null) break;
            if (( kC==10 && commandTable[currentLayout][2][xl].equals("KEYBOARDENTER")) || (kC==0 && commandTable[currentLayout][2][xl].equals("KEYBOARDDELETE"))) {
                final String command= commandTable[currentLayout][0][xl];
                final String returns= commandTable[currentLayout][1][xl];
                final String limits= commandTable[currentLayout][7][xl];
                if (productTable[currentLayout][55]!=null) {
                    RequestSender rs4=new RequestSender();rs4.send(this.selfActivity,this,currentLayout,xl,command,null,null,null);
                }else{
                    CommandSender.send(this.selfActivity,this, productTable[currentLayout][5]+ command + productTable[currentLayout][6], currentLayout, command, xl, null, null);
                }
                break KeypressChecker;
            }
//////////////////SENDING A-Z COMMANDS//////////////////////////////////////////////
            if (commandTable[currentLayout][2][xl].equals("$ATOZ") && (currentTime-lastKeyPressTime>150)) {
                String command;
                final String returns;
                final String limits;

                final int charCode = event.getKeyCode() == KeyEvent.KEYCODE_DEL ? 8 : kC;
                String dt = "" + ((char) charCode);

                command = commandTable[currentLayout][0][xl];
                returns = commandTable[currentLayout][1][xl];
                limits = commandTable[currentLayout][7][xl];

                if(returns!=null && returns.contains("CAPS")){
                    dt=dt.toUpperCase(Locale.US);
                }
                if(returns!=null && returns.contains("TOHEX")){
                    dt= Integer.toHexString(kC);
                }
                if(limits!=null && limits.contains("REPALL")){
                    String[] allstr = limits.split("!");
                    for(int str=0; str< allstr.length;str++ ){
                        if(allstr[str].contains("REPALL")) {
                            String[] splitaroundit = allstr[str].replace("REPALL","").split("%@");
                            if(dt.equals(splitaroundit[0]))command=splitaroundit[1];
                        }
                    }
                }
                if(limits!=null && limits.contains("REPLACE")){
                    String[] allstr = limits.split("!");
                    for(int str=0; str< allstr.length;str++ ){
                        if(allstr[str].contains("REPLACE")) {
                            String[] splitaroundit = allstr[str].replace("REPLACE", "").split("%@");
                            dt=dt.replace(splitaroundit[0], splitaroundit[1]);
                        }
                    }
                }

                System.out.println("codey=="+ command +" reply"+ returns +" KEYPRESS="+kC+" KEEY="+charCode+" KEYCHAR"+ dt);

                String newkey = command.replace("<atoz>", dt);
                newkey = newkey.replace("<tocharnum>", charCode + "");
                newkey = newkey.replace("<currentkeyboardtext>", keyboardText + "");
                keyboardText = keyboardText + dt;

                if(newkey!=null && newkey.length()>0){
                    if( productTable[currentLayout][55]!=null) {
                        RequestSender rs5=new RequestSender();rs5.send(this.selfActivity,this,currentLayout,xl,newkey,null,null,null);
                    }else{
                        CommandSender.send(this.selfActivity,this, productTable[currentLayout][5]+ newkey + productTable[currentLayout][6], currentLayout, newkey, xl, null, null);
                    }
                    lastKeyPressTime=currentTime;
                }
                return true;
            }
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle powerBundle = intent.getBundleExtra("POWEROFF");
        String allPower;
        if (powerBundle != null) {
            allPower = powerBundle.getString("ALLPOWER");
            if (allPower != null && allPower.equals("999")) {
                allPowerOff = true;
            }
        } else {
            allPower = null;
        }
        System.out.println("APPSTATE==NEW INTENT allP==" + allPower + "alloff=" + allPowerOff);
    }
    
    public static void  sendMessageBundle(String text, String colour, int viewID,float alpha, boolean bl,int br){

    	Bundle bundle = new Bundle();
    	bundle.putString("text", text);
    	bundle.putString("colour", colour);
    	bundle.putInt("viewID", viewID);
    	bundle.putFloat("alpha", alpha);
    	bundle.putBoolean("blinker", bl);
    	bundle.putInt("beep", br);
    	Message msg = new Message();
    	msg.setData(bundle);
    	viewUpdateHandler.sendMessage(msg);
    }


    public static void openConnection(final ComponentActivity xx, final Context ccontext, final int xxt) {

        productTable[xxt][34]="0";
        new Thread() {
            public void run() {
                    if (productTable[xxt][4] != null && !productTable[xxt].equals("0")) {
                        String[] chanURLlist = productTable[xxt][4].split("---");
                        int chanURLcount = chanURLlist.length;
                        for (int chan = 0; chan < chanURLcount; chan++) {
                            String protocol=chanURLlist[chan];
                            String email=protocol.substring(0,1);
                                if(email.equals("^")) {

                                    try {
                                        multicastSockets[xxt] = new MulticastSocket(null);
                                        InetAddress group = InetAddress.getByName("239.255.255.250");
                                        String portString = protocol.replace("^", "");
                                        int portNo = Integer.parseInt(portString);
                                        multicastSockets[xxt].setReuseAddress(true);
                                        multicastSockets[xxt].bind(new InetSocketAddress(portNo));
                                        multicastSockets[xxt].joinGroup(group);
                                    } catch (SocketException ex) {
                                    } catch (IOException er) {
                                        er.printStackTrace();
                                    }
                                }

                            if(protocol.startsWith("ws")){
                                if(protocol.contains("<controlip") && productTable[xxt][3]!=null) {
                                    if (protocol.contains("<controlip+")) {
                                        int offset = Integer.parseInt(protocol.split("\\+")[1].substring(0,1));
                                        int pos=productTable[xxt][3].lastIndexOf(".");
                                        String hostURL=productTable[xxt][3].substring(0,pos+1);
                                        int endBit=Integer.parseInt(productTable[xxt][3].substring(pos+1,productTable[xxt][3].length()));
                                        protocol=protocol.replace("<controlip+"+offset+">",hostURL+(endBit+offset));
                                    }else{
                                        protocol=protocol.replace("<controlip>",productTable[xxt][3]);
                                    }
                                }
                                if(protocol!=null && protocol.contains("<authcookie>")){
                                    String cookie = productTable[xxt][38];
                                    if (cookie != null) {
                                        protocol = protocol.replace("<authcookie>", cookie);
                                    }
                                }
                                if(protocol.startsWith("wss")){
                                    List<String> wsList = new ArrayList<String>();
                                    if(productTable[xxt][16]!=null && !productTable[xxt][16].equals("NOHEADERS")){
                                        String headerString=productTable[xxt][16];
                                        String[] headerStringList = headerString.split("%@");
                                        for (String str:headerStringList)
                                            wsList.add(str);
                                    }else{
                                        wsList=null;
                                    }
                                    new WebSocketPool(xx, ccontext, protocol,xxt,  productTable[xxt][10],xxt,wsList);
                                }else{
                                    if(SocketPool.connecting!=null && SocketPool.connecting[xxt]==null)SocketPool.connecting[xxt]=false;
                                    new SocketPool(xx, ccontext, protocol,xxt,  productTable[xxt][10],xxt);
                                }
                            }else{
                                try {

                                    if(email.equals("*")){
                                        protocol=protocol.replace(email, "");
                                    }
                                    if(email.equals(">")){
                                     try {
                                        int index = xxt;
                                        int portin = 45400;
                                        if(chan>0){
                                            index = xxt + 20;
                                            portin = 45400 + index;
                                        }
                                        boolean doit=true;
                                        // both channels on one port share a single socket
                                        if(chanURLcount>1 && chanURLlist[0].equals(chanURLlist[1])){
                                            portin=Integer.parseInt(chanURLlist[0].replace(">",""));
                                            if(chan>0)doit=false;
                                        }
                                        if(doit){
                                            udpDataSockets[index] = new DatagramSocket(portin);
                                        }
                                     } catch (SocketException ex) {}
                                    }

                                    if(email.equals(":") ||email.equals(">") || email.equals("^")){
                                    }else{
                                        tcpSockets[xxt] = new Socket(productTable[xxt][3], Integer.parseInt(protocol));
                                        tcpSockets[xxt].setKeepAlive(true);
                                    }
                                } catch (Exception e) {
                                    System.out.println("ATV==TCP===ERROR==" + e);
                                    e.printStackTrace();
                                }
                                boolean is6441 = false;
                                if (productTable[xxt][10] != null && productTable[xxt][10].startsWith("$CONNECT-")) {
                                    is6441 = true;
                                }
                                if (productTable[xxt][10] != null && productTable[xxt][10].length() > 0 && !is6441) {
                                    String[] splitit = productTable[xxt][10].split("----");
                                    int del = Integer.parseInt(splitit[0]);
                                    if (del > 0) {
                                        try {
                                            Thread.sleep(del);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (splitit[1].contains("%@")) {
                                        String[] allText = splitit[1].split("%@");
                                        int xht = allText.length;
                                        String extend = productTable[xxt][6];
                                        for (int i = 0; i < xht; i++) {
                                            CommandSender.send(xx, ccontext, productTable[xxt][5] + allText[i] + extend, xxt, allText[i], 9999, null, null);
                                            try {
                                                Thread.sleep(10);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        commandQueueTable[xxt][0][11] = "1";
                                    } else {
                                        commandQueueTable[xxt][0][11] = "1";
                                        CommandSender.send(xx, ccontext, splitit[1], xxt, splitit[1], 9999, null, null);
                                    }
                                }
                                commandQueueTable[xxt][0][11] = "1";
                                if (!is6441) {
                                    try {
                                        Thread.sleep(150);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!email.equals(":") && !email.equals(">") && !email.equals("^")) {
                                    ReaderStarter rs = new ReaderStarter();
                                    rs.start(xxt, xxt, 1024);
                                }
                                if (email.equals("^")) {
                                    startMulticastReceiver(xxt);
                                }
                                if (email.equals(">")) {
                                    int port2 = Integer.parseInt(protocol.replace(">", ""));
                                    if (chan > 0) {
                                        int index = xxt + 20;
                                        if (chanURLlist[0].equals(chanURLlist[1])) {
                                            index = xxt;
                                        }
                                        startUdpReceiver(xxt, index, port2);
                                    }
                                }
                            }
                            productTable[xxt][34] = "1";
                        }
                    }

            }
        }.start();
    }

    public static void openAllConnections(final ComponentActivity xx, final Context ccontext) {
        for (int xxt = 0; xxt < 20; xxt++) {
            String[] product = productTable[xxt];
            if (product[2] == null) continue;
            String protocol = product[55];
            String ports = product[4];
            // HTTP based products and ports starting with ":" need no socket here
            boolean skip = ports != null && ports.startsWith(":");
            if (protocol != null && (protocol.startsWith("HTTP") || protocol.startsWith("OKHTTP"))) skip = true;
            if (skip) continue;
            if (protocol != null) {
                if (productTable[xxt][4] != null && productTable[xxt][4].contains(",")) {
                    String[] portList = productTable[xxt][4].split(",");
                    productTable[xxt][4] = portList[0];
                }
                System.out.println("opensockets========protocol=" + protocol + " productsPICKED[xxt][4]=" + productTable[xxt][4]);
                new ConnectionStarter().startThread(xx, ccontext, xxt, protocol, 0, productTable[xxt][4]);
            } else {
                openConnection(xx, ccontext, xxt);
            }
        }
    }


    public static void httpPostRequest(final String url, final String postData,  final String headers,final int index, final int timeout,final List<NameValuePair> nameValuePairs){
        if(url==null || url.startsWith("http://NOCODE"))return;
        final String urlBetter= url.replace(":80/","/");
        String headerString = headers;
        String responseString = null;
        boolean getheaders=false;
        boolean replyRequested=true;
        try {

            HttpClient httpclient = null;
            if (timeout == 0) {
                httpclient = new DefaultHttpClient();
            } else {
                BasicHttpParams params = new BasicHttpParams();
                int timeoutConnection = timeout;
                HttpConnectionParams.setSoTimeout(params, timeoutConnection);
                httpclient = new DefaultHttpClient(params);
            }
            HttpPost httppost = new HttpPost(urlBetter);
            HttpResponse responsePost;

            if(headers!=null && headers.length()>1) {
                httppost.setEntity(new StringEntity(postData, "UTF-8"));
                if(index<100 && headers.contains("Authorization,@Digest username=\"<username>\", nonce=\"<password>\"")) {
                    String cook = productTable[index][38];
                    if (cook != null && cook.contains("password:")) {
                        String reg = regexFind("((?<=realm=\")(.*?(?=\")))",headers);
                        String[] allsplit=productTable[index][38].split("password:");
                        String user=allsplit[0];
                        String pass=allsplit[1].replace("\"","");
                        DigestScheme digestAuth = new DigestScheme();
                        digestAuth.overrideParamter("realm", reg);
                        digestAuth.overrideParamter("nonce", Long.toString(new Random().nextLong(), 36));
                        digestAuth.overrideParamter("qop", "auth");
                        digestAuth.overrideParamter("cnonce", DigestScheme.createCnonce());
                        UsernamePasswordCredentials l= new UsernamePasswordCredentials(user, pass);
                        httppost.addHeader(digestAuth.authenticate(l, httppost));
                        headerString=headers.replace("Authorization,@Digest username=\"<username>\", nonce=\"<password>\",realm=\""+ reg +"\"","");
                    }
                }
                if (!headerString.startsWith("NOHEADERS") && headerString.length()>=1) {
                    if (headerString.contains("%@")) {
                        String[] frstSplit = headerString.split("%@");
                        int frstSplitCount = frstSplit.length;
                        for (int x = 0; x < frstSplitCount; x++) {
                            String[] scndSplit = frstSplit[x].split(",@");
                            if (scndSplit[0] != null) {
                                if (scndSplit[0].equals("NOREPLY")) {
                                    replyRequested = false;
                                } else if (scndSplit[0].equals("SAVEHEADERRESPONSE")) {
                                    getheaders = true;
                                } else {
                                    httppost.addHeader(scndSplit[0], scndSplit[1]);
                                }
                            }
                        }
                    } else {
                        String[] headerWords = headerString.split(",@");
                        if (headerWords[0] != null) {
                            if (headerWords[0].equals("NOREPLY")) replyRequested = false;
                            else httppost.addHeader(headerWords[0], headerWords[1]);
                        }
                    }
                }
            }
            if (nameValuePairs != null) {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            if(!replyRequested){
                httpclient.execute(httppost);
                httppost.abort();
                responseString="blank";
            }else{
                responsePost = httpclient.execute(httppost);
                HttpEntity entity = responsePost.getEntity();
                final Header post = responsePost.getFirstHeader("Content-Encoding");
                if (post != null && post.getValue().equalsIgnoreCase("gzip")) {
                    InputStream instream = entity.getContent();
                    GZIPInputStream gzipstream = new GZIPInputStream(instream);
                    InputStreamReader inputstreamReader = new InputStreamReader(gzipstream);
                    BufferedReader bufferedReader = new BufferedReader(inputstreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    responseString = stringBuilder.toString();
                } else {
                    responseString = EntityUtils.toString(entity);
                    if(getheaders && responseString!=null){
                        Header[] hl = responsePost.getAllHeaders();
                        for(int loopHeaders=0; loopHeaders< hl.length;loopHeaders++){
                            responseString+="%@"+hl[loopHeaders].toString();
                        }

                    }
                }
            }
            if (responseString != null && replyRequested && index!=999) {
                StringBuilder sb3 = NetworkState.messageBuilders[index];
                if (sb3 != null){
                    sb3.append(responseString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public static void httpPutRequest(final String url, final String data, final String headers,final int index,final int timeout,final List<NameValuePair> nameValuePairs) {   //HTTP PUT//

        String responseString = null;
        boolean replyRequested=true;

        try {

            HttpClient httpclient = null;
            if (timeout == 0) {
                httpclient = new DefaultHttpClient();
            } else {
                BasicHttpParams params = new BasicHttpParams();
                int timeoutConnection = timeout;
                HttpConnectionParams.setSoTimeout(params, timeoutConnection);
                httpclient = new DefaultHttpClient(params);
            }
            HttpPut httpput = new HttpPut(url);
            HttpResponse responsePost;

            if(headers!=null && headers.length()>1) {
                httpput.setEntity(new StringEntity(data, "UTF-8"));
                if (!headers.startsWith("NOHEADERS") ) {
                    if (headers.contains("%@")) {
                        String[] frstSplit = headers.split("%@");
                        int frstSplitCount = frstSplit.length;
                        for (int x = 0; x < frstSplitCount; x++) {
                            String[] scndSplit = frstSplit[x].split(",@");
                            if (scndSplit[0] != null) {
                                if (scndSplit[0].equals("NOREPLY")) {
                                    replyRequested = false;
                                    continue;
                                }
                                httpput.addHeader(scndSplit[0], scndSplit[1]);
                            }
                        }
                    } else {
                        String[] headerWords = headers.split(",@");
                        if (headerWords[0] != null) {
                            if (headerWords[0].equals("NOREPLY")) replyRequested = false;
                            else httpput.addHeader(headerWords[0], headerWords[1]);
                        }
                    }
                }
            }
            if (nameValuePairs != null) {
                httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            if(!replyRequested){
                httpclient.execute(httpput);
                httpput.abort();
                responseString="blank";
            }else {
                responsePost = httpclient.execute(httpput);
                HttpEntity entity = responsePost.getEntity();
                final Header post = responsePost.getFirstHeader("Content-Encoding");
                if (post != null && post.getValue().equalsIgnoreCase("gzip")) {
                    InputStream instream = entity.getContent();
                    GZIPInputStream gzipstream = new GZIPInputStream(instream);
                    InputStreamReader inputstreamReader = new InputStreamReader(gzipstream);
                    BufferedReader bufferedReader = new BufferedReader(inputstreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    responseString = stringBuilder.toString();
                } else {
                    responseString = EntityUtils.toString(entity);
                }
            }
            if (responseString != null && replyRequested && index!=999) {
                NetworkState.messageBuilders[index].append(responseString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void startMulticastReceiver(final int xxt) {
        if(productTable[xxt][2]==null)return;
        new Thread() {
            public void run() {
                int screenheight = 54321;
                String response = "";
                String sHeight= productTable[xxt][15];
                if(sHeight!=null){
                try {screenheight=Integer.parseInt(sHeight);} catch(NumberFormatException nfe){}
                int screenTenth=(int) (screenheight*.1);
                if(screenheight!=54321) {
                    if (NetworkState.messageBuilders[xxt] == null) {
                        NetworkState.messageBuilders[xxt] = new StringBuilder(screenTenth + screenheight + 100);
                    }
                    try {

                        while (multicastSockets[xxt]!=null && NetworkState.pendingCount != 1) {
                            if (productTable[xxt][34]!=null && productTable[xxt][34].equals("1")) {
                                if (networkState ==0) {
                                    StringBuilder sb = NetworkState.messageBuilders[xxt];
                                    int ssb=sb.length();
                                    if (ssb < screenheight/2) {
                                        NetworkState.messageBuilders[xxt].setLength(screenheight);
                                    }
                                    byte[] buf = new byte[1024];
                                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                                    multicastSockets[xxt].receive(packet);
                                    String ip = packet.getAddress() + "";
                                    ip = ip.replace("/", "");

                                    if (ip != null) {
                                        if (productTable[xxt][3] != null && productTable[xxt][3].equals(ip)) {
                                            response = new String(buf).trim();
                                            NetworkState.messageBuilders[xxt].append(response);
                                        }
                                    }
                                    if (ssb > screenheight) {
                                        NetworkState.messageBuilders[xxt].delete(0, screenheight / 4);
                                    }
                                }
                            }else{
                                break;
                            }
                        }
                        if(multicastSockets[xxt]!=null) {
                            multicastSockets[xxt].close();
                        }
                    } catch (SocketException ex) {
                    } catch (IOException er) {
                        er.printStackTrace();
                    }
                }
                }
            }
        }.start();
    }

    public static void startUdpReceiver(final int xxt,final int xxp, final int port) {
        new Thread() {
            public void run() {
                int screenHeight = 54321;
                String response = "";
                byte[] terminator = {-16, 1, 2, -1};
               String sHeight= productTable[xxt][15];
                if(sHeight!=null) {
                    try {
                        screenHeight = Integer.parseInt(sHeight);
                    } catch (NumberFormatException nfe) {
                    }
                    int screenTenth = (int) (screenHeight * .1);
                    if (screenHeight != 54321) {
                        if (NetworkState.messageBuilders[xxt] == null) {
                            NetworkState.messageBuilders[xxt] = new StringBuilder(screenTenth + screenHeight + 100);
                        }
                        if (NetworkState.packetBuffers[xxt] == null) {
                            NetworkState.packetBuffers[xxt] = ByteBuffer.allocate(screenHeight);
                        } else {
                            NetworkState.packetBuffers[xxt].position(0);
                        }
                        try {
                            while (udpDataSockets[xxp] != null && NetworkState.pendingCount != 1) {
                                if (productTable[xxt][34] != null && productTable[xxt][34].equals("1")) {
                                    if (networkState == 0) {
                                        StringBuilder sb = NetworkState.messageBuilders[xxt];
                                        if (sb.length() < screenHeight / 2) {
                                            NetworkState.messageBuilders[xxt].setLength(screenHeight);
                                        }
                                        int sp = 2048;
                                        byte[] buf = new byte[sp];
                                        InetAddress ipp = InetAddress.getByName(productTable[xxt][3]);
                                        DatagramPacket packet = new DatagramPacket(buf, buf.length, ipp, port);
                                        udpDataSockets[xxp].receive(packet);
                                        final int stringLength=packet.getLength();
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
                                        bos.write( buf,0,stringLength);
                                        final byte[] output = bos.toByteArray( );
                                        response = new String(output,"ISO-8859-1");
                                        StringBuilder sb2 = NetworkState.messageBuilders[xxt];
                                        if (sb2 != null) {
                                            sb2.append(response);
                                            if (NetworkState.packetBuffers[xxt].position() > screenHeight - sp) {
                                                NetworkState.packetBuffers[xxt].position(0);
                                            }
                                            NetworkState.packetBuffers[xxt].put(output);
                                            NetworkState.packetBuffers[xxt].put(terminator);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (SocketException ex) {
                        } catch (IOException er) {
                            er.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }


    public static boolean addOrRemoveSelected(final ComponentActivity xx, final Context ccontext, final String selected, final int index, final Boolean onPause1, final Boolean notifyError) {

        final String selected2=selected+currentProfile;
        int ind= selectedDeviceList.indexOf(selected2);
        String splits[]= selected.split("@", -1);
        System.out.println("Selected="+ selected +" is found"+ ind);

        if (ind<0 && !onPause1) {
            System.out.println("adding==="+ selected);
            if(primaryLayout!=999){
                new HomeScreenRefresher().refreshHome(xx, ccontext, 0);
            }
            String selected2A= splits[1];
            selectedDeviceList.add(selected+currentProfile);
            ind= selectedDeviceList.indexOf(selected+currentProfile);
            deviceIpList.set(ind,selected+"@"+ currentProfile);
            channelNumList.set(ind, currentProfile +selected2A);
            makeList.set(ind,splits[0]);
            typeList.set(ind, selected2A);
            modelList.set(ind,splits[2]);
            uniqueIdList.set(ind,"IR"+(new Date().getTime()));
            xmlUrlList.set(ind,splits[3]);
            typeTagList.set(ind,"YIR");
            if(index>=0){
                String thisD = NetworkState.callbacks.get(index).getCommand();
                deviceNameList.set(ind,thisD);
            }
            new ProductFoundStore().saveProducts(xx,ccontext);
            return false;
        }else {
            if(onPause1){
                if(currentLayout!=999 && productTable[currentLayout][42]!=null && onPause1){
                    int removalID = Integer.parseInt(productTable[currentLayout][42]);
                    selectedDeviceList.set(removalID,null);
                    deviceIpList.set(removalID,null);
                    channelNumList.set(removalID, null);
                    makeList.set(removalID,null);
                    typeList.set(removalID, null);
                    modelList.set(removalID, null);
                    uniqueIdList.set(removalID, null);
                    xmlUrlList.set(removalID, null);
                    typeTagList.set(removalID, null);
                    deviceStateList.set(removalID, null);
                    deviceOptionList.set(removalID, null);
                    deviceNameList.set(removalID, null);
                    System.out.println("selected=6328"+ selected);
                    int uwpsize = NetworkState.callbacks.size();
                    for(int uwpcnt=0; uwpcnt<uwpsize; uwpcnt++){
                        int pt=NetworkState.callbacks.get(uwpcnt).getProdOrder();
                        if(pt<0)continue;
                        String typIP= productTable[pt][1];
                        if(typIP!=null && selected.startsWith(typIP) && productTable[pt][2].startsWith("!")){
                            final int idx=uwpcnt;
                            xx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkState.callbacks.remove(idx);
                                }
                            });
                            break;
                        }
                        System.out.println("=="+ productTable[pt][2]);
                    }
                    new ProductFoundStore().saveProducts(xx,ccontext);
                    new HomeScreenRefresher().refreshHome(xx, ccontext, 0);

                    return true;
                }
            }
        }
        return true;
    }

    public static Bitmap loadBitmap(final String url,final String filename){
        Bitmap icn = bitmapCache.get(url);
        if(icn == null && filename!=null) {
            icn = BitmapFactory.decodeFile(filename);
            if(icn!=null) bitmapCache.put(url,icn);
            else if (filename.contains(".webp")){
                icn=BitmapFactory.decodeFile(filename.replace(".webp",".png"));
                if(icn!=null) bitmapCache.put(url,icn);
            }
        }
        return icn;
    }

    public static void endNetworking(final ComponentActivity xx,final Context ccontext){

        System.out.println("APPSTATE==END NETWORKING");
        for(int xxt=0; xxt < 20;xxt++) {

            if(productTable[xxt][1]==null)break;
            for (int i2 = 0; i2 < 400; ++i2) {
                if (commandTable[xxt][2][i2] == null) break;
                if (commandTable[xxt][2][i2].equals("ONPAUSE")) {
                    RequestSender rs8=new RequestSender();rs8.send(xx,ccontext,xxt,i2,null,null,null,null);
                    System.out.println("UDP==ONPAUSE");
                    if(commandTable[xxt][1][i2]!=null && commandTable[xxt][1][i2].contains("CLEARQUESTIONS")){
                        NetworkState.messageBuilders[xxt]=null;
                        productTable[xxt][54]=null;
                        productTable[xxt][53]=null;
                        for(int xxc=61; xxc<70;xxc++)
                            productTable[xxt][xxc]=null;
                        if (XboxPowerHelper.sockets[xxt] != null) {
                            XboxPowerHelper.sockets[xxt].close();
                            XboxPowerHelper.sockets[xxt] = null;
                        }

                        if (udpSockets[xxt] != null){
                            udpSockets[xxt].close();
                            udpSockets[xxt] = null;
                        }
                        if (udpDataSockets[xxt ] != null){
                            udpDataSockets[xxt].close();
                        }
                        if (udpDataSockets[xxt +20] != null){
                            udpDataSockets[xxt +20].close();
                        }
                        if (udpDataSockets[xxt +40] != null){
                            udpDataSockets[xxt +40].close();
                        }
                        udpDataSockets[xxt]=null;
                        udpDataSockets[xxt +20]=null;
                        udpDataSockets[xxt +40]=null;
                        int cnt=0;
                        while (cnt<20 && commandQueueTable[xxt][cnt][7]!=null) {
                            System.out.println("UDP==ONPAUSE CLEARING q7="+commandQueueTable[xxt][cnt][7]+" 2="+commandQueueTable[xxt][cnt][2]+" 12="+commandQueueTable[xxt][cnt][12]);
                            commandQueueTable[xxt][cnt][6]=null;
                            commandQueueTable[xxt][cnt][5]="0";
                            commandQueueTable[xxt][cnt][13]="";
                            commandQueueTable[xxt][cnt][12]=commandQueueTable[xxt][cnt][16];
                            cnt++;
                        }
                    }
                }
            }
        }
        if (udpSocket != null){
            udpSocket.close();
            udpSocket=null;
        }
        if (multicastListenSocket != null){
            multicastListenSocket.close();
            multicastListenSocket=null;
        }
        if (NetworkState.unicastSocket != null){
            NetworkState.unicastSocket.close();
            NetworkState.unicastSocket=null;
        }

        if(multicastLock!=null && multicastLock.isHeld())multicastLock.release();
        if(wifiLock!=null && wifiLock.isHeld())wifiLock.release();

    }
    public static void endEverything(final ComponentActivity xx,final Context ccontext){
        System.out.println("APPSTATE==ENDEVERYTHING START");
        closeAllSockets(xx,ccontext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) xx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1337);nm.cancel(1);nm.cancel(132);nm.cancel(133);
        }
        networkState=10;
        NetworkState.pendingCount=1;
        appActive = false;
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        if(popupWindow!=null && popupWindow.isShowing()) {
            popupWindow.dismiss();System.out.println("DIMISS==9322");
        }
        appActive = false;
        while(loopState ==1){
            NetworkState.pendingCount=1;
        }

        if(xx!=null) {
            RelativeLayout relativelayout = (RelativeLayout) xx.findViewById(R.id.main);
            if (relativelayout != null) {
                relativelayout.removeAllViewsInLayout();
                relativelayout.removeAllViews();
            }
        }

        endNetworking(xx,ccontext);
        if(NetworkState.groupList!=null){
            new LightingLoader(xx,ccontext,"lightingsettings",true);
        }
        if(selectedDeviceList!=null && selectedDeviceList.size()>1 && selectedDeviceList.get(0)!=null){
            new ProductFoundStore().saveProducts(xx,ccontext);
        }
        bitmapCache.evictAll();
        System.out.println("APPSTATE==END EVERYTHING 4");
    }

    public static void closeAllSockets(final ComponentActivity xx,final Context ccontext){
        System.out.println("PS5==SOCKETS closing");
        for(int x2=0; x2< 60; x2++){
            if (productTable != null && productTable[x2][0]!=null){
                for (int i3 = 0; i3 < 400; ++i3) {
                    if(commandTable==null || commandTable[x2][2][i3]==null)break;
                    if(commandTable[x2][2][i3].equals("SENDGOODBYE")) {
                        CommandSender.send(xx,ccontext,productTable[x2][5]+commandTable[x2][0][i3]+productTable[x2][6],x2,commandTable[x2][0][i3],i3,null,null);
                        break;
                    }
                }
            }
            productTable[x2][34]="0";
            ReaderStarter.running[x2]=false;
            productTable[x2][59]=null;
            if (udpSockets[x2] != null) {
                udpSockets[x2].close();
                udpSockets[x2] = null;
            }
            if (udpDataSockets[x2] != null) {
                udpDataSockets[x2].close();
                udpDataSockets[x2] = null;
            }
            try {
                if (tcpSockets[x2] != null) {
                    tcpSockets[x2].setSoLinger(true, 0);
                    if (tcpSockets[x2].isConnected()) tcpSockets[x2].close();
                    tcpSockets[x2]=null;
                }
                final int x3=x2;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if(TlsConnection.sockets[x3] != null && TlsConnection.sockets[x3].isConnected()) {
                                TlsConnection.sockets[x3].close();
                            }
                            if(TlsConnection.sockets[x3+20]!= null && TlsConnection.sockets[x3+20].isConnected()) {
                                TlsConnection.sockets[x3+20].close();
                            }
                            if(TlsConnection.sockets[x3+40]!= null && TlsConnection.sockets[x3+40].isConnected()) {
                                TlsConnection.sockets[x3+40].close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        TlsConnection.handshakeDone=new boolean[100];
                    }
                }).start();
                if (multicastSockets[x2] != null && multicastSockets[x2].isConnected())
                    multicastSockets[x2].close();
                if (SocketPool.connecting[x2]!=null && SocketPool.connecting[x2] && SocketPool.sockets[x2]!=null) {
                    SocketPool.sockets[x2].disconnect();
                    SocketPool.connecting[x2] = false;
                }
                if(SocketPool.connecting[x2+20]!=null && SocketPool.connecting[x2 + 20] && SocketPool.sockets[x2+20]!=null) {
                    SocketPool.sockets[x2+20].disconnect();
                }
                if(SocketPool.connecting!=null)SocketPool.connecting[x2+20]= SocketPool.connecting[x2+20]=false;
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
    }

    public static void saveUserInfo(final Activity xx, final Context ccontext,final String dev1, final String dev2, final String information) {
        if(dev2==null) return;
            String dev = "";
            SharedPreferences preferences1 = xx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            String res = preferences1.getString(dev1, "");
            int tlen = 0;
            if(res!=null)tlen= res.length();
            if(tlen>3){
                int endpos=(res+"----").indexOf("%@"+dev2+"----");
                if(endpos>=0){              //CHECK FOR MODEL
                    int startpos=res.lastIndexOf("----",endpos-1)+4;
                    if(startpos<=4)startpos=0;
                    // the value stored in front of "%@"+model is replaced by the new information
                    res=res.substring(0,startpos)+information+res.substring(endpos);
                }
                else {
                    dev = res + "----" + information+"%@"+dev2;
                    res=dev;
                }
            }else{

                dev =information+"%@"+dev2;
                res=dev;
            }
            SharedPreferences.Editor editor = preferences1.edit();
            editor.putString(dev1, res);
            editor.commit();
            System.out.println(dev1+"="+res);
    }

    public static void showWaitDialog(final Activity xx,final Context ccontext, final String s, final Boolean q){
        if(xx==null)return;
        new ToastHelper().showToast(xx,ccontext,s,q);
    }

    public static String regexFind(String pattern, String data){
        String res=null;

        if(pattern != null && pattern.endsWith("--bwd")){
            pattern= pattern.replace("--bwd","");
            Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            if(compiledPattern!=null) {
                Matcher matcher = compiledPattern.matcher(data);
                if(matcher!=null) {
                    while (matcher.find()) {
                        res = matcher.group(0);
                    }
                }
            }
            return res;
        }
        try {
            Pattern compiledPattern = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            if(compiledPattern!=null) {
                Matcher matcher = compiledPattern.matcher(data);
                if(matcher!=null && matcher.find())
                    return matcher.group(0);
            }
            return null;
        } catch (
        PatternSyntaxException ex) {
            System.out.println("REGEX===ERROR="+ex);
        }
        return res;
    }

    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void sendIrCode(Context context, int repeat, int delay, String irCode){
        Object irService = context.getSystemService("irda");
        if(irService == null)
            return;
        Class cl = irService.getClass();
        Method method = null;
        try {
            method = cl.getMethod("write_irsend", new Class[] { String.class });
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            return;
        }
        irCode=buildIrCode(irCode);
        try {
            for(int x=0;x<repeat;x++) {
                method.invoke(irService, new Object[]{irCode});
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        } catch (IllegalArgumentException illegalargumentexception) {
            illegalargumentexception.printStackTrace();
            return;
        } catch (IllegalAccessException illegalaccessexception) {
            illegalaccessexception.printStackTrace();
            return;
        } catch (InvocationTargetException invocationtargetexception) {
            invocationtargetexception.printStackTrace();
        }
    }

    // converts a hex IR code into "frequency,pulse,pulse,..." in decimal
    protected static String buildIrCode(String irCode){
        List<String> irDataList = new ArrayList<String>(Arrays.asList(irCode.split(" ")));
        irDataList.remove(0);
        int modF=Integer.parseInt(irDataList.remove(0), 16);
        irDataList.remove(0);
        irDataList.remove(0);
        for(int i=0; i < irDataList.size();i++){
            irDataList.set(i,Integer.toString(Integer.parseInt(irDataList.get(i), 16)));
        }
        String fr=Integer.toString((int)(1000000/(modF*0.241246)));
        irDataList.add(0,fr);
        String eirCode="";
        for (String irCode2 : irDataList) {
            eirCode = eirCode + irCode2 + ",";
        }
        return eirCode.substring(0, eirCode.length() - 1);
    }

    private void startMacScan(){
        System.out.println("MACS====start");
        System.out.println("macaddy=" + deviceMacAddress);
        localIpAddress = getWifiIpAddress();
        int lastIndex = localIpAddress.lastIndexOf(".");
        subnetPrefix = localIpAddress.substring(0, lastIndex + 1);
        if(lastInstalledVersion==0 && !packageName.contains("unofficial"))
            sendDeviceReport("");
    }

    public static byte[] hexToBytes(String hexData) {
        hexData=hexData.replace("Hx","");
        String[] hexDataArr = hexData.split(",");
        byte[] irDataArr = new byte[hexDataArr.length];
        for (int i = 0; i<hexDataArr.length; i++) {
            irDataArr[i] = (byte) Integer.parseInt(hexDataArr[i], 16);
        }
        return irDataArr;
    }

    public static boolean isFloat(String s) {
        try {
            Float.parseFloat(s);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }

    private void sendDeviceReport(final String info){

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (packageName!=null && packageName.contains("arpTest")) {
                    try {
                        Thread.sleep(22000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String udn, detail, make, model, type, modelNumber, ipAddress, uniqueId, responseCode, searchLocation, upnpUrl, foundMake, transport, friendlyName;
                int dslistSize = MyAV.selectedDeviceList.size();
                String returnVal="";

                for (int x = 0; x < dslistSize; x++) {
                    udn=MyAV.selectedDeviceList.get(x);
                    if (udn == null) continue;
                    type = MyAV.typeList.get(x);
                    searchLocation= MyAV.contentDirectoryList.get(x);
                    detail= MyAV.deviceDetailList.get(x);
                    make= MyAV.makeList.get(x);
                    model= MyAV.modelList.get(x);
                    friendlyName = MyAV.friendlyNameList.get(x);
                    if(friendlyName!=null && friendlyName.contains("@"))friendlyName="private@private";
                    uniqueId = MyAV.uniqueIdList.get(x);
                    ipAddress= MyAV.deviceIpList.get(x);
                    modelNumber = MyAV.modelNumberList.get(x);
                    foundMake= MyAV.foundMakeList.get(x);
                    responseCode= MyAV.foundFlagList.get(x);
                    transport = MyAV.upnpTransportList.get(x);
                    upnpUrl= MyAV.xmlUrlList.get(x);

                        returnVal += "iii:" + x + "\n";
                        returnVal += "UUID:" + udn + "\n";
                        returnVal += "IP:" + ipAddress + "\n";
                        returnVal += "FOUNDMAKE:" + foundMake+make+model+ "\n";
                        returnVal += "MAKE:" + make + "\n";
                        returnVal += "MODEL:" + model + " found="+responseCode+ "\n";
                        returnVal += "MODNUM:" + modelNumber + "\n";
                        returnVal += "TYPE:" + type + "\n";
                        returnVal += "FRIENDLY:" + friendlyName+ "\n";
                        returnVal += "XMLURL:" + upnpUrl+ "\n";
                        returnVal += "ContentDirectory:" + searchLocation+ "\n";
                        returnVal += "UPNPTRANSPORT:" + transport+ "\n";
                        returnVal += "\n--------------------\n";

                }
                for (int x = 0; x < 10; x++) {
                    if(productTable[x][2]==null) continue;
                    returnVal += "iii:" + x + "\n";
                    returnVal += "IP:" + productTable[x][3] + "\n";
                    returnVal += "MODEL:" + productTable[x][1] + "\n";
                    returnVal += "TYPE:" + productTable[x][2] + "\n";
                    returnVal += "\n--------------------\n\n";
                }
                returnVal += info;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                if (deviceModel != null) {
                    String printmod = deviceModel + "-" + deviceSerial + "-" + deviceMacAddress;
                    printmod = printmod.replace(" ","");
                    printmod = printmod.replace("\"","");
                    printmod = printmod.replace("'","");
                    printmod = printmod.replace(":","");
                }
                nameValuePairs.add(new BasicNameValuePair("androidversion", ""+androidSdkVersion));
                nameValuePairs.add(new BasicNameValuePair("countryfound", ""+ countryCode));
                nameValuePairs.add(new BasicNameValuePair("appversion", ""+ appVersionCode));
                nameValuePairs.add(new BasicNameValuePair("appname", ""+ packageName));
                nameValuePairs.add(new BasicNameValuePair("androiddevice", "make="+ deviceManufacturer +" model="+ deviceModel +" IR="+irFoundState));
                nameValuePairs.add(new BasicNameValuePair("ip", ""+ localIpAddress +" WiFi="+ wifiSignalStrength+" Speed="+ wifiLinkSpeed));
                nameValuePairs.add(new BasicNameValuePair("androiddeviceres", ""+ screenWidthPx +"x"+ screenHeightPx));
                nameValuePairs.add(new BasicNameValuePair("upnpdevicelist", ""+ returnVal));
            }
        }).start();


    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("APPSTATE==ON Resume  isallpowerOff="+allPowerOff+ "On resume running=="+onResumeRunning);

        new Thread() {
            public void run() {
                onResumeRunning=true;
                while (!Preloader.preloaderFinished) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                }
                while (!Preloader.startupComplete) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                }
                if(selectedDeviceList.size()==0){
                    ProductFoundStore pdl = new ProductFoundStore();
                    pdl.loadProducts(selfActivity,selfContext);
                }

                selfActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences preferences1 = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                Long alarmtime = preferences1.getLong("ALARMTIME", 0);
                if (alarmtime > 0 && alarmtime < new Date().getTime()) {
                    SharedPreferences.Editor editor = preferences1.edit();
                    editor.putLong("ALARMTIME", 0);
                    editor.commit();
                    allPowerOff = true;
                }


                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager!=null)wifiEnabled = wifiManager.isWifiEnabled();
                if (wifiEnabled == false && forceWifiOn < 2) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        Intent panelIntent = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
                        selfActivity.startActivityForResult(panelIntent, 777);
                    } else {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    SupplicantState wifiState = wifiManager.getConnectionInfo().getSupplicantState();
                    while (wifiState.equals(SupplicantState.COMPLETED) == false && forceWifiOn < 2) {
                        showWaitDialog(selfActivity,selfContext,"!!!WAITING FOR WI-FI TO CONNECT!!!\n Wi-Fi has to be enabled and devices must be on the same Wi-Fi network", false);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        WifiManager currentWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiState = currentWifiManager.getConnectionInfo().getSupplicantState();
                    }
                    if (wifiManager != null) {
                        if (wifiLock == null)
                            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mywlock");
                        if (!wifiLock.isHeld()) {
                            wifiLock.acquire();
                            wifiEnabled = wifiManager.isWifiEnabled();
                        } else {
                            wifiEnabled = wifiManager.isWifiEnabled();
                        }
                    }
                    multicastLock = wifiManager.createMulticastLock("mylock");
                    if (!multicastLock.isHeld()) {
                        multicastLock.setReferenceCounted(true);
                        multicastLock.acquire();
                    }


                    resumeInProgress = false;
                    lastActivityTime = new Date().getTime();
                    networkState = 0;
                    socketLoopFlag = true;
                    StatusPoller.running = true;
                    appActive = true;
                    resumeInProgress = false;
                    MyAVrunninglistener.startListening();

                    appActive = true;
                    lastSelectedDevice = 0;
                    NetworkState.pendingCount = 11;
                    socketLoopFlag = true;
                    StatusPoller.running = true;
                    networkState = 0;

                    startMacScan();
                    new Thread(new Runnable() {
                        public void run() {
                            StartupRunner sr = new StartupRunner();
                            sr.runStartupTasks(selfActivity,selfContext);
                        }
                    }).start();

                    NetworkState.pendingCount = 11;
                    if (allPowerOff) {
                        new Thread(new Runnable() {
                            public void run() {
                                PowerManager pm = (PowerManager) selfContext.getSystemService(Context.POWER_SERVICE);
                                PowerManager.WakeLock wla = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ALARM");
                                wla.acquire(120000L);
                                PowerScheduler ls = new PowerScheduler();
                                ls.runTimedPowerOn(mainActivity,mainActivity.getApplicationContext(),Boolean.TRUE);
                                wla.release();
                                mainActivity.finish();
                                System.exit(0);
                            }
                        }).start();
                        try {
                            Thread.sleep(12000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                onResumeRunning=false;
                networkState =0;
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("APPSTATE==ON START=="+"ort="+lastOrientation+" acRecr="+activityRecreating+ " wasActRecreating="+ wasActivityRecreating);
        if (wasActivityRecreating ) {
            wasActivityRecreating = false;
        }
    }

    @Override
    protected void onPause() {

        if(popupWindow!=null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            System.out.println("DIMISS==9244");
        }
        super.onPause();
        System.out.println("APPSTATE==ON PAUSE");
        appActive = false;
        resumeInProgress = true;
        loopState = 0;
        networkState =1;
        socketLoopFlag = false;
        StatusPoller.running = false;
        MyAVrunninglistener.stopListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("APPSTATE==ON STOP");

        appActive = false;

        if(popupWindow!=null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            System.out.println("DIMISS==9257");
        }
        MyAVrunninglistener.stopListening();

        RemotePlaySession.sessionIds=new Long[40];
        RemotePlaySession.cipherKeys = new byte[40][256];

        endNetworking(this.selfActivity,this.selfContext);
        closeAllSockets(selfActivity,selfContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("SCOPEDSTORAGE==onActivityResult requestCode==" + requestCode);
        if(requestCode == 44 && data != null){
            selectedDocumentUri=data.getData();
            contentResolver=this.selfActivity.getContentResolver();
            contentResolver.takePersistableUriPermission(selectedDocumentUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
            selectedDocumentUri=DocumentsContract.buildDocumentUriUsingTree(selectedDocumentUri,DocumentsContract.getTreeDocumentId(selectedDocumentUri));
        }
        if(requestCode == 42 && data != null){
            selectedDocumentUri=data.getData();
            contentResolver=this.selfActivity.getContentResolver();
            contentResolver.takePersistableUriPermission(selectedDocumentUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public String getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // the address is stored little-endian
        String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        return ipString;
    }
}
