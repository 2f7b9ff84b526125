/*
 * Builds and shows the single-line text-entry dialog on the UI thread. It wires the OK, Cancel,
 * cancel and editor-action listeners, each of which reads the profile and item indexes kept here.
 * The dialog is stored in a static field, and the field is stored on the controller, so other code
 * can dismiss the dialog or refresh the text.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

class InputDialogTask implements Runnable {
	final KeyboardInputController controller;
	final Context context;
	final int profileIndex;
	final ComponentActivity activity;
	final int itemIndex;

	InputDialogTask(
			KeyboardInputController controller,
			Context context,
			int profileIndex,
			ComponentActivity activity,
			int itemIndex
	) {
		this.controller = controller;
		this.context = context;
		this.profileIndex = profileIndex;
		this.activity = activity;
		this.itemIndex = itemIndex;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Enter Text");
		builder.setOnCancelListener(new DialogCancelListener(this));
		// A new field replaces any earlier one on the controller. The background refresh loop
		// writes into whichever field is current.
		controller.inputField = new EditText(context);
		controller.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
		controller.inputField.setSingleLine();
		// Prefills any text already received and puts the cursor at the end, so typing appends.
		if (MyAV.keyboardText != null) {
			controller.inputField.setText(MyAV.keyboardText + "");
			controller.inputField.setSelection(controller.inputField.getText().length());
		}
		controller.inputField.setOnEditorActionListener(new EditorActionListener(this));
		builder.setPositiveButton("OK", new DialogPositiveListener(this));
		builder.setNegativeButton("Cancel", new DialogNegativeListener(this));
		builder.setView(controller.inputField);
		// Kept static so handleKeyboardState and the editor listener can dismiss it without a
		// dialog reference.
		KeyboardInputController.inputDialog = builder.create();
		KeyboardInputController.inputDialog.show();
	}
}
