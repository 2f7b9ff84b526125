/*
 * Clears the shared keyboard flag when the text-entry dialog is cancelled. It then sends the first
 * command in the active profile's table whose type column is "KEYBOARDEXIT", wrapped in that
 * product's prefix and suffix.
 */
package app.ui;

import android.content.DialogInterface;

import app.control.CommandSender;

import com.ixveren.myav.MyAV;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final InputDialogTask task;

	DialogCancelListener(InputDialogTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		KeyboardInputController.keyboardShowing = false;
		// Row 0 is skipped. The scan ends at the first null type, or after row 399, so a profile
		// with no exit row sends nothing.
		for (int i = 1; i < 400; i++) {
			if (MyAV.commandTable[task.profileIndex][2][i] == null) {
				break;
			}
			if (!MyAV.commandTable[task.profileIndex][2][i].equals("KEYBOARDEXIT"))
				continue;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CommandSender.send(task.activity, task.context, MyAV.productTable[task.profileIndex][5] + MyAV.commandTable[task.profileIndex][0][i] + MyAV.productTable[task.profileIndex][6], task.profileIndex, MyAV.commandTable[task.profileIndex][0][i], i, null, null);
			break;
		}

	}
}
