package app.websocket;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;
import app.tls.KeyStoreHelper;

import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The secure (wss) twin of SocketPool: one websocket per slot (0–99), opened with the product's
 * "name,@value" headers and the device's own certificate accepted. On open it sends the start
 * messages ("delay----text[----delay----text]") and unlocks the device's command queue; incoming
 * text goes to the device's message builder. A slot's flag stays true while it connects or is
 * open.
 */
public class WebSocketPool {
    public static WebSocket[] sockets = new WebSocket[100];
    public static Boolean[] connecting = new Boolean[100];

    public WebSocketPool(final Activity activity, final Context context, final String wssurl, final int deviceId, final String message, final int currentIndex, List<String> headers) {
        if (connecting[currentIndex] != null && connecting[currentIndex]) {
            return;
        }
        connecting[currentIndex] = true;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyStoreHelper.TrustAllManager trustAll = new KeyStoreHelper.TrustAllManager(null);
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .build();
            Request.Builder request = new Request.Builder().url(wssurl);
            if (headers != null) {
                for (String header : headers) {
                    String[] pair = header.split(",@");
                    if (pair.length > 1) {
                        request.addHeader(pair[0], pair[1]);
                    }
                }
            }
            sockets[currentIndex] = client.newWebSocket(request.build(), new WebSocketListener() {
                @Override
                public void onOpen(final WebSocket webSocket, Response response) {
                    new Thread() {
                        public void run() {
                            String buffer = MyAV.productTable[deviceId][15];
                            if (buffer != null) {
                                NetworkState.messageBuilders[deviceId] = new StringBuilder(100 + Integer.parseInt(buffer));
                            }
                            if (message != null) {
                                String[] pieces = message.split("----");
                                for (int i = 0; i + 1 < pieces.length; i += 2) {
                                    try {
                                        Thread.sleep(Integer.parseInt(pieces[i]));
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    webSocket.send(pieces[i + 1]);
                                }
                            }
                            MyAV.commandQueueTable[deviceId][0][11] = "1";
                        }
                    }.start();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    if (NetworkState.messageBuilders[deviceId] != null) {
                        NetworkState.messageBuilders[deviceId].append(text);
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    connecting[currentIndex] = false;
                    sockets[currentIndex] = null;
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    connecting[currentIndex] = false;
                    sockets[currentIndex] = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            connecting[currentIndex] = false;
        }
    }
}
