/*
 * Sends one infrared command, built from constant hex strings, to a device over UDP on a
 * background thread. The command is framed by ffee and effe around a one-byte checksum and
 * converted to bytes. It is then sent from local port 9100 to port 9001 at the host in column 3 of
 * the selected MyAV.productTable row. The static sending flag makes a call that starts while
 * another send is running do nothing.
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

public class GeeklinkCodeSender {
	public static boolean sending=false;

	/**
	 * Gives two hex digits for 0..255, e.g. 10 gives "0a". Larger values come back longer, and
	 * negatives come back as eight digits.
	 */
	protected static  String toHexByte(int number){
		String hexString;
		hexString=Integer.toHexString(number); 
		if(hexString.length()==1){
			hexString="0"+hexString;
		}		
		
		return hexString;
	}
	
	/**
	 * Reads two hex digits per byte and drops an odd trailing digit. "ffee" gives {-1, -18},
	 * because Java bytes are signed.
	 */
	protected static byte[] hexToBytes(String hex){
		int counter;
		int counterBytes=0;
		byte[] buff= new byte[hex.length()/2];		
		for(counter=0;counter<hex.length()-1;counter+=2){
			buff[counterBytes]= (byte) Integer.parseInt(hex.substring(counter,counter+2),16);
			counterBytes+=1;
		}	
		return buff;
	}
	
	// sum of all bytes modulo 256, as two hex digits
	String checksum(String hex){
		int cursor=0;
		int counter;
		int checksum=0;
		// The loop reads hex.length()/2 pairs, so an odd trailing digit is ignored. Example:
		// "ff01" sums 255+1=256 and yields "00".
		for(counter=0;counter<hex.length()-1;counter+=2){
			checksum=(checksum+Integer.parseInt(hex.substring(cursor,cursor+2),16))%256; 
			cursor+=2;
		}	
		return toHexByte(checksum);
	}

	public void sendIrCode(final int numberOfSendings,final int delayBetweenSendings,final String irCode,final int selectedDevice){
		Thread transmitThread=new Thread(){
			@Override
	    	public void run(){
				if(sending==false){
					System.out.println("geeklink sending==");
					sending=true;
					try {
						// Each run binds a new socket to local port 9100 and stores it in
						// MyAV.udpSockets[2], and the send below uses it.
						MyAV.udpSockets[2]= new DatagramSocket(9100);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					String deviceName=MyAV.productTable[selectedDevice][31].replace(":", "");
					String productName=MyAV.productTable[selectedDevice][23];
					
					String brand="d17";
					String code="100000000";
					String codeAppliance="00"+toHexByte(74);
					String codeBody="149006c800830010004200110031010213141506012111221213012222212222321243211311501222221222232124321131150122222122223212432113115012222212222321243211";
					
					String irCommand=brand+code+codeAppliance+codeBody;
					System.out.println("geeklink== irCode=="+irCommand);
					// frame: ffee, payload, checksum byte, effe
					String tempBuff="ffee"+irCommand+checksum(irCommand)+"effe";
					System.out.println("geeklink==tempBuff=="+tempBuff);
			    	byte[] sendData=hexToBytes(tempBuff);					
			    	
					try {
						InetAddress IPAddress = InetAddress.getByName(MyAV.productTable[selectedDevice][3]);											
						DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, 9001);
						MyAV.udpSockets[2].send(sendPacket);				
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
					// The flag is reset after success and after a caught failure alike, so the
					// next call is not skipped.
					sending=false;
						
				}
			}
		};
		transmitThread.start();
	}

}
