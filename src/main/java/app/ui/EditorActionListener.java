/*
 * Sends the typed text when the field reports an editor action, such as the soft keyboard's done
 * key. It follows the same send-then-"KEYBOARDENTER" sequence as the OK button.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import app.control.CommandSender;

import com.ixveren.myav.MyAV;

class EditorActionListener implements TextView.OnEditorActionListener {
	final InputDialogTask task;

	EditorActionListener(InputDialogTask task) {
		this.task = task;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		String inputText = task.controller.inputField.getText().toString();
		String command = MyAV.commandTable[task.profileIndex][0][task.itemIndex].replace("<inputtext>", inputText);
		CommandSender.send(task.activity, task.context, MyAV.productTable[task.profileIndex][5] + command + MyAV.productTable[task.profileIndex][6], task.profileIndex, command, 9999, null, null);
		// Dismisses through the static dialog reference, because this listener belongs to the
		// field rather than to the dialog.
		KeyboardInputController.inputDialog.dismiss();
		KeyboardInputController.keyboardShowing = false;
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

		// Returning false leaves the action unconsumed, so the field's default handling still runs
		// afterwards.
		return false;
	}
}
