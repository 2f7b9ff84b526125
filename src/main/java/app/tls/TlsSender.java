package app.tls;

import android.content.Context;

import androidx.activity.ComponentActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import static app.tls.TlsConnection.handshakeDone;
import static app.tls.TlsConnection.sockets;

public class TlsSender {
    public void send(ComponentActivity activity, Context context, String config,byte[] messageByte, int slot, String host, int port,boolean sendOIB) {
        int index = slot;
        String[] strArray = config.split("-");
        if (strArray.length>2) {
            String commType = strArray[1];
            index = Integer.parseInt(commType)+20;
        }
        if (sockets!= null) {
            Socket socket = sockets[index];
            if (socket==null ||  (socket!=null && socket.isConnected()==false) || (socket!=null && socket.isClosed())) {
                SSLSocket brokenSocket = sockets[index];
                TlsConnection connect = new TlsConnection();
                connect.connect(activity, context,config, host, slot, port,false,null);
                int t=0;
                boolean socketOpen=false;
                while (socketOpen==false && t<30){
                    if (sockets[index]!=null && sockets[index].isConnected() && sockets[index].isClosed()==false){
                        socketOpen=true;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    t++;
                }
            }
            try {
                if (handshakeDone[index]) {
                    Socket socket2 = sockets[index];
                    if (socket2!=null) {
                        OutputStream output = null;
                        try {
                            output = socket2.getOutputStream();

                        } catch (UnsupportedOperationException ex1) {
                            System.out.println("ATVA===SENDtcpSSL ERROR" + ex1);
                            ex1.printStackTrace();
                        }
                        if (output != null) {
                            output.write(messageByte);
                            output.flush();
                        }
                    }
                }

            } catch (java.io.IOException e) {
                e.printStackTrace();
                handshakeDone[index] = false;
                if (sockets[index] != null) {
                    try {
                        sockets[index].close();
                        sockets[index] = null;
                    } catch (java.io.IOException ex) {
                        ex.printStackTrace();
                    }
                }
                TlsConnection connect = new TlsConnection();
                connect.connect(activity, context, config,host, slot, port, false,null);
            }
        }
    }
}
