/*
 * Writes raw bytes to the TCP socket at slot productIndex + subProductIndex * 20; for example,
 * product 3 with sub-index 1 uses slot 23. A missing or unconnected socket makes the call do
 * nothing. On an IOException it shuts down and closes that socket, sets productTable column 34 to
 * "0", and starts ConnectionStarter to reconnect to the given address.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.DataOutputStream;
import java.io.IOException;

public class TcpWriter {

    public TcpWriter() {
    }

    public void writeTcp(ComponentActivity activity, Context context, byte[] bytes, String address, int productIndex, int subProductIndex) {
        int socketIndex = productIndex + subProductIndex * 20;

        try {
            DataOutputStream outputStream;
            if (MyAV.tcpSockets != null && MyAV.tcpSockets[socketIndex] != null &&
                    MyAV.tcpSockets[socketIndex].isConnected()) {
                outputStream = new DataOutputStream(MyAV.tcpSockets[socketIndex].getOutputStream());
                // An empty array skips the write but is still flushed.
                if (bytes.length > 0) {
                    outputStream.write(bytes, 0, bytes.length);
                }

                outputStream.flush();
            }
        } catch (IOException e) {
            try {
                if (MyAV.tcpSockets[socketIndex] != null) {
                    MyAV.tcpSockets[socketIndex].shutdownInput();
                    MyAV.tcpSockets[socketIndex].shutdownOutput();
                    MyAV.tcpSockets[socketIndex].close();
                }

                MyAV.productTable[productIndex][34] = "0";
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            new ConnectionStarter().startThread(activity, context, productIndex, "TCP", subProductIndex, address);
        }

    }
}
