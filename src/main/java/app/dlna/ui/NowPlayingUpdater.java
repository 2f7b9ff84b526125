package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;

public class NowPlayingUpdater {
	public void showNowPlaying(final Activity mainActivity,final Context baseContext, final int idx){
		mainActivity.runOnUiThread(new Runnable() {
      		public void run() {
        		TextView ttitle=(TextView)mainActivity.findViewById(50104);
        		if(ttitle!=null && MyAV.dlnaItemLists.size()>idx){
	      			  ArrayList<String> listDLNAAA = new ArrayList<String>();
	      			  String titleString=null; 
	      			  String artistString=null; 
	      			  String albumString=null;
	      			  listDLNAAA = (ArrayList<String>) MyAV.dlnaItemLists.get(idx); 
	      			  titleString=listDLNAAA.get(3);
	      			  artistString=listDLNAAA.get(6);
	      			  // The artist field (index 8) replaces the creator only when it has more than
	      			  // two characters.
	      			  if((listDLNAAA.get(8)!=null) && (listDLNAAA.get(8).length()>2)){artistString=listDLNAAA.get(8);}
	      			  albumString=listDLNAAA.get(9);
	      			  if(titleString!=null || artistString!=null || albumString!=null){
		      			  String displayText = "";
		      			  if(artistString!=null){ displayText = "Artist:"+artistString;}
		      			  // A title without an artist replaces the text, so the indent stays at
		      			  // the front.
		      			  if(titleString!=null){ displayText = "   Title:"+titleString;}
		      			  if(artistString!=null && titleString!=null){ displayText = "Artist:"+artistString+" -    "+"Title:"+titleString;}
		      			  // The album goes on its own line and is added even when title and artist
		      			  // are both null.
		      			  if(albumString!=null){ displayText = displayText+"\n   Album:"+albumString;}
		      			  ttitle.setText(displayText);
		      			  ttitle.setGravity(Gravity.CENTER);	      		
				      	  }	      			  
        			}
      		}
		});
	}
}
