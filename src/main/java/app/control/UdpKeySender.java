/*
 * Converts a space-separated hex timing string into a text command that starts with "K ". The text
 * is sent as one ISO-8859-1 UDP datagram from local port 38999 to port 65432 at the host in column
 * 3 of MyAV.productTable. encodeIrString builds a header word from slots 1 and 2 (or 3) of the
 * parsed codes and rescales the timings. sendCode appends repeat settings when asked for more than
 * one sending, then hands the text to a background thread. Here the sending flag is only set and
 * cleared, never checked.
 */
package app.control;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

public class UdpKeySender {
  
  public static boolean sending=false;
  
  /**
   * This buffer is reused by every call, and each parse overwrites it from slot 0. More than 512
   * codes throws, which gives an empty result.
   */
  private static int codes[] = new int[512]; // ir codes as Ints
  
  private static String formatHex(Integer number) {
    String formattedString="";
    if(number!=null) {
      formattedString=padHexUpper(Integer.toHexString(number));
    } else {
      formattedString="null ";
    }
    return formattedString;
  }
  
  private static String padHexUpper(String hexString) {
    while (hexString.length() < 4) {
      hexString="0" + hexString;
    }
    return hexString.toUpperCase(Locale.US);
  }
  
  /**
   * Example: "0000 006D 0001 0000 0010 0020" gives cc=4145/109=38 and t1=1, so the header word is
   * 38*256+1=9729. Timings scale by 1000/38=26, and 16 becomes 416. With no pair loop, 8192 lands
   * in slot 2, so the result is "K 2601 01A0 2000".
   */
  private static String encodeIrString(String irIntString) {
    
    String encodedIrString="";
    
    irIntString=irIntString.trim(); // remove leading and trailing whitespace
    
    int stringLength=irIntString.length();
    
    String irHexString="";
    
    boolean codeTranslationError=false;
       
    for(int i=0;i < 255;i++) {
      codes[i]=0;
    }
    
    try {
      int codeCount=0;
      
      // 4 hex digits per code, each followed by a separator
      for(int ii=0;ii < stringLength;codeCount++,ii+=5) {
        // Codes are read at a fixed stride of five characters, so each one must be exactly four
        // hex digits followed by one separator.
        String hexString=irIntString.substring(ii,ii + 4);
        codes[codeCount]=Integer.parseInt(hexString,16);
      }
      
      int ir[]=codes;
      
      int irLength=codeCount / 2;
      
      int fs=0;
      // Integer division: an ir[1] above 4145 makes cc 0, and then 1000/cc throws; an ir[1] of 0
      // throws as well. Either way the result is empty.
      int cc=fs=4145 / ir[1];
      int t1=ir[2];
      
      if(t1==0) {
        t1=ir[3];
      }
      
      Integer udpInts[]=new Integer[codeCount];
      
      for(int i=0;i < codeCount;i++) {
        udpInts[i] = new Integer(0);
      }
      
      udpInts[0]=new Integer(fs * 256 + t1);
      udpInts[1]=new Integer((int)(1000 / cc) * (int)ir[4]);
      udpInts[2]=new Integer((int)(1000 / cc) * (int)ir[5]);
      
      int i=0;
      
      // Each step of t1 above 1 adds two timings from slot 6 on. For t1=2 the loop fills slots 3
      // and 4, and then 8192 replaces slot 4.
      for(i=0;i < (t1 - 1) * 2;i++) {
        udpInts[i + 3]=new Integer((int)(1000 / cc) * (int)ir[i + 6]);
      }
      
      udpInts[(i + 2)]=new Integer(8192);
      
      for(i=0; i < (t1 - 1) * 2 + 3; i++) {
        irHexString+=formatHex(udpInts[i]) + " ";
      }
      
      encodedIrString=irHexString;
      encodedIrString=encodedIrString.trim();
      encodedIrString="K "+ encodedIrString;
      
    } catch(Exception e) {
      codeTranslationError=true;
    }
    
    if(codeTranslationError) {
      encodedIrString="";
    }
    
    return encodedIrString;
    
  }
    
  public void sendCode(final int numberOfSendings,final int delayBetweenSendings,final String irCode,final int selectedDevice){
    
    String udpString;
    
    udpString=encodeIrString(irCode);
    
    // Appends " 00 ", then the delay times 1000 in hex padded to four digits, then the count in
    // decimal. Example: a delay of 5 with 3 sendings adds " 00 1388 3".
    if(numberOfSendings>1) {
    
      String temporaryString="";
      
      temporaryString=Integer.toHexString(delayBetweenSendings * 1000);
      
      if(temporaryString.length()==3){
        temporaryString="0"+temporaryString;
      } 
      
      if(temporaryString.length()==2) {
        temporaryString="00"+temporaryString;
      }
      
      if(temporaryString.length()==1) {
        temporaryString="000"+temporaryString;
      }
      
      udpString += " 00 "+temporaryString+" "+numberOfSendings;   
      
    }
    
    final String data=udpString;
    
    Thread transmitThread=new Thread(){
      @Override
      public void run() {
        sending=true;
        DatagramSocket datagramSocket = null;
        try {
          datagramSocket = new DatagramSocket(38999);					
          InetAddress inetAddress=InetAddress.getByName(MyAV.productTable[selectedDevice][3]);						
          byte[] sendData=data.getBytes("ISO-8859-1");
          DatagramPacket sendPacket=new DatagramPacket(sendData, sendData.length, inetAddress, 65432);
          datagramSocket.send(sendPacket);
          sending=false;
          datagramSocket.close();
        } catch (SocketException e) {
          sending=false;
          e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
          sending=false;
          e.printStackTrace();
        } catch (UnknownHostException e) {
          sending=false;
          e.printStackTrace();
        } catch (IOException e) {
          sending=false;
          e.printStackTrace();
        } finally {
          // close runs again in finally so the port is released on the error paths too; a second
          // close has no effect.
          if (datagramSocket != null) {
            datagramSocket.close();
          }
        }
      }
    };
    transmitThread.start();
  }

}
