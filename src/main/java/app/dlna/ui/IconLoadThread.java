/*
 * Downloads an image over HTTP on a background thread and scales it to an icon height tied to the
 * screen orientation. It then posts the icon to the UI thread for the Button with ID timg. A
 * malformed URL or a failed connection ends the thread early, and a bitmap that fails to decode
 * posts nothing. The parsed URL is kept in the IconLoader's url field.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class IconLoadThread extends Thread
{

	final IconLoader ico;
	final String imgUrl;
	final Context con;
	final Activity act;
	final int timg;
	
	IconLoadThread(IconLoader ic, String imgUrl, Context con, Activity act, int timg)
	{
		this.ico=ic;
		this.imgUrl=imgUrl;
		this.con=con;
		this.act=act;
		this.timg=timg;
	}
	
	
    public void run()
    {
      try {
  		// A malformed URL ends the load without an icon.
  		ico.url = new URL(imgUrl);
  	} catch (MalformedURLException e1) {
  		e1.printStackTrace();
  		return;
  	}
				/* Open a connection to that URL. */
      	HttpURLConnection conn=null;

  		try {
		conn=  (HttpURLConnection) ico.url.openConnection();
		conn.setConnectTimeout(450);
		conn.setReadTimeout(2500);

  		} catch (IOException e) {
  		e.printStackTrace();
  		return;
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
			
			
	    Bitmap imgTmp=BitmapFactory.decodeStream(in);

	    // Decoding has consumed the stream by this point, so the connection and the stream are
	    // released before the scaling work starts.
	    conn.disconnect();
       
	    if (in!=null)
	    	  {
	           try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	  }
	    
	    if (imgTmp!=null)
		{
	    	int imgSizeWidth=(int)(MyAV.screenHeightPx*0.1);
	    	int imgSizeHeight=(int)(MyAV.screenHeightPx*0.1);
	    	
	    		if (MyAV.lastDensityValue < 1.0) {
	    			imgSizeWidth = (int) (MyAV.screenHeightPx * 0.05);
	    					imgSizeHeight = (int) (MyAV.screenHeightPx * 0.05);

	    		}

		  int sourceHeight=imgTmp.getHeight();
		  int sourceWidth=imgTmp.getWidth();
		  
		  System.out.println("IMGLOAD==drawIcon HxW="+sourceHeight+"x"+sourceWidth);

		  double ratioWidthHeight=(double)sourceWidth/sourceHeight;
		  
		  // In landscape the height is 5% of the screen height, and in portrait it is 10% of the
		  // width; 1920x1080 landscape gives 54 px. The width follows the source ratio, so a
		  // 200x100 image becomes 108x54.
		  int newHeight=(int) (MyAV.screenWidthPx > MyAV.screenHeightPx ? MyAV.screenHeightPx * 0.05 : MyAV.screenWidthPx * 0.1);
		  int newWidth=(int)(newHeight*ratioWidthHeight);
		  
		  Bitmap result=Bitmap.createScaledBitmap(imgTmp, newWidth, newHeight, true);
		  
		  System.out.println("IMGLOAD==drawIcon new HxW="+newHeight+"x"+newWidth);

		  BitmapDrawable iconTmp=new BitmapDrawable(con.getResources(),result);
          	// The bounds fix the drawn size as a square of 10% of the screen height, or 5% on
          	// low-density screens, whatever pixel size the scaled bitmap has.
          	iconTmp.setBounds(0, 0, imgSizeWidth, imgSizeHeight);
          
              act.runOnUiThread(new IconApplyRunnable(this, iconTmp));
	    	
		}
    }
	
}
