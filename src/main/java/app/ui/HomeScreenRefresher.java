/*
 * Rebuilds the home screen on the UI thread after a popup closes. It dismisses MyAV.popupWindow,
 * redraws the current layout with MainScreenBuilder, lowers currentLayer by one and sets
 * NetworkState.pendingCount to 11, the value DeviceListScreen requires before attaching a popup.
 */
package app.ui;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;

public class HomeScreenRefresher {

	/**
	 * Must be paired with a popup that raised currentLayer; both branches lower it by one and reopen
	 * popups with the pending count at 11.
	 */
	public void refreshHome(ComponentActivity activity, Context context, int numTransports) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				System.out.println("AVRINPUTASS====HomeScreen======layout" + MyAV.currentLayout + " raltevioSEL=" + MyAV.lastLayerIndex);

				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
				}

				if (MyAV.currentLayout != 999) {
					// Column 17 of the current product row receives the type held in column 2.
					MyAV.productTable[MyAV.currentLayout][17] = MyAV.productTable[MyAV.currentLayout][2];

					MyAV.screenState = 0;
					MyAV.pendingAction = null;
					MyAV.refreshFlag = 1;

					// Spins until another thread clears MyAV.busy, setting refreshFlag on each
					// pass.
					while (MyAV.busy == true) {
						MyAV.refreshFlag = 1;
					}

					// pendingCount holds 9 while the screen is rebuilt, so popups are not attached
					// until it returns to 11.
					NetworkState.pendingCount = 9;

					if (MyAV.currentLayout != 999) {

						if (MyAV.currentLayer == 1) {

							try {
								Thread.sleep(80);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// At depth 1, the first of product rows 0 to 19 whose column 2 is AVR
							// or AMP becomes the current layout; if there is none, currentLayout
							// is unchanged.
							for (int x = 0; x < 20; x++) {
								String da = MyAV.productTable[x][2];
								if (da != null && (da.equals("AVR") || MyAV.productTable[x][2].equals("AMP"))) {
									MyAV.currentLayout = x;
									MyAV.productTable[MyAV.currentLayout][17] = MyAV.productTable[MyAV.currentLayout][2];
									break;
								}
							}

							// Clears columns 13 and 15 of that layout's queued commands, stopping
							// at the first empty slot or after 200.
							for (int x = 0; x < 200; x++) {
								if (MyAV.commandQueueTable[MyAV.currentLayout][x][0] != null) {
									MyAV.commandQueueTable[MyAV.currentLayout][x][13] = "";
									MyAV.commandQueueTable[MyAV.currentLayout][x][15] = null;
								} else {
									break;
								}
							}

							MyAV.productTable[MyAV.currentLayout][22] = "";
							MyAV.inputIndex = 0;
							MyAV.appActive = true;

							MainScreenBuilder homeB = new MainScreenBuilder();
							homeB.buildScreen(activity, context, MyAV.currentLayout, numTransports);

						} else {
							MainScreenBuilder homeB = new MainScreenBuilder();
							homeB.buildScreen(activity, context, MyAV.currentLayout, numTransports);
							MyAV.refreshFlag = 1;
						}
					}

					MyAV.homeShown = 1;
					// When currentLayout is 999 on this path, this indexes past the 100-row product
					// table.
					MyAV.productTable[MyAV.currentLayout][27] = "";
					MyAV.currentLayer--;
					MyAV.menuMode = 0;
					NetworkState.pendingCount = 11;

				} else {
					MyAV.currentLayer--;
					MyAV.menuMode = 0;
					NetworkState.pendingCount = 11;
				}
			}
		});
	}
}
