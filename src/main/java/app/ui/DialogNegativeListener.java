/*
 * Handles the dialog's Cancel button. It dismisses the dialog, clears the keyboard flag and sends
 * the profile's first "KEYBOARDEXIT" command, the same as a cancel by back press.
 */
package app.ui;

import android.content.DialogInterface;

import app.control.CommandSender;

import com.ixveren.myav.MyAV;

class DialogNegativeListener implements DialogInterface.OnClickListener {
	final InputDialogTask task;

	DialogNegativeListener(InputDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		KeyboardInputController.keyboardShowing = false;
		dialog.dismiss();
		// Only the first matching row is sent, after a 200 ms pause. The break stops any later
		// "KEYBOARDEXIT" rows from firing.
		for (int i = 1; i < 400; i++) {
			if (MyAV.commandTable[task.profileIndex][2][i] == null)
				break;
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
