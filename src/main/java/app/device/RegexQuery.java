/*
 * Looks up a command by its value in MyAV.commandTable, sends it with RequestSender, polls
 * NetworkState.pendingCommands for a reply, and returns the first match of a pattern in that
 * reply, passed through ResponseTransformer when the entry names a transformer.
 */
package app.device;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.control.RequestSender;
import app.state.NetworkState;

public class RegexQuery {

	/**
	 * Blocks for up to 50 polls of 100 ms, about five seconds, and stops early once pendingCount
	 * is 1. The entry's row 1 text serves as the match pattern.
	 */
	public String queryValue(final ComponentActivity activity,final Context context,final String value, final int switchNo) {
		int responder = 9999;
		String subfolder = null;
		String sendString = null;
		String checkFor = null;
		String transformer = null;

		for (int i = 0; i < 400; i++) {
			if (MyAV.commandTable[switchNo][2][i] == null) {break;}
			if (MyAV.commandTable[switchNo][2][i].equals(value)) {
				responder = i;
				subfolder = MyAV.commandTable[switchNo][0][i];
				sendString = MyAV.commandTable[switchNo][1][i];
				transformer = MyAV.commandTable[switchNo][7][i];
				break;
			}
		}

		checkFor = sendString;

		// Clearing the slot before sending means a non-null value seen in the loop is a reply to
		// this request.
		NetworkState.pendingCommands[switchNo] = null;

		new RequestSender().send(activity, context, switchNo, responder,
				subfolder, null,null,null);

		int cycles = 0;

		while (NetworkState.pendingCommands[switchNo] == null
				&& NetworkState.pendingCount != 1 && cycles < 50) {
			cycles++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		String result = null;

		if (NetworkState.pendingCommands[switchNo] != null) {
			Matcher m;
			try {
				Pattern p = Pattern.compile(checkFor, Pattern.DOTALL);
				m = p.matcher(NetworkState.pendingCommands[switchNo]);

				if (m.find()) {
					result = m.group(0);
				}
			} catch (IllegalStateException e) {
				System.out.println("QUEST==ERROR" + e);
			}
		}

		if (result != null && transformer != null && transformer.length() > 1) {
			result = new ResponseTransformer().transformValue(transformer, result, switchNo);
		}

		return result;
	}
}
