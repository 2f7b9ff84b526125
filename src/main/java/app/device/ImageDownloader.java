/*
 * Downloads an image over HTTP, fits it into a thumbnail sized from the screen, and saves it as
 * WebP under MyAV.filesPath plus "images/". downloadImage returns false at once when the file
 * already exists. Otherwise it runs the download on a new thread, joins it, and returns the failed
 * flag that thread set. The instance fields carry the target file and error flags between the
 * calling thread and the worker.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageDownloader {

	/**
	 * imageFile is set per call before the thread starts; failed and statusError are written by
	 * the worker and read after join. Neither flag is reset at the start of a call, so values from
	 * an earlier call on the same instance carry over until overwritten.
	 */
	File imageFile;
	boolean failed = false;
	boolean statusError = false;
	public ImageDownloader() {}
	
	/**
	 * Returns true for a failed download and false both for success and for an existing file, so
	 * false alone doesn't mean a new file was written. imageName becomes the file name with
	 * ".webp" appended.
	 */
	public boolean downloadImage(final Activity activity,final Context context,final String imageName,final String imageUrl) {
	    imageFile = new File(MyAV.filesPath + "images/" + imageName+ ".webp");
		if (imageFile.exists()) {
			return false;
		}
		
		Thread t = new Thread() {

	        public void run() {
	    		
	    		try {
	    			// The output file is created before the request, so it is deleted again
	    			// when the download or decode fails afterwards.
	    			FileOutputStream fos = new FileOutputStream(imageFile);
	    	        // Connect and read timeouts are both 3000 ms, so an unreachable or silent host
	    	        // ends the request after about three seconds.
	    	        BasicHttpParams httpParameters = new BasicHttpParams();
	    	        // Set the timeout in milliseconds until a connection is established.
	    	        // The default value is zero, that means the timeout is not used. 
	    	        int timeoutConnection = 3000;
	    	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    	        // Set the default socket timeout (SO_TIMEOUT) 
	    	        // in milliseconds which is the timeout for waiting for data.
	    	        int timeoutSocket = 3000;
	    	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    	        HttpClient httpClient = new DefaultHttpClient(httpParameters);
	    	        String status = "";
	    	        InputStream inputStream = null;
	    	        try {
	    		        HttpResponse httpResponse = httpClient.execute(new HttpGet(imageUrl));
	    		        HttpEntity entity = httpResponse.getEntity();
	    		        // BufferedHttpEntity reads the whole body into memory, and decoding later
	    		        // works on that buffered copy.
	    		        inputStream = new BufferedHttpEntity(entity).getContent();
	    		        status = httpResponse.getStatusLine().toString();
	    			} catch (ClientProtocolException e) {
	    				System.out.println("error1 on :"+imageName);
	    				failed = true;
	    				e.printStackTrace();
	    			} catch (SocketTimeoutException s) {
	    				System.out.println("error timeout :"+imageName);
	    				failed = true;
	    				s.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    	        // The status must equal the exact line "HTTP/1.1 200 OK"; any other code or
	    	        // wording, such as an HTTP/1.0 reply, sets statusError. If execute threw,
	    	        // status stays "" and fails this test too.
	    	        if (status == null) {
	    	        	statusError = true;
	    	        	failed = true;
	    	        }
	    	        if (status != null && !status.equals("HTTP/1.1 200 OK")) {
	    	        	statusError = true;
	    	        	failed = true;
	    	        }
	    	        
	    	        
	    	        
		    		Bitmap bmp = null;
					// Decoding runs only for a good status; a body that isn't a decodable image
					// gives a null bitmap.
					if (!statusError) {
						bmp = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						
						
                       
					}
					
				
					
					// A null bitmap (bad status or undecodable data) closes the stream and deletes
					// the file created at the start before returning.
					if (bmp == null) {
						failed = true;
						System.out.println("error3 on :"+imageName);
						fos.close();
						imageFile.delete();
						return;
					}
					if (statusError) {
						failed = true;
	    				return;
	    			}
					int bitmapHeight = bmp.getHeight();
					int bitmapWidth = bmp.getWidth();
					
					double imageRatio = (double) bitmapWidth / (double) bitmapHeight;
					bmp.setDensity(0);
					
					int thumbHeight = 0;
					
					// Thumb height is 12% of the screen height in landscape or 14% of the width in
					// portrait, and the width is 4:3 of that: a 1080 px tall landscape screen
					// gives 129 high and 172 wide.
					if (MyAV.screenWidthPx > MyAV.screenHeightPx) {
						thumbHeight = (int) (MyAV.screenHeightPx * 0.12d);
					} else {
						thumbHeight = (int) (MyAV.screenWidthPx * 0.14d);
					}
					
					int thumbWidth = (int) (thumbHeight * (4d / 3d));
					
					double thumbRatio = (double) thumbWidth / (double) thumbHeight;
					
					// Fit the image into the thumbnail, filling the margins with a colour taken from the image.
					Bitmap thumb;
					// Images narrower than 4:3 are scaled to the thumb height and centred
					// horizontally; wider ones are scaled to the thumb width and centred
					// vertically. A 1000 x 1000 image into 172 x 129 gives newWidth 129, drawn at
					// x 21. Margins take the colour of the pixel at x 15, a quarter of the way
					// down, so the scaled image must be at least 16 px wide. Only an exactly equal
					// ratio takes the direct scale.
					if (thumbRatio != imageRatio) {
						if (imageRatio < thumbRatio) {
					
							int newWidth = (int) ((double) thumbHeight * imageRatio);
					
							Bitmap temp = Bitmap.createScaledBitmap(bmp, newWidth, thumbHeight, true);
							
							Bitmap scaled = Bitmap.createBitmap(thumbWidth,thumbHeight,temp.getConfig());
							Canvas canvas = new Canvas(scaled);
							canvas.drawColor(temp.getPixel(15,temp.getHeight() / 4));
							canvas.drawBitmap(temp, (thumbWidth - newWidth) / 2, 0, null);
							thumb = Bitmap.createScaledBitmap(scaled, thumbWidth, thumbHeight, true);
					
						} else {
							
							int newHeight = (int) ((double)thumbWidth * ((double) bitmapHeight / (double) bitmapWidth));
							
							Bitmap temp = Bitmap.createScaledBitmap(bmp, thumbWidth, newHeight, true);
							
							Bitmap scaled = Bitmap.createBitmap(thumbWidth,thumbHeight,temp.getConfig());
							Canvas canvas = new Canvas(scaled);
							canvas.drawColor(temp.getPixel(15,temp.getHeight() / 4));
							canvas.drawBitmap(temp, 0, (thumbHeight - newHeight) / 2, null);
							thumb = Bitmap.createScaledBitmap(scaled, thumbWidth, thumbHeight, true);
							
						}
						
					} else {
						thumb = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
	
					}
					// Writes the WebP thumbnail at quality 100 into the file opened at the start;
					// this is the only place failed is set back to false.
					thumb.compress(Bitmap.CompressFormat.WEBP,100,fos);
					failed = false;
				}
					
				
	    		catch (FileNotFoundException e) {
	    			failed = true;
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			failed = true;
	    			imageFile.delete();
	    			e.printStackTrace();
	    		}
	        }
	    };
	    t.start();
	    // Waits for the download, so the result is this download's own.
	    try {
	    	// join blocks the caller until the worker ends, so the network timeouts also hold up
	    	// the calling thread; if interrupted, the flag is returned as it stands then.
	    	t.join();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    }
	    return failed;
	}
}
