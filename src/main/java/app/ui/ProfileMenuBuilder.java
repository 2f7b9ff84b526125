/*
 * Shows a dropdown for choosing a profile when more than one exists. Each entry pairs a label with
 * a command and the caller's grid position, and the current profile is passed as the selection.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import app.avr.ui.DropdownMenu;
import app.click.ActionClickHandler;
import app.data.DialogStore;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;

public class ProfileMenuBuilder {

	public void showProfileMenu(Activity activity, Context context, int country, LinearLayout layout, int gridPosition) {
		int profileCount = MyAV.profileNameList.size();
		if (profileCount > 1) {
			ArrayList<String> labels = new ArrayList<>();
			ArrayList<String> commands = new ArrayList<>();
			ArrayList<String> params = new ArrayList<>();

			// SKIP takes slot 0, so each list index matches its profile index. For example,
			// profiles A, B, C give labels SKIP, B, C and commands SKIP, PROFILE-1, PROFILE-2.
			labels.add("SKIP");
			commands.add("SKIP");
			params.add(gridPosition + "");

			for (int i = 1; i < profileCount; i++) {
				labels.add(MyAV.profileNameList.get(i));
				commands.add("PROFILE-" + i);
				params.add(gridPosition + "");
			}

			// 10000 is passed through to the dropdown unchanged.
			new DropdownMenu().setup(activity, context, layout, new DialogStore().getTextForTag("dialog_profile"), labels, null, commands, params, MyAV.currentProfile, new ActionClickHandler().clickListener, 10000);
		}

	}
}
