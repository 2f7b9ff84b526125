/*
 * Opens at most one web socket per slot, tracked in static arrays shared by every instance and by
 * the listener threads: sockets and connecting hold 100 slots, and counters holds one entry per
 * device ID below 20. The constructor does all its work on the calling thread, sleeps included,
 * and for SAMSUNG products with version 2014 or 2015 it first requests the socket URL, then puts
 * it into the address.
 */
package app.websocket;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import net.WebSocketClient;
import crypto.SocketUrlRequest;
import app.state.NetworkState;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SocketPool  {
    public static WebSocketClient[] sockets = new WebSocketClient[100];
    public static Boolean[] connecting = new Boolean[100];

    public static int[] counters = new int[20];

    public SocketPool(final Activity activity, final Context context, final String wssurl, final int deviceId, final String message, final int currentIndex) {

        if (connecting != null){
           // A slot never used before holds null, so it is set to false before the check below
           // unboxes it.
           if (connecting[currentIndex] == null){
               connecting[currentIndex] = false;
           }
       }

        final int currentIndexCurrent = currentIndex;//we pass this to the listener

        if (connecting[currentIndex] == false){


            // The slot is claimed before any network work, so a second call for the same slot
            // skips it. If no socket is opened below, the flag is cleared again.
            connecting[currentIndexCurrent] = true;

            // Column 7 holds the version compared with 2014 and 2016 below; without it no socket
            // is opened and the slot is released.
            String versionString = MyAV.productTable[deviceId][7];

            if (versionString != null) {

                int version = Integer.parseInt(versionString);

                if (MyAV.productTable[deviceId][0].equals("SAMSUNG") && version >= 2014 && version < 2016) {
                    NetworkState.running = true;

                    SocketUrlRequest spwss = new SocketUrlRequest();
                    spwss.request(activity, context, MyAV.productTable[deviceId][3], deviceId, MyAV.productTable[deviceId][38], MyAV.productTable[deviceId][31]);

                }

                String socketurl = wssurl;

                // Polls every 100 ms until the request stops running, pendingCount reaches 1, or
                // SocketUrlRequest has made three attempts; the placeholder is then replaced only
                // if a socket URL arrived.
                if (wssurl != null && wssurl.contains("<samsungsocketurl>")) {
                    //we need to wait for a certain time
                    while (NetworkState.running && NetworkState.pendingCount!=1 && SocketUrlRequest.attempts<3){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    if (NetworkState.socketUrl!=null){
                        socketurl = wssurl.replace("<samsungsocketurl>", NetworkState.socketUrl);
                    }


                }

                // An address that still holds the placeholder is treated like a missing one, and
                // the slot is released.
                if (socketurl != null && !socketurl.contains("<samsungsocketurl>")) {

                    System.out.println("WS===CON=OPENING WEBSOCKET!!!" + socketurl);


                    List<BasicNameValuePair> extraHeaders = Arrays.asList(
                            new BasicNameValuePair("Cookie", "session=abcd")
                    );


                    // The listener keeps the slot index and version so its callbacks update this
                    // slot and MessageThread can apply the version check.
                    sockets[currentIndexCurrent] = new WebSocketClient(URI.create(socketurl), new WebSocketListener(this, deviceId, message, currentIndexCurrent, version), extraHeaders);

                    sockets[currentIndexCurrent].connect();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    connecting[currentIndexCurrent] = false;
                }
            } else {
                connecting[currentIndexCurrent] = false;
            }
            System.out.println("WS==CONN=== IS ENDING" + currentIndex);
        }
    }
}
