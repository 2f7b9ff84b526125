package app.dlna.ui;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.util.Date;

public class PlaybackMonitor {

	/**
	 * Polls the renderer's transport state every dlnaPageDelay until dlnaReadyFlag is set, while
	 * dlnaBrowsing stays true.
	 */
	public void startMonitoring(final Activity mainActivity,final Context baseContext) {
	    Thread t = new Thread(){ 
	    	public void run(){
	    	while (!MyAV.dlnaReadyFlag) {	  
	    		   MyAV.dlnaBrowsing = true;
	    		   TransportStateReader reader = new TransportStateReader();
	    	 	   String state = reader.readTransportState(mainActivity, baseContext);
	    	 	   MyAV.transportState = state;
	    	 	   
					// renderer stuck in TRANSITIONING while it should play: send Play again
					if (MyAV.transportState != null && MyAV.transportState.equals("TRANSITIONING")) {
						// playbackState must be non-null here, or equals throws and ends the
						// loop.
						if (MyAV.playbackState.equals("PLAYING")) {
							long curTime = new Date().getTime();
							// Play is resent at most once every 4 seconds; lastSearchTime is
							// shared with the STOPPED branch.
							if (!(curTime - MyAV.lastSearchTime < 4000)) {
								MyAV.lastSearchTime = new Date().getTime();
								System.out.println("FAIL DETECTED" + MyAV.transportState);
								MyAV.transportState = "PLAYING";
								TransportActionSender s = new TransportActionSender();
								s.sendAction(mainActivity, baseContext, "Play");
								System.out.println("POSTPAUSE");
							}
						}
					}
					// renderer stopped while it should play: move on to the next audio item
					if (MyAV.transportState != null && MyAV.transportState.equals("STOPPED")) {
						if (MyAV.playbackState.equals("PLAYING")) {
							long curTime = new Date().getTime();
							// Waits 7 seconds between advances so a short STOPPED during a track
							// change does not skip several items.
							if (!(curTime - MyAV.lastSearchTime < 7000)) {
								// Set before logging, so the elapsed time printed is about zero.
								MyAV.lastSearchTime = new Date().getTime();
								System.out.println("TRANSPORTINFO===" + MyAV.transportState
										+ " lastplaytime="
										+ (new Date().getTime() - MyAV.lastSearchTime));
								// Moves to the next audio entry after the current one.
								MyAV.dlnaPageIndex = new TypeIndexFinder().findTypeIndex("audio", true, (MyAV.dlnaPageIndex + 1));
								SoapTransportSender setter = new SoapTransportSender();
								setter.setTransportUri(mainActivity, baseContext, MyAV.dlnaPageIndex);
							}
						}
					}

					try {
						Thread.sleep(MyAV.dlnaPageDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				MyAV.dlnaBrowsing = false;	    		   
	    	}
		};
		t.start();
	
}  
	  
}
