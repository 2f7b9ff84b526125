/*
 * Links devices from a cloud account into the app. startWebDiscovery runs when no device with this
 * make is stored. It builds an OAuth authorization request with the AppAuth library and starts it
 * with a PendingIntent that opens a completion activity. onLoginSuccess takes an access token and
 * a refresh token and resets the main screen on the UI thread. A background thread then fetches
 * the account's device list from a web service and writes each new device into MyAV's parallel
 * device lists.
 */
package app.discovery;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.data.ProductFoundStore;
import app.net.JsonRequester;
import app.state.NetworkState;
import app.ui.AlertPopup;
import app.profile.ScreenLauncher;

import com.ixveren.myav.DeviceDiscovery.XfinityActivity;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XfinityDiscovery {



    /**
     * Held in a field so the service outlives the startWebDiscovery call.
     */
    private AuthorizationService authService;

    public XfinityDiscovery() {

    }

    public String token = null;

    public void onLoginSuccess(final String token, final String refresh) {
        // Logs only whether each token is present, never its value.
        System.out.println("XFIN==oidtoken==" + (token != null ? "[redacted]" : null));
        System.out.println("XFIN==oidrefresh token==" + (refresh != null ? "[redacted]" : null));

        try {
            // This sleep blocks the calling thread for one second before the UI reset is posted.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MyAV.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = (RelativeLayout) MyAV.mainActivity.findViewById(R.id.main);
                System.out.println("XFIN==main==" + viewGroup);
                if(viewGroup != null) {
                    // Empties the main layout and resets navigation state: pendingCount 11, layer
                    // 0, menu mode 0 and the popup flag off. ScreenLauncher then rebuilds the
                    // screen for MyAV.currentProfile; nothing happens if the layout is not found.
                    viewGroup.removeAllViewsInLayout();
                    viewGroup.removeAllViews();
                    NetworkState.pendingCount = 11;
                    MyAV.currentLayer = 0;
                    MyAV.menuMode = 0;
                    AlertPopup.isShowing = false;
                    new ScreenLauncher().launch(MyAV.mainActivity,MyAV.mainActivity.getApplicationContext(), MyAV.currentProfile);
                }
            }
        });



        new Thread() {
            public void run() {

                List<String> headers = new ArrayList<>();
                // Headers are passed as "name,@value" strings; the bearer header carries the
                // access token given to this method.
                headers.add("Accept,@application/hal+json");
                headers.add("Authorization,@Bearer " + token);



                List<String> parameters1 = new ArrayList<>();
                List<String> parameters2 = new ArrayList<>();


                Response response;
                String htmlString = null;

                // A GET with no parameters. The body is read once as a string; a read error leaves
                // it null, which skips the parsing below.
                response = (new JsonRequester()).sendRequest("https://xtvapi.tvremote.comcast.net/devices/",
                        headers, parameters1,
                        null,
                        null,
                        null,
                        "GET");
                try {
                    htmlString = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("XFIN== devicesBody=" + htmlString);


                String devicesBody = htmlString;
                JSONArray deviceArray = null;
                // Expects an object whose _embedded member holds a devices array; a JSONException
                // stops the loop but keeps devices already added.
                if(devicesBody != null && devicesBody.contains("devices")) {
                    JSONObject embeddedObj = null;
                    try {
                        JSONObject mainObj = new JSONObject(devicesBody);
                        embeddedObj = mainObj.getJSONObject("_embedded");
                        deviceArray = new JSONArray(embeddedObj.getString("devices"));
                        int numberDevices = deviceArray.length();
                        System.out.println("XFIN== no of devices=" + numberDevices);

                        JSONObject deviceObject;
                        for (int s = 0; s < numberDevices; s++) {
                            deviceObject = deviceArray.getJSONObject(s);
                            String IP = deviceObject.getString("deviceName");
                            String id = deviceObject.getString("deviceId");
                            // Devices are keyed by deviceId, so an ID already in
                            // selectedDeviceList is skipped and a repeated login adds nothing
                            // twice.
                            if (id != null && MyAV.selectedDeviceList.indexOf(id) < 0) {
                                MyAV.selectedDeviceList.add(id);
                                // The other MyAV lists are updated with set at the new ID's index,
                                // so they must already have an element there. The refresh token is
                                // stored as the device password, and the address becomes "WEB---"
                                // plus the ID.
                                int devNumReal = MyAV.selectedDeviceList.indexOf(id);
                                MyAV.devicePasswordList.set(devNumReal, refresh);
                                MyAV.deviceNameList.set(devNumReal, IP);
                                MyAV.makeList.set(devNumReal, "COMCAST");
                                MyAV.typeList.set(devNumReal, "CABLE");
                                MyAV.modelList.set(devNumReal, "XFINITYX1");
                                MyAV.uniqueIdList.set(devNumReal, id);
                                MyAV.typeTagList.set(devNumReal, "YMANIP");
                                MyAV.deviceIpList.set(devNumReal, "WEB---" + id);

                                // saveProducts runs once for each newly added device, not once
                                // after the loop.
                                ProductFoundStore productFoundStore = new ProductFoundStore();
                                productFoundStore.saveProducts(MyAV.mainActivity, MyAV.mainActivity.getApplicationContext());
                            }
                        }
                        // Any returned device, new or already known, sets the country code to US
                        // in MyAV and in the UserInfo preferences; commit writes synchronously.
                        if(numberDevices > 0){
                            MyAV.countryCode = "US";
                            SharedPreferences.Editor editor = MyAV.mainActivity.getSharedPreferences("UserInfo", MyAV.mainActivity.MODE_PRIVATE).edit();
                            editor.putString("COUNTRYCODE", "US");
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
       }.start();
    }//end OnLogin

    public void startWebDiscovery(final Activity activity, final Context context) {
        System.out.println("XFIN==LAUNCHING WEB DISCOVERY");
        // When a device with this make is already stored, only its saved refresh token is read and
        // no authorization request is made.
        int dev = MyAV.makeList.indexOf("COMCAST");
        if (dev >= 0) {
            String refreshToken = MyAV.devicePasswordList.get(dev);
        } else {
            // Builds an authorization-code request against fixed authorize and token endpoints,
            // with no registration endpoint and a custom-scheme redirect.
            authService = new AuthorizationService(context);

            Uri authorizationUri = Uri.parse("https://oauth.xfinity.com/oauth/authorize");
            Uri tokenUri = Uri.parse("https://oauth.xfinity.com/oauth/token");
            AuthorizationServiceConfiguration serviceConfig =
                    new AuthorizationServiceConfiguration(authorizationUri, tokenUri, null);
            String clientId = "YOUR_CLIENT_ID";
            String responseType = "code";
            Uri redirectUri = Uri.parse("xtvrauth://auth");
            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                    serviceConfig, clientId, responseType, redirectUri
            );
            // The select_account prompt asks the provider to show its account chooser even when a
            // session already exists.
            builder.setPrompt("select_account");
            AuthorizationRequest authRequest = builder.build();


            int flags;
            // From Android 12 (API level S) a PendingIntent must state FLAG_MUTABLE or
            // FLAG_IMMUTABLE; older versions take 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                flags = PendingIntent.FLAG_MUTABLE;
            }else{
                flags = 0;
            }

            // The request's hashCode serves as the request code, so distinct requests get distinct
            // PendingIntents, each targeting the completion activity.
            PendingIntent intent = PendingIntent.getActivity(
                    context, authRequest.hashCode(), new Intent(
                            context, XfinityActivity.class
                    ), flags);
            // Opens the provider's login page; the outcome arrives through the PendingIntent, not
            // as a return value.
            authService.performAuthorizationRequest(
                    authRequest, intent
            );
        }
    }
}
