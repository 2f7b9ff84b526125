package app.avr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.Calendar;
import java.util.Locale;

import widgets.BackgroundImageSetter;
import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.control.SleepTimer;
import app.data.DialogStore;
import app.state.NetworkState;
import app.ui.KeyViewBuilder;
import app.ui.PopupIconLoader;
import app.ui.ProfileMenuBuilder;
import app.widgets.RoundedLabelView;
import app.widgets.RoundedRectView;

/**
 * Builds and displays the overlay dialog that shows device-specific settings
 * such as power control, HDMI/TV input routing, favorites/channel config, timers,
 * ZONE info, and access to advanced settings.
 *
 * The dialog is constructed dynamically based on discovered device capabilities
 * and current configuration data stored in {@link MyAV}.
 */

public class SettingsDialog {


	
	/**
	 * Shows the settings dialog for the device at the given index
	 */
	
			public  void showDeviceSettings(ComponentActivity wf, Context mainContext, final int index){



		
		// Popup height starts at the full screen height and is reduced below for narrower ratios;
		// every font size and padding further down is a fraction of popH, so changing it rescales
		// the whole dialog.
		int popH=MyAV.screenHeightPx;
		String numberString;
		// 999 is the "no profile" marker; only values below 500 are treated as a real profile
		// further down and used to index friendlyNames.
		int profile0=999;	
		numberString=MyAV.productTable[index][42];
		// Indexes 35 and above never read column 42, and a null column also leaves the marker in
		// place. A non-numeric value in column 42 throws NumberFormatException here.
		if ((index>=35)||(numberString==null)){
			profile0=999;
		}else{
			profile0=Integer.parseInt(numberString);			
		}
		
					

	      popH=MyAV.screenHeightPx;

	      // For a ratio below 1.5 the popup uses 80% of the screen height, e.g. 1920 px gives 1536
	      // px.
	      if (MyAV.lastDensityValue<1.5){
	    	  popH=(int) (MyAV.screenHeightPx*0.8);
	    	  
	      }	
			
	      // This runs after the 0.8 check, so a ratio below 1 ends at half height, e.g. 1920 px
	      // gives 960 px.
	      if (MyAV.lastDensityValue<1)popH=(int) (MyAV.screenHeightPx*0.5);		// small screens has a popup of 1/2
		  // Padding scales with popH: about 0.7% for the vertical gaps between rows and 2.4% for
		  // the right gap after each radio button, e.g. 1536 px gives 10 and 36 px.
		  int padding = (int) (popH*0.007);
		  int paddingexi = (int) (popH*0.024);
		
		  int aboutat1;
		  int aboutat2;
		  // The default button size is a quarter of the screen width and a tenth of its height; on
		  // narrow screens it becomes half the width and 8% of the height.
		  int popW0 = (int) (MyAV.screenWidthPx*0.25);
		  int popH0 = (int) (MyAV.screenHeightPx*0.1);
		  if (MyAV.lastDensityValue<1){
			  popW0 = (int) (MyAV.screenWidthPx*0.5);
			  popH0 = (int) (MyAV.screenHeightPx*0.08);
		  }
			  
		  
		// create the parent view
		    ScrollView wrapper = new ScrollView(mainContext);		    	
		    wrapper.setScrollbarFadingEnabled(false);		//	false = always show the scrollbar
		    LinearLayout scrollLayout = new LinearLayout(mainContext);
		    scrollLayout.setOrientation(LinearLayout.VERTICAL);
		    LinearLayout rl = new LinearLayout(mainContext);
		    rl.setBackgroundColor(Color.WHITE);


	    	String imagename;	    	
	    	imagename=MyAV.productTable[index][24];
	    	// The header icon is only set up when column 24 holds a URL. The container gets a
	    	// fixed id so that the icon loader can find it by id once the image is ready.
	    	if ((imagename!=null)&&(imagename.contains("http"))){	    	
	    		  LinearLayout rl1 = new LinearLayout(mainContext);		    	
	    		  // This id is passed to loadPopupIcon below and both must stay equal. It is not
	    		  // unique across the app, so only one such dialog should exist at a time.
	    		  rl1.setId(69999);
	    		  new BackgroundImageSetter().setBackgroundImage(wf,mainContext,rl1,"blank",0);   
	    		  rl.addView(rl1);    
	    			  PopupIconLoader myIconLoader=new PopupIconLoader();
	    			  myIconLoader.loadPopupIcon(wf,mainContext,	MyAV.productTable[index][24],69999);    		  
	    	}


	    		String text;
	    		LinearLayout listtopics = new LinearLayout(mainContext);   
		    	listtopics.setOrientation(LinearLayout.VERTICAL);
				TextView ti = new TextView(mainContext);
				text = MyAV.productTable[index][17]+ " "+ new DialogStore().getTextForTag("dialog_settings")+" ";
				ti.setText(text);
				ti.setTypeface(MyAV.tf3,0);
				ti.setTextColor(Color.BLACK);
				aboutat1 = (int) (popH*0.038);
				ti.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
				listtopics.addView(ti);
				
			    LinearLayout rltopic = new LinearLayout(mainContext);   
			    rltopic.setOrientation(LinearLayout.HORIZONTAL); 
				ImageView topicimage = new ImageView(mainContext);
				Bitmap bm1=null;
				// Column 0 is lowercased with Locale.US so the image file name does not depend on
				// the device locale; a null value becomes "", which looks up "images/.webp".
				String title2=MyAV.productTable[index][0];
				if (title2!=null)title2=title2.toLowerCase(Locale.US);
				else title2="";
				String imagespath=MyAV.filesPath+"images/";
				String imagefile=imagespath+title2+".webp";
				
				bm1 =MyAV.loadBitmap(title2, imagefile);
				TextView t1 = new TextView(mainContext);
				t1.setTypeface(MyAV.tf3,0);
				t1.setTextColor(Color.BLACK);
				title2=MyAV.productTable[index][1];
				String SRC=MyAV.productTable[index][47];
				//	a title holding "%" or "_" is replaced by the source name
				if (title2!=null&&SRC!=null&&(title2.contains("%")||MyAV.productTable[index][1].contains("_")))title2=MyAV.productTable[index][47];                                       
				// When a source name exists it always wraps the title, e.g. SRC "HDMI1" and title
				// "Movies" give "HDMI1(Movies)".
				if (SRC!=null){					
					title2=SRC+"("+title2+")";
				}
				String nametowrite="";
				// With an icon the name is replaced by the image and only a leading space remains;
				// without one the raw column-0 text is written in front of the title.
				if (bm1!=null){					
					topicimage.setBackgroundDrawable(new BitmapDrawable(bm1));
					 int imHeight=bm1.getHeight();
					 int imWidth=bm1.getWidth();
					 // The icon width keeps the bitmap's aspect ratio at a height of 3% of popH,
					 // e.g. a 200x100 bitmap with popH 1000 gives 60x30 px.
					 topicimage.setLayoutParams(new TableRow.LayoutParams((int) ((double) imWidth/imHeight*(0.03*popH)), (int) (0.03*popH)));

					 rltopic.addView(topicimage);
					 nametowrite=" ";
				}else{
					nametowrite=MyAV.productTable[index][0]+" ";                           		
				}
				nametowrite=nametowrite+title2;
				t1.setText(nametowrite);
		    	t1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		    	int  iconlabelt = (int) (popH*0.03);
		    	t1.setTextSize(TypedValue.COMPLEX_UNIT_PX,iconlabelt);

					rltopic.addView(t1);                    		
		    			    	
				rltopic.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
								
				listtopics.addView(rltopic);

				text="";
				TextView tiM = new TextView(mainContext);
				tiM.setTextColor(Color.BLACK);
			    text="IP = "+MyAV.productTable[index][3]+"   MAC ="+MyAV.productTable[index][31];
			    if (MyAV.productTable[index][50]!=null){			    
			    	text=text+"  Serial = "+MyAV.productTable[index][50];
			    }
			    			    			    
			    String signallevel=MyAV.productTable[index][7];   			    
			    // A value starting with "30" is shown with "20" in its place, e.g. "3015" is
			    // displayed as "2015".
			    if ((signallevel!=null)&&(signallevel.startsWith("30"))){
			    	signallevel="20"+signallevel.substring(2);
			    }
			    // profile0 is 999 when no profile is known, so this check stops friendlyNames.get
			    // from being called with the marker.
			    if (profile0<500){
			    	text=text+"\nFriendly Name="+ MyAV.friendlyNameList.get(profile0)+" Year="+signallevel+" pf="+profile0;			    	
			    }					        	
			    
				 // Raw columns 25 and 23 are only shown while pendingProfile is 1 or in a package
				 // whose name contains "arpTest".
				 if ((MyAV.pendingProfile==1)||(MyAV.packageName.contains("arpTest"))){
		        	  text = text+"\n"+ MyAV.productTable[index][25]+"\n"+ MyAV.productTable[index][23];		
		          }
				tiM.setText(text);
				aboutat1 = (int) (popH*0.021);
				tiM.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
				listtopics.addView(tiM);
			
			 
			 	
			
				listtopics.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				rl.addView(listtopics);		
				scrollLayout.addView(rl);			
				String controltype = MyAV.productTable[index][17];	
				// The profile menu is only added when column 17 is non-null and contains no "-",
				// so types such as "AVR-NET" or "AVR-DLNA" skip it.
				if ((controltype!=null) && (!controltype.contains("-")))
					new ProfileMenuBuilder().showProfileMenu(wf,mainContext,popH,scrollLayout,index);
			
		  String enabledstr="";
		  String depth="";
	   	  enabledstr=MyAV.productTable[index][2];
	   	  boolean enabled=false;
	   	  
	   	  if (enabledstr!=null){
	   		  	if (enabledstr.equals("AVR"))enabled=true;
	   	  }
	  	  	 
			
		  // Everything inside this branch applies only when column 2 is exactly "AVR"; every other
		  // type goes to the else branch further down.
		  if (enabled){
		   	  depth=MyAV.productTable[index][12];
		   	  Integer depthnum = 1;
		   	  // A missing depth counts as a single zone, and then no zone selector is shown. A
		   	  // non-numeric depth throws here.
		   	  if (depth!=null){	   		  
		   		 depthnum =Integer.parseInt(depth);
		   	  }
		   	  if (depthnum>1){			//---------------------------------indicate which zones to show
		   		  RadioGroup rga = new RadioGroup(mainContext);
		   		  rga.setOrientation(LinearLayout.HORIZONTAL);
		   		  TextView zone = new TextView(mainContext);
		   		  zone.setText("Zone ");
		   		  zone.setTypeface(MyAV.tf3,0);
		   		  zone.setTextColor(Color.WHITE);
				  zone.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (popH*0.033));

		   		  rga.addView(zone);
		   		  RadioButton af=new RadioButton(mainContext);
		   		 
		   		
		   		  // Zone buttons are numbered from 1 up to depthnum. Tags of the form "ZONE-n",
		   		  // together with the content description holding the device index, are what the
		   		  // shared click handler receives.
		   		  for (int a=1;a<depthnum+1;a++){
		   			  af=new RadioButton(mainContext);
		   			  af.setText(""+a);
		   			  af.setTag("ZONE-"+a);    
		   			  af.setContentDescription(""+index);
		   			  af.setOnClickListener(new ActionClickHandler().clickListener);
		   			  af.setTextColor(Color.WHITE);
					  af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));	
		   			  rga.addView(af);		
		   			  String string=MyAV.productTable[index][26];
		   			  if (string!=null){
		   				  // Column 26 is parsed once per button, so a non-numeric value throws on
		   				  // the first pass; a zone outside 1..depthnum leaves nothing checked.
		   				  if (a==Integer.parseInt(string)){		   					  
		   					 af.setChecked(true);		   				             		   					  
		   				  }
		   			  }
		   		  }
		   		  scrollLayout.addView(rga);

		   	  }
			}       	      
	       

		   		GridLayout LLcontrol = ((GridLayout)wf.findViewById(50100));		                    
				String opt=null;			
				opt = MyAV.productTable[index][17];
				
				// Column 17 is read again after its null check, so the second contains call cannot
				// throw.
				if ((opt!=null)&&((opt.contains("DLNA"))||(MyAV.productTable[index][17].contains("NET")))){		//------------------------------------ control select
		   		  RadioGroup rgavr = new RadioGroup(mainContext);
		   		  rgavr.setOrientation(LinearLayout.HORIZONTAL);
		   		  TextView controltv = new TextView(mainContext);
		   		  controltv.setText("Control ");
		   		  controltv.setTypeface(MyAV.tf3,0);
		   		  controltv.setTextColor(Color.WHITE);
					aboutat1 = (int) (popH*0.028);
					controltv.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
		   		  rgavr.addView(controltv);	
		   		  RadioButton af0=new RadioButton(mainContext);
					af0.setText("DLNA");
		    		af0.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
					af0.setTag("DLNACONTROLS-BROWSER");
					af0.setContentDescription(""+index);
					af0.setOnClickListener(new ActionClickHandler().clickListener);
					af0.setTextColor(Color.WHITE);
					int inputtest=MyAV.lastSelectedIndex;
					System.out.println("DNLA=== lastinputpress=="+inputtest);
					// Capabilities are looked up for lastSelectedIndex, not for the index this
					// dialog is showing. The get call runs before the "< 40" guard, so an index
					// that is out of range fails here rather than being skipped.
					String dat=NetworkState.callbacks.get(inputtest).getDescription();
					if (dat!=null&&(MyAV.lastSelectedIndex<40)){
						if(dat.contains("DLNA")){
							rgavr.addView(af0);	
							if (MyAV.productTable[index][17].equals("DLNA")){
								af0.setChecked(true);
							}
						}
					}			   		 						  
					// Set to 1 only when the "System" option is present and is the current mode;
					// it decides whether the Grid/List row is added.
					int sonosenabled=0;	
					String sonos=MyAV.productTable[index][33];
				    // The "System" option appears only when column 33 contains "$GUI".
				    if ((sonos!=null)&&(sonos.contains("$GUI"))){ 
						RadioButton af2=new RadioButton(mainContext);
						af2.setText("System");
			    		af2.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
						af2.setTag("DLNACONTROLS-NET");
						af2.setContentDescription(""+index);
						af2.setOnClickListener(new ActionClickHandler().clickListener);
						af2.setTextColor(Color.WHITE);
						rgavr.addView(af2);
					    System.out.println("AVR 17="+MyAV.productTable[index][17]);
						// Column 17 is dereferenced without a null check, which is only safe
						// because the enclosing condition already required it to be non-null.
						if (MyAV.productTable[index][17].equals("AVR-NET")){
							af2.setChecked(true);
							sonosenabled=1;
						}else{
							af2.setChecked(false);
						}
					}   				    
					// af0 is reused for "Direct", so it must come after the DLNA button has been
					// added. The "Direct" button is always shown and is checked only for
					// "AVR-DLNA".
					af0=new RadioButton(mainContext);
					af0.setText("Direct");
					af0.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
					af0.setTag("DLNACONTROLS-BASIC");
					af0.setContentDescription(""+index);
					af0.setOnClickListener(new ActionClickHandler().clickListener);	
					af0.setTextColor(Color.WHITE);

					rgavr.addView(af0);	
					if (MyAV.productTable[index][17].equals("AVR-DLNA")){
						af0.setChecked(true);	
					}else {
						af0.setChecked(false);
					}

		   		 
		   		  scrollLayout.addView(rgavr);
		   		  
					
					if (sonosenabled==1){
						RadioGroup rga = new RadioGroup(mainContext);
						rga.setOrientation(LinearLayout.HORIZONTAL);
						TextView zone = new TextView(mainContext);
						zone.setText("Display ");
						zone.setTypeface(MyAV.tf3,0);
						zone.setTextColor(Color.WHITE);
						zone.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
						rga.addView(zone);
						RadioButton af2=new RadioButton(mainContext);
						af2.setText("Grid");
						af2.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
						af2.setTag("DLNADISPLAY-GRID");
						af2.setContentDescription(""+index);
						af2.setOnClickListener(new ActionClickHandler().clickListener);
						af2.setTextColor(Color.WHITE);
						// Grid/List selection is read from MyAV.appLabel; any value other than
						// "GRID" or "LIST" leaves both buttons unchecked.
						String gridorlist=MyAV.appLabel;
						String userpref=	gridorlist;	
						if ((userpref!=null)&&(userpref.equals("GRID"))){
							af2.setChecked(true);		   				             		   					  							
						}else{
							af2.setChecked(false);		
						}
						rga.addView(af2);	

						af2=new RadioButton(mainContext);
						af2.setText("List");
						af2.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
						af2.setTag("DLNADISPLAY-LIST");
						af2.setContentDescription(""+index);
						af2.setOnClickListener(new ActionClickHandler().clickListener);
						af2.setTextColor(Color.WHITE);
						
						
						gridorlist=MyAV.appLabel;
						userpref=	gridorlist;	
						if ((userpref!=null)&&(userpref.equals("LIST"))){
							af2.setChecked(true);		   				             		   					  							
						}else{
							af2.setChecked(false);		
						}
						rga.addView(af2);		

						    
						
						scrollLayout.addView(rga);
					}

	
				// This block holds the DLNA-server buttons, shown only when column 17 is exactly
				// "DLNA". It is nested inside the DLNA/NET block above.
				if ((MyAV.productTable[index][17])!=null&&(MyAV.productTable[index][17].equals("DLNA"))){				
					LinearLayout topLL = new LinearLayout(mainContext);
					topLL.setLayoutParams(new TableRow.LayoutParams((int) (0.008*MyAV.screenWidthPx),(int)  (0.008*MyAV.screenHeightPx))); 
				    scrollLayout.addView(topLL); 
					RelativeLayout rlH = new RelativeLayout(mainContext);	
					rlH.setLayoutParams(new TableRow.LayoutParams(
							popW0, popH0));						    	 
			    	 final RoundedLabelView theRoundedLabelView = new RoundedLabelView(mainContext, (int)(popH0*0.05), 255,Color.WHITE,Color.BLACK, 35,(int)(popW0*0.95),(int)(popH0*0.95), (int) (MyAV.screenHeightPx*0.015),"Change DLNA server", Color.WHITE, MyAV.tf3);
			    	 // params6 is built but never passed to addView, so the label uses the default
			    	 // RelativeLayout params.
			    	 RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			    	params6.addRule(RelativeLayout.ALIGN_PARENT_TOP );
			    	rlH.addView(theRoundedLabelView);	
					rlH.setOnTouchListener(new ButtonHighlightHolder().touchListener);
					rlH.setTag("CHANGEDLNASERVER");
					rlH.setContentDescription(""+index);
					rlH.setLayoutParams(new TableRow.LayoutParams(
							popW0, popH0));		    							
					rlH.setOnClickListener(new ActionClickHandler().clickListener);							
					scrollLayout.addView(rlH);  
					// 999 means no DLNA server has been chosen; only a real index is used to read
					// friendlyNames and deviceDetails.
					if (MyAV.nullLayoutIndex!=999){
						TextView msg = new TextView(mainContext);
						msg.setText("The current DLNA server is "+MyAV.friendlyNameList.get(MyAV.nullLayoutIndex)+"  "+MyAV.deviceDetailList.get(MyAV.nullLayoutIndex));
						msg.setTextColor(Color.WHITE);
						msg.setTypeface(MyAV.tf3, Typeface.ITALIC);
						aboutat1 = (int) (MyAV.screenHeightPx*0.02);
						msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
						scrollLayout.addView(msg);
					}
					topLL = new LinearLayout(mainContext);
					topLL.setLayoutParams(new TableRow.LayoutParams((int) (0.008*MyAV.screenWidthPx),(int)  (0.008*MyAV.screenHeightPx))); 
				    scrollLayout.addView(topLL); 	
					rlH = new RelativeLayout(mainContext);	
					rlH.setLayoutParams(new TableRow.LayoutParams(
							popW0, popH0));		    							
			    	 final RoundedLabelView theRoundedLabelView2 = new RoundedLabelView(mainContext, (int)(popH0*0.05), 255,Color.WHITE,Color.BLACK, 35,(int)(popW0*0.95),(int)(popH0*0.95), (int) (MyAV.screenHeightPx*0.015),"Reset Default Folder", Color.WHITE, MyAV.tf3);
			    	 RelativeLayout.LayoutParams params6B = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			    	params6B.addRule(RelativeLayout.ALIGN_PARENT_TOP );
			    	rlH.addView(theRoundedLabelView2);							
					rlH.setOnTouchListener(new ButtonHighlightHolder().touchListener);								
					rlH.setTag("DEFDLNAFOLDER-NONE");
					rlH.setContentDescription(""+index);
					rlH.setLayoutParams(new TableRow.LayoutParams(
							popW0, popH0));	
					rlH.setOnClickListener(new ActionClickHandler().clickListener);
					scrollLayout.addView(rlH); 					    			    	 
				
				}				
			} else{
				
						    	   	 
		   	  // The TV HDMI row needs a secondary layout (999 means none) that has a depth value
		   	  // and is a different device from the one this dialog shows.
		   	  if (MyAV.secondaryLayout != 999 
		  					&&MyAV.productTable[MyAV.secondaryLayout][12]!=null
							&&index!=MyAV.secondaryLayout
		   					){		   		  
		   		  // The depth is reused here as the largest number of HDMI buttons, and a value of
		   		  // 0 hides the row.
		   		  int depthnum=Integer.parseInt(MyAV.productTable[MyAV.secondaryLayout][12]);
		   		  if (depthnum>0){
			   	  HorizontalScrollView hsrga = new HorizontalScrollView(mainContext);
		   		  RadioGroup rga = new RadioGroup(mainContext);
		   		  rga.setOrientation(LinearLayout.HORIZONTAL);
		   		  TextView zone = new TextView(mainContext);
		   		  zone.setText("TV HDMI ");
		   		  zone.setTypeface(MyAV.tf3,0);
		   		  zone.setTextColor(Color.WHITE);
					aboutat1 = (int) (popH*0.035);
					zone.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
		   		  rga.addView(zone);
		   		  RadioButton af=new RadioButton(mainContext);
		   			  af.setText("Off");
		   			  af.setTag("HDMI-"+"OFF");    
		   			  af.setContentDescription(""+index);
		   			  af.setOnClickListener(new ActionClickHandler().clickListener);	
		   			  af.setTypeface(MyAV.tf3,0);
		   			  af.setTextColor(Color.WHITE);
						af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
		   			  rga.addView(af);
		   			  String openvalue=MyAV.productTable[index][39];
		   			  if (openvalue!=null&&(openvalue.equals("OFF"))){
		   				  af.setChecked(true);		   				             		   					  
		   			  }else{
		   				  af.setChecked(false);
		   			  }
		   		  int tvhdmitimes=0;		   		  
		   		  // The command table scan stops at the first null entry or at 400 entries,
		   		  // whichever comes first. Only the first depthnum entries containing "HDMI"
		   		  // become buttons.
		   		  for(int a=0;a<400&&MyAV.commandTable[MyAV.secondaryLayout][2][a]!=null;a++){		   		  	       
			   	   	 if (MyAV.commandTable[MyAV.secondaryLayout][2][a].contains("HDMI")){
			   	   	      af=new RadioButton(mainContext);
			   	   	      af.setText(MyAV.commandTable[MyAV.secondaryLayout][2][a]);
		   			  af.setTag("HDMI-"
		   					  +MyAV.commandTable[MyAV.secondaryLayout][2][a]);    
		   			  af.setContentDescription(""+index);
		   			  af.setOnClickListener(new ActionClickHandler().clickListener);	
		   			  af.setTypeface(MyAV.tf3,0);
		   			  af.setTextColor(Color.WHITE);
						af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));			   			  
		   			  rga.addView(af);
		   			  if (MyAV.productTable[index][39] != null &&MyAV.commandTable[MyAV.secondaryLayout][2][a].equals(MyAV.productTable[index][39])){
		   				 af.setChecked(true);		   				             		   					  
		   			  }else{
		   				  af.setChecked(false);
		   			  }
					   		  tvhdmitimes++;
					   		  // Once depthnum HDMI inputs have been listed, the loop breaks, e.g.
					   		  // depth 3 shows at most three HDMI buttons even if more commands
					   		  // match.
					   		  if (tvhdmitimes>=depthnum) break; 
		   			  }
		   		  }
		   		 

		   		  hsrga.addView(rga);
		   		  hsrga.setPadding(0, 10, 0, 10);
		   		  scrollLayout.addView(hsrga);
		   		  }

		   	  }
			
			  enabledstr=MyAV.productTable[index][2];
			  enabled=false;
		   	  if (enabledstr!=null){
		   			if (enabledstr.equals("TV"))enabled=true;
		   			
		   	  }
			  // This row is only for devices of type "TV". It reads commandTable at
			  // secondaryLayout without the 999 check used above, so it expects a valid secondary
			  // layout.
			  if (enabled){		
		   	  HorizontalScrollView hsrga = new HorizontalScrollView(mainContext);
		   	  RadioGroup rga = new RadioGroup(mainContext);
		   	  rga.setOrientation(LinearLayout.HORIZONTAL);
		   	  TextView zone = new TextView(mainContext);
		   	  zone.setText(new DialogStore().getTextForTag("dialog_default")+" TV");
		   	  zone.setTypeface(MyAV.tf3,0);
		   	  zone.setTextColor(Color.WHITE);
					zone.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));
		   	  rga.addView(zone);
		   	  RadioButton af=new RadioButton(mainContext);
		   		  af.setText("OFF");
		   		  af.setTag("TVHDMI-"+"OFF");    
		   		  af.setContentDescription(""+index);
		   		  af.setOnClickListener(new ActionClickHandler().clickListener);	
		   		  af.setTypeface(MyAV.tf3,0);
		   		  af.setTextColor(Color.WHITE);
					af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
		   		  rga.addView(af);
		   		  String openvalue=MyAV.productTable[index][39];
		   		  if (openvalue!=null&&(openvalue.equals("OFF"))){		   			 
		   			  af.setChecked(true);		   				             		   					  
		   		  }else{
		   			  af.setChecked(false);
		   		  }
		   	  
		   	  for(int a=0;a<400&&MyAV.commandTable[MyAV.secondaryLayout][2][a]!=null;a++){		   		  	       
			       	   	 if ((MyAV.commandTable[MyAV.secondaryLayout][2][a].contains("TVTV"))
			       	   		   ||(MyAV.commandTable[MyAV.secondaryLayout][2][a].contains("TVDIGITAL"))
			       	   			||(MyAV.commandTable[MyAV.secondaryLayout][2][a].contains("TVANALOG"))
			       	   			||(MyAV.commandTable[MyAV.secondaryLayout][2][a].contains("TVSAT"))
			       	   		||(MyAV.commandTable[MyAV.secondaryLayout][2][a].contains("TVCABLE"))
			       	   			
			       	   			){
			       	   	      af=new RadioButton(mainContext);
			       	   	      // The button text comes from row 8 of the command table while the
			       	   	      // tag uses the row-2 code, so those two rows must stay aligned at
			       	   	      // the same position.
			       	   	      af.setText(MyAV.commandTable[MyAV.secondaryLayout][8][a]);
		   			  af.setTag("TVHDMI-"
		   					  +MyAV.commandTable[MyAV.secondaryLayout][2][a]);    
		   			  af.setContentDescription(""+index);
		   			  af.setOnClickListener(new ActionClickHandler().clickListener);	
		   			  af.setTypeface(MyAV.tf3,0);
		   			  af.setTextColor(Color.WHITE);
						af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));			   			  
		   			  rga.addView(af);
		   			  if (MyAV.productTable[index][39] != null &&MyAV.commandTable[MyAV.secondaryLayout][2][a].equals(MyAV.productTable[index][39])){
		   				 af.setChecked(true);		   				             		   					  
		   			  }else{
		   				  af.setChecked(false);
		   			  }
		   			  
		   		  }		   		  		
		   	  }
		   		 


		   		  hsrga.addView(rga);
		   		  hsrga.setPadding(0, 10, 0, 10);
		   		  scrollLayout.addView(hsrga);
			  }
				 enabledstr=MyAV.productTable[index][2];
				 enabled=false;
			   	  if (enabledstr!=null){
			   			// The channel-filter rows apply to types HDR, TV, SAT and CABLE.
			   			if (enabledstr.equals("HDR")
			   			||enabledstr.equals("TV")
			   			||enabledstr.equals("SAT")
			   			||enabledstr.equals("CABLE")
			   			)enabled=true;		   				
			   	  }
				if (enabled){				
					HorizontalScrollView hsrga = new HorizontalScrollView(mainContext);
				   	  RadioGroup rga = new RadioGroup(mainContext);
				   	  rga.setOrientation(LinearLayout.HORIZONTAL);
				   	  TextView chanstv = new TextView(mainContext);
				   	  chanstv.setText(new DialogStore().getTextForTag("dialog_channels")+" ");
				   	  chanstv.setTypeface(MyAV.tf3,0);
				   	  chanstv.setTextColor(Color.WHITE);
							chanstv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));
				   	  rga.addView(chanstv);				   	
				   	
				   	  RadioButton af=new RadioButton(mainContext);
				   	  af.setText("ALL");

				   	  af.setTag("CHTYPE-ALL");    
				   	  af.setContentDescription(""+index);
				   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
				   	  af.setTypeface(MyAV.tf3,0);
				   	  af.setTextColor(Color.WHITE);
							af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
				   	  // On SDK versions above 17 each button gets extra right padding so the next
				   	  // button is not crowded.
				   	  if (MyAV.androidSdkVersion>17){
				   		  af.setPadding(0, 0, paddingexi, 0);	
				   	  }
				   	  rga.addView(af);
				   	  String openvalue=MyAV.productTable[index][29];
				   	  if (openvalue!=null&&(openvalue.equals("ALL"))){		   			 
				   		  af.setChecked(true);		   				             		   					  
				   	  }else{
				   		  af.setChecked(false);
				   	  }
				   	
				   	  
				   	  af=new RadioButton(mainContext);
				   	 // Each icon option falls back to a text label when its image file is missing
				   	 // or cannot be decoded; the tags stay the same either way.
				   	 Bitmap bm=BitmapFactory.decodeFile(MyAV.filesPath+"images/"+"favstar.webp");
				   	 BitmapDrawable bmd=new BitmapDrawable(bm);
				   	  if (bm!=null){
				   		  Drawable dr;
				   		  Bitmap bitmapOrg =bm;
				  			int newWidth = (int) (0.05*MyAV.screenHeightPx);
				  			int newHeight = (int) (0.05*MyAV.screenHeightPx);
				  	
				  		// The star icon is scaled to a square of 5% of the screen height, e.g. 54
				  		// px on a 1080 px screen. The other icons are used at their stored size.
				  		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, newWidth, newHeight, true);				  	                                                                
					    			 dr = new BitmapDrawable(mainContext.getResources(), resizedBitmap);
				   		  af.setCompoundDrawablesWithIntrinsicBounds(null, null , dr, null);
				   	  }else{
					   	  af.setText("Favourites");
				   	  }
				   	  af.setTag("CHTYPE-FAVS");    
				   	  af.setContentDescription(""+index);
				   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
				   	  af.setTextColor(Color.WHITE);
				   	  if (MyAV.androidSdkVersion>17){
				   		  af.setPadding(0, 0, paddingexi, 0);	
				   	  }
				   	  rga.addView(af);
				   	  openvalue=MyAV.productTable[index][29];
				   	  if (openvalue!=null&&(openvalue.equals("FAVS"))){		   			 
				   		  af.setChecked(true);		   				             		   					  
				   	  }else{
				   		  af.setChecked(false);
				   	  }  	
				   	  
				   	  af=new RadioButton(mainContext);
					   	 bm=BitmapFactory.decodeFile(MyAV.filesPath+"images/"+"icon_tv.webp");
					   	 bmd=new BitmapDrawable(mainContext.getResources(),bm);
					   	  if (bm!=null){
					   		  af.setCompoundDrawablesWithIntrinsicBounds(null, null , bmd, null);
					   	  }else{
						   	  af.setText("TV");
					   	  }
					   	  af.setTag("CHTYPE-TV");    
					   	  af.setContentDescription(""+index);
					   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
					   	  af.setTypeface(MyAV.tf3,0);
					   	  af.setTextColor(Color.WHITE);
								af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
					   	  if (MyAV.androidSdkVersion>17){
					   		  af.setPadding(0, 0, paddingexi, 0);	
					   	  }		   			  
					   	  rga.addView(af);
					   	  openvalue=MyAV.productTable[index][29];
					   	  if (openvalue!=null&&(openvalue.equals("TV"))){		   			 
					   		  af.setChecked(true);		   				             		   					  
					   	  }else{
					   		  af.setChecked(false);
					   	  }  						   	
					   	  
					   	  
					   	  af=new RadioButton(mainContext);
						   	 bm=BitmapFactory.decodeFile(MyAV.filesPath+"images/"+"icon_radio.webp");
						   	 bmd=new BitmapDrawable(mainContext.getResources(),bm);
						   	  if (bm!=null){
						   		  af.setCompoundDrawablesWithIntrinsicBounds(null, null , bmd, null);
						   	  }else{
							   	  af.setText("RADIO");
						   	  }
						   	  af.setTag("CHTYPE-RADIO");    
						   	  af.setContentDescription(""+index);
						   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
						   	  af.setTypeface(MyAV.tf3,0);
						   	  af.setTextColor(Color.WHITE);
									af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
						   	  if (MyAV.androidSdkVersion>17){
						   		  af.setPadding(0, 0, paddingexi, 0);	
						   	  }			   			  
						   	  rga.addView(af);
						   	  openvalue=MyAV.productTable[index][29];
						   	  if (openvalue!=null&&(openvalue.equals("RADIO"))){		   			 
						   		  af.setChecked(true);		   				             		   					  
						   	  }else{
						   		  af.setChecked(false);
						   	  }  								   	  					   	  
					   	  
					   	  // The APP option needs both an IP in column 3 and "APPLIST" in column
					   	  // 33.
					   	  if (MyAV.productTable[index][3]!=null
					   			  &&MyAV.productTable[index][33]!=null
					   			&&MyAV.productTable[index][33].contains("APPLIST")){
						   	  af=new RadioButton(mainContext);
							   	 bm=BitmapFactory.decodeFile(MyAV.filesPath+"images/"+"icon_internet.webp");
							   	 bmd=new BitmapDrawable(mainContext.getResources(),bm);
							   	  if (bm!=null){
							   		  af.setCompoundDrawablesWithIntrinsicBounds(null, null , bmd, null);
							   	  }else{
								   	  af.setText("APP");
							   	  }
							   	  af.setTag("CHTYPE-APP");    
							   	  af.setContentDescription(""+index);
							   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
							   	  af.setTypeface(MyAV.tf3,0);
							   	  af.setTextColor(Color.WHITE);
										af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
							   	  if (MyAV.androidSdkVersion>17){
							   		  af.setPadding(0, 0, paddingexi, 0);	
							   	  }			   			  
							   	  rga.addView(af);
							   	  openvalue=MyAV.productTable[index][29];
							   	  if (openvalue!=null&&(openvalue.equals("APP"))){		   			 
							   		  af.setChecked(true);		   				             		   					  
							   	  }else{
							   		  af.setChecked(false);
							   	  }  								   	  		
					   	  }					   	  
					   	  
					   	  
					   	  
					   	  af=new RadioButton(mainContext);
					   	  af.setText("HD");
	
					   	  af.setTag("CHTYPE-HD");    
					   	  af.setContentDescription(""+index);
					   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
					   	  af.setTypeface(MyAV.tf3,0);
					   	  af.setTextColor(Color.WHITE);
								af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
					   	  if (MyAV.androidSdkVersion>17){
					   		  af.setPadding(0, 0, paddingexi, 0);	
					   	  }
					   	  rga.addView(af);
					   	  openvalue=MyAV.productTable[index][29];
					   	  if (openvalue!=null&&(openvalue.equals("HD"))){		   			 
					   		  af.setChecked(true);		   				             		   					  
					   	  }else{
					   		  af.setChecked(false);
					   	  }  
					   	 af=new RadioButton(mainContext);
					   	  af.setText("X ");

					   	  af.setTag("CHTYPE-NONE");    
					   	  af.setContentDescription(""+index);
					   	  af.setOnClickListener(new ActionClickHandler().clickListener);	
					   	  af.setTypeface(MyAV.tf3,0);
					   	  af.setTextColor(Color.RED);
								af.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
					   	  if (MyAV.androidSdkVersion>17){
					   		  af.setPadding(0, 0, paddingexi, 0);	
					   	  }
					   	  rga.addView(af);
					   	  openvalue=MyAV.productTable[index][29];
					   	  if (openvalue!=null&&(openvalue.equals("NONE"))){		   			 
					   		  af.setChecked(true);		   				             		   					  
					   	  }else{
					   		  af.setChecked(false);
					   	  }  						   	 						   	 				   	
				   	  
				   		  hsrga.addView(rga);
				   		  hsrga.setPadding(0, padding, 0, padding);
				   		  scrollLayout.addView(hsrga);
				   		  HorizontalScrollView hsrga2 = new HorizontalScrollView(mainContext);
					   	  RadioGroup rga2 = new RadioGroup(mainContext);
					   	  rga2.setOrientation(LinearLayout.HORIZONTAL);
					   	  TextView zone2 = new TextView(mainContext);
					   	  zone2.setText("Genre ");
					   	  zone2.setTypeface(MyAV.tf3,0);
					   	  zone2.setTextColor(Color.WHITE);
								zone2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));
					   	  rga2.addView(zone2);
					   	  RadioButton af2=new RadioButton(mainContext);
					   	  for(int inner=0;inner<MyAV.pendingNameList.size();inner++){
					   		  af2=new RadioButton(mainContext);
					   		  // Each genre is shown with its first letter upper-cased. An empty
					   		  // string in pendingNameList makes substring(0,1) throw.
					   		  af2.setText(MyAV.pendingNameList.get(inner).substring(0, 1).toUpperCase(Locale.US) +
								 MyAV.pendingNameList.get(inner).substring(1));
				   			  af2.setTag("CHGENRE-"+MyAV.pendingNameList.get(inner));    
					   		  af2.setContentDescription(""+index);
					   		  af2.setOnClickListener(new ActionClickHandler().clickListener);	
					   		  af2.setTextColor(Color.WHITE);
									af2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));		   			  
					   		  if (MyAV.androidSdkVersion>17){
					   			  af2.setPadding(0, 0, paddingexi, 0);	
					   		  }
					   		  rga2.addView(af2);
					   		  String string=MyAV.productTable[index][28];
					   		  if (string!=null){
					   			  if (MyAV.pendingNameList.get(inner).equals(MyAV.productTable[index][28])){
					   				 af2.setChecked(true);
					   			  }else{
					   				  af2.setChecked(false);
					   			  }
					   		  }
					   	  }
				   		  hsrga2.addView(rga2);
				   		  hsrga2.setPadding(0, padding, 0, padding);
				   		  scrollLayout.addView(hsrga2);					   	  
					   	  if (MyAV.pendingValueList!=null){
					   		// The language row is only shown when there is more than one language
					   		// to choose from.
					   		if (MyAV.pendingValueList.size()>1){
					   			HorizontalScrollView hsrga2L = new HorizontalScrollView(mainContext);
					   			RadioGroup rga2L = new RadioGroup(mainContext);
					   			rga2L.setOrientation(LinearLayout.HORIZONTAL);
					   			TextView zone2L = new TextView(mainContext);
					   			zone2L.setText("Language ");
					   			zone2L.setTypeface(MyAV.tf3,0);
					   			zone2L.setTextColor(Color.WHITE);
								zone2L.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));
					   			rga2L.addView(zone2L);
					   			RadioButton af2L=new RadioButton(mainContext);
					   			for(int inner=0;inner<MyAV.pendingValueList.size();inner++){
					   				af2L=new RadioButton(mainContext);
					   				af2L.setText(MyAV.pendingValueList.get(inner).substring(0, 1).toUpperCase(Locale.US) +
				   					 MyAV.pendingValueList.get(inner).substring(1));

					   				af2L.setTag("CHLANGUAGE-"+MyAV.pendingValueList.get(inner));    
					   				af2L.setContentDescription(""+index);
					   				af2L.setOnClickListener(new ActionClickHandler().clickListener);	
					   				af2L.setTextColor(Color.WHITE);
										af2L.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (MyAV.screenHeightPx*0.028));			   			  
					   				if (MyAV.androidSdkVersion>17){
					   					af2L.setPadding(0, 0, paddingexi, 0);	
					   				}
					   				rga2L.addView(af2L);
					   				String string=MyAV.productTable[index][43];
					   				if (string!=null){
					   					if (MyAV.pendingValueList.get(inner).equals(MyAV.productTable[index][43])){
					   						af2L.setChecked(true);
					   					}else{
					   						af2L.setChecked(false);
					   					}
					   				}
					   			}
					   			hsrga2L.addView(rga2L);
					   			hsrga2L.setPadding(0, padding, 0, padding);
					   			scrollLayout.addView(hsrga2L);
					   		}
					   	  }

				   					  		
					
					}
				// The advanced-settings button and its note are added for every type that is not
				// "AVR".
				RelativeLayout rlH = new RelativeLayout(mainContext);	 
				LinearLayout topLL = new LinearLayout(mainContext);				    
				topLL.setLayoutParams(new TableRow.LayoutParams((int) (0.008*MyAV.screenWidthPx),(int)  (0.008*MyAV.screenHeightPx))); 
			    scrollLayout.addView(topLL);
				rlH.setLayoutParams(new TableRow.LayoutParams(
						popW0, popH0));		    					
				 
		    	 final RoundedLabelView theRoundedLabelView2 = new RoundedLabelView(mainContext, (int)(popH0*0.05), 255,Color.WHITE,Color.BLACK, 35,(int)(popW0*0.95),(int)(popH0*0.95), (int) (MyAV.screenHeightPx*0.015),new DialogStore().getTextForTag("button_advanced_settings"), Color.WHITE, MyAV.tf3);
		    	  RelativeLayout.LayoutParams params6B = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			    params6B.addRule(RelativeLayout.ALIGN_PARENT_TOP );
			    rlH.addView(theRoundedLabelView2);							
				rlH.setOnTouchListener(new ButtonHighlightHolder().touchListener);								
				rlH.setTag("SETTINGS-ADV");
				rlH.setContentDescription(""+index);
				rlH.setLayoutParams(new TableRow.LayoutParams(
						popW0, popH0));	
				rlH.setOnClickListener(new ActionClickHandler().clickListener);
				scrollLayout.addView(rlH);				
				TextView messb = new TextView(mainContext);
				messb.setText(new DialogStore().getTextForTag("dialog_for_advanced_settings"));
				messb.setTextColor(Color.WHITE);
				messb.setTypeface(MyAV.tf3, Typeface.ITALIC);
				aboutat2= (int) (MyAV.screenHeightPx*0.02);
				messb.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat2);
				scrollLayout.addView(messb);
				topLL = new LinearLayout(mainContext);				    
				topLL.setLayoutParams(new TableRow.LayoutParams((int) (0.012*MyAV.screenWidthPx),(int)  (0.024*MyAV.screenHeightPx))); 
			    scrollLayout.addView(topLL);
			    // The group power and sleep keys are only shown when primaryLayout is 999.
			    if (MyAV.primaryLayout==999){
					topLL = new LinearLayout(mainContext);				    
					topLL.setLayoutParams(new TableRow.LayoutParams((int) (0.008*MyAV.screenWidthPx),(int)  (0.008*MyAV.screenHeightPx))); 
				    scrollLayout.addView(topLL);	
				    LinearLayout powerLL = new LinearLayout(mainContext);
				    powerLL .setOrientation(LinearLayout.HORIZONTAL);	
					KeyViewBuilder theBuilder2=new KeyViewBuilder();
			    	// The height passed is 1.483 times the 9%-of-height size, which makes the
			    	// power keys taller than they are wide.
			    	theBuilder2.buildKey(wf,mainContext,0, 0, powerLL, "all_power_on", null, "ALLPOWERON", 0.09, 0.09*MyAV.screenHeightPx*1.483, 0.9, 0, 0, 0);
			    	theBuilder2=new KeyViewBuilder();
			    	theBuilder2.buildKey(wf,mainContext,0, 0, powerLL, "all_power_off", null, "ALLPOWEROFF", 0.09, 0.09*MyAV.screenHeightPx*1.483, 0.9, 0, 0, 0);
			    	LinearLayout LLcol = new LinearLayout(mainContext);
			    	LLcol .setOrientation(LinearLayout.VERTICAL); 	
			    	LinearLayout LL = new LinearLayout(mainContext);
			    	LL .setOrientation(LinearLayout.VERTICAL); 	
				    KeyViewBuilder theBuilder3=new KeyViewBuilder();
					theBuilder3.buildKey(wf,mainContext,0,0, LL, "sleep", null, "ALLPOWEROFFTIMER", 0.07,0.07*MyAV.screenHeightPx, 0.9,0,0,0);
					LL .setGravity(Gravity.CENTER_HORIZONTAL);
					LLcol.addView(LL);
					TextView tvs = new TextView(mainContext);
					tvs.setTypeface(MyAV.tf3,0);
					tvs.setTextColor(Color.WHITE);
					// This fixed id lets code outside this dialog find the sleep-time label and
					// update it.
					tvs.setId(129545);		    	
					String sleeptime;
					if (SleepTimer.alarmCalendar!=null){		//---------------------------show the alarm time when one is set
						String hour=""+ SleepTimer.alarmCalendar.get(Calendar.HOUR_OF_DAY);
						String minutes=""+ SleepTimer.alarmCalendar.get(Calendar.MINUTE);
						// Hours and minutes are zero-padded to two digits, e.g. 7:5 is shown as
						// "07:05".
						if (minutes.length()==1)minutes="0"+minutes;
						if (hour.length()==1)hour="0"+hour;
						sleeptime=hour+":"+minutes;
						tvs.setText(sleeptime);
					}else{
						tvs.setText("--:--");
					}
					if (MyAV.lastDensityValue>1) {
						tvs.setTextSize(TypedValue.COMPLEX_UNIT_PX,iconlabelt);
					}else{
						aboutat1 = (int) (popH*0.05);
						tvs.setTextSize(TypedValue.COMPLEX_UNIT_PX,aboutat1);
					}

					tvs.setGravity(Gravity.CENTER_HORIZONTAL);
					LLcol.addView(tvs);		    	
					powerLL.addView(LLcol);									
					scrollLayout.addView(powerLL);
			    }
			} 
	   	   
		    wrapper.addView(scrollLayout);
		           

		    
		    double diminish=0.55;
          	// The panel takes 55% of the screen width, or 90% on narrow screens, with a fixed 80%
          	// height regardless of popH.
          	if (MyAV.lastDensityValue<1)diminish=0.9;   		    
          	RelativeLayout rlInner = new RelativeLayout(mainContext);			
       	 rlInner.setLayoutParams(new TableRow.LayoutParams(
       			 (int)(MyAV.screenWidthPx*diminish), (int) (MyAV.screenHeightPx*0.8)));  	     
       	RoundedRectView theRoundedRectView = new RoundedRectView(mainContext, 0, 237, 0xff9e9b8c, (int) (0.045*MyAV.screenHeightPx), (int) (0.045*MyAV.screenHeightPx), (int) (MyAV.screenWidthPx*diminish), (int) (MyAV.screenHeightPx*0.8), 0);                	
       	 rlInner.addView(theRoundedRectView);
       RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlInner.addView(wrapper, params5);	
        RelativeLayout mainLayout = (RelativeLayout) wf.findViewById(R.id.main);     

        if (mainLayout != null) {       	  //---------------put the dialog on the main layout
        LinearLayout rl3 = new LinearLayout(mainContext);
            // The full-screen backdrop has a fixed id. A touch anywhere on it, including inside
            // the panel when the touch is not consumed there, removes the whole dialog.
            rl3.setId(50005);    
            rl3.setLayoutParams(new TableRow.LayoutParams(
   				 (int)MyAV.screenWidthPx, (int)MyAV.screenHeightPx));  	      
            OnTouchListener tlr2 = null;
          	tlr2 = new OnTouchListener() {	
          	@Override
              public boolean onTouch(View v, MotionEvent event) {	
        	  RelativeLayout mainLayout2 = (RelativeLayout) wf.findViewById(R.id.main);
         	  // The main layout is looked up again when the touch happens rather than captured at
         	  // build time, and the backdrop is removed from that layout.
         	  mainLayout2.removeView(rl3);              	  
                  return true;
              }
            };
          rl3.setOnTouchListener(tlr2);
          rl3.setHorizontalGravity(Gravity.RIGHT);
          rl3.setVerticalGravity(Gravity.TOP);
         rl3.addView(rlInner);
            
         
            
            // Nothing is shown if the main layout is missing; every view built above is then
            // simply discarded.
            mainLayout.addView(rl3);	
        } 

		
	
	  
	}

}
