package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScrollPositioner {
	/**
	 * x and y are passed to scrollTo swapped, so y becomes the horizontal offset and x the
	 * vertical.
	 */
	public void scrollView(final Activity mainActivity,final Context baseContext,final int x, final int y,final int viewId,final boolean vertical){
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(vertical){
					ScrollView sv=(ScrollView)mainActivity.findViewById(viewId);
					if(sv!=null){
						sv.scrollTo(y,x);
					}
				}else{
					HorizontalScrollView vsv=(HorizontalScrollView)mainActivity.findViewById(viewId);
					if(vsv!=null){
						vsv.scrollTo(y,x);
					}					
				}
			}
		}); 
		
	}
}
