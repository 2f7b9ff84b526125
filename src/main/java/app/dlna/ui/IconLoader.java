/*
 * Starts a separate IconLoadThread for each request to fetch an icon for the Button with ID timg.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;

import java.net.URL;

public class IconLoader
{

	URL url=null;
	public void loadIcon(Activity act, Context con, String imgUrl, int timg)
	{
	      Thread thread = new IconLoadThread(this, imgUrl, con,act,timg);
	      thread.start(); 
	}

}
