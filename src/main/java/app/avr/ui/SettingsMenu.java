/*
 * Replaces the main layout with a settings screen: a bar of navigation tiles next to or above a
 * scrolling panel, which SettingsMenuBuilder then fills. Display density picks the layout. Below
 * 1.0 the bar is a horizontal strip in a HorizontalScrollView; otherwise it is a vertical column
 * in a ScrollView. The panel gets id 50050 and the tiles get fixed ids counting from 50440.
 * SettingsMenuBuilder receives the chosen tile name and, when no device is selected, the general
 * tile's id. Each call sets MyAV.menuMode to 1 and raises MyAV.currentLayer by one.
 */
package app.avr.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.click.ItemClickListener;
import app.data.DialogStore;
import app.widgets.TileBuilder;

public class SettingsMenu {

	public void buildMenu(final ComponentActivity activity, final Context context,
						  final int deviceIndex, String selectTile) {


		int screenMode = 0;
		if (MyAV.lastDensityValue < 1.5) {
			screenMode = MyAV.screenMode;
		}
		MyAV.menuMode = 1;
		MyAV.currentLayer++;

		// CLEAR MAIN LAYER
		RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);
		// Clears the previous screen before the settings layer is added.
		main.removeAllViewsInLayout();

		LinearLayout layerSettings = new LinearLayout(context);

		// This uses a strict > 1 test while the tile bar below uses < 1.0. At density exactly 1.0
		// the outer layer is vertical but the tile bar takes the landscape branch.
		if (MyAV.lastDensityValue > 1) {
			layerSettings.setOrientation(LinearLayout.HORIZONTAL);
		} else {

			// portrait
			layerSettings.setOrientation(LinearLayout.VERTICAL);

		}

		layerSettings.setBackgroundColor(-2171684);

		TableRow.LayoutParams paramsSettings = new TableRow.LayoutParams(

				LinearLayout.LayoutParams.MATCH_PARENT,

				LinearLayout.LayoutParams.MATCH_PARENT);
		layerSettings.setLayoutParams(paramsSettings);
		main.addView(layerSettings);

		/*************************************************************************************************************/
		/* BUILD TILE BAR */
		/*************************************************************************************************************/

		ScrollView scrollSettingsTiles = new ScrollView(context);
		HorizontalScrollView scrollSettingsTilesH = new HorizontalScrollView(context);
		LinearLayout layerSettingsTiles = new LinearLayout(context);

		// In portrait the strip is 15% of screen height tall, for example 162 px on a 1080 px
		// screen. In landscape the column is 15% of screen width wide and full height.
		if (MyAV.lastDensityValue < 1.0) {

			// PORTRAIT
			scrollSettingsTiles.setScrollbarFadingEnabled(false);
			layerSettingsTiles.setOrientation(LinearLayout.HORIZONTAL);

			TableRow.LayoutParams paramsSettingsTiles = new TableRow.LayoutParams(

					LinearLayout.LayoutParams.MATCH_PARENT,

					(int) (MyAV.screenHeightPx * 0.15));
			layerSettingsTiles.setLayoutParams(paramsSettingsTiles);
		} else {

			// LANDSCAPE
			layerSettingsTiles.setOrientation(LinearLayout.VERTICAL);

			scrollSettingsTilesH.setScrollbarFadingEnabled(false);

			TableRow.LayoutParams paramsSettingsTiles = new TableRow.LayoutParams(

					(int) (MyAV.screenWidthPx * 0.15),

					MyAV.screenHeightPx);
			layerSettingsTiles.setLayoutParams(paramsSettingsTiles);
		}

		layerSettingsTiles.setBackgroundColor(-9276814);

		// The back tile is 8% of screen height, or 6% at low density. A 1080 px screen gives an 86
		// px tile, a 38 px icon (0.45 of the tile) and 5 px text.
		int tileSizeFuncSettings = (int) (MyAV.screenHeightPx * 0.08);


		int tileSizeTextSettings = (int) (MyAV.screenHeightPx * 0.005);

		if (MyAV.lastDensityValue < 1.0) {
			tileSizeFuncSettings = (int) (MyAV.screenHeightPx * 0.06);

		}

		// FIRST TILE
		LinearLayout tileCodeSettings = new LinearLayout(context);
		tileCodeSettings.setOrientation(LinearLayout.VERTICAL);

		// The back tile goes through ActionClickHandler with code AVHOME. The section tiles below
		// use ItemClickListener with their own section codes.
		new TileBuilder().addTile(context, new ActionClickHandler().clickListener, tileCodeSettings,

				tileSizeFuncSettings, "back", null, "AVHOME",

				"" + deviceIndex, Color.BLACK, -4936532, Color.BLACK, 255,

				(int) (tileSizeFuncSettings * 0.45), tileSizeTextSettings,

				"", 0.55);

		layerSettingsTiles.addView(tileCodeSettings);

		// Section tiles are larger: 16% of height, or 18% of width at low density. A 1080 px
		// height gives 172 px tiles with 10 px text.
		tileSizeFuncSettings = (int) (MyAV.screenHeightPx * 0.16);
		if (MyAV.lastDensityValue < 1.0) {
			tileSizeFuncSettings = (int) (MyAV.screenWidthPx * 0.18);
		}
		tileSizeTextSettings = (int) (MyAV.screenHeightPx * 0.01);

		// tile ids count up from 50440; without a device tile the display tile gets 50440
		int tileId = 50440;
		// id of the general settings tile when no device is selected, else 0
		int buttonID = 0;

		// A device tile appears only for an index below 999 whose product type in column 2 is set.
		// Index 999 means no device is selected.
		if (deviceIndex < 999) {

			String iconPath = "device_set-top-box";

			// Types not listed below keep the set-top-box icon.
			if (MyAV.productTable[deviceIndex][2] != null) {

				if (MyAV.productTable[deviceIndex][2].equals("BDP") || MyAV.productTable[deviceIndex][2].equals("CD") || MyAV.productTable[deviceIndex][2].equals("LD")) {
					iconPath = "device_bdp";
				}
				if (MyAV.productTable[deviceIndex][2].equals("AVR")) {
					iconPath = "device_avr";
				}
				if (MyAV.productTable[deviceIndex][2].equals("TV")) {
					iconPath = "device_tv";
				}
				if (MyAV.productTable[deviceIndex][2].equals("SAT") || MyAV.productTable[deviceIndex][2].equals("CABLE") || MyAV.productTable[deviceIndex][2].equals("IPTV")) {
					iconPath = "device_set-top-box";
				}

				String dialogType = MyAV.productTable[deviceIndex][2] + " " + new DialogStore().getTextForTag("dialog_settings");

				// DEVICE TILE
				LinearLayout tileCodeSettings2 = new LinearLayout(context);
				tileCodeSettings2.setOrientation(LinearLayout.VERTICAL);

				new TileBuilder().addTile(context, new ItemClickListener(), tileCodeSettings2,
						tileSizeFuncSettings, iconPath, null, "DEVICE",
						"" + deviceIndex, -16777088, -4936532, Color.BLACK, 255,
						(int) (tileSizeFuncSettings * 0.45), tileSizeTextSettings,
						dialogType, 0.55);


				// BUTTON ID SETTINGS_1 = 50440
				tileCodeSettings2.setId(tileId);
				tileId++;

				tileCodeSettings2.setGravity(Gravity.CENTER_HORIZONTAL);
				layerSettingsTiles.addView(tileCodeSettings2);

			}

		}

		/**CREATE DISPLAY SETTINGS TILE**/
		String dialogType = new DialogStore().getTextForTag("button_display_settings");

		LinearLayout tileCodeSettings3 = new LinearLayout(context);

		tileCodeSettings3.setOrientation(LinearLayout.VERTICAL);

		new TileBuilder().addTile(context, new ItemClickListener(), tileCodeSettings3,
				tileSizeFuncSettings, "screen_settings", null, "DISPLAY",
				"" + deviceIndex, -16777088, -4936532, Color.BLACK, 255,
				(int) (tileSizeFuncSettings * 0.45), tileSizeTextSettings,
				dialogType, 0.55);

		tileCodeSettings3.setId(tileId);
		tileId++;
		tileCodeSettings3.setGravity(Gravity.CENTER_HORIZONTAL);
		layerSettingsTiles.addView(tileCodeSettings3);

		/**GENERAL SETTINGS TILE**/
		dialogType = new DialogStore().getTextForTag("button_general_settings");

		LinearLayout tileCodeSettings4 = new LinearLayout(context);
		tileCodeSettings4.setOrientation(LinearLayout.VERTICAL);

		new TileBuilder().addTile(context, new ItemClickListener(), tileCodeSettings4,
				tileSizeFuncSettings, "setup", null, "GENERAL",
				"" + deviceIndex, -16777088, -4936532, Color.BLACK, 255,
				(int) (tileSizeFuncSettings * 0.45), tileSizeTextSettings,
				dialogType, 0.55);
		tileCodeSettings4.setId(tileId);
		if (deviceIndex == 999) {
			buttonID = tileId;
		}
		tileId++;
		tileCodeSettings4.setGravity(Gravity.CENTER_HORIZONTAL);
		layerSettingsTiles.addView(tileCodeSettings4);

		/**ROOM PROFILES TILE**/

		dialogType = new DialogStore().getTextForTag("button_room_profiles");

		LinearLayout tileCodeSettings8 = new LinearLayout(context);
		tileCodeSettings8.setOrientation(LinearLayout.VERTICAL);

		new TileBuilder().addTile(context, new ItemClickListener(), tileCodeSettings8,
				tileSizeFuncSettings, "icon_room_profiles", null, "PROFILES",
				"" + deviceIndex, -16777088, -4936532, Color.BLACK, 255,
				(int) (tileSizeFuncSettings * 0.45), tileSizeTextSettings,
				dialogType, 0.55);

		tileCodeSettings8.setId(tileId);

		tileCodeSettings8.setGravity(Gravity.CENTER_HORIZONTAL);
		layerSettingsTiles.addView(tileCodeSettings8);

		/**ABOUT TILE**/
		dialogType = new DialogStore().getTextForTag("button_about_myav");

		LinearLayout tileCodeSettings5 = new LinearLayout(context);
		tileCodeSettings5.setOrientation(LinearLayout.VERTICAL);
		new TileBuilder().addTile(context, new ItemClickListener(), tileCodeSettings5,
				tileSizeFuncSettings, "info", null, "ABOUT",
				"" + deviceIndex, -16777088, -4936532, Color.BLACK, 255,
				(int) (tileSizeFuncSettings * 0.45), tileSizeTextSettings,
				dialogType, 0.55);

		// About takes tileId + 1 because tileId was not advanced after the profiles tile. With a
		// device tile the ids are 50440 device, 50441 display, 50442 general, 50443 profiles and
		// 50444 about. Without a device tile each id is one lower.
		tileCodeSettings5.setId(tileId + 1);
		tileCodeSettings5.setGravity(Gravity.CENTER_HORIZONTAL);
		layerSettingsTiles.addView(tileCodeSettings5);

		// Only one of the two scrollers is used: the horizontal one at low density, the vertical
		// one otherwise.
		if (MyAV.lastDensityValue < 1.0) {
			scrollSettingsTilesH.addView(layerSettingsTiles);
			layerSettings.addView(scrollSettingsTilesH);
		} else {
			scrollSettingsTiles.addView(layerSettingsTiles);
			layerSettings.addView(scrollSettingsTiles);
		}

		/*************************************************************************************************************/
		/* BUILD SETTINGS BAR */
		/*************************************************************************************************************/

		LinearLayout layerSettingsMain = new LinearLayout(context);
		layerSettingsMain.setOrientation(LinearLayout.VERTICAL);

		layerSettingsMain.setId(50050);
		ScrollView scrollSettings = new ScrollView(context);

		scrollSettings.setBackgroundColor(-6382708);

		// The panel fills the screen in portrait. In landscape it takes the 85% of width left
		// beside the 15% tile column.
		if (MyAV.lastDensityValue < 1.0) {

			// PORTRAIT
			{
				TableRow.LayoutParams paramsSettingsMain = new TableRow.LayoutParams(

						MyAV.screenWidthPx,

						MyAV.screenHeightPx);
				layerSettingsMain.setLayoutParams(paramsSettingsMain);
			}
		} else {

			// LANDSCAPE
			TableRow.LayoutParams paramsSettingsMain = new TableRow.LayoutParams(

					(int) (MyAV.screenWidthPx * 0.85),

					MyAV.screenHeightPx);
			layerSettingsMain.setLayoutParams(paramsSettingsMain);
		}

		layerSettingsMain.setBackgroundColor(-6382708);

		TableRow.LayoutParams paramsSettingsMain2 = new TableRow.LayoutParams(

				MyAV.screenWidthPx,

				MyAV.screenHeightPx);
		scrollSettings.setLayoutParams(paramsSettingsMain2);

		scrollSettings.addView(layerSettingsMain);
		layerSettings.addView(scrollSettings);

		/*************************************************************************************************************/

		String viewIDName = selectTile;
		// With no tile given, the device section opens when a device is selected, otherwise the
		// general section.
		if (selectTile == null) {
			if (deviceIndex < 999) {
				viewIDName = "DEVICE";
			} else {
				viewIDName = "GENERAL";
			}
		}
		SettingsMenuBuilder settingsBuilder = new SettingsMenuBuilder();
		// The builder fills panel 50050 for the chosen section. buttonID is 0 unless no device is
		// selected.
		settingsBuilder.buildMenu(activity, context, deviceIndex, viewIDName, buttonID);
	}
}
