/*
 * Runs a pairing exchange with a device listed in MyAV.productTable. startPairing launches a
 * PairingTask thread. Unless the static pairingInProgress flag is already set, that thread derives
 * a 16-character identifier from MyAV.deviceUuid and builds two hex-encoded messages that embed
 * the local IPv4 address. It then starts a PairingServer thread and multicasts both messages 100
 * ms apart. The server accepts connections on a fixed port; on a request containing "GET" it sends
 * an HTTP reply, fetches a pairing reply from the device's login URL, stores the parsed value in
 * productTable column 38, saves it and rebuilds the main screen on the UI thread. The server
 * clears pairingInProgress when it stops.
 */
package app.pairing2;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import app.state.NetworkState;
import app.net.UrlRequester;
import app.ui.MainScreenBuilder;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.discovery2.MulticastSender;

import app.util.HexCodec;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AppleTvPairer  {

	/**
	 * Static, so it is shared by every pairer: the task sets it before starting its server and
	 * only the server's run resets it, so tasks started meanwhile return without doing anything.
	 */
	public static boolean pairingInProgress = false;
	public boolean finished = false;



	/**
	 * Returns at once; i is the row of MyAV.productTable whose column 3 gives the device address
	 * and whose columns 31 and 38 are saved after pairing.
	 */
	public void startPairing(ComponentActivity componentActivity, Context context, int i) {
		new PairingTask(this,i,componentActivity,context).start();
	}



	class PairingTask extends Thread {


		final AppleTvPairer pairer;

		final int index;

		final ComponentActivity activity;

		final Context context;

		PairingTask(AppleTvPairer pair,int i,ComponentActivity activity,Context context){
			this.pairer = pair;
			this.index = i;
			this.activity = activity;
			this.context = context;
		}


		@Override
		public void run() {
			if(pairingInProgress == false){
                pairingInProgress = true;
				String ip =MyAV.productTable[index][3];

				ip = ip.replace("/","");

				System.out.println("APPLETV== ip"+ip);

				// At least 16 characters must remain after the dashes are removed, or substring
				// throws; pairGUID is the hex of those 16 characters' bytes, which is 32 hex
				// digits when they are ASCII.
				String newGuid = MyAV.deviceUuid.replace("-","");
				String subNewGuid = newGuid.substring(0, 16);
				String pairGUID = HexCodec.bytesToHex(newGuid.substring(0, 16).getBytes());

				//local IP as eight hex digits
				String ipM = MyAV.localIpAddress.replace(".", "-");
				String[] ipParts = ipM.split("-");
				String message1hex = "";
				String m1hex0 = Integer.toHexString(Integer.valueOf(ipParts[0]));
				if (m1hex0.length() == 1)
					m1hex0 = "0" + m1hex0;
				message1hex += m1hex0;
				String m1hex1 = Integer.toHexString(Integer.valueOf(ipParts[1]));
				if (m1hex1.length() == 1)
					m1hex1 = "0" + m1hex1;
				message1hex += m1hex1;
				String m1hex2 = Integer.toHexString(Integer.valueOf(ipParts[2]));
				if (m1hex2.length() == 1)
					m1hex2 = "0" + m1hex2;
				message1hex += m1hex2;
				String m1hex3 = Integer.toHexString(Integer.valueOf(ipParts[3]));
				if (m1hex3.length() == 1)
					m1hex3 = "0" + m1hex3;
				message1hex += m1hex3;

				// The dashed address goes in with a length prefix ("192-168-1-5" has length 11),
				// followed by its bytes in hex; the eight address digits close the message.
				String message1 =
						"000084000000000100000000" +
								HexCodec.intToHex(ipM.length()) +
								HexCodec.bytesToHex(ipM.getBytes()) +
								"056c6f63616c000001800100000e0f0004" +
								message1hex;
				System.out.println("APPLETV== flush== " + message1);
				UrlRequester urlRequester = new UrlRequester();
				ArrayList<Object> postParams = new ArrayList<Object>();

				String s = "DvNm=MyAV(" + MyAV.deviceModel + ")";


				String s2 = "RemNm=MyAV(" + MyAV.deviceModel + ")";

				int zoneMode = MyAV.screenMode;
				String message2 = "0000840000000004000000000d5f746f7563682d72656d6f7465";
				message2 += "045f746370056c6f63616c00000c00010000119400";
				// Two length fields precede pairGUID: the identifier length plus 3, then the
				// length itself, which gives 19 and 16 for the 16-character identifier.
				message2 += HexCodec.intToHex(subNewGuid.length() + 3) + HexCodec.intToHex(subNewGuid.length())+
						pairGUID + "c00cc0300021800100000078000800000000fe92c030c030001080010000119400";
				String message2b = "";
				String m2m = HexCodec.bytesToHex(s.getBytes());
				String m2s = HexCodec.bytesToHex(s2.getBytes());
				message2b = "0a52656d563d313030303009447654793d6950"
						+ "6f640b52656d4e3d52656d6f746509747874766572733d3115"
						+ "506169723d3030303030303031";
				// The device-name hex is prefixed with its byte count, which is hex length / 2, so
				// "DvNm=MyAV(X)" gives 12; m2len is computed after this step, so it also counts
				// that prefix.
				message2b = HexCodec.intToHex(m2m.length() / 2) + m2m + message2b;
				String m2len = HexCodec.intToHex(message2b.length() / 2);


				message2 += m2len + message2b +"c03000018001000000780004"
						+ message1hex;
				System.out.println("APPLETV==msgA2==" + message2);
				PairingServer pairingServer = new PairingServer(this,subNewGuid,ip);

				pairingServer.start();
				MulticastSender udpsend = new MulticastSender();
                // Message one is sent, then message two after 100 ms, then there is another 100 ms
                // pause; an interrupt during a pause is only logged.
                udpsend.send(message1,null);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
				new MulticastSender().send(message2,null);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}

		}

		class PairingServer extends Thread{

			final PairingTask task;

			final String guid;
			final String ip;
			PairingServer(PairingTask task, String guid,String ip){

				this.task = task;

				this.guid = guid;
				this.ip = ip;

			}


			@Override
			public void run()   {

				Socket theSocket;
				ServerSocket serverSoc = null;
				try {
					// If binding fails, the outer catch logs it and the code below still resets
					// pairingInProgress.
					serverSoc = new ServerSocket(65170, 100);

					System.out.println("APPLETV== == SERVER SOCK STARTED: ");
					StringBuilder  sb;
					String ava4k = "grtgrgt";


					boolean gotPin = false;
					try {
					// accept blocks, so a change of NetworkState.pendingCount to 1 is only seen
					// after the next connection arrives.
					while(NetworkState.pendingCount != 1 && !gotPin ) {
						byte[] buffer = new byte[1201];

						System.out.println("APPLETV== WAITING FOR MESS: ");
						sb = new StringBuilder();
						theSocket = serverSoc.accept();
						// One read fills the buffer from index 1 and may return fewer than 800
						// bytes; the copy below reads slots 0 to 799, so the string always starts
						// with a zero character.
						theSocket.getInputStream().read(buffer, 1, 800);

						for (int i3 = 0; i3 < 800; ++i3)
							sb.append((char) buffer[i3]);
						String data = sb.toString();
						System.out.println("APPLETV== == SERVER SOCK HAS MESSAGE: " +
								sb.toString().replace(ava4k, "").replace("\n", "") + ":::");

						if (data.contains("GET")) {


							String ts = "MyAV("+MyAV.deviceModel+")";

							String hx = HexCodec.bytesToHex(ts.getBytes());

							// guid is placed among the hex digits as it stands, so its 16
							// characters must themselves be hex digits and become 8 bytes; each
							// length field is a byte count, that is, hex length / 2.
							String msgOK = "636d706700000008" +
									guid +
									"636d6e6d000000" +
									HexCodec.intToHex(hx.length() / 2)+ hx +
									"636d747900000007416e64726f6964";


							int msgollen = msgOK.length() / 2;
							String msgsend_df = "636d7061000000" + HexCodec.intToHex(msgOK.length() / 2)+ msgOK;

							System.out.println("APPLETV== ==SERVER SOCK EIS A POST SENDING reply" +
									msgsend_df);


							String header = "HTTP/1.1 200 OK \r\n" +
									"content-length: " + (msgsend_df.length() / 2) +
									" \r\n" +
									"content-type: application/x-dmap-tagged\r\n" +
									"Connection: keep-alive\r\n" +
									"\r\n";

							ByteBuffer bb = ByteBuffer.allocate(header.length() + (msgsend_df.length() / 2));

							bb.put(header.getBytes());
							bb.put(HexCodec.hexToBytes(msgsend_df));


							String replyHex = HexCodec.bytesToHex(bb.array());

							System.out.println("APPLETV== ==SERVER SOCK EIS A POST SENDING reply" +
									replyHex);

							theSocket.getOutputStream().write(bb.array());

							ArrayList<String> headers = new ArrayList<String>();
							UrlRequester urlRequester = new UrlRequester();

							headers.add("Viewer-Only-Client,@1");
							headers.add("Client-DAAP-Version,@3.10");

							List<List<String>> resp =   urlRequester.request(null,"http://"+ip+":3689/login?pairing-guid=0x"+guid,headers,null,
									"GET",null,"",0,true);

							List<String> respStrings = (List<String>)resp.get(0);
							String pw =     respStrings.get(0);




							System.out.println("APPLETV== pairing reply "+pw);
							if(pw != null) {


								// A match at index 0 or 1 is treated as absent; otherwise the 8
								// hex digits that start 16 digits after the match are parsed, so
								// "0000abcd" gives 43981, which is stored in column 38 as decimal.
								int pinStart = pw.indexOf("6D6C6964");
								if(pinStart > 1) {
									System.out.println("APPLETV== pairing reply "+pw);
									pinStart += 16;
									String mlidHex = pw.substring(pinStart).substring(0,8);
									System.out.println("APPLETV== pairing reply mlidHex"+mlidHex);
									System.out.println("APPLETV== pairing reply mlidHex LEN=="+mlidHex.length());

									long mlid = Long.parseLong(mlidHex,16);

									NetworkState.messageBuilders[task.index].append(HexCodec.bytesToHex(pw.getBytes()));

									MyAV.productTable[task.index][38] = ""+mlid;

									MyAV.saveUserInfo(task.activity
											, task.context
											, "AUTHCOOKIE"
											, MyAV.productTable[task.index][31]
											, MyAV.productTable[task.index][38]);									gotPin = true;
									// The auto-discovery setting is written to the "UserInfo"
									// preferences only when it changes; commit writes
									// synchronously on this thread.
									if (MyAV.mdnsAutoDiscovery != 1) {
										MyAV.mdnsAutoDiscovery = 1;
										SharedPreferences settings = task.activity.getSharedPreferences("UserInfo", 0);

										SharedPreferences.Editor editor = settings.edit();
										editor.putInt("MDNSAUTODISCOVERY", MyAV.mdnsAutoDiscovery);

										editor.commit();
									}
									// Rebuilding the screen touches views, so it is posted to the
									// UI thread.
									task.activity.runOnUiThread(new PairingDoneRunnable());

								}
							}

						}


					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				} catch (IOException e) {
						System.out.println("TT==SERVER SOCK error "+e.getMessage());
						e.printStackTrace();

					}
				// Closing releases the port so a later pairing can bind it again; the flag is
				// cleared last.
				if (serverSoc != null) {
					try {
						serverSoc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				pairingInProgress = false;





			}

			/**
			 * Runs on the UI thread: it sets NetworkState.pendingCount to 11 and rebuilds the main
			 * screen from MyAV.currentLayout.
			 */
			class PairingDoneRunnable implements Runnable {

				@Override
				public void run() {
					RelativeLayout relativeLayout = task.activity.findViewById(R.id.main);
					NetworkState.pendingCount = 11;
					MainScreenBuilder mainScreenBuilder = new MainScreenBuilder();


					mainScreenBuilder.buildScreen(task.activity,task.context,MyAV.currentLayout,0);
				}
			}
		}
	}
}
