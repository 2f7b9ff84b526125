/*
 * Runs on the UI thread and hands the loader thread's drawable, possibly null, to setAlbumArt.
 */
package app.dlna.ui;

class AlbumArtApplyRunnable implements Runnable
{

	AlbumArtLoadThread bt;
	
	AlbumArtApplyRunnable(AlbumArtLoadThread bt1)
	{
		this.bt=bt1;
	}
	
	 public void run() 
	 {
	        
		 bt.alb.setAlbumArt(bt.act,bt.con,bt.alb.artDrawable);
	    }
}
