/*
 * Signs a user in through an OAuth authorization-code request with AppAuth, then fetches account
 * identifiers with the resulting access token. startWebAuth is guarded by a static launched flag,
 * and it only opens the browser flow when typeList has no PLAYSTATION entry. The flow's result is
 * delivered to PS4Activity through a PendingIntent. fetchAccountInfo runs a background thread that
 * reads the account info JSON and stores "accountId-mAccountId" in productTable column 38 of the
 * console. It then saves it, rebuilds the main screen on the UI thread, and opens a
 * RemotePlaySession.
 */
package app.pairing4;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.senders.PS4.PS4Activity;

import app.net.JsonRequester;
import app.state.NetworkState;
import app.ui.MainScreenBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PsnAuthenticator {

	public String lastToken=null;
	//Set once the web authentication has been launched
	public static boolean launched=false;
    public AuthorizationService authService;
    /**
     * Static, so a view can set it before creating an authenticator. The default 999 is outside
     * the below-900 range the views accept.
     */
    public static int consoleIndex=999;
	
    //Launch PSN authentication process
	public void startWebAuth(Activity activity,Context context) {
		
		
		// The flag is set before any branch runs, so a later call does nothing even when the
		// earlier call found a PLAYSTATION entry and never opened sign-in.
		if (!launched) {/////LOCK BY BOOLEAN
		
    	launched=true;		   

		System.out.println("PS4=="+"LAUNCHING WEB DISCOVERY");
		int index=MyAV.typeList.indexOf("PLAYSTATION");
		if (index>=0) {
				String states=MyAV.modelList.get(index);
		}
		else {
    	//Web sign-in only starts when no PLAYSTATION entry is known
    	//Initiate authentication service
    	authService = new AuthorizationService(context);

    	        // Third argument null means no registration endpoint is configured. Only the
    	        // authorization and token endpoints are used.
    	        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(Uri.parse("https://auth.api.sonyentertainmentnetwork.com/2.0/oauth/authorize?noEVBlock=true&tp_console=true&service_entity=urn%3Aservice-entity%3Apsn&duid=00000007000801a8000000000000002ae339481f6ac8da3a20202020476f6f676c653a2020506978656c20584c00000000000000000000000000000000&ui=pr&support_scheme=sneiprls&device_profile=mobile&device_base_font_size=11.95&service_logo=ps&app_context=inapp_aos&smcid=2ndscreenapp%3Asignin HTTP/1.1https://auth."), // auth endpoint
                Uri.parse("https://auth.api.sonyentertainmentnetwork.com/2.0/oauth/token"), // token endpoint
                null
        );


        String clientId="YOUR_CLIENT_ID";
        // The browser flow returns to this custom scheme, so it must match the scheme the app can
        // receive.
        Uri redirectUri = Uri.parse("com.playstation.mobile2ndscreen.scecompcall://redirect");
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId,
                ResponseTypeValues.CODE,
                redirectUri
        );

        builder.setScope("psn:clientapp,user:account.get,user:account.attributes.validate,user:account.settings.privacy.get,kamaji:get_account_hash");
        // Forces the sign-in screen even if a session already exists in the browser.
        builder.setPrompt("login");

        AuthorizationRequest request = builder.build();  

		// Stays 0 below Android 12. From API 31 a PendingIntent must declare mutability, and
		// AppAuth adds response extras to it, so it must be mutable.
		int FLAG_MUTABLE = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			FLAG_MUTABLE = PendingIntent.FLAG_MUTABLE;
		}
		authService.performAuthorizationRequest(
				request,
				PendingIntent.getActivity(context, request.hashCode(), new Intent(context, PS4Activity.class), FLAG_MUTABLE));
		}

	}
    	
	}
	
	public void fetchAccountInfo(final String accessToken, String refreshToken, final int consoleId) {

        		System.out.println("PS5=="+"oidtoken=="+"<redacted>");
        			System.out.println("PS5=="+"oidrefresh token=="+"<redacted>");		

        			 // Returns at once; the network call, parsing and follow-up actions all happen
        			 // on this thread.
        			 Thread t = new Thread() {
        
        			     public void run() {	                  		
				        			String devicesBody=null;
				        			ArrayList<String> TypeNam=new ArrayList<String>();
				        			ArrayList<String> TypeVal=new ArrayList<String>();
	      					List<String> headerKeyValue=new ArrayList<String>();
	      					// The header is packed into one string, with the name and token joined
	      					// by ",@".
	      					headerKeyValue.add("X-NP-ACCESS-TOKEN,@"+accessToken);
	      								JsonRequester jsonRequester = new JsonRequester();

	      								Response response =	jsonRequester.sendRequest(
	      										"https://vl.api.np.km.playstation.net/vl/api/v1/mobile/users/me/info?languageSet=accountSet2",
	      										headerKeyValue,
	      										TypeVal, null,
	      										null, null, "GET");


				        	devicesBody=null;
				        	try {
								// Reads the whole body. An IOException leaves devicesBody null,
								// and the null check below then skips all processing.
								devicesBody=response.body().string();
							} catch (IOException e1) {
									e1.printStackTrace();
							}

				        			System.out.println("PS4== devicesBody="+devicesBody);

				        			// The body must mention mAccountId before parsing. getString
				        			// still throws JSONException if either key is missing, and
				        			// that is caught and printed.
				        			if ((devicesBody!=null)&&(devicesBody.contains("mAccountId"))) {
				        			
				        			try {
										JSONObject fobject1 = new JSONObject(devicesBody);		
										String accountId = fobject1.getString("accountId");
	
										String mAccountId = fobject1.getString("mAccountId");				
										
				        			if (accountId!=null){
				        				// Stored as the two ids joined by a dash, e.g. "123" and
				        				// "456" become "123-456". That value is saved under
				        				// AUTHCOOKIE together with column 31.
				        				MyAV.productTable[consoleId][38]=accountId+"-"+mAccountId;        		
			        					MyAV.saveUserInfo(MyAV.mainActivity, MyAV.mainActivity.getApplicationContext(), "AUTHCOOKIE", MyAV.productTable[consoleId][31], MyAV.productTable[consoleId][38]);
			        	    			NetworkState.pendingCount=11;
			        					
			        					//Rebuild the current screen
					        			MyAV.mainActivity.runOnUiThread(new Runnable(){              	
					         	    		  public void run() {
					         	    			  MainScreenBuilder msb=new MainScreenBuilder();		         	    		  
					         	    			  msb.buildScreen(MyAV.mainActivity, MyAV.mainActivity.getApplicationContext(), MyAV.currentLayout, 0);
					         	    		  }
					         	    		});	
					       		
					        			RemotePlaySession rps = new RemotePlaySession();
					        			// Called from this background thread right after the
					        			// rebuild is posted, so it may start before the screen
					        			// rebuild runs.
					        			rps.connectSession(MyAV.mainActivity, MyAV.mainActivity.getApplicationContext(), MyAV.productTable[consoleId][3], consoleId);
				        			}
					        			
									    } catch (JSONException e) {
									    	e.printStackTrace();
									    }  
				        			
				        			}				        			
					          }
        			     };
        			     t.start();
				}

}
