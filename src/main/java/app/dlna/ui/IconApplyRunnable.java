/*
 * On the UI thread, sets the downloaded icon as the left compound drawable of the Button whose ID
 * the loader thread carries. Nothing happens when the icon is null or no such Button exists.
 */
package app.dlna.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

class IconApplyRunnable implements Runnable
{

	final IconLoadThread il;
	final BitmapDrawable finalIconTmp;
	
	IconApplyRunnable(IconLoadThread il1, BitmapDrawable finalIconTmp1)
	{
		this.il=il1;
		this.finalIconTmp=finalIconTmp1;
	
	}
	
 public void run() 
{      	  System.out.println("IMGLOAD==drawIcon"+String.valueOf(finalIconTmp));
   	  if (finalIconTmp!=null) 
   	  {
   			    	System.out.println("IMGLOAD==imgView1"+il.timg);

	            	 Button imgView=(Button) il.act.findViewById(il.timg);
   		
   		if (imgView!=null)
   		{
          	     imgView.setCompoundDrawables(finalIconTmp,null,null,null);
   		}
	 }

}


}
