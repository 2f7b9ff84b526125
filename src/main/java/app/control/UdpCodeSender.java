/*
 * Talks to a UDP infrared device on port 10000 using packets built from hex strings. requestCodes
 * runs a learn exchange and returns the timings the device reports; sendRepeated plays a
 * space-separated hex timing string through the device on a background thread. Both take the
 * device id from column 31 (colons removed) and the type from column 23 of MyAV.productTable, and
 * they address the device through column 3. They share NetworkState.unicastSocket, which each run
 * binds to local port 10000 and then closes and nulls. The static sending flag turns a call made
 * during another run into a no-op.
 */
package app.control;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpCodeSender {
  
  public static boolean sending=false;
  
  public static String cmdPrefix = "a2abec0b";
  
  /**
   * These counters persist across calls, and each repetition in sendRepeated bumps both. sequence
   * wraps from 255 to 1, and altSequence, which starts at 122, wraps from 255 to 2, so neither is
   * ever sent as ff.
   */
  public static int sequence=0;
  public static int  altSequence=122;
  
  /**
   * Returns four hex digits, left-padded for values below 0x1000. With revertByteOrder the two
   * bytes swap to little-endian, e.g. 300 becomes "012c" or "2c01". scaleCodes caps its values at
   * 65535 so they fit four digits.
   */
  protected static String toHexWord(int number, boolean revertByteOrder) {
    String hexString;
    hexString=Integer.toHexString(number); 
    if(hexString.length()==3) {
      hexString="0"+hexString;
    }       
    if(hexString.length()==2) {
      hexString="00"+hexString;
    }           
    if(hexString.length()==1) {
      hexString="000"+hexString;
    } 
    
    if(revertByteOrder) {
      hexString=hexString.substring(2,4)+hexString.substring(0,2);
    }
    
    return hexString;
  }
  
  /**
   * Skips the first four tokens. Each remaining hex token is multiplied by 24.8 and the correction
   * factor, truncated, capped at 65535 and appended as a little-endian word. Example: "0010" gives
   * 16*24.8=396.8, truncated to 396, which is "8c01". Fewer than five tokens yield an empty
   * string.
   */
  protected static String scaleCodes(String irString, double irCorrectionFactor) {
    
    String[] irSplitString = irString.split(" ");
    
    String scaledIrString = "";
    
    for(int i=4;i<irSplitString.length;i++) {
      
      int uSec=0;
      
      uSec = (int) (Integer.parseInt(irSplitString[i],16) * 24.8 * irCorrectionFactor);
      
      if(uSec>65535) {
        uSec=65535;
      }
      
      scaledIrString = scaledIrString + toHexWord(uSec, true);
    
    }
    
    return scaledIrString;
  }
  
  /**
   * Pairs two hex digits per byte; an odd trailing digit is dropped.
   */
  protected static byte[] hexToBytes(String hex) {
    int counterBytes=0;
    byte[] buff= new byte[hex.length()/2];
    for(int counter=0;counter<hex.length()-1;counter+=2) {
      String hexByte=hex.substring(counter,counter+2);
      buff[counterBytes]= (byte) Integer.parseInt(hexByte,16);
      counterBytes+=1;
    }
    return buff;
  }
  
  /**
   * Runs on the caller's thread and can block for up to ten seconds on the receive, plus 700 ms of
   * sleeps. The value row supplies the device id, type and host. Returns {0} when a run is already
   * in progress, after a caught failure or timeout, or when no timings arrive. Otherwise slot 0
   * holds 38000 followed by the learned words, or it holds the device's status byte when that byte
   * is not 2.
   */
  public int[] requestCodes(final int value,final int selectedDevice){
    
    int[] returnVal = new int[1];
    
    if(sending==false){
      
      sending=true;
      
      double irCorrectionFactor = 1;
      
      String deviceId=MyAV.productTable[value][31].replace(":", "");
      String productType=MyAV.productTable[value][23];
      
      if(selectedDevice!=999){
        String categoryString=MyAV.productTable[selectedDevice][3];
        if(categoryString!=null){
          if(categoryString.equals("IR")){
            irCorrectionFactor=Double.parseDouble(MyAV.productTable[selectedDevice][38]);
          }
        }
      }
  
      String udpString0 = "6864001e636c"+deviceId + "202020202020" + productType + "202020202020";
      
      byte[] sendData0 = hexToBytes(udpString0);
      
      byte[] sendData1 = hexToBytes("686400186c73"+deviceId+"202020202020010000000000");
      
      
      // An existing socket is reused. If port 10000 cannot be bound, the call clears the flag and
      // returns {0}.
      if(NetworkState.unicastSocket==null) {
        try {
          NetworkState.unicastSocket=new DatagramSocket(10000);
        } catch (SocketException e) {
          e.printStackTrace();
          sending=false;
          return returnVal;
        }     
      }
      
      try {
        InetAddress IPAddress = InetAddress.getByName(MyAV.productTable[value][3]);                   
        DatagramPacket sendPacket = new DatagramPacket(sendData0, sendData0.length, IPAddress, 10000);
        NetworkState.unicastSocket.send(sendPacket);
        
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        
        DatagramPacket sendPacket1 = new DatagramPacket(sendData1, sendData1.length, IPAddress, 10000);
        NetworkState.unicastSocket.send(sendPacket1);
        
        // The socket is closed after the second packet and bound again below, so the receive uses
        // a fresh socket on the same local port.
        if(NetworkState.unicastSocket!=null) {
          NetworkState.unicastSocket.close();   
          NetworkState.unicastSocket=null;
        }
  
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
  
        try {
        NetworkState.unicastSocket=new DatagramSocket(10000);
        } catch (SocketException e) {
        e.printStackTrace();
        }
        
        byte[] receiveData=new byte[512];
      
        DatagramPacket receivePacket=new DatagramPacket(receiveData,receiveData.length,IPAddress,10000);
        
        NetworkState.unicastSocket.setReceiveBufferSize(512);
        
        // A timeout raises SocketTimeoutException, which is an IOException, so the call falls
        // through to return {0}.
        NetworkState.unicastSocket.setSoTimeout(10000);
        NetworkState.unicastSocket.receive(receivePacket);
        
        // Byte 23 is read as a signed byte, so a value of 0x80 or more is returned as a negative
        // number in the else branch.
        int productCode = receiveData[23];
        
        if(productCode==2) {      
          
         // learned timings follow from byte 42 as little-endian 16-bit words
         int dataLength=receiveData[24] & 0xFF;
         
         // Example: a length byte of 40 gives irLength 13. The loop reads bytes 42 to 63 as 11
         // words into slots 1..11, and slot 12 stays 0. A length byte below 16 leaves the result
         // at {0}.
         int irLength=dataLength / 2 - 7;
        
         if(irLength>0) {
           
           returnVal=new int[irLength];
           int targetIndex=0;            
           
           returnVal[0]=38000;
           
           targetIndex=1;            
           
           for(int i=42;i<dataLength+24;i+=2) {
             byte data1=receiveData[i];
             byte data2=receiveData[i+1];
             String hex1=Integer.toHexString(data1 & 0xFF);
             String hex2=Integer.toHexString(data2 & 0xFF);
             if(hex1.length()==1) {
               hex1="0"+hex1;
             }
             if(hex2.length()==1) {
               hex2="0"+hex2;
             }
             
             // Words are little-endian: bytes 0x8c then 0x01 form "018c", which is 396.
             returnVal[targetIndex]=Integer.parseInt(hex2+hex1,16);
             targetIndex+=1;       
             
           }
          
         }
         
        } else {        
          returnVal[0]=productCode;  
        }
        
        if(NetworkState.unicastSocket!=null) {
          NetworkState.unicastSocket.close();   
          NetworkState.unicastSocket=null;
        }
  
        } catch (SocketException e) {
        // Each caught failure clears the flag and returns whatever returnVal holds at that point.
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
        }
      
      sending=false;
    
    }
    
    return returnVal;
    
  }
    
  /**
   * Returns at once; the work runs on a new thread, which does nothing if another run holds the
   * flag. selectedDevice always supplies the host. A pingNumber of zero or more takes the id and
   * type from MyAV.uniqueIdList and MyAV.selectedDeviceList instead. selectedIrDevice picks the
   * correction factor, and 999 means 1.
   */
  public void sendRepeated(final int numberOfSendings,final int delayBetweenSendings,final String irString,final int selectedDevice,final int selectedIrDevice,final int pingNumber){
    
    Thread transmitThread=new Thread(){
      @Override
      public void run(){
        if(sending==false){
          
          sending=true;
          
          String deviceId;
          String productType;
          
          if(pingNumber>=0) {
            deviceId=MyAV.uniqueIdList.get(pingNumber).replace(":", "");
            productType=MyAV.selectedDeviceList.get(pingNumber);
          } else {
            deviceId=MyAV.productTable[selectedDevice][31].replace(":", "");
            productType=MyAV.productTable[selectedDevice][23];
          }
          
          System.out.println("IR==ORV==macFound=="+deviceId+" "+productType);
          
          double irCorrectionFactor=1;
          
          if(selectedIrDevice!=999){
            String categoryString=MyAV.productTable[selectedIrDevice][3];
            if(categoryString!=null){
              if(categoryString.equals("IR")){
                irCorrectionFactor=Double.parseDouble(MyAV.productTable[selectedIrDevice][38]);
              }
            }
          }
          
          // Each packet is followed by the delay plus 100 ms, e.g. 200 becomes 300. A delay of
          // zero stays zero.
          int promptTime=delayBetweenSendings;
          
          if(promptTime>0) {
             promptTime+=100;
          }
          
          String udpString0 = "6864001e636c" +deviceId+ "202020202020" + productType
              + "202020202020";
          
          
          byte[] sendData0 = hexToBytes(udpString0);
          
          if(NetworkState.unicastSocket==null) {
            try {
              // The socket is created unbound so that address reuse and broadcast are set before
              // it binds to port 10000.
              NetworkState.unicastSocket=new DatagramSocket(null);
              InetSocketAddress socketAddress=new InetSocketAddress(10000);
              NetworkState.unicastSocket.setReuseAddress(true);
              NetworkState.unicastSocket.setBroadcast(true);
              NetworkState.unicastSocket.bind(socketAddress);       
            } catch (SocketException e) {
              e.printStackTrace();
            }            
            
          }
                    
          try {
            InetAddress IPAddress = InetAddress.getByName(MyAV.productTable[selectedDevice][3]);

            // The appended "0000" adds one zero word after the scaled timings.
            String irData=scaleCodes(irString, irCorrectionFactor)+"0000";
                        
            DatagramPacket sendPacket0 = new DatagramPacket(sendData0, sendData0.length, IPAddress, 10000);

            NetworkState.unicastSocket.send(sendPacket0);
            
            for(int i=0;i<numberOfSendings;i++) {          
                            
              sequence+=1;
              altSequence+=1;
              if(sequence==255){
                sequence=1;
              }
              if(altSequence==255){
                altSequence=2;
              }

              String sequenceString=Integer.toHexString(sequence);
              String altSequenceString=Integer.toHexString(altSequence);

              if(sequenceString.length()==1) {
                sequenceString="0"+sequenceString;
              }
              if(altSequenceString.length()==1) {
                altSequenceString="0"+altSequenceString;
              }
              
              // This is a byte count, not a timing count: one timing plus the zero word is 8 hex
              // digits, so 4.
              int irTimingLength=irData.length()/2;
              
              String irPayload=toHexWord(irTimingLength, true)+irData;
              
              // In that example, irPayload starts with "0400", and irInfoLength is 20, written as
              // "1400".
              String irInfoLength=toHexWord(irTimingLength+16, true);
            
              String temp1=irInfoLength+"00000000"+irInfoLength+"0000000000000000"
              +irPayload;
              
              // When deviceId holds twelve hex digits, the big-endian irTimingLength+42 equals the
              // whole packet size. That is 24 bytes through the two counters, 18 bytes of temp1
              // before the data, and then the data. The example gives 46, written as "002e".
              String udpString2="6864" + toHexWord(irTimingLength+42, false)+"6963" + deviceId + "202020202020" // (2 bytes for size, 6 bytes for mac)
                  + cmdPrefix+ sequenceString+altSequenceString + temp1;
                             
              byte[] sendData2 = hexToBytes(udpString2);
              
              DatagramPacket sendPacket2 = new DatagramPacket(sendData2, sendData2.length, IPAddress, 10000);
              
              NetworkState.unicastSocket.send(sendPacket2);
              
              try {
                Thread.sleep(promptTime);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }              
              
            }
            
            // Closing and nulling the socket makes the next run bind the port again.
            if(NetworkState.unicastSocket!=null) {
              NetworkState.unicastSocket.close();   
              NetworkState.unicastSocket=null;
            }
            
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
          }
          
          sending=false;
  
        }
      }
    };
    transmitThread.start();
  }

}
