/*
 * Shows a popup with details and actions for one browsed item. The item's field list is looked up
 * by object ID within the playlist's history list, and nothing is shown when that lookup returns
 * null. When the item is found, the popup shows optional artwork, the title and an artist/album
 * line. It then adds buttons by object class: containers get a default-folder button, and audio
 * items get add-to-playlist buttons. Any popup already open is dismissed, and MyAV.popupWindow is
 * replaced.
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

import app.ui.IconLoader;
import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.click.DismissListener;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;
import java.util.List;

public class TrackMenu 
{

	public void showTrackMenu(Activity act, Context con, String objID, String playListID)
	{
		// objID carries the object class after the "&lt&pt" separator
		String splitID[]=objID.split("&lt&pt");
		
		// Everything before the first "&lt&pt" is the object ID and the second piece is the object
		// class. An ID without the separator throws ArrayIndexOutOfBoundsException here.
		objID=splitID[0];
		String objClass=splitID[1];
	
		List<String>playlistEntry=new ArrayList<String>();
		
		PlaylistLookup ple=new PlaylistLookup();
		// A null result, from either a missing playlist or a missing item, skips the whole popup.
		playlistEntry=ple.findPlaylistEntry(objID, playListID);
		if (playlistEntry!=null)
		{
			// Fields are read by position: 3 is the title, 6 the creator, 8 the artist, 9 the
			// album and 14 the artwork URL. An entry with fewer than 15 fields throws
			// IndexOutOfBoundsException.
			String title=playlistEntry.get(3);
			String creator=playlistEntry.get(6);
			String artist=playlistEntry.get(8);
			String album=playlistEntry.get(9);
			
			String resImgUrl=playlistEntry.get(14);

		ScrollView scrollView=new ScrollView(con);
		LinearLayout trackDetailsMainLL=new LinearLayout(con);
		trackDetailsMainLL.setOrientation(LinearLayout.VERTICAL);
		trackDetailsMainLL.setId(50003);
		trackDetailsMainLL.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		TableLayout trackDetailsMainTL=new TableLayout(con);

		TableRow trackDetailsMainTR=new TableRow(con);
		trackDetailsMainTR.setGravity(Gravity.CENTER);
		
		LinearLayout trackTitleRowLL=new LinearLayout(con);
		trackTitleRowLL.setPadding(3, 6,3,3);
		trackTitleRowLL.setBackgroundColor(Color.WHITE);

        // Artwork is fetched only for a URL longer than one character that is not "noart". A
        // square of 15% of the screen height with ID 25259 is reserved for it in the title row.
        if ((resImgUrl!=null) && (resImgUrl.length()>1) && (!resImgUrl.equals("noart")))
        {
            LinearLayout trackDetailsLL=new LinearLayout(con);
            trackDetailsLL.setId(25259);
  			TableRow.LayoutParams llParams=new TableRow.LayoutParams((int)(MyAV.screenHeightPx*0.15),(int)(MyAV.screenHeightPx*0.15)); 
			trackDetailsLL.setLayoutParams(llParams);
			
			trackTitleRowLL.addView(trackDetailsLL);
			
			IconLoader al=new IconLoader();
			// IconLoader here resolves to the imported app.ui.IconLoader, not this package's
			// class, because a single-type import shadows same-package names; it receives the
			// reserved layout.
			al.loadIcon((Activity)act,(Context)con,resImgUrl,trackDetailsLL);
        }

		// This trackDetailsLL is a new text-column layout; the artwork layout with the same name
		// existed only inside the block above.
		LinearLayout trackDetailsLL=new LinearLayout(con);
		trackDetailsLL.setOrientation(LinearLayout.VERTICAL);	

		LinearLayout trackDetailsLL1=new LinearLayout(con);
		
		trackDetailsLL1.setOrientation(LinearLayout.HORIZONTAL);
				
		TextView trackTV=new TextView(con);
		trackTV.setWidth((int) (MyAV.screenWidthPx*0.4));
		trackTV.setTextColor(Color.BLACK);
		
		if (title==null)
		{
			title="";
		}
		
		trackTV.setText(title);
		
        int titleTextSize=(int)(MyAV.screenHeightPx*0.03);
        // Low-density screens use 2.3% of the screen height instead of 3%, so 23 px versus 30 px
        // on a 1000 px screen.
        if (MyAV.lastDensityValue<1)
        {
        	titleTextSize=(int)(MyAV.screenHeightPx*0.023);
        }        
		trackTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
	
		trackDetailsLL1.addView(trackTV);
		trackDetailsLL1.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        
		trackDetailsLL.addView(trackDetailsLL1);
		
		TextView trackTV1=new TextView(con);
		trackTV1.setTextColor(Color.BLACK);
		// Starts empty, so the line shows nothing when no artist, creator or album qualifies.
		String creatorText="";
		
		
		if ((creator!=null) && (creator.length()>1))
		{
			creatorText="Artist :"+creator+"\n";
		}

		// A usable artist replaces the creator text instead of adding to it. A value of one
		// character counts as missing, so a creator of "A" is ignored.
		if ((artist!=null) && (artist.length()>1))
		{
			creatorText="Artist :"+artist+"\n";
		}

		// The album follows the artist line's newline, or stands alone when there is no artist
		// text.
		if ((album!=null) && (album.length()>1))
		{
			creatorText+="Album:"+album;
		}
		
		if (creatorText!=null)
		{
			// Removing "amp;" leaves the "&" of "&amp;" in place, so it turns into a plain
			// ampersand.
			creatorText=creatorText.replace("amp;", "");
			creatorText=creatorText.replace("&apos;", "\'");
			creatorText=creatorText.replace("&quot;", "\"");
		}
		
		trackTV1.setText(creatorText);	

        int creatorTextSize=(int)(MyAV.screenHeightPx*0.022);
        
        if (MyAV.lastDensityValue<1)
        {
          	creatorTextSize=(int)(MyAV.screenHeightPx*0.017);        	
        }
        
		trackTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, creatorTextSize);
		trackDetailsLL.addView(trackTV1);
		
		trackDetailsLL.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		trackTitleRowLL.addView(trackDetailsLL);
		
		trackDetailsMainTR.addView(trackTitleRowLL);
		
		trackDetailsMainTL.addView(trackDetailsMainTR);
		
		// An empty black layout with 2 px of bottom padding draws a divider under the details.
		TableRow littleRow=new TableRow(con);
		littleRow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		LinearLayout buttonRowCoverLL2=new LinearLayout(con);
		buttonRowCoverLL2.setOrientation(LinearLayout.VERTICAL);

		buttonRowCoverLL2.setPadding(0, 0, 0, 2);
		buttonRowCoverLL2.setBackgroundColor(Color.BLACK);
		littleRow.addView(buttonRowCoverLL2);
		
		trackDetailsMainTL.addView(littleRow);
	
		trackDetailsMainLL.addView(trackDetailsMainTL);
		
		
		// The class is matched with contains, so any class holding "container", such as
		// "object.container.album", gets this button.
		if ((objClass!=null)&&(objClass.contains("container")))
		{

		LinearLayout buttonRowCoverLL=new LinearLayout(con);
		
			Button defDlnaFolderBtn=new Button(con);
			defDlnaFolderBtn.setText("Make this folder the default folder");
        double btnTextSize=MyAV.screenHeightPx*0.025;

        if (MyAV.lastDensityValue<1)
        {
      	btnTextSize=MyAV.screenHeightPx*0.02;        	
        }
        
        defDlnaFolderBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) btnTextSize);
        
			defDlnaFolderBtn.setTypeface(MyAV.tf3, Typeface.NORMAL);

		defDlnaFolderBtn.setWidth((int) (MyAV.screenWidthPx*0.4));
		defDlnaFolderBtn.isClickable();
		defDlnaFolderBtn.setBackgroundColor(0xFF0A5CDA);
		defDlnaFolderBtn.setTextColor(0xffFFFFFF);
			
		defDlnaFolderBtn.isClickable();
		defDlnaFolderBtn.setOnTouchListener(new ButtonHighlightHolder().touchListener);
		// MyAV.currentLayout is stored as the content description in text form, so 3 becomes "3".
		defDlnaFolderBtn.setContentDescription(""+MyAV.currentLayout);
	
		defDlnaFolderBtn.setOnClickListener(new ActionClickHandler().clickListener);

		// The tag joins the action prefix and the object ID; ID 64 gives "DEFDLNAFOLDER-64".
		defDlnaFolderBtn.setTag("DEFDLNAFOLDER-"+objID);
		
		
		buttonRowCoverLL.addView(defDlnaFolderBtn);
		buttonRowCoverLL.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		trackDetailsMainLL.addView(buttonRowCoverLL);
		}
		
		if ((objClass!=null)&&(objClass.contains("audio")))
		{

		LinearLayout buttonRowCoverLL=new LinearLayout(con);
		
		// The add-to-current-playlist button appears only when a current item list exists; the
		// new-playlist button below is added in either case.
		if (MyAV.dlnaItemLists!=null)
		{
			
		Button addToPlaylistBtn=new Button(con);
		addToPlaylistBtn.setText("Add to current playlist");

        int btnTextSize=(int)(MyAV.screenHeightPx*0.025);

        if (MyAV.lastDensityValue<1)
        {
        	btnTextSize=(int)(MyAV.screenHeightPx*0.02);        	
        }
        
        addToPlaylistBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        
			addToPlaylistBtn.setTypeface(MyAV.tf3, Typeface.NORMAL);

		addToPlaylistBtn.setWidth((int) (MyAV.screenWidthPx*0.4));
		addToPlaylistBtn.isClickable();
		addToPlaylistBtn.setBackgroundColor(0xFF0A5CDA);
		addToPlaylistBtn.setTextColor(0xffFFFFFF);
			
		addToPlaylistBtn.isClickable();
		addToPlaylistBtn.setOnTouchListener(new ButtonHighlightHolder().touchListener);
		addToPlaylistBtn.setContentDescription(""+MyAV.currentLayout);
		addToPlaylistBtn.setOnClickListener(new PlaylistAddClickListener());
		
		// The object ID and the playlist ID are joined with the same "&lt&pt" separator that this
		// method splits on.
		addToPlaylistBtn.setTag("ADDTOPLAYLIST-"+objID+"&lt&pt"+playListID);
   
        // Vertical padding of 1.5% of the screen height spaces the button rows, which is 15 px on
        // a 1000 px screen.
        int pad=(int)(MyAV.screenHeightPx*0.015);
        
        buttonRowCoverLL.setPadding(0, pad, 0, pad);
		buttonRowCoverLL.addView(addToPlaylistBtn);
		buttonRowCoverLL.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		trackDetailsMainLL.addView(buttonRowCoverLL);
		}
		

		LinearLayout newPlaylistRowLL=new LinearLayout(con);
		
			Button addToNewPlaylistBtn=new Button(con);
			addToNewPlaylistBtn.setText("Add to new playlist");
			// Unlike the other buttons, this text size has no separate low-density value.
			addToNewPlaylistBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx*0.025));
			addToNewPlaylistBtn.setTypeface(MyAV.tf3, Typeface.NORMAL);
	
		addToNewPlaylistBtn.setWidth((int) (MyAV.screenWidthPx*0.4));
		addToNewPlaylistBtn.isClickable();
		addToNewPlaylistBtn.setBackgroundColor(0xFF0A5CDA);
		addToNewPlaylistBtn.setTextColor(0xffFFFFFF);
			
		addToNewPlaylistBtn.isClickable();
		addToNewPlaylistBtn.setOnTouchListener(new ButtonHighlightHolder().touchListener);
		addToNewPlaylistBtn.setContentDescription(""+MyAV.currentLayout);
	
		addToNewPlaylistBtn.setOnClickListener(new PlaylistAddClickListener());

		addToNewPlaylistBtn.setTag("ADDTONEWPLAYLIST-"+objID+"&lt&pt"+playListID);
   
        int pad=(int)(MyAV.screenHeightPx*0.015);
        
        newPlaylistRowLL.setPadding(0, pad, 0, pad);
		
        
		newPlaylistRowLL.addView(addToNewPlaylistBtn);
		newPlaylistRowLL.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		trackDetailsMainLL.addView(newPlaylistRowLL);
		}

		scrollView.addView(trackDetailsMainLL);
		

		// A showing popup is dismissed first, so the replaced MyAV.popupWindow does not leave it
		// on screen.
		if (MyAV.popupWindow!=null)
		{
			if (MyAV.popupWindow.isShowing())
			{
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==4757");
			}
		}	
	
		MyAV.popupWindow=new PopupWindow(con);
		MyAV.popupWindow.setOutsideTouchable(true);
		MyAV.popupWindow.setTouchable(true);
			
		Context mContext;
        mContext=act.getApplicationContext();
        
        Resources mResources = mContext.getResources();
        Drawable drawabletest = mResources.getDrawable(R.drawable.deviceselbg);
        drawabletest.setAlpha(227);
        MyAV.popupWindow.setBackgroundDrawable(drawabletest);
        
     	// Low-density screens get 90% of the width by 70% of the height. Other screens get 60% by
     	// 40%, which is 768x320 px on a 1280x800 screen.
     	if (MyAV.lastDensityValue<1.0)
		{
     		MyAV.popupWindow.setWidth((int)(MyAV.screenWidthPx*0.9));
    		MyAV.popupWindow.setHeight((int)(MyAV.screenHeightPx*0.7));

		}
     	else
     	{
     		MyAV.popupWindow.setHeight((int)(MyAV.screenHeightPx*0.4));
    		MyAV.popupWindow.setWidth((int)(MyAV.screenWidthPx*0.6));

     	}
     	MyAV.popupWindow.setContentView(scrollView);
        trackDetailsMainLL.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
      MyAV.popupWindow.setOnDismissListener(new DismissListener());
        
		// Centred on the screen and anchored through the activity's R.id.main view.
		MyAV.popupWindow.showAtLocation((android.view.View) act.findViewById(R.id.main), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
		
		}
		
	
	}

	
}
