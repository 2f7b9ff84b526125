/*
 * A zero-argument callback used as the home image's tap handler; invoking it through A runs a new
 * HomeScreenRefresher with the captured activity, the context and the argument 1.
 */
package app.input;

import android.content.Context;

import androidx.activity.ComponentActivity;

import app.ui.HomeScreenRefresher;

import l5.o_2;

import y4.v_2;

final class ShowToastAction extends o_2 implements k5.a_2 {
	final ComponentActivity activity;
	final Context context;
	
	ShowToastAction(ComponentActivity activity, Context context) {
		super(0);
		this.activity = activity;
		this.context = context;
	}

	public final void showToast() {
		new HomeScreenRefresher().refreshHome(activity, context, 1);
	}

	@Override
	public Object A() {
		showToast();
		return v_2.a;
	}
}
