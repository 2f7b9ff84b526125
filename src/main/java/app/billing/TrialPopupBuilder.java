/*
 * Builds and shows a full-screen popup for an expired trial, an expired subscription or a failed
 * subscription renewal. The popup offers either a single Play Store button or one purchase panel
 * per product row. buildTrialPopup picks the header text from the state in BillingManager, builds
 * the view tree, and shows the popup over R.id.main on the UI thread. The static building flag
 * blocks a second build until closeListener dismisses the static popup and clears the flag.
 * Purchase buttons find the matching SkuDetails from the list passed to the build and start the
 * BillingClient purchase flow for it.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.data.DialogStore;
import app.widgets.CircleBadge;
import app.widgets.RoundedLabelView;
import app.widgets.RoundedRectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activity and context from the most recent build. The popup and its build state are
 * static, so every instance shares one popup.
 */
public class TrialPopupBuilder {

	/**
	 * Set on each build and reassigned by closeListener. The purchase click listeners read this
	 * field when they launch the billing flow.
	 */
	public Activity activity;
	public Context context;
	/**
	 * The popup from the latest build, shared statically so that closeListener can dismiss it from
	 * any instance.
	 */
	public static PopupWindow popup;
	/**
	 * Cleared at the start of each build, then set to a product id when a purchase button finds a
	 * matching SkuDetails entry.
	 */
	public static String pendingSku;
	/**
	 * Guards against building twice: buildTrialPopup sets it and only closeListener clears it.
	 */
	public static boolean building;

	/**
	 * Each BuyList row must hold at least four strings in the order product id, price, title and
	 * description, or the panel loop throws on get. An empty BuyList gives the Play Store "Buy"
	 * layout instead of purchase panels.
	 */
	public void buildTrialPopup(final Activity activity2,final Context context2, ArrayList<List<String>> BuyList,final BillingClient billingClient,final List<SkuDetails> skuDetails){

		// While a popup is built or still open, a further call does nothing at all.
		if (building==false){
			building=true;
			int PX=MyAV.screenWidthPx;
			activity= activity2;
			context=context2;
			pendingSku=null;
			
		System.out.println("BILLING====build at trialpop=="+"google");
			
		
		String title=new DialogStore().getTextForTag("dialog_trial_expired_title");
		String description=new DialogStore().getTextForTag("dialog_trial_expired");
		
		// True only when a past purchase exists and auto-renew is set. In that case an extra Play
		// Store button is added above the panels.
		boolean autoRenewError=false;
		
		// A purchaseTime of 0 means no earlier purchase, so the trial-expired texts stay.
		// Otherwise the autoRenew flag chooses between the payment-problem texts and the
		// subscription-expired texts.
		if (BillingManager.purchaseTime!=0){
			if (BillingManager.autoRenew==true){
				autoRenewError=true;
				title=new DialogStore().getTextForTag("dialog_sub_payment_problem_title");
		 		description=new DialogStore().getTextForTag("dialog_sub_payment_problem");
			}else{
				title=new DialogStore().getTextForTag("dialog_sub_expired_title");
				description=new DialogStore().getTextForTag("dialog_sub_expired");
			System.out.println("BILLING====CheckBilling2.subscriptionTime=="+BillingManager.purchaseTime);
			}
		}
		
		double PY=MyAV.screenHeightPx;
		
			ScrollView sv=new ScrollView(activity);
			
			LinearLayout headerLayout=new LinearLayout(activity);
			headerLayout.setOrientation(LinearLayout.HORIZONTAL);
			

			RelativeLayout closeBTN=new RelativeLayout(activity);
			// The close button is 8% of screen height; for example 1920 px gives (int)153.6 = 153
			// px, and the badge radius is half that.
			int buttonSize=(int) (MyAV.screenHeightPx*0.08);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			
			closeBTN.setLayoutParams(params);
			int rad=255;
			String label="X";
			int circlecolor=Color.WHITE;
			
		
			CircleBadge img=new CircleBadge(context,buttonSize/2,rad,circlecolor,Color.BLACK,(int)(buttonSize*0.45),(int) (MyAV.screenHeightPx*0.01),label,Color.WHITE,MyAV.tf3,null,null,0);
			closeBTN.addView(img);

			RelativeLayout.LayoutParams layoutMarginsTEXT = new RelativeLayout.LayoutParams(
		            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutMarginsTEXT.addRule(RelativeLayout.ALIGN_BASELINE);

			// The click is handled by closeListener, which dismisses the shared popup and clears
			// the building flag.
			closeBTN.setTag("CANCEL");
			closeBTN.setContentDescription("DES");
			
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			
			closeBTN.setLayoutParams(lparams);
			closeBTN.setOnClickListener(
	                   closeListener);
			
			closeBTN.setGravity(Gravity.CENTER);
			LinearLayout esquinaBTOM=new LinearLayout(activity);
			esquinaBTOM.addView(closeBTN);
			// The close button sits in a cell one third of the screen wide, to the left of the
			// title.
			esquinaBTOM.setLayoutParams(new LinearLayout.LayoutParams((int) (PX*0.3333), buttonSize));
			

			headerLayout.addView(esquinaBTOM);
			
			TextView label_title = new TextView(activity);
			label_title.setTypeface(MyAV.tf3, Typeface.NORMAL);
			label_title.setTextColor(Color.BLACK);
			label_title.setText(title);

			// A density value below 1 selects smaller text and a vertical panel stack. For
			// example, PY = 1920 gives a title of 65 px below 1 and 80 px otherwise.
			if(MyAV.lastDensityValue<1){
				label_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.034));
			}else{
				label_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.042));
			}

			
			label_title.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			
			LinearLayout labelbottom =new LinearLayout(activity);
			labelbottom.addView(label_title);
			headerLayout.addView(labelbottom);
			
			LinearLayout layoutFullBox=new LinearLayout(activity);
			layoutFullBox.setOrientation(LinearLayout.VERTICAL);
			layoutFullBox.setGravity(Gravity.TOP|Gravity.CENTER);
			layoutFullBox.addView(headerLayout);
			
			LinearLayout layoutContentDescription=new LinearLayout(activity);
			layoutContentDescription.setOrientation(LinearLayout.VERTICAL);
			
			
			TextView label_p = new TextView(activity);
			
			label_p.setTextColor(Color.BLACK);
			label_p.setClickable(true);
			label_p.setMovementMethod(LinkMovementMethod.getInstance());
			// The description is parsed as HTML, and LinkMovementMethod makes any links in it
			// tappable.
			label_p.setText(Html.fromHtml(description));
			
			
			label_p.setMovementMethod(LinkMovementMethod.getInstance());
			
			
			if(MyAV.lastDensityValue<1){
				label_p.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.025));
			}else{
				label_p.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.034));
			}

		label_p.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		layoutContentDescription.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			
			layoutContentDescription.addView(label_p);
			layoutFullBox.addView(layoutContentDescription);
			
			// A new PopupWindow replaces the static reference here; closeListener only dismisses
			// whatever the field points to.
			popup=new PopupWindow(activity);

			LinearLayout banner=new LinearLayout(activity);
			
			// The banner stacks the product panels vertically at low density and places them side
			// by side otherwise. The separators below follow the same choice.
			if(MyAV.lastDensityValue<1){
			banner.setOrientation(LinearLayout.VERTICAL);
			}else{
			banner.setOrientation(LinearLayout.HORIZONTAL);
			}
			
			System.out.println("BILLINGNEW==BuyList.size()="+BuyList.size());
			
			// With no product rows, a single full-width panel with a "Buy" button is shown that
			// opens the store listing.
			if (BuyList.size()==0){
				//play store
			
				LinearLayout panelBox=new LinearLayout(activity);
				panelBox.setOrientation(LinearLayout.VERTICAL);
				panelBox.setBackgroundColor(0xFFEDEBFF);
				
				// The fixed panel width applies only at density 1 or above; below that the panel
				// keeps its default size inside the vertical banner.
				if(!(MyAV.lastDensityValue<1)){	
				
					panelBox.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidthPx*1.0),LinearLayout.LayoutParams.MATCH_PARENT));
				}
				
				panelBox.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				
				LinearLayout titleBanner=new LinearLayout(activity);
				titleBanner.setOrientation(LinearLayout.VERTICAL);
				
				TextView tittle = new TextView(activity);
				tittle.setTypeface(MyAV.tf3, Typeface.NORMAL);
				tittle.setTextColor(Color.BLACK);
				tittle.setText("Go to Google Play Store");

				if(MyAV.lastDensityValue<1){
				tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.034));
				}else{
				tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.042));
				}
				
				
				tittle.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				
				titleBanner.addView(tittle);
				titleBanner.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				panelBox.addView(titleBanner);
				
				RelativeLayout okBTN=new RelativeLayout(activity);
				// Action buttons are larger than the close button, at 12% of screen height.
				buttonSize=(int) (MyAV.screenHeightPx*0.12);
				
				params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				
				okBTN.setLayoutParams(params);
				rad=255;
				label="Buy";
				
				circlecolor=Color.WHITE;
				
				img=new CircleBadge(context,buttonSize/2,rad,circlecolor,Color.BLACK,(int)(buttonSize*0.45),(int)(MyAV.screenHeightPx*0.01),label,Color.WHITE,MyAV.tf3,null,null,0);
				okBTN.addView(img);
				params= new RelativeLayout.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_BASELINE);

				okBTN.setTag("TAG");
				okBTN.setContentDescription("DES");
				
				RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				okBTN.setLayoutParams(lparams2);

				// Opens the Play Store listing for the fixed package id, then finishes the
				// activity and ends the process. Both casts need context to be a MyAV instance.
				okBTN.setOnClickListener(new View.OnClickListener() {
		               
		               @Override
		               public void onClick(View view) {
		               
		            	   final String appPackageName ="com.ixveren.myav_trial";
		            	   Intent storeIntent=  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
		            	  
		            	   ((MyAV)context).startActivity(storeIntent);

		            			((MyAV)context).finish();
		            			System.exit(0);
		              }
		          }  );

				panelBox.addView(okBTN);
				banner.addView(panelBox);
				
			}else{
				
				// The Play Store button is added straight to layoutFullBox, so it appears between
				// the description and the product banner.
				if(autoRenewError==true){
					
					// Button size is a quarter of the width and a tenth of the height, or half the
					// width and 8% of the height at low density. For example, 1080x1920 gives
					// 270x192 or 540x153.
					int W2WIDTH=(int) (PX*0.25);
					int H2HEIGHT=(int) (PY*0.1);
					
					if(MyAV.lastDensityValue<1){
						W2WIDTH=(int) (PX*0.5);
						H2HEIGHT=(int) (PY*0.08);
					}
					RelativeLayout dialog_AutorenewerrorBTN=new RelativeLayout(context);
					dialog_AutorenewerrorBTN.setLayoutParams(new TableRow.LayoutParams(W2WIDTH,H2HEIGHT));
					dialog_AutorenewerrorBTN.addView(new RoundedLabelView(context, (int) (H2HEIGHT*0.05),255, 0xFFFFFFFF, Color.BLACK, 35,(int) (W2WIDTH*0.95),(int) (H2HEIGHT*0.95),(int) (MyAV.screenHeightPx*0.015),new DialogStore().getTextForTag("goto_playstore_button"),Color.WHITE,	MyAV.tf3));
					
				
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
			                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				dialog_AutorenewerrorBTN.setOnTouchListener(new ButtonHighlightHolder().touchListener);
				
					String keyText="PLAYSTORE";
					  
						// The tag "PLAYSTORE-" plus the product id and the content description "0"
						// are read by ActionClickHandler's shared listener.
						dialog_AutorenewerrorBTN.setTag(keyText+"-"+BillingManager.productId);
						  dialog_AutorenewerrorBTN.setContentDescription("0");
						  dialog_AutorenewerrorBTN.setLayoutParams(new TableRow.LayoutParams(W2WIDTH,H2HEIGHT));
					  
						  dialog_AutorenewerrorBTN.setOnClickListener(new ActionClickHandler().clickListener);

				layoutFullBox.addView(dialog_AutorenewerrorBTN);
				
				
				// A blank two-line TextView used only as vertical spacing before the banner.
				TextView and1 = new TextView(context);
				and1.setText("\n\n");
				and1.setTextColor(Color.BLACK);
				and1.setTypeface(MyAV.tf3, Typeface.ITALIC);
				and1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				and1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.02));
				layoutFullBox.addView(and1);
							
			}
				
				
				// Builds one panel per product row, each with a title, a price and an OK button.
				for(int i=0;i<BuyList.size();i++){
					
					LinearLayout panelBox=new LinearLayout(activity);
					panelBox.setOrientation(LinearLayout.VERTICAL);
					panelBox.setBackgroundColor(0xFFEDEBEB);
					
					if(!(MyAV.lastDensityValue<1)){	
					
						// Panels share the screen width equally; for example, 1080 px with three
						// rows gives (int)(1080*0.3333…) = 360 px each.
						panelBox.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidthPx*(1.0/BuyList.size())),LinearLayout.LayoutParams.MATCH_PARENT));
					}
					
					panelBox.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					
					
					List<String> BuyKey=BuyList.get(i);
					String productID=BuyKey.get(0);
					
					String price=BuyKey.get(1);
					 // Reuses title and description for this row; the header and description views
					 // already hold their text, so only the panel title changes.
					 title=BuyKey.get(2);
					 description=BuyKey.get(3);


					LinearLayout titleBanner=new LinearLayout(activity);
					titleBanner.setOrientation(LinearLayout.VERTICAL);
					TextView tittle = new TextView(activity);
					tittle.setTypeface(MyAV.tf3, Typeface.NORMAL);
					tittle.setTextColor(Color.BLACK);
					tittle.setText(title+"\nPrice="+price);

					if(MyAV.lastDensityValue<1){
					tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.024));
					}else{
					tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.034));
					}
					
					
					tittle.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					
					titleBanner.addView(tittle);
					titleBanner.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					panelBox.addView(titleBanner);
					
					RelativeLayout okBTN=new RelativeLayout(activity);
					buttonSize=(int) (MyAV.screenHeightPx*0.12);
					
					params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
					
					okBTN.setLayoutParams(params);
					rad=255;
					label="OK";
					
					circlecolor=Color.WHITE;
					
					img=new CircleBadge(context,buttonSize/2,rad,circlecolor,Color.BLACK,(int)(buttonSize*0.45),(int)(MyAV.screenHeightPx*0.01),label,Color.WHITE,MyAV.tf3,null,null,0);
					okBTN.addView(img);
					params= new RelativeLayout.LayoutParams(
			                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.ALIGN_BASELINE);

					// The row index goes in the tag and the product id in the content description;
					// the click listener reads both back from the view.
					okBTN.setTag(i);
					okBTN.setContentDescription(productID);
					
					RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
					okBTN.setLayoutParams(lparams2);

					okBTN.setOnClickListener(new View.OnClickListener() {
			               
			               @Override
			               public void onClick(View view) {

								String strTag=view.getTag()+"";
			                	   // The tag is turned back into an int and offset by 10001; for
			                	   // example, index 2 gives 10003 and BillingManager.pendingSku
			                	   // becomes "2-10003".
			                	   int tagINT= Integer.parseInt(strTag)+10001;
			                   
			                	   String strDes=view.getContentDescription()+"";
			                	   
			                	   System.out.println("BILLINGNEW==click="+strDes);
			                	   BillingManager.pendingSku=strTag+"-"+tagINT;			                	
			                	   
			                	   // launch the purchase flow for the product whose id is stored in the content description
			                	   for(SkuDetails skuDetaildata:skuDetails){
			                 		  
			                 		  // Compares d() from each SkuDetails entry with the stored
			                 		  // product id. Every entry that matches launches a flow, and
			                 		  // none launches if nothing matches.
			                 		  String skukey=skuDetaildata.d();
			                 		  if(skukey.equals(strDes)){

			                	   // Records the product whose flow is being launched in this
			                	   // class's static pendingSku, apart from the BillingManager
			                	   // value set above.
			                	   pendingSku=strDes;

			                		   BillingFlowParams billingFlowParams = BillingFlowParams.a()
			                	                .setSkuDetails(skuDetaildata)
			                	                .a();
			                	        System.out.println("BILLINGNEW==launching flow=");
			                	        // The flow is launched against the activity field, which
			                	        // closeListener may have reassigned since the build.
			                	        billingClient.launchBillingFlow(activity, billingFlowParams);
			                 		  }
			                 	   }
			                  }
			              }  );

					panelBox.addView(okBTN);
				
					banner.addView(panelBox);
					
				// A grey separator goes between panels but not after the last one; it is 1% of
				// screen height at low density and 1% of screen width otherwise.
				if(i!=BuyList.size()-1){
					LinearLayout columnLayout= new LinearLayout(context);
					columnLayout.setBackgroundColor(0xFF808080);
					if(MyAV.lastDensityValue<1){
						columnLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (MyAV.screenHeightPx*0.01)));
					}else{
						columnLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidthPx*0.01),LinearLayout.LayoutParams.MATCH_PARENT));
					}
					banner.addView(columnLayout);
				}
					
				}
			}
				
				// This panel is built with a "Go to Google Play Store" title but is not added to
				// the banner or the layout.
				LinearLayout panelBox=new LinearLayout(activity);
				panelBox.setOrientation(LinearLayout.VERTICAL);
				panelBox.setBackgroundColor(0xFFEDEBFF);
				
				if(!(MyAV.lastDensityValue<1)){	
				
					panelBox.setLayoutParams(new LinearLayout.LayoutParams((int) (MyAV.screenWidthPx*1.0),LinearLayout.LayoutParams.MATCH_PARENT));
				}
				
				panelBox.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				
				LinearLayout titleBanner=new LinearLayout(activity);
				titleBanner.setOrientation(LinearLayout.VERTICAL);
				
				TextView tittle = new TextView(activity);
				tittle.setTypeface(MyAV.tf3, Typeface.NORMAL);
				tittle.setTextColor(Color.BLACK);
				tittle.setText("Go to Google Play Store");

				if(MyAV.lastDensityValue<1){
				tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.034));
				}else{
				tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PY*0.042));
				}
				
				
				tittle.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				
				titleBanner.addView(tittle);
				titleBanner.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				panelBox.addView(titleBanner);
			
			// The banner is added last, so the order is header, description, optional Play Store
			// button and spacer, then the panels.
			layoutFullBox.addView(banner);
			
			sv.addView(layoutFullBox);

			// The popup covers the full screen size, ignores touches outside it and gets a
			// transparent background drawable.
			popup.setOutsideTouchable(false);
			popup.setTouchable(true);
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popup.setHeight((int) (PY*1.0));
			popup.setWidth(PX);

			
			// A full-screen RelativeLayout with a rounded rectangle drawn first, so the scroll
			// view added after it draws on top.
			RelativeLayout backgroundNET=new RelativeLayout(activity);
			int W1=(int) (MyAV.screenWidthPx*1.0);
			int H1=(int) (MyAV.screenHeightPx*1.0);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(W1, H1);
			backgroundNET.setLayoutParams(params1);
			
			 int color1=0x00000000;
	          int color2=0xFFC0FFC0;
	          int color3=0x00000000;
	          RoundedRectView shape=new RoundedRectView(context, color1, 250, color2, (int)(MyAV.screenHeightPx*0.045),(int)(MyAV.screenHeightPx*0.045), (int)(MyAV.screenWidthPx*1.0),(int) (MyAV.screenHeightPx*1.0),color3);
			 backgroundNET.addView(shape);

			 RelativeLayout popupRelativeLayout = backgroundNET;

			 RelativeLayout.LayoutParams layoutMarginsSCROLLrv = new RelativeLayout.LayoutParams(
					 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			 layoutMarginsSCROLLrv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 // The ScrollView fills the parent from the top, so long content scrolls inside the
		 // full-screen popup.
		 popupRelativeLayout.addView(sv, layoutMarginsSCROLLrv);
			
			
			popup.setContentView(popupRelativeLayout);
			layoutFullBox.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

			// The popup is shown only when R.id.main exists in the activity and is shown;
			// otherwise it stays built but hidden, and building stays true.
			if(activity.findViewById(R.id.main)!=null){
				if (activity.findViewById(R.id.main).isShown()){
					
					// showAtLocation runs on the UI thread. It also needs BillingStatus.label to
					// be null or test mode to be on.
					activity.runOnUiThread(new Runnable() {
			            public void run() {
			            	if (BillingStatus.label==null || BillingManager.testMode==true){
			            		popup.showAtLocation((View) activity.findViewById(R.id.main), Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
			            	}
			            }
			        });
					
					
				}
			}
			
		}
	}


	
			// Closes the popup and allows it to be built again
	public View.OnClickListener closeListener = new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	        		// Takes the clicked view's context as the activity, then walks the
	        		// ContextWrapper chain through getBaseContext until it reaches an Activity.
	        		activity= (Activity) v.getContext();
	    			context=v.getContext();
	    			while (context instanceof ContextWrapper) {
	    			    if (context instanceof Activity) {
	    			    	activity = (Activity) context;
	    			        break;
	    			    }
	    			    context = ((ContextWrapper) context).getBaseContext();
	    			}
	    		
	    			
	                String tag = (String) v.getTag();
	                v.getId();
	                
	                
	                // Dismisses the popup held in the static field, which is the one from the
	                // latest build.
	                popup.dismiss();
	      
	                // Clearing the flag lets the next buildTrialPopup call build and show a new
	                // popup.
	                building=false;
	                
	            }
	        };
			

}
