/*
 * Builds a full-screen sign-in prompt for one console, and the OK badge on it starts web sign-in.
 * showAuthView stores the activity and context, then posts work to the UI thread. That work clears
 * container 50001 or the main layout and adds an overlay with a header key, a message naming the
 * console, and an OK badge. The badge's clickListener parses the console index and stores it in
 * both PsnAuthenticator.consoleIndex and MyAV.currentLayout. It then calls startWebAuth, which
 * runs at most once per launched flag.
 */
package app.pairing4;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.data.DialogStore;
import app.ui.KeyViewBuilder;
import app.widgets.CircleBadge;

public class PsoAuthView {

	Context context;
	ComponentActivity activity;
	
	public void showAuthView(final ComponentActivity activity, final Context context, final int consoleid){

        	this.activity=activity;
        	this.context=context;
        	final RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
        	final RelativeLayout overlayLayout = activity.findViewById(50001);
        // Overlay id 50010 doubles as the guard, so repeated calls while it is shown do nothing.
        if (activity.findViewById(50010) ==null)
		   {
        
			// Same range rule as the PIN view: the index must be below 900 and equal to the
			// current layout.
			if ((consoleid<900) && (consoleid==MyAV.currentLayout))
			{	
				activity.runOnUiThread(new Runnable() {
    	   		 public void run() {
    	   	     	
        			TextView stateText=new TextView(context);
	      			if((overlayLayout !=null)){
	
	      			MyAV.currentLayer++; 
	      			overlayLayout.removeAllViews();
	      			}
	      			else { rl.removeAllViews();}

	      			final int screenmode=MyAV.screenMode;
      				LinearLayout overlay = new LinearLayout(context);
					overlay.setId(50010);
					overlay.setOrientation(LinearLayout.VERTICAL);
					LayoutParams layoutStyle = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					overlay.setLayoutParams(layoutStyle);	
					
					double logoHeightFactor=0.09;
					if (MyAV.lastDensityValue>1){logoHeightFactor=0.08;}
						
					LinearLayout logoHeader = new LinearLayout(context);
					logoHeader.setOrientation(LinearLayout.VERTICAL);
					double textHeightFactor=0.065;
					if (MyAV.lastDensityValue>1){textHeightFactor=0.055;}
				
					LayoutParams layoutBar = new LayoutParams((int)(MyAV.screenHeightPx*logoHeightFactor),(int)(MyAV.screenHeightPx*logoHeightFactor));
					
					logoHeader.setLayoutParams(layoutBar);
						KeyViewBuilder kvb1=new KeyViewBuilder();
					
					kvb1.buildKey(activity,context,0,consoleid,logoHeader,"setup",null,"SETTINGS-MYAV",textHeightFactor,MyAV.screenHeightPx*textHeightFactor,0.5,0.0,0,0);		
					overlay.addView(logoHeader);					
					
					final LinearLayout pinLayout = new LinearLayout(context);
					pinLayout.setOrientation(LinearLayout.HORIZONTAL);
					final LinearLayout prompt = new LinearLayout(context);
					prompt.setBackgroundColor(Color.BLACK);
					
					// Message is psoauth1, name, psoauth2, name, psoauth3, with the column 1
					// console name inserted twice.
					String login = new DialogStore().getTextForTag("psoauth1")
							+MyAV.productTable[consoleid][1]
									+new DialogStore().getTextForTag("psoauth2")
									+MyAV.productTable[consoleid][1]
											+new DialogStore().getTextForTag("psoauth3");
									
					TextView inputLabel= new TextView(context);
					inputLabel.setText(login);
					inputLabel.setTextColor(Color.WHITE);

					// Set textsize for the input label, use relative scale to screen size
					int textScale =(int)(((int)(MyAV.screenHeightPx)*0.036));				
					if (MyAV.lastDensityValue<1) {textScale =(int)(((int)(MyAV.screenHeightPx)*0.026));}
					
					inputLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textScale);										
					inputLabel.setGravity(Gravity.CENTER);
					prompt.addView(inputLabel);
					
					overlay.addView(prompt);
					
 					final LinearLayout tBuild=new LinearLayout(context);
					final RelativeLayout rLayout = new RelativeLayout(context);					
					// Square button of 10% of screen height, so 72 px at 720, with a badge radius
					// of 36 px.
					int buttonSize=(int)(MyAV.screenHeightPx*0.1);
					TableRow.LayoutParams buttonLayout = new TableRow.LayoutParams(buttonSize,buttonSize);		
					rLayout.setLayoutParams(buttonLayout);				
					CircleBadge iconBadge = new CircleBadge(activity,buttonSize/2,255,Color.WHITE,Color.BLACK,(int)(buttonSize*0.45),(int)(MyAV.screenHeightPx*0.007),"OK",Color.WHITE,MyAV.tf3,null,null,0);
					rLayout.addView(iconBadge);
					RelativeLayout.LayoutParams iBLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					iBLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rLayout.setTag("PIN");	
					// Parsed as an integer on click, so it must remain the plain console index.
					rLayout.setContentDescription(""+consoleid);
				    rLayout.setLayoutParams(buttonLayout);
					rLayout.setOnClickListener(clickListener);
				
					tBuild.addView(rLayout);
					
					((LinearLayout) pinLayout).addView(tBuild);
					pinLayout.setGravity(Gravity.CENTER);
					// Children stack as header, message, then the button row, all centred.
					overlay.addView(pinLayout);
					
					overlay.setGravity(Gravity.CENTER);
					final RelativeLayout back = (RelativeLayout) activity.findViewById(50001);
					// Without container 50001 the main layout has already been cleared, and
					// the overlay is added to it instead.
					if (back !=null){
										
					back.setGravity(Gravity.CENTER);
					
					back.addView(overlay);
					}
					else { rl.addView(overlay); }
								
			}
	
      		});
		}
		   }
		
}

 

 public View.OnClickListener clickListener = new View.OnClickListener()
	     {
	         @Override
	    	 public void onClick(View v) {
	        	 //LAUNCH PSN SIGNUP	
	        	 String tag=(String)v.getTag(); 	        	 
	        	 String cId=((String)v.getContentDescription()); 	        

	       		// Chained assignment: both static fields get the same parsed value, e.g. "4" sets
	       		// both to 4. A non-numeric description throws NumberFormatException.
	       		PsnAuthenticator.consoleIndex=MyAV.currentLayout=Integer.parseInt(cId);

	     		PsnAuthenticator psn = new PsnAuthenticator();
	 	    	// A new authenticator each click, but its launched flag is static, so only the
	 	    	// first click in the process opens sign-in.
	 	    	psn.startWebAuth(activity,context);
	         }
};

 
}
