/*
 * Handles the OK button. It puts the typed text into the selected command template and sends it.
 * After a 200 ms pause it sends the profile's first "KEYBOARDENTER" command, then dismisses the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;

import app.control.CommandSender;

import com.ixveren.myav.MyAV;

class DialogPositiveListener implements DialogInterface.OnClickListener {
	final InputDialogTask task;

	DialogPositiveListener(InputDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String inputText = task.controller.inputField.getText().toString();
		KeyboardInputController.keyboardShowing = false;
		// Every "<inputtext>" in the template is replaced. For example, "NAME <inputtext>" with
		// "Den" typed becomes "NAME Den"; a template without the placeholder is sent unchanged.
		String command = MyAV.commandTable[task.profileIndex][0][task.itemIndex].replace("<inputtext>", inputText);
		// This call passes 9999 as the row index instead of itemIndex.
		CommandSender.send(task.activity, task.context, MyAV.productTable[task.profileIndex][5] + command + MyAV.productTable[task.profileIndex][6], task.profileIndex, command, 9999, null, null);
		for (int i = 1; i < 400; i++) {
			if (MyAV.commandTable[task.profileIndex][2][i] == null)
				break;
			if (!MyAV.commandTable[task.profileIndex][2][i].equals("KEYBOARDENTER"))
				continue;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CommandSender.send(task.activity, task.context, MyAV.productTable[task.profileIndex][5] + MyAV.commandTable[task.profileIndex][0][i] + MyAV.productTable[task.profileIndex][6], task.profileIndex, MyAV.commandTable[task.profileIndex][0][i], i, null, null);
			break;
		}
		dialog.dismiss();
		KeyboardInputController.keyboardShowing = false;
	}
}
