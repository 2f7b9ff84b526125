/*
 * Builds a full-screen PIN entry overlay for one console and sends an entered PIN onward.
 * showPinPairView stores the activity and context in fields, then posts work to the UI thread.
 * That work clears either container 50001 or the main layout and adds a vertical overlay: a header
 * key, a pairing prompt, a red status line, and a row with a number field and an OK badge. The OK
 * badge's clickListener reads the console index from the badge and the PIN from field 60001, and
 * starts a RemoteSession for 8-character PINs. The listener depends on the fields that
 * showPinPairView sets.
 */
package app.pairing4;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

public class PinPairView {

	/**
	 * Null until showPinPairView runs. clickListener reads both, so a click before that call
	 * cannot find the PIN field.
	 */
	Context context;
	ComponentActivity activity;
	
	public void showPinPairView(final ComponentActivity activity, final Context context, final int consoleid){
        	this.activity=activity;
        	this.context=context;
        	final RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
        	// Looked up before the runnable is posted, so the UI-thread code works with this
        	// reference rather than a fresh lookup.
        	final RelativeLayout overlayLayout = activity.findViewById(50001);
        	
        // 50010 is the id the overlay gets below, so a second call while the overlay is shown adds
        // nothing.
        if (activity.findViewById(50010) ==null)
		   {
        
			// Only indexes below 900 that match the current layout go on. For example, 3 with
			// currentLayout 3 proceeds, while 999 never does.
			if ((consoleid<900) && (consoleid==MyAV.currentLayout))
			{	
				activity.runOnUiThread(new Runnable() {
    	   		 public void run() {
    	   	     	
    	 			//Status line shown above the pin input
    	 			TextView stateText=new TextView(context);
	      			if((overlayLayout !=null)){
	
	      			// The layer count is only bumped when the overlay container exists. Otherwise
	      			// the main layout itself is cleared.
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
					
					// A density above 1 shrinks both factors. With screenHeightPx 1080 the header
					// box is (int)(1080*0.08)=86 px square, against 97 px at 0.09.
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
					
					// Create pin input field 
					String consoleName= MyAV.productTable[consoleid][1];
					final LinearLayout pinLayout = new LinearLayout(context);
					pinLayout.setOrientation(LinearLayout.HORIZONTAL);
					final LinearLayout prompt = new LinearLayout(context);
					prompt.setBackgroundColor(Color.BLACK);

					String addPairing="";

					//Special PIN Seup for PS4
					if (consoleName.equals("PS4")) {
						addPairing = new DialogStore().getTextForTag("ps4pinpair");
					}
					else {

						addPairing = new DialogStore().getTextForTag("ps5pinpair");
					}
					
					// Prompt is the needtopair text, then the name, then a newline and the pairing
					// text.
					String textp=new DialogStore().getTextForTag("needtopair")+consoleName+
							"\n "+addPairing;
					
					final TextView inputLabel= new TextView(context);
					inputLabel.setText(textp);
					inputLabel.setTextColor(Color.WHITE);

					// Set textsize for the input label, use relative scale to screen size
					int textScale =(int)(((int)(MyAV.screenHeightPx)*0.036));				
					if (MyAV.lastDensityValue<1) {textScale =(int)(((int)(MyAV.screenHeightPx)*0.026));}
					
					inputLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textScale);										
					inputLabel.setGravity(Gravity.CENTER);
					prompt.addView(inputLabel);
					
					overlay.addView(prompt);
					 
					if ("PIN".equals("PIN") || "PIN".equals("HEX") || "PIN".equals("TEXT") || "PIN".equals("USERPASS"))  {
						final LinearLayout b_pin=new LinearLayout(context);           
						b_pin.setOrientation(LinearLayout.VERTICAL);
	   			 		EditText pinEditText = new EditText(context);
		    			pinEditText.setWidth((int)(MyAV.screenWidthPx*0.3));
		    			pinEditText.setFocusable(true);
						pinEditText.setFocusableInTouchMode(true);	
					
						// clickListener finds the PIN by this id, so both places must use the same
						// number.
						pinEditText.setId(60001);                                     
						pinEditText.requestFocus();
						// Numeric keyboard only. The length check happens on click, not while
						// typing.
						if ("PIN".equals("PIN")){pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);}
						
						pinEditText.setTag("PIN");
						// The console index is carried as text and parsed back with
						// Integer.parseInt on click.
						pinEditText.setContentDescription(""+consoleid);
						b_pin.addView(pinEditText);
						
						pinEditText = new EditText(context);
						pinEditText.setWidth((int)(MyAV.screenWidthPx*0.3));
						pinEditText.setFocusable(true);
		  	
						if ("PIN".equals("USERPASS"))  {
							pinEditText.setId(60002);
							pinEditText.setTag("PIN");
							pinEditText.setContentDescription(""+consoleid);

							b_pin.addView(pinEditText);
							pinEditText = new EditText(context);
							pinEditText.setWidth((int)(MyAV.screenWidthPx*0.3));
		    				pinEditText.setFocusable(true);
						}

						pinLayout.addView(b_pin);
				
						//Show the OK button
						final LinearLayout tBuild_ok=new LinearLayout(context);
			
						final RelativeLayout rLayout1 = new RelativeLayout(context);					
						
						// Square button of 10% of screen height, e.g. 108 px at 1080. The badge
						// radius is half of that, 54 px.
						int buttonSize=(int)(MyAV.screenHeightPx*0.1);
						 
						TableRow.LayoutParams buttonLayout = new TableRow.LayoutParams(buttonSize,buttonSize);
						rLayout1.setLayoutParams(buttonLayout);
								
						CircleBadge iconBadge1 = new CircleBadge(activity,buttonSize/2,255,Color.WHITE,Color.BLACK,(int)(buttonSize*0.45),(int)(MyAV.screenHeightPx*0.007),"OK",Color.WHITE,MyAV.tf3,null,null,0);
						rLayout1.addView(iconBadge1);
						RelativeLayout.LayoutParams iBLayout1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						iBLayout1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rLayout1.setTag("PIN");		
						// Must stay a plain integer string, or parseInt in onClick throws
						// NumberFormatException.
						rLayout1.setContentDescription(""+consoleid);
				        rLayout1.setLayoutParams(buttonLayout);
						rLayout1.setOnClickListener(clickListener);
						((LinearLayout) tBuild_ok).addView(rLayout1);					
						
						pinLayout.addView(tBuild_ok);
						pinLayout.setGravity(Gravity.CENTER);

				}//end if	

				//DESIGN STATUS LINE
				stateText.setText("Not paired");
            	stateText.setTextColor(Color.RED);
            	stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textScale);							
		    	stateText.setGravity(Gravity.CENTER);
					
					// Order of addViews sets the vertical order: header, prompt, status, then the
					// input row.
					overlay.addView(stateText);	
					
					overlay.addView(pinLayout);
					
					overlay.setGravity(Gravity.CENTER);
					final RelativeLayout back = (RelativeLayout) activity.findViewById(50001);
					// Without container 50001 the overlay is attached to the main layout.
					if (back !=null){
										
					back.setGravity(Gravity.CENTER);
					
					back.addView(overlay);
					}
					else { rl.addView(overlay);}
								
			}
	
      		});
		}
		   }
		
}

 

 public View.OnClickListener clickListener = new View.OnClickListener()
	     {
	         @Override
	    	 public void onClick(View v) {

		        	 String tag=(String)v.getTag(); 	        	 
		        	 String cId=((String)v.getContentDescription()); 	        

		     		int consoleIndex=Integer.parseInt(cId);	       	     	     		     		
		
		     		// Uses the activity field, so this works only after showPinPairView has run on
		     		// this instance.
		     		EditText pinText=(EditText) activity.findViewById(60001);
	        	 	if (pinText!=null) {    	 
			        	String pin=pinText.getText().toString();	
		
			    		// Only a PIN of exactly 8 characters starts a session. For example,
			    		// "1234567" or "123456789" are ignored without any message.
			    		if (pin.length()==8) {
			    			RemoteSession rs = new RemoteSession();			    		
			    			rs.startSession(activity,context,pin,consoleIndex);
			    		}

	        	 	}
		        	
	    	 }
};

 
}
