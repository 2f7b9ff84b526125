/*
 * Builds and shows a centred popup menu from MyAV.pendingMenuCommand. It has a white header row
 * with the title, a thin black divider, and then one blue button per item. Each button's label
 * comes from the item's "${...}$" marker, and its tag is the item text with that marker removed.
 * Any popup already showing is dismissed, and the new one replaces MyAV.popupWindow; clicks go to
 * TagClickListener and dismissal to DismissListener.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.click.ButtonHighlightHolder;
import app.click.DismissListener;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

public class SelectionMenu 
{

	public void showSelectionMenu(Activity act, Context con, String buttonTag, int myBtnDescription, String headerTitle)
	{
		ScrollView scrollView=new ScrollView(con);
		LinearLayout selectionWidget=new LinearLayout(con);
		selectionWidget.setOrientation(LinearLayout.VERTICAL);
		selectionWidget.setId(50003);
		selectionWidget.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		TableLayout tableLayout=new TableLayout(con);

		TableRow littleRow=new TableRow(con);
		littleRow.setGravity(Gravity.CENTER);
		
		LinearLayout buttonRowCoverLL3=new LinearLayout(con);
		buttonRowCoverLL3.setPadding(3, 6,3,3);
		buttonRowCoverLL3.setBackgroundColor(Color.WHITE);
	
		LinearLayout buttonRowCoverLL6=new LinearLayout(con);
		buttonRowCoverLL6.setOrientation(LinearLayout.VERTICAL);
		
		TextView headerTitleTV=new TextView(con);
		headerTitleTV.setTextColor(Color.BLACK);
		headerTitleTV.setText(headerTitle);
		
		headerTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx*0.04));
		headerTitleTV.setTypeface(MyAV.tf3, Typeface.NORMAL);
	    
		buttonRowCoverLL6.addView(headerTitleTV);

		buttonRowCoverLL3.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

		buttonRowCoverLL3.addView(buttonRowCoverLL6);

		littleRow.addView(buttonRowCoverLL3);
		
		
		tableLayout.addView(littleRow);

		TableRow littleRow2=new TableRow(con);
		littleRow2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		// This layout has no children, only a black background and 2 px of bottom padding, so it
		// draws a 2 px divider line under the header.
		LinearLayout buttonRowCoverLL4=new LinearLayout(con);
		buttonRowCoverLL4.setOrientation(LinearLayout.VERTICAL);
	
		buttonRowCoverLL4.setPadding(0, 0, 0, 2);
		buttonRowCoverLL4.setBackgroundColor(Color.BLACK);
		littleRow2.addView(buttonRowCoverLL4);
		
		tableLayout.addView(littleRow2);
		
		// Items in pendingMenuCommand are separated by "%@". An item can hold a "${label}$"
		// marker that sets the button text.
		String[] selectionItems=MyAV.pendingMenuCommand.split("%@");
	      
		for (int i=0;i<selectionItems.length; i++)
		{  

			TableRow littleRow1=new TableRow(con);
			littleRow1.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			
			LinearLayout buttonRowCoverLL=new LinearLayout(con);

			Button selectionBtn=new Button(con);
			
			// the text between "${" and "}$" is the label, the rest becomes the tag
			String multiSelectID=MyAV.regexFind("((?<=\\$\\{).*(?=\\}\\$))", selectionItems[i]);
			 
			String replaceSelection="${"+multiSelectID+"}$";
			
			// For example, "play${Play now}$" gives the label "Play now" and the tag "play".
			String selectionItem=selectionItems[i].replace(replaceSelection, "");

			String currentItem=multiSelectID;
		  	if (multiSelectID!=null)
      		{
		  	// For an "IMG:" label the prefix is dropped and only the piece after the first dash is
		  	// shown, so "IMG:icon-Radio" shows "Radio". A label without a dash throws
		  	// ArrayIndexOutOfBoundsException.
		  	if (multiSelectID.contains("IMG:"))
		  	{
		  		currentItem=multiSelectID.replace("IMG:", "");
		  	  currentItem=currentItem.split("-")[1];
		  	}
      		}

			
		selectionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx*0.025));
		selectionBtn.setTypeface(MyAV.tf3, Typeface.NORMAL);
		selectionBtn.setText(currentItem);

		selectionBtn.isClickable();
		
		selectionBtn.setTextColor(0xffFFFFFF);
		selectionBtn.setBackgroundColor(0xFF0A5CDA);
		
		selectionBtn.setOnTouchListener(new ButtonHighlightHolder().touchListener);
		selectionBtn.setContentDescription(""+myBtnDescription);
		selectionBtn.setWidth((int) (MyAV.screenWidthPx*0.3));
	
		selectionBtn.setOnClickListener(new TagClickListener());
		
		// The tag differs from the visible label, because it holds the item text with the marker
		// removed.
		selectionBtn.setTag(selectionItem);
				
		buttonRowCoverLL.addView((Button)selectionBtn);

		littleRow1.addView(buttonRowCoverLL);
		buttonRowCoverLL.setPadding(0, 4, 0, 4);
		tableLayout.addView(littleRow1);
        
	}
		
		selectionWidget.addView(tableLayout);
		
		scrollView.addView(selectionWidget);

		// An open popup is closed before MyAV.popupWindow is replaced, because the reference to it
		// is lost afterwards.
		if (MyAV.popupWindow!=null)
		{
			if (MyAV.popupWindow.isShowing())
			{
				MyAV.popupWindow.dismiss();	
				System.out.println("DIMISS==4586");
			}
		}	

		
		MyAV.popupWindow=new PopupWindow(con);
		MyAV.popupWindow.setOutsideTouchable(true);
		MyAV.popupWindow.setTouchable(true);
			
		Context mContext;
        mContext=act.getApplicationContext();
        
        Resources mResources = mContext.getResources();
        // An alpha of 227 out of 255 makes the background about 89% opaque.
        Drawable drawabletest = mResources.getDrawable(R.drawable.deviceselbg);
        drawabletest.setAlpha(227);
        MyAV.popupWindow.setBackgroundDrawable(drawabletest);
        
     	// Low-density screens get a popup of 90% of the width by 70% of the height. Other screens
     	// get 30% by 70%, which is 384x560 px on a 1280x800 screen.
     	if (MyAV.lastDensityValue<1.0)
		{
     		MyAV.popupWindow.setWidth((int)(MyAV.screenWidthPx*0.9));
    		MyAV.popupWindow.setHeight((int)(MyAV.screenHeightPx*0.7));

		}
     	else
     	{
     		MyAV.popupWindow.setHeight((int)(MyAV.screenHeightPx*0.7));
    		MyAV.popupWindow.setWidth((int)(MyAV.screenWidthPx*0.3));

     	}
        MyAV.popupWindow.setContentView(scrollView);
        selectionWidget.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

		// Anchored through the activity's R.id.main view and centred on the screen.
		MyAV.popupWindow.showAtLocation((android.view.View) act.findViewById(R.id.main), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
		// Setting the listener after the popup is shown still works, because dismissal happens
		// later.
		MyAV.popupWindow.setOnDismissListener(new DismissListener());

		
	}
	
}
