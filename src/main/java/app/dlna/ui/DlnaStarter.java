/*
 * Prepares browsing of a DLNA media server's root folder. It loads the folder, music and video
 * icons and gives them a common size, sets the shared indicator sizes, and resets the browse
 * history in MyAV. When MyAV.dlnaBaseUrl is already set, it records the root folder at level 0 and
 * asks DlnaBrowseLoader to load that container synchronously.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class DlnaStarter 
{

	
	public void startDlnaBrowse(Activity act, Context con, int id, String rootFolderTitle, String rootFolderID)
	{
		MyAV.scrollDelayMs=4000;
		
		Bitmap folderIcon=MyAV.loadBitmap("folder_icon",MyAV.filesPath+"images/folder_icon.webp");
	    
        BitmapDrawable folderIconText=new BitmapDrawable(folderIcon);
      
        Bitmap musicIcon=MyAV.loadBitmap("music_icon",MyAV.filesPath+"images/music_icon.webp");
        BitmapDrawable musicIconDrawable=new BitmapDrawable(musicIcon);

        
        Bitmap videoIcon=MyAV.loadBitmap("videoc_icon",MyAV.filesPath+"images/video_icon.webp");
        BitmapDrawable videoIconDrawable=new BitmapDrawable(videoIcon);
  		
  		
  		MyAV.indicatorOffset=(int) (MyAV.screenHeightPx * 0.023);
  		
  		// Screens with a density below 1.0 get a thinner indicator, 1.5% instead of 1.8% of the
  		// screen height: 15 px versus 18 px on a 1000 px screen.
  		if (MyAV.lastDensityValue < 1.0) {
  		  	MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.015);
  		}
  		else
  		{
  			MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.018);		
  		}
  		
  		// Icons are 9% of the screen width by 10% of the screen height, so a 1200x800 screen gives
  		// 108x80 px.
  		int iconImageWidth=(int)(MyAV.screenWidthPx*0.09);
  		int iconImageHeight=(int)(MyAV.screenHeightPx*0.1);
  		
		// On low-density screens only the height changes, halving to 5% of the screen height, for
		// example 40 px on an 800 px screen.
		if (MyAV.lastDensityValue < 1.0) 
		{
			 iconImageHeight = (int) (MyAV.screenHeightPx * 0.05);		
		}
  		
      	folderIconText.setBounds(0, 0, iconImageWidth, iconImageHeight);
      	musicIconDrawable.setBounds(0, 0, iconImageWidth, iconImageHeight);
      	videoIconDrawable.setBounds(0, 0, iconImageWidth, iconImageHeight);

        		// dlnaShuffle is true only while the root container load is being started, and it is
        		// cleared afterwards.
        		MyAV.dlnaShuffle=true;
        	
      			MyAV.dlnaItemListHistory= new ArrayList<ArrayList<List<String>>>();

      			 MyAV.dlnaServerName="http://"+MyAV.productTable[id][3]+MyAV.productTable[id][35];
      			 
      			System.out.println("DLNA=mediaRendererIP="+MyAV.dlnaServerName+" mediaServerIP=="+MyAV.dlnaBaseUrl);
              // Without a base URL, no folder level or current folder is set and nothing is
              // loaded, although the history and server name have already been replaced.
              if (MyAV.dlnaBaseUrl!=null)
              {
            	   MyAV.dlnaFolderLevel=0;
            	   MyAV.dlnaCurrentFolder=rootFolderID;
            	   
            	   MyAV.dlnaFolderIds[MyAV.dlnaFolderLevel]=rootFolderID;
            	   System.out.println("DLNA=2=MEDIA SERVER IP="+MyAV.dlnaBaseUrl);
            	   System.out.println("deffolder="+rootFolderID);
  
                   new DlnaBrowseLoader().loadContainer((Activity) act,(Context)con,rootFolderID, 0, 10, 0, 0, folderIconText,musicIconDrawable, videoIconDrawable);
              }        
        	MyAV.dlnaShuffle=false;
        	System.out.println("EXITING GUIDLNA");
	}

	
	
	
	
}
