/*
 * Fetches album art on a background thread. Back on the UI thread it sets the image as the
 * background of view 50105, or a placeholder when none is loaded, and scrolls view 50107 back to
 * its start.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ixveren.myav_trial.R;

public class AlbumArtLoader 
{
	
	/**
	 * Written by the loader thread and read on the UI thread; it stays null until a load succeeds.
	 */
	Drawable artDrawable=null;
	
	public AlbumArtLoader()
	{
		
	}
	
	public void loadAlbumArt(Activity act, Context con, String artURL)
	{
		Thread thread = new AlbumArtLoadThread(this, artURL, act, con);
        thread.start();
	}
	
	public void setAlbumArt(Activity act, Context con, Drawable artDrawable)
	{
		ImageView imgLayout_layoutSet=(ImageView) act.findViewById(50105);
		
		if (imgLayout_layoutSet!=null)
		{
		
		if (artDrawable!=null)
		{
			imgLayout_layoutSet.setBackgroundDrawable(artDrawable);
		}
		else
		{
			imgLayout_layoutSet.setBackgroundResource(R.drawable.no_album_art);
		}
		
		HorizontalScrollView scroller= (HorizontalScrollView) act.findViewById(50107);
		
		if (scroller!=null)
		{
			scroller.smoothScrollTo(0, 0);
		}
	}
	}
}
