/*
 * Builds one tappable tile for each entry of a device's browse list and turns taps on those tiles
 * into navigation. addItem stores the activity and context and starts an ItemBuilderThread, which
 * creates the tile views off the UI thread. It then posts AddGridRunnable to add them to the
 * GridLayout with id 50100, as long as MyAV.layerDepth is still 0. Each tile keeps its device
 * index in its content description and "position----class" in its tag. clickListener splits those
 * values back out, sets layerDepth to 2, and starts a NetAudioSync for that position.
 */
package app.fenterix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.click.ButtonHighlightHolder;
import app.search.SourceSelector;

public class ListItemBuilder {

	ComponentActivity activity;
	Context context;
	GridLayout gridLayout;
	LinearLayout rowLayout;
	TextView labelView;

	public ListItemBuilder() {
	}

	int itemCount=0;

	/**
	 * totalC is the size of the whole list and picks the compact or the list layout; itemClass
	 * picks the icon and is also stored in the tag for the click handler.
	 */
	public void addItem(ComponentActivity act,Context con,String itemPosition,String title,int totalC,String deviceid,String itemClass,BitmapDrawable folderIcon,BitmapDrawable musicIcon) {
		activity=act;
		context=con;
		new ItemBuilderThread(deviceid,itemPosition,itemClass,title,totalC,folderIcon,musicIcon).start();
	}

	public View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag has the form "position----class", for example "3----d1", which gives
			// position 3 and class "d1".
			String attrib=(String) v.getTag();
			System.out.println("FENTERIX==new==Fenterix listener==ccd=="+attrib);

			if(  attrib != null  ){
				String[] split = attrib.split("----");
				String sourceCode = null;
				if(split.length>1) sourceCode = split[1];

				// A depth of 2 stops further tiles from being added and ends album-art retries
				// while the tapped entry is opened.
				MyAV.layerDepth=2;

				// For folder classes the visible list is cleared at once, before NetAudioSync puts
				// a new grid in its place.
				if(sourceCode != null  &&     sourceCode.startsWith("d")   )
				{
					ScrollView myScroll2 = (ScrollView) activity.findViewById(50103);
					if(myScroll2 != null)
					{myScroll2.removeAllViews();}

				}

				// The content description holds the device index; split[0] is the entry position
				// that NetAudioSync scrolls the device to.
				new NetAudioSync().startSync(activity,context,Integer.parseInt(v.getContentDescription()+""),Integer.parseInt(split[0]),sourceCode,"");

				// For "ds$", NetAudioSync skips its own folder fetch, and SourceSelector is shown
				// instead.
				if(sourceCode != null  && sourceCode.equals("ds$")) {
					new SourceSelector().show(activity,context,Integer.parseInt(v.getContentDescription()+""),"FENTERIX");
				}

			}
		}};

	/**
	 * Carries one entry's data to a worker thread, so several entries from a single listing can be
	 * built at the same time.
	 */
	class ItemBuilderThread extends Thread{
		final String deviceIndex;
		final String position;
		final String title;
		final String itemClass;
		final int totalC;
		final BitmapDrawable folderIcon;
		final BitmapDrawable musicIcon;

		ItemBuilderThread(String deviceId,String itemPosition,String itemClassName,String titleText,int totalC2,BitmapDrawable folderIcon2,BitmapDrawable musicIcon2){
			deviceIndex=deviceId;
			position=itemPosition;
			itemClass=itemClassName;
			title=titleText;
			totalC=totalC2;
			folderIcon=folderIcon2;
			musicIcon=musicIcon2;
		}

		@Override
		public void run() {
			// The views are only created here and are not attached to any window until
			// AddGridRunnable runs on the UI thread.
			rowLayout=new LinearLayout(context);
			labelView=new TextView(context);
			gridLayout=(GridLayout)activity.findViewById(50100);
			LinearLayout rl=new LinearLayout(context);
			// List tiles are 45% of screen width, or 85% when lastDensityValue is below 1; for a
			// width of 1080 that is 486 or 918.
			int itemWidth= (int)(MyAV.screenWidthPx*0.45);
			double heightBoxed=0.09;
			// If the grid is gone or the user has navigated away, no tile is built, but the
			// runnable is still posted and checks again.
			if(gridLayout!=null && MyAV.layerDepth==0){

				if(MyAV.lastDensityValue <1){
					itemWidth= (int)(MyAV.screenWidthPx*0.85);
					heightBoxed=0.17;
				}

				rl.setOnClickListener(clickListener);
				rl.setOnTouchListener(new ButtonHighlightHolder().touchListener);

				rl.setContentDescription(deviceIndex);
				String thisTag=position+"----"+itemClass;
				if(thisTag!=null && thisTag.length()==1) thisTag ="0"+thisTag;
				rl.setTag(thisTag);





				String fitted;
				// Hyphen separators and underscores become spaces, so "Artist - Song_1" is shown
				// as "Artist Song 1".
				if(title!=null && itemClass!=null){
					fitted=title.replace(" - ", " ");
					fitted=(fitted.replace("_", " "));

					int tz=fitted.length();

					// Long lists (20 or more entries) use tall compact tiles while tcpRunning is
					// false; this test must match the one in AddGridRunnable, which sets 5 columns
					// in that case and 1 otherwise.
					if(totalC>=20  && !MyAV.tcpRunning) {
						labelView.setText(fitted);
						rl.setOrientation(LinearLayout.VERTICAL);
						labelView.setMaxLines(5);
						labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)MyAV.indicatorWidth);
						labelView.setTextColor(Color.BLACK);
						rl.setPadding(5, 5, 5, 5);
						GradientDrawable roundshape = new GradientDrawable();
						roundshape.setColor(0xFF98E6F2);
						roundshape.setCornerRadius((int) (MyAV.screenHeightPx*0.018));
						roundshape.setStroke(3,Color.BLACK);
						rl.setBackgroundDrawable(roundshape);
						// The width factor here is heightBoxed, a fraction of screen width: 0.09,
						// or 0.17 when lastDensityValue is below 1.
						TableRow.LayoutParams rlParams=new TableRow.LayoutParams((int)(MyAV.screenWidthPx*heightBoxed), (int)(MyAV.screenHeightPx*0.21));
						rl.setLayoutParams(rlParams);
					}else{

						labelView.setText(fitted);
						int inr=MyAV.screenMode;
						rl.setOrientation(LinearLayout.HORIZONTAL);
						// A list tile is itemWidth wide and 11% of screen height tall; with a
						// height of 1920 that is 211.
						TableRow.LayoutParams rlParams=new TableRow.LayoutParams(itemWidth, (int)(MyAV.screenHeightPx*0.11));
						rl.setLayoutParams(rlParams);
						labelView.setTextColor(Color.BLACK);
						rl.setPadding(5, 5, 5, 5);
						GradientDrawable roundshape = new GradientDrawable();
						roundshape.setColor(0xFF98E6F2);
						roundshape.setCornerRadius((int) (MyAV.screenHeightPx*0.018));
						roundshape.setStroke(3,Color.BLACK);
						rl.setBackgroundDrawable(roundshape);
						labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)MyAV.indicatorOffset);

					}	

				}
				LinearLayout innerlay=new LinearLayout(context);
				ImageView imgView = new ImageView(context);

				// Classes starting with "d" get the folder icon and classes starting with "p" get
				// the music icon; any other class gets an ImageView with no background.
				if(itemClass.startsWith("d")  ){
					TableRow.LayoutParams rlParams=new TableRow.LayoutParams((int)(MyAV.screenHeightPx*0.06),  (int)(MyAV.screenHeightPx*0.05));
					innerlay.setLayoutParams(rlParams);
					// setBackground is used only above SDK 15, and older versions fall back to
					// setBackgroundDrawable.
					if(MyAV.androidSdkVersion>15){
						imgView.setBackground(folderIcon);
					}
					else{
						imgView.setBackgroundDrawable(folderIcon);
					}
				}
				if(itemClass.startsWith("p")  ){
					TableRow.LayoutParams rlParams=new TableRow.LayoutParams((int)(MyAV.screenHeightPx*0.06),  (int)(MyAV.screenHeightPx*0.05));
					innerlay.setLayoutParams(rlParams);
					if(MyAV.androidSdkVersion>15){
						imgView.setBackground(musicIcon);
					}
					else{
						imgView.setBackgroundDrawable(musicIcon);
					}
				}

				// The icon is added before the label, so the icon comes first in both
				// orientations.
				innerlay.addView(imgView);
				rl.addView(innerlay);
				rl.addView(labelView);
				
				rowLayout.addView(rl);

			}
			// Posted in every case, so the UI thread decides whether to attach the row.
			activity.runOnUiThread(new AddGridRunnable(this));


		}

		class AddGridRunnable implements Runnable{
			final ItemBuilderThread thread;
			AddGridRunnable(ItemBuilderThread itemBuilderThread){
				thread=itemBuilderThread;
			}
			@Override
			public void run() {
				// Depth is checked again on the UI thread, because a tap may have changed it after
				// the tile was built.
				GridLayout gridLayout3 = gridLayout;
				if(gridLayout3!=null && MyAV.layerDepth==0) {
					if(thread.totalC>=20 && !MyAV.tcpRunning){
						// The column count is set on every add; since all entries from one status
						// reply share totalC, they all agree.
						gridLayout3.setColumnCount(5);
						gridLayout.setOrientation(GridLayout.HORIZONTAL);
					}else{
						gridLayout3.setColumnCount(1);
						gridLayout.setOrientation(GridLayout.VERTICAL);
					}
					gridLayout.addView(rowLayout);

				}
			}
		}

	}

}
