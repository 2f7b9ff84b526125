/*
 * Downloads an image from a URL on a background thread, scales it to 59% of the screen height
 * while keeping its aspect ratio, and stores the result in the owning loader's artDrawable.
 * Afterwards it posts AlbumArtApplyRunnable to the UI thread whether the load worked or not. The
 * image's width-to-height ratio is also written to the shared MyAV.fontScaleBoxed.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class AlbumArtLoadThread extends Thread 
{

	final AlbumArtLoader alb;
	final String artUrl;
	final Activity act;
	final Context con;
	
	AlbumArtLoadThread(AlbumArtLoader alb, String artUrl1, Activity act1, Context con1)
	{
		this.alb=alb;
		this.artUrl=artUrl1;
		this.act=act1;
		this.con=con1;
	
	}
	
	
    public void run()
    {
    	System.out.println("LOADING ART"+artUrl);
      try
      {
        URL url = null;
    try {

        url = new URL(artUrl);
    } catch (MalformedURLException e1) {
        e1.printStackTrace();
    }
      	URLConnection conn=null;
        try 
        {
			/* Open a connection to that URL. */
		
    		conn=  url.openConnection();
    		conn.setConnectTimeout(450);
    		conn.setReadTimeout(4500);

  		} catch (IOException e) {
  		e.printStackTrace();
  	    }		
  		
  		InputStream in=null;
  		try
  		{
  		in=conn.getInputStream();
  		}
  	    catch (IOException e) 
  	    {
  		e.printStackTrace();
  	    }
			
  	  
	    Bitmap imgTemp=BitmapFactory.decodeStream(in);
	    
	    imgTemp.setDensity(0);
	       
	 // The ratio is computed in floating point, so a 600x400 image gives 1.5 rather than 1.
	 MyAV.fontScaleBoxed=(double)imgTemp.getWidth()/imgTemp.getHeight();

	 // With a 1000 px screen height and a ratio of 1.5, the height is 590 px and the width is 885
	 // px.
	 Bitmap resizedImg=Bitmap.createScaledBitmap(imgTemp,  (int)(MyAV.screenHeightPx*0.59*MyAV.fontScaleBoxed), (int)(MyAV.screenHeightPx*0.59), true);
	      
	 alb.artDrawable=new BitmapDrawable(act.getResources(),resizedImg);
      }
      catch (Exception e)
      {
    	  // a failed load leaves the previous drawable in place
      }
	    
	// This call sits outside the try block, so the UI step runs after a failure as well.
	act.runOnUiThread(new AlbumArtApplyRunnable(this));
    
    }
    
	
}
