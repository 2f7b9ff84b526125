package app.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.state.IrDatabaseHelper;
import app.state.ObservableScrollView;

import com.ixveren.myav.MyAV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as long-click, touch and drag listener for channel tiles; a long click starts a drag that
 * carries the tile itself as local state.
 */
public class ChannelDragListener implements View.OnLongClickListener, View.OnTouchListener, View.OnDragListener {
	public int touchX;
	public int touchY;

	public int rawTouchX;



	Context context;
	Activity activity;

	// The drop targets ChannelLoader builds: the bin (50036), the favourite star (50039) and the
	// renumber pad (50048); the strip is 50035 and its row 50099.
	LinearLayout topPanel;
	LinearLayout bottomPanel;
	LinearLayout sendPanel;
	
	
	@Override
	public boolean onDrag(final View drawView, DragEvent event) {

		// unwrap the view's context down to the hosting Activity
		activity = null;
		context = drawView.getContext();
		// Walks the wrapper chain; if no Activity is found, activity stays null
		// and context ends as the innermost base context.
		while ( context instanceof ContextWrapper) {
			if ( context instanceof Activity) { activity = (Activity)context; break; }
			else context = ((ContextWrapper)context).getBaseContext();
		}

		topPanel= (LinearLayout)activity.findViewById(50036);
		bottomPanel= (LinearLayout)activity.findViewById(50039);
		sendPanel= (LinearLayout)activity.findViewById(50048);
		
		ObservableScrollView ccs =(ObservableScrollView)activity.findViewById(50035);
		LinearLayout backToScroll =(LinearLayout)activity.findViewById(50099);

		Bundle B = new Bundle();
		B.putString("My Key", "");
		Message M = new Message();
		M.setData(B);
		

		int action = event.getAction();
		switch (action) {
		case DragEvent.ACTION_DRAG_LOCATION:
			// auto-scroll the strip when the drag nears its left or right edge
			touchY=  (int) event.getY();
			touchX=  (int) event.getX();
			int scrollX1 = ccs.getScrollX();
			
			// Auto-scroll zones are measured in view coordinates minus the scroll offset: the
			// right 15% and left 10% of the screen width. With a 1000 px screen, positions past
			// 850 scroll right and below 100 scroll left, 35 px per location event.
			if ( touchX-scrollX1 > (MyAV.screenWidthPx -  MyAV.screenWidthPx * 0.15  ))  {
				ccs.smoothScrollBy(35, 0);
				touchX=  (int) event.getX();
			}
			
			if ( touchX-scrollX1 < (   MyAV.screenWidthPx * 0.1  ))  {
				ccs.smoothScrollBy(-35, 0);
			}

			break;

		case DragEvent.ACTION_DROP:


			View view = (View) event.getLocalState();
			ViewGroup owner = (ViewGroup) view.getParent();
			 LinearLayout container = (LinearLayout) drawView;
			 
				
			 int itemNum=0;
			int itemsNum1 = owner.getChildCount();
			// Picks the first child whose horizontal span holds the last recorded touchX; if none
			// matches, the tile goes to index 0.
			for(int i=0; i <itemsNum1 ; i++ ){
				LinearLayout chan = (LinearLayout) owner.getChildAt(i);
				if((chan.getLeft()<= touchX) && (touchX <= chan.getRight()) ){
					itemNum=i;
					break;
				}
				
			}
			// The view must be detached before addView, which throws if the child still has a
			// parent.
			owner.removeView(view);
			container.addView(view, itemNum);
		
			// The count is read from the container after the move, so the loop covers every tile
			// in the strip that received the drop.
			int itemsNum = container.getChildCount();
			String chId ="";
			String prefUSERCHANNELS="";
			List<Object> orderArgs = new ArrayList<Object>();
			 
			for(int i=0; i <itemsNum ; i++ ){
				View chan = container.getChildAt(i);
				String tag = (String) chan.getTag();
				// Tags use "---" as separator; the third field is the channel id matched against
				// column 0 of codeTable.
				String[] ccd = tag.split("---");
				chId = ccd[2];

				for (int r=0; r<MyAV.dlnaItemCount; r++ ){
					if(MyAV.codeTable[r][0].equals(chId) ){

						// Builds one "WHEN ? THEN ?" pair per matched channel, binding column 8 as
						// the _id key and the new position as userorder, and mirrors the position
						// into column 2 in memory.
						prefUSERCHANNELS=prefUSERCHANNELS+ " WHEN ? THEN ? ";
						orderArgs.add(MyAV.codeTable[r][8]);
						orderArgs.add(""+i);
						MyAV.codeTable[r][2] =""+i;
						break;
					}
				}
				
			}
			
			 
			new ChannelOrderSaver().save(activity, context, 0);
			
			
			
			 
			 String userChannelsTable ="user_channels";
			  

			// use the device's own channel table when one exists
			if(( MyAV.productTable[MyAV.currentLayout][9] !=null) && ( MyAV.productTable[MyAV.currentLayout][9].startsWith("$")) ){
			String modifiedChan = MyAV.productTable[MyAV.currentLayout][31].replace(":", "");
			File db = new File(  MyAV.filesPath     +   "databases/"     +  "device_channels_"+modifiedChan );

			if(db.exists() ) userChannelsTable ="device_channels_"+modifiedChan ;
			}
			 


			SQLiteOpenHelper databaseHelper = new IrDatabaseHelper( context,  userChannelsTable, null,1);

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String updateorder = "UPDATE channels SET userorder " +
					" = CASE _id"+prefUSERCHANNELS+" ELSE userorder END";

			if (!prefUSERCHANNELS.isEmpty()) db.execSQL(updateorder, orderArgs.toArray());
			 
			databaseHelper.close();

			return true;

			
			
		case DragEvent.ACTION_DRAG_STARTED:
			touchX=  (int) event.getX();
			// Only plain-text drags are accepted, matching the ClipData built in onLongClick; any
			// other drag falls through to the reset below and is still accepted.
			if(event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				drawView.setBackgroundColor(Color.BLUE);
				return true;
			}
			// no plain-text payload: reset the panels as on drag end

		case DragEvent.ACTION_DRAG_ENDED:


			
			LinearLayout topPanel= (LinearLayout)activity.findViewById(50036);
			LinearLayout bottomPanel= (LinearLayout)activity.findViewById(50039);
			LinearLayout sendPanel= (LinearLayout)activity.findViewById(50048);

			drawView.setBackgroundColor(Color.TRANSPARENT);
/*	Send Panel inActive */

    topPanel.setVisibility(View.INVISIBLE);
    bottomPanel.setVisibility(View.INVISIBLE);
    sendPanel.setVisibility(View.INVISIBLE);

			return true;

		default:
			break;
		}
		return true;		
	}

	@Override
	public boolean onLongClick(View view) {

		activity = null;
		context = view.getContext();
		while ( context instanceof ContextWrapper) {
			if ( context instanceof Activity) { activity = (Activity)context; break; }
			else context = ((ContextWrapper)context).getBaseContext();
		}
		
		 topPanel= (LinearLayout)activity.findViewById(50036);
		bottomPanel= (LinearLayout)activity.findViewById(50039);
		sendPanel= (LinearLayout)activity.findViewById(50048);
		
  	 
		
		
		String ccc = (String) view.getTag();
		String[] ccd = ccc.split("---");
		
		ClipData data = ClipData.newPlainText("", "");

		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
		// The dragged view is passed as local state; ACTION_DROP reads it back to move it.
		view.startDrag(data, shadowBuilder, view, 0);	
		
		
		MyAV.draggedViewId = view.getId();
		


		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);

		
		// This check requires the three fields that ccd[2] below needs; the send panel is shown only
		// for ids of at most 4 characters not marked CHSENDAPP.
		if(ccd.length >2  ){
			String g = ccd[2];
			
			
			if((g !=null) && (g.length() <=4) && (!ccd [1].equals("CHSENDAPP")) ) 

sendPanel.setVisibility(View.VISIBLE);
		}

		if(ccd.length >2) System.out.println("ccd[2]===" + ccd[2]);

		return true;

	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {


		activity = null;
		context = view.getContext();
		while ( context instanceof ContextWrapper) {
			if ( context instanceof Activity) { activity = (Activity)context; break; }
			else context = ((ContextWrapper)context).getBaseContext();
		}
		
		 topPanel= (LinearLayout)activity.findViewById(50036);
		bottomPanel= (LinearLayout)activity.findViewById(50039);
		sendPanel= (LinearLayout)activity.findViewById(50048);
		
  	 
		final String item = (String) view.getTag();


		Bundle B = new Bundle();
		B.putString("My Key", "");
		Message M = new Message();
		M.setData(B);


		rawTouchX=  (int) event.getRawX();    

		// Returning false leaves the event unconsumed so the long click can still fire; only the
		// raw X is kept.
		return false;
	}



}
