package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.state.ImagePagerAdapter;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistViewUpdater {
	/**
	 * The complete flag is not read here.
	 */
	public void populatePlaylist(final Activity mainActivity,final Context baseContext,final boolean complete){
		mainActivity.runOnUiThread(new Runnable() {
      		public void run() {
      				// The list may sit directly in the layout or inside the pager.
      				ListView packagesList=(ListView)mainActivity.findViewById(50106);
      				if(packagesList==null){
      					// fall back to the page tagged "playlist" inside the pager
      					ViewPager playerView=(ViewPager) mainActivity.findViewById(50109);
      					if(playerView!=null){
      						ImagePagerAdapter adapter=(ImagePagerAdapter) playerView.getAdapter();
      						View loopView=null;
      						for(int t=0;t<adapter.getCount();t++){
      							// The loop always reads page 2, so every pass checks the same
      							// page.
      							loopView=adapter.getView(2);
      							String tag=(String) loopView.getTag();
      							if(tag!=null && tag.equals("playlist")){
      								packagesList=(ListView)loopView;
      							}
      						}
      					}
      				}
      				if(packagesList!=null){
      					packagesList.setOnItemClickListener(new ItemClickHandler()); 
      					ArrayList<String> listDLNAAA = new ArrayList<String>(); 
      					for(int h=0;h<MyAV.dlnaItemLists.size();h++){
      						// Only entries whose class (index 4) contains "Item" are listed; index
      						// 4 must be non-null for any entry with a title.
      						if(MyAV.dlnaItemLists.get(h).get(3)!=null && MyAV.dlnaItemLists.get(h).get(4).contains("Item") ){  
      							listDLNAAA.add(MyAV.dlnaItemLists.get(h).get(3));}
      					}	
      					ArrayAdapter<String> listAdapterDLNAA = new ArrayAdapter<String>(mainActivity,R.layout.simpleline,listDLNAAA);  
      					packagesList.setAdapter(listAdapterDLNAA);   
      				}
      				
      		}
      	});
	}
}
