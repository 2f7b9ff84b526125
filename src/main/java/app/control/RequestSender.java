/*
 * Holds the values a SendTask resolves for one request and turns "Hx" messages into bytes. Each
 * send call starts a new SendTask thread and returns at once, so these fields are written from
 * background threads.
 */
package app.control;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.util.HexCodec;

public class RequestSender {
	
	// "Hx" values are either comma-separated hex bytes or one plain hex string
	final byte[] toByteArray(String value) {
		byte[] bytes = null;
		value = value.replace("Hx", "");
		if(value.contains(",")) {
			String[] arg = value.split(",");
			bytes = new byte[arg.length];
			for(int i = 0; i < bytes.length; i++) {
				// For "Hx0A,FF" the parts parse to 10 and 255, which are stored as the bytes 10
				// and -1.
				bytes[i] = (byte)Integer.parseInt(arg[i], 16);
			}
		}
		else {
			bytes = new HexCodec().hexToBytes(value);
		}
		return bytes;
	}
	
	String protocol = "";
	String headers = null;
	String address = null;
	String command;
	String label = "";
	String trigger;

	public void send(ComponentActivity activity,
			Context context,
			int productIndex,
			int buttonIndex,
			String command,
			final View view,
			String address,
			String headers) {

		new SendTask(this, productIndex, buttonIndex, headers, address, command, activity, context, view).start();

	}
}
