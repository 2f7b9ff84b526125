/*
 * Turns a space-separated hex timing string into an infrared pattern and plays it through
 * ConsumerIrManager, or through MyAV.htcSensorHelper when MyAV.htcDeviceFlag is set. parseIrTiming
 * parses every token and replaces slot 1 with the carrier frequency. transmitConsumerIr keeps
 * slots 4 onward as the pattern, scales them by MyAV.fontScale and a per-device factor, and
 * repeats the send on the calling thread.
 */
package app.control;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.ixveren.myav.MyAV;

public class ConsumerIrTransmitter {
	
    /**
     * Tokens must be hex and separated by single spaces, or parseInt throws. Example: "0000 006d
     * 0001 0000 0010 0020" yields {0, 38028, 1, 0, 16, 32}, because 1000000/(109*0.241246)
     * truncates to 38028.
     */
    protected static int[] parseIrTiming(String timingString) {

        String[] irTimings = timingString.split(" ");

        int[] timing = new int[irTimings.length];
        
        for(int i=0;i<irTimings.length;i++) {
        	timing[i] = Integer.parseInt(irTimings[i],16); // convert hex string to integer
        }

        // calculate frequency
        timing[1]=(int)(1000000/(timing[1]*0.241246));

        return timing;
    }
	
	
	public void transmitConsumerIr(Context context,final int numberOfSendings,final int delayBetweenSendings,final String irCode, final int selectedDevice){
	     	
		ConsumerIrManager consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
		
		int[] timing = parseIrTiming(irCode);
		
		int[] timingArray;
		int timingOffset;
		int timingNumber;
		int timingValue;
		int i;
		
		double irCorrectionFactor=1;
		
					
		// 999 skips the lookup and keeps the factor at 1. Column 38 is read only for an "IR" row,
		// and only when MyAV.htcDeviceFlag is false.
		if(selectedDevice!=999){
			String categoryString=MyAV.productTable[selectedDevice][3];
			if(categoryString!=null){				
				if(categoryString.equals("IR") && MyAV.htcDeviceFlag==false){								
					irCorrectionFactor=Double.parseDouble(MyAV.productTable[selectedDevice][38]);					
				}	
			}			
		}					
		
		if(timing!=null) {			
			
			// a non-zero first value is kept in front of the pulse timings
			if(timing[0]==0) {
				timingOffset=4;
			} else {
				timingOffset=3;
			}
			timingArray=new int[timing.length-timingOffset];
			
			if(timing[0]!=0){				
				timingArray[0]=timing[0];				
			}
      
			for(i=4;i< timing.length;i++) {
				timingNumber=(int)(timing[i]*MyAV.fontScale*irCorrectionFactor);
				timingValue=1;
				// Scaled timings are truncated, and any value below 1 is sent as 1.
				if(timingNumber>=1) {
					timingValue=timingNumber;
				}
				timingArray[i-timingOffset]=timingValue;
        
			}
			
			for(i=0;i< numberOfSendings;i++) {
				if(MyAV.htcDeviceFlag) {
					MyAV.htcSensorHelper.transmit(timing[1],timingArray);
				} else {
				  consumerIrManager.transmit(timing[1],timingArray);
				}
				
				try {
					// The sleep follows every send, including the last, so the call blocks for
					// about numberOfSendings times the delay.
					Thread.sleep(delayBetweenSendings);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}			
		
	}


}
