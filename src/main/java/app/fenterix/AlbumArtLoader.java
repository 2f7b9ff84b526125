/*
 * Downloads an image from a URL after a set delay, scales it to fit the screen, and shows it as
 * the background of the view with id 50105. The work runs on the calling thread, and only the
 * final view change is posted to the UI thread. If no drawable results, the load is repeated
 * through a new instance with the retry count raised by one. Retries continue while the count is
 * below 3 and MyAV.layerDepth is not 2. When retries stop, the no-album-art resource is shown
 * instead.
 */
package app.fenterix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlbumArtLoader {

	Drawable albumArt =null;
	int retryCount;
	Activity activity;

	/**
	 * Blocks the calling thread for the delay, the download and any retries, so callers run it on
	 * a worker thread; NetAudioSync calls it with count 0 and wait 4050.
	 */
	public void  load(Activity act,Context con,int deviceIndex,int count,String artUrl,int wait, int width, String longItemString) {
		retryCount=count;
		activity=act;
		
		// An interrupt ends the delay early, and the download still goes ahead.
		try {Thread.sleep(wait);} catch (InterruptedException e) {e.printStackTrace();}

		Bitmap bmap=null;
		try {
			HttpGet httpRequest = null;
			httpRequest = new  HttpGet();
			httpRequest.setURI(new URI(artUrl));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// The whole body is buffered in memory before decoding, so the decoder reads from a
			// complete copy rather than the live connection.
			BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			InputStream input = b_entity.getContent();
			// decodeStream yields null for data that is not a decodable image, which leaves
			// albumArt null and leads to the retry branch below.
			bmap = BitmapFactory.decodeStream(input);
			httpRequest.abort();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

		if(bmap!=null){
			// The width-to-height ratio is kept in the shared MyAV.fontScaleBoxed; for example, a
			// 600x400 image gives 1.5.
			MyAV.fontScaleBoxed=bmap.getWidth()/(double)bmap.getHeight();
			int myArtHeight=(int)(MyAV.screenHeightPx*0.59);
			int myArtWidth=(int)(MyAV.screenHeightPx*0.59*MyAV.fontScaleBoxed);
			// Portrait or square art takes 59% of screen height, and art with a ratio above 1.2
			// takes 24% of screen width; for example, width 1080 and ratio 1.5 give 259x388.
			if(MyAV.fontScaleBoxed  >  1.2){//it is landscape
				myArtHeight=(int)(MyAV.screenWidthPx*0.24);
				myArtWidth=(int)(MyAV.screenWidthPx*0.24*MyAV.fontScaleBoxed);
			}	

			bmap = Bitmap.createScaledBitmap(bmap, myArtWidth, myArtHeight,true);
			
			albumArt=new BitmapDrawable(con.getResources(),bmap);

		}

		
		// albumArt belongs to this instance, so each retry starts with its own null field, and
		// only the last attempt posts the view update.
		if(albumArt==null){
			// retry up to three times
			if(retryCount<3 && MyAV.layerDepth!=2){
				retryCount++;
				new AlbumArtLoader().load(activity,con,deviceIndex,retryCount,artUrl,wait,width,longItemString);
				return;
			}
		}

		// Changes to views must happen on the UI thread; if the view is absent by then, nothing is
		// changed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView imgView = (ImageView) activity.findViewById(50105);

				if(imgView!=null){
					if(albumArt!=null){
						imgView.setBackgroundDrawable(albumArt);
					}else imgView.setBackgroundResource(R.drawable.no_album_art);
				}	

			}
		});

	}

}
