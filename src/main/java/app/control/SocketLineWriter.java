/*
 * Writes a text request to a product's TCP socket through a PrintWriter. On an IOException it
 * closes that socket and calls openConnection to reconnect.
 */
package app.control;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.PrintWriter;

public class SocketLineWriter {
    public SocketLineWriter() {
    }

    /**
     * This indexes tcpSockets by productIndex alone, slot 0 block only, and a null slot returns
     * before writing.
     */
    public void writeLine(ComponentActivity activity, Context context, String req, int productIndex, boolean shutdown) {
        try {
            if (MyAV.tcpSockets[productIndex] == null) {
                return;
            }
            PrintWriter out = new PrintWriter(MyAV.tcpSockets[productIndex].getOutputStream(), true);
            out.flush();
            out.write(req);
            // checkError flushes the writer before reporting, so the request is pushed out at this
            // point. The socket is closed only when an error is reported and shutdown is true.
            if (out.checkError() && shutdown && MyAV.tcpSockets[productIndex] != null) {
                MyAV.tcpSockets[productIndex].close();
            }
        } catch (IOException e) {
            if (MyAV.tcpSockets != null && MyAV.tcpSockets[productIndex] != null) {
                try {
                    MyAV.tcpSockets[productIndex].close();
                    MyAV.openConnection(activity, context, productIndex);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            e.printStackTrace();
        }

    }
}
