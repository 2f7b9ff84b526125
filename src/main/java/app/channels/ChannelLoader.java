/*
 * Turns one product row's channel list, read from a SQLite channels table, into the shared
 * MyAV.codeTable and then into a scrolling button strip. loadChannels starts a worker thread built
 * by ChannelLoadThread. That thread waits until no other load or import is running, then picks the
 * user database or a per-device one. It may first import an app list from a fetched URL or the
 * passed JSON. It then queries the rows, sorts them by user order and pads the table back to 999
 * entries before posting the drawing and filtering work to the UI thread. State is shared through
 * MyAV statics (codeTable, dlnaItemCount, pendingNameList, pendingValueList, productTable) and the
 * static loading flag, which is held from the wait loop until the UI runnable finishes or an early
 * return clears it.
 */
package app.channels;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.IrDatabaseHelper;
import app.state.NetworkState;
import app.state.ObservableScrollView;
import app.click.ButtonHighlightHolder;
import app.click.DragDropListener;
import app.click.RemoteKeyClickListener;
import app.net.TimedHttpGet;
import app.data.ProductsTableReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Loads the channel list for one product row on a background thread, fills MyAV.codeTable and
 * the genre and language filter lists, then builds the channel strip, bin, favourite star and
 * renumber pad on the UI thread.
 */
public class ChannelLoader {

	/**
	 * Shared across all loaders so that only one load runs at a time. It is set before the table
	 * is filled and cleared once the UI work has run.
	 */
	public static volatile boolean loading = false;

	/**
	 * Returns at once; all database and UI work happens on the thread that ChannelLoadThread
	 * builds and this method starts.
	 */
	public void loadChannels(final ComponentActivity activity, final Context context, final int row, final int importUserChannels, final JSONArray arr) {//arr is from apps json

		Thread loadChannelThread = ChannelLoadThread(row, importUserChannels, context, activity, arr);

		loadChannelThread.start();

	}

	/**
	 * Builds but does not start the worker thread; the caller must call start, as loadChannels
	 * does.
	 */
	private Thread ChannelLoadThread(final int row, final int importUserChannels, final Context context, final ComponentActivity activity, final JSONArray arr) {
		Thread loadChannelThread = new Thread() {

			public void run() {

				// Waits in 500 ms steps while an import or another load is running. If
				// NetworkState.pendingCount drops to 1 or less while waiting, the thread gives up
				// without loading.
				while (true) {
					// Locking on the class makes the check of both flags and the setting of
					// loading one step, so two loaders polling at once cannot both pass.
					synchronized (ChannelLoader.class) {
						if (!ChannelImporter.importing && !loading) {
							loading = true;// only allow one load at a time
							break;
						}
					}

					if (NetworkState.pendingCount <= 1) {
						return;

					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the loop keeps polling and is not
						// ended by it.
						e.printStackTrace();
					}

				}

				// Set in the wait loop above. The early returns below clear it again.

				String tableName = MyAV.productTable[row][9];
				// A leading $ marks a per-device channel database; replace removes every $ in the
				// value, so "$tv" becomes the column name "tv".
				if (tableName != null && tableName.startsWith("$")) {
					tableName = tableName.replace("$", "");
				}

				// Default database file, kept unless column 9 starts with $.
				String dbfile = "user_channels";

				if (MyAV.productTable[row][9] == null) {
					loading = false;
					return;
				}

				if (MyAV.productTable[row][9].startsWith("$")) {

					if (MyAV.productTable[row][31] == null) {
						loading = false;
						return;
					}
					// Colons are stripped from column 31 to form the file name, so "AA:BB:CC"
					// gives device_channels_AABBCC.
					String deviceId = MyAV.productTable[row][31].replace(":", "");
					dbfile = "device_channels_" + deviceId;

					File file = new File(MyAV.filesPath + "databases/" + dbfile);
					// A per-device database must already exist on disk; otherwise the load ends
					// and clears the flag.
					if (!file.exists()) {

						loading = false;
						return;
					}
				}

				// Only this branch refills codeTable; with any other value the sort and drawing
				// below reuse whatever codeTable and dlnaItemCount already hold.
				if (importUserChannels == 1) {

					IrDatabaseHelper mDbHelper1 = new IrDatabaseHelper(context, dbfile, null, 1);

					ProductsTableReader reader = new ProductsTableReader();
					// chanCols holds the column names of the channels table, or null, and decides
					// which optional columns go into the query.
					List<String> chanCols = reader.read(activity, context, "channels", mDbHelper1);

					// dlnaItemCount is used as the row cursor while filling codeTable. It later
					// becomes the number of loaded rows, and later code relies on it for that
					// count.
					MyAV.dlnaItemCount = 0;
					// codeTable is fixed at 999 rows. A query that returns more rows than that
					// would overrun it.
					MyAV.codeTable = new String[999][20];
					MyAV.pendingNameList = new ArrayList<String>();

					Boolean hasReqLang = false;
					Boolean hasApps = false;
					String reqLangCol = "";
					String appsWhere = "";
					String appName = "";

					// Column 33 acts as a marker list; when it contains APPLIST an APPS_ column
					// named after the product is expected, for example "My_TV%" gives APPS_MyTV.
					if (MyAV.productTable[row][33] != null && MyAV.productTable[row][33].contains("APPLIST")) {

						// we have apps - first check if the apps column exists
						appName = MyAV.productTable[row][1].replace("%", "");
						appName = appName.replace("_", "");
						Boolean foundAppsRecords = true;
						String field = "APPS_" + appName;
						if (chanCols != null) {

							if (!chanCols.contains(field)) {
								foundAppsRecords = false;
							}

						} else {
							foundAppsRecords = false;
						}

						// if no apps column, read url and import

						if (!foundAppsRecords) {

							System.out.println("apps NOT___________FOUND for" + row);

							String url = null;
							String proxy = null;

							String nameToReplace = "";
							String paramsToReplace = "";
							String replaceNameList = "";

							// Scans at most 400 command slots of this row and stops at the first
							// slot with no name; the first $APPLIST or ?APPLIST entry found also
							// ends the scan.
							for (int i = 0; i < 400; i++) {

								if (MyAV.commandTable[row][2][i] == null) {
									break;
								}

								if (MyAV.commandTable[row][2][i].equals("$APPLIST")) {
									url = MyAV.commandTable[row][0][i];
									// The <controlip> placeholder is filled with the address in
									// productTable column 3.
									url = url.replace("<controlip>", MyAV.productTable[row][3]);

									nameToReplace = MyAV.commandTable[row][1][i];
									paramsToReplace = MyAV.commandTable[row][7][i];
									replaceNameList = MyAV.commandTable[row][10][i];
									if (replaceNameList != null) {
										String cookie = MyAV.productTable[row][38];
										if (cookie != null) {
											// The stored cookie is put into the request parameters
											// passed as the third argument to fetch.
											replaceNameList = replaceNameList.replace("<cookie>", cookie);
										}
									}
									if (MyAV.commandTable[row][13][i] != null) {
										proxy = MyAV.commandTable[row][13][i];
									}
									break;

								}

								if (MyAV.commandTable[row][2][i].equals("?APPLIST")) {

									if (arr != null) {

										System.out.println("APP==apps loading json apps" + row);

										String jsonRoot = MyAV.commandTable[row][7][i];
										app.data.ChannelImporter ci1 = new app.data.ChannelImporter();
										// The JSON path from command column 7 is split on "----"
										// into its parts before being handed to the importer with
										// the passed array.
										String[] jsonSplit = jsonRoot.split("----");

										String resi = ci1.importUserChannels(context, activity, row, null, null, null, arr, jsonSplit, i);
										if (resi != null) {

											System.out.println("APP==resi===" + MyAV.productTable[row][33]);
											// APPLIST is appended only when absent, so repeated
											// imports do not add the marker again.
											if (!MyAV.productTable[row][33].contains("APPLIST")) {
												MyAV.productTable[row][33] = MyAV.productTable[row][33] + "APPLIST,";
											}
											ChannelLogoLoader cll = new ChannelLogoLoader();
											String logoName = "user_channels";
											cll.resizeChannelLogos(activity, context, row, logoName);
										}

									}
									break;

								}

							}

							if (url != null) {

								String result = null;

								// proxied lists are not fetched here
								if (proxy == null) {
									// The third argument carries the cookie-filled parameters from
									// command column 10; "15000" is the timeout string passed to
									// TimedHttpGet.
									result = new TimedHttpGet().fetch(url, "", replaceNameList, "15000");
								}

								if (result != null) {

									// The entities are replaced before import. "&amp;" becomes the
									// word "and", not "&".
									result = result.replace("&apos;", "'");
									result = result.replace("&amp;", "and");

									app.data.ChannelImporter ci = new app.data.ChannelImporter();

									// A non-null result from the importer is taken as success and
									// triggers the logo resize for the user_channels set.
									String resi = ci.importUserChannels(context, activity, row, result, nameToReplace, paramsToReplace, null, null, 0);
									if (resi != null) {

										ChannelLogoLoader cll = new ChannelLogoLoader();

										cll.resizeChannelLogos(activity, context, row, "user_channels");
									}

								}

							}

						} else {
							System.out.println("APP===apps___________FOUND");
						}

						// reload columns
						reader = new ProductsTableReader();
						// Columns are read again because the import above may have added the APPS_
						// column.
						chanCols = reader.read(activity, context, "channels", mDbHelper1);

						if (chanCols != null) {
							System.out.println("APP==chanCols===" + chanCols);
							// add apps column
							if (chanCols.contains("APPS_" + appName)) {
								// The OR clause also selects app rows whose list column is NULL,
								// and reqLangCol adds the apps column to the SELECT so those rows
								// still get an id.
								appsWhere = " OR APPS_" + appName + " IS NOT NULL";
								reqLangCol = ", APPS_" + appName;
								hasApps = true;

							}

						}

					}

					String langReq = "";

					if (chanCols != null && chanCols.contains("language")) {
						langReq = ",language";
						hasReqLang = true;
					}

					if (tableName != null) {

						System.out.println("APP==crowName" + tableName);

						String tName = "";
						if (MyAV.productTable[row][1] != null) {
							tName = MyAV.productTable[row][1].replace("%", "");
						}
						tName = tName.replace("_", "");

						// When the configured column is literally "apps", the list column is the
						// apps column itself, so the extra apps SELECT and WHERE parts are dropped
						// and the type and genre filters reset to ALL.
						if (tableName.equals("apps")) {

							// apps list
							tableName = "APPS_" + tName;
							hasApps = false;
							MyAV.productTable[row][29] = "ALL";
							MyAV.productTable[row][28] = "ALL";
							reqLangCol = "";
							appsWhere = "";

						}

						// If the list column is absent, no query runs, dlnaItemCount stays 0 and
						// codeTable ends up empty after the copy below.
						if (chanCols != null && chanCols.contains(tableName)) {

							MyAV.pendingNameList = new ArrayList<String>();
							MyAV.pendingValueList = new ArrayList<String>();
							// Both filter lists start with ALL so the pickers always offer an
							// unfiltered choice.
							MyAV.pendingNameList.add("ALL");
							MyAV.pendingValueList.add("ALL");

							Boolean hasStationid = false;
							String stidStr = "";

							if (chanCols.contains("stationid")) {
								hasStationid = true;
								stidStr = ",stationid";
							}

							int hasStationNum = 0;
							if (chanCols.contains("stationnum")) {
								stidStr += ",stationnum";
								hasStationNum = 1;
							}

							// Result columns are 0 list column, 1 name, 2 userorder, 3 genre, 4
							// logo, 5 type, 6 paytv, 7 visible, 8 scaled, 9 _id, then language,
							// the apps column, stationid and stationnum when present. ORDER BY
							// -column DESC gives ascending numeric order (1, 2, 10 rather than 1,
							// 10, 2) and puts NULL rows, such as app rows, last.
							String sql = "SELECT " + tableName + ",name,userorder,genre,logo,type,paytv,visible,scaled,_id" + langReq + reqLangCol + stidStr + " FROM channels WHERE  " + tableName + " IS NOT NULL " + appsWhere + " ORDER BY -" + tableName + " DESC";

							SQLiteDatabase db1 = mDbHelper1.getReadableDatabase();

							Cursor c1 = db1.rawQuery(sql, null);

							int count = c1.getCount();
							if (count > 0) {
								while (MyAV.dlnaItemCount < count) {
									c1.moveToPosition(MyAV.dlnaItemCount);

									// The list column value is the default station id; the apps
									// column or stationnum may replace it below.
									String stationId = c1.getString(0);

									// an app row has no value in the list column, use the apps column
									if (hasApps && stationId == null) {
										if (!hasReqLang) {

											// Without a language column the apps column is result
											// index 10; with one it moves to 11.
											stationId = c1.getString(10);
										} else {
											stationId = c1.getString(11);
										}
									}

									MyAV.codeTable[MyAV.dlnaItemCount][1] = c1.getString(1);
									String userOrder = c1.getString(2);// order
									if (userOrder != null) {
										MyAV.codeTable[MyAV.dlnaItemCount][2] = userOrder + "";
									} else {
										// A NULL userorder falls back to the row position, so the
										// third row gets "2".
										MyAV.codeTable[MyAV.dlnaItemCount][2] = MyAV.dlnaItemCount + "";
									}

									MyAV.codeTable[MyAV.dlnaItemCount][3] = c1.getString(3);// genre
									MyAV.codeTable[MyAV.dlnaItemCount][4] = c1.getString(4);// logo
									MyAV.codeTable[MyAV.dlnaItemCount][5] = c1.getString(5);
									MyAV.codeTable[MyAV.dlnaItemCount][6] = c1.getString(6);
									MyAV.codeTable[MyAV.dlnaItemCount][7] = c1.getString(7);
									// Indexes 8 and 9 are swapped against the query: codeTable[8]
									// holds _id and codeTable[9] holds the scaled flag that the
									// drawing code reads as the picture flag.
									MyAV.codeTable[MyAV.dlnaItemCount][8] = c1.getString(9);
									MyAV.codeTable[MyAV.dlnaItemCount][9] = c1.getString(8);
									MyAV.codeTable[MyAV.dlnaItemCount][10] = tableName;

									if (hasReqLang) {
										MyAV.codeTable[MyAV.dlnaItemCount][11] = c1.getString(10);
									}

									// When the apps column is selected it comes before stationid,
									// so the stationid and stationnum offsets move by one. These
									// overrides run with or without a language column.
									int stOff = hasApps ? 1 : 0;
									// stationnum is read only when stationid is also present; it
									// then replaces the station id in slot 0.
									if (hasReqLang) {

										if (hasStationid) {

											MyAV.codeTable[MyAV.dlnaItemCount][12] = c1.getString(11 + stOff);
											if (hasStationNum == 1) {
												stationId = c1.getString(12 + stOff);
											} else {
												if (hasStationNum == 1) {
													stationId = c1.getString(11 + stOff);

												}
											}

										}
									} else {
										if (hasStationid) {

											MyAV.codeTable[MyAV.dlnaItemCount][12] = c1.getString(10 + stOff);
											if (hasStationNum == 1) {
												stationId = c1.getString(11 + stOff);
											} else {
												if (hasStationNum == 1) {
													stationId = c1.getString(10 + stOff);

												}
											}

										}
									}

									MyAV.codeTable[MyAV.dlnaItemCount][0] = stationId;// station id

									// pendingNameList gathers each distinct genre, including null,
									// for the genre filter.
									if (!MyAV.pendingNameList.contains(MyAV.codeTable[MyAV.dlnaItemCount][3])) {
										MyAV.pendingNameList.add(MyAV.codeTable[MyAV.dlnaItemCount][3]);
									}

									if (hasReqLang && MyAV.codeTable[MyAV.dlnaItemCount][11] != null && !MyAV.pendingValueList.contains(MyAV.codeTable[MyAV.dlnaItemCount][11])) {
										// A comma list such as "en,fr" adds en and fr separately
										// to the language filter list.
										if (MyAV.codeTable[MyAV.dlnaItemCount][11].contains(",")) {

											String[] langList = MyAV.codeTable[MyAV.dlnaItemCount][11].split(",");

											for (int g = 0; g < langList.length; g++) {

												if (!MyAV.pendingValueList.contains(langList[g])) {

													MyAV.pendingValueList.add(langList[g]);

												}

											}

										} else {

											MyAV.pendingValueList.add(MyAV.codeTable[MyAV.dlnaItemCount][11]);

										}
									}

									MyAV.dlnaItemCount++;

								}

								// After the loop, dlnaItemCount equals the row count. The drawing loop
								// below uses it as the number of rows.
								MyAV.dlnaItemCount = count;

							}

							c1.close();

						}

						mDbHelper1.close();

					}

				}

				// Trims the table to the loaded row count so the sort sees no empty 999-row
				// padding.
				MyAV.codeTable = Arrays.copyOf(MyAV.codeTable, MyAV.dlnaItemCount);

				// Tables of seven rows or fewer keep the query order.
				if (MyAV.codeTable != null && MyAV.codeTable.length > 7) {

					Arrays.sort(MyAV.codeTable, new Comparator<String[]>() {
						@Override
						public int compare(final String[] entry1, final String[] entry2) {

							if (entry1[2] != null && entry2[2] != null) {
								// Order values are parsed with Integer.valueOf, so codeTable[2]
								// must be a decimal integer; rows with a null order sort after all
								// numbered rows.
								if (Integer.valueOf(entry1[2]) < Integer.valueOf(entry2[2])) {
									return -1;
								}
								if (Integer.valueOf(entry1[2]) > Integer.valueOf(entry2[2])) {
									return 1;
								}
							} else {
								if (entry1[2] != null && entry2[2] == null) {
									return -1;
								}
								if (entry1[2] == null && entry2[2] != null) {
									return 1;
								}

							}
							return 0;

						}
					});
				}

				// Pads back to 999 entries with null rows so index-based writes elsewhere keep
				// fitting.
				MyAV.codeTable = Arrays.copyOf(MyAV.codeTable, 999);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (MyAV.productTable[row][30] == null) {
							// A missing column 30 defaults to "freeview".
							MyAV.productTable[row][30] = "freeview";

						}
						// A type filter of NONE empties the strip instead of drawing it.
						if (MyAV.productTable[row][29] != null && MyAV.productTable[row][29].equals("NONE")) {

							LinearLayout ChLayout = (LinearLayout) activity.findViewById(50038);
							if (ChLayout != null) {

								// The strip is rebuilt only when this row is the layout on screen;
								// otherwise only the loading flag is cleared.
								if (MyAV.currentLayout == row) {
									ChLayout.removeAllViewsInLayout();
									ChLayout.removeAllViews();
								}
							}

						} else {

							// The strip height is 10% of the screen height, or 9% when
							// MyAV.lastDensityValue is below 1. Each button is 4:3. For example, a 1080
							// px high screen gives h = 108 and w = 144.
							double dbRatio = 0.1;
							if (MyAV.lastDensityValue < 1.0d) {
								dbRatio = 0.09;
							}

							LinearLayout ChLayout = (LinearLayout) activity.findViewById(50038);
							if (ChLayout != null) {

								if (MyAV.currentLayout == row) {
									ChLayout.removeAllViewsInLayout();
									// The strip spans 90% of the screen width and dbRatio of its
									// height, pinned bottom left.
									RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.90d), (int) (MyAV.screenHeightPx * dbRatio)));
									linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
									linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
									ChLayout.setGravity(Gravity.CENTER);

									LinearLayout linearRow = new LinearLayout(context);

									linearRow.setId(50099);
									linearRow.setOrientation(LinearLayout.HORIZONTAL);
									linearRow.setGravity(Gravity.CENTER);

									ObservableScrollView scroll = new ObservableScrollView(context);
									scroll.setId(50035);
									scroll.setHorizontalScrollBarEnabled(false);

									scroll.setScrollViewListener(new ChannelScrollHandler().scrollListener);

									int h = (int) (MyAV.screenHeightPx * dbRatio);
									int w = (int) (h * (4.0 / 3.0));

									linearRow.setOnDragListener(new ChannelDragListener());

									ChLayout.setLayoutParams(linearParams);

									scroll.setOnTouchListener(new ChannelDragListener());

									ChLayout.addView(scroll);
									scroll.addView(linearRow);

									// add bin
									LinearLayout trash = new LinearLayout(context);
									// The bin is hidden until a drag shows it; it is 20% of screen
									// width wide and 35% of screen height tall, or 20% on
									// low-density screens.
									Bitmap bmp = MyAV.loadBitmap("bin_icon_with_rubbish", MyAV.filesPath + "images/bin_icon_with_rubbish.webp");

									trash.setBackgroundDrawable(new BitmapDrawable(bmp));

									if (MyAV.lastDensityValue < 1.0d) {
										trash.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.2), (int) (MyAV.screenHeightPx * 0.2)));
									} else {
										trash.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.2), (int) (MyAV.screenHeightPx * 0.35)));

									}
									trash.setOnDragListener(new DragDropListener());
									trash.setVisibility(View.INVISIBLE);
									trash.setId(50036);

									RelativeLayout mainlay = (RelativeLayout) activity.findViewById(50001);

									mainlay.addView(trash);

									LinearLayout fav = new LinearLayout(context);
									Bitmap bmp1 = MyAV.loadBitmap("favstar", MyAV.filesPath + "images/favstar.webp");

									fav.setBackgroundDrawable(new BitmapDrawable(bmp1));

									fav.setOnDragListener(new DragDropListener());

									fav.setVisibility(View.INVISIBLE);
									fav.setId(50039);

									// The favourite star is square, 35% of screen height per side
									// (20% on low density), so a 1080 px screen gives 378 px.
									int w1 = (int) (MyAV.screenHeightPx * 0.35);
									if (MyAV.lastDensityValue < 1.0d) {
										w1 = (int) (MyAV.screenHeightPx * 0.2);
									}
									android.widget.RelativeLayout.LayoutParams numParams1 = new RelativeLayout.LayoutParams(w1, w1);

									numParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

									mainlay.addView(fav);

									fav.setLayoutParams(numParams1);

									// add num pad
									LinearLayout numPad = new LinearLayout(context);
									numPad.setId(50048);
									numPad.setVisibility(View.INVISIBLE);
									numPad.setOrientation(LinearLayout.VERTICAL);

									numPad.setOnDragListener(new DragDropListener());
									// The renumber pad takes 30% of screen width by 40% of screen
									// height at the right edge and holds a square keypad image
									// above its label.
									RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams((int) (MyAV.screenWidthPx * 0.3), (int) (MyAV.screenHeightPx * 0.4));

									numParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

									numPad.setLayoutParams(numParams);

									LinearLayout numPad1 = new LinearLayout(context);

									bmp1 = MyAV.loadBitmap("anumpad", MyAV.filesPath + "images/anumpad.webp");

									numPad1.setBackgroundDrawable(new BitmapDrawable(bmp1));
									numPad1.setGravity(Gravity.CENTER_HORIZONTAL);
									double ratio = 0.3;
									// On low-density screens the keypad square is sized from width
									// (25%), otherwise from height (30%).
									if (MyAV.lastDensityValue < 1.0d) {
										ratio = 0.25;
										numPad1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * ratio), (int) (MyAV.screenWidthPx * ratio)));
									} else {
										numPad1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenHeightPx * ratio), (int) (MyAV.screenHeightPx * ratio)));

									}
									numPad1.setGravity(Gravity.CENTER);
									numPad.addView(numPad1);

									TextView renumText = new TextView(context);
									renumText.setTypeface(MyAV.tf3, Typeface.NORMAL);
									renumText.setTextColor(Color.WHITE);
									if (MyAV.lastDensityValue < 1.0d) {
										renumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.02));
									} else {
										renumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.038));
									}
									renumText.setText("Renumber");
									renumText.setGravity(Gravity.CENTER);
									numPad.addView(renumText);
									mainlay.addView(numPad);

									if (MyAV.codeTable != null && MyAV.codeTable.length > 5) {

										if (MyAV.productTable[row][29] == null) {
											MyAV.productTable[row][29] = "";
										}
										if (MyAV.productTable[row][28] == null) {
											MyAV.productTable[row][28] = "";
										}
										if (MyAV.productTable[row][43] == null) {
											MyAV.productTable[row][43] = "";
										}

										int count1 = 0;
										int bList = 0;

										// Walks the dlnaItemCount loaded rows; a row with a null
										// genre gets no button and does not advance bList.
										while (MyAV.dlnaItemCount > count1) {

											if (MyAV.codeTable[count1][3] != null) {
												LinearLayout buttonLayout = new LinearLayout(context);

												TextView text1 = new TextView(context);

												text1.setText(MyAV.codeTable[count1][1]); // channel name

												text1.setTextColor(Color.BLACK);

												text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.02));// channel list text

												text1.setGravity(Gravity.CENTER);

												buttonLayout.setLayoutParams(new TableRow.LayoutParams(w, h));

												String imageName = " ";

												// The picture flag in slot 9 must be "1" for the
												// logo name to be used; otherwise the tag starts
												// with a single space.
												String pictureExists = MyAV.codeTable[count1][9];

												if (pictureExists != null && pictureExists.equals("1")) {
													imageName = MyAV.codeTable[count1][4]; // image name
												}

												String appUrl = MyAV.codeTable[count1][5];
												if (appUrl != null && appUrl.equals("APP")) {
													// The tag packs image, action, station id and row
													// index separated by ---, for example
													// "logo1.png---CHSEND---101---3"; app rows use
													// CHSENDAPP and append the channel name.
													buttonLayout.setTag(imageName + "---CHSENDAPP---" + MyAV.codeTable[count1][0] + "---" + count1 + "---" + MyAV.codeTable[count1][1]);

												} else {
													buttonLayout.setTag(imageName + "---CHSEND---" + MyAV.codeTable[count1][0] + "---" + count1);

												}

												buttonLayout.setClickable(true);

												// The content description carries the product row
												// number for the click and drag handlers.
												buttonLayout.setContentDescription(row + "");

												// Button ids run from 440 upward in strip order,
												// counting only rows that got a button.
												buttonLayout.setId(bList + 440);
												buttonLayout.setBackgroundResource(android.R.drawable.btn_default);
												buttonLayout.setOnLongClickListener(new ChannelDragListener());
												buttonLayout.setOnTouchListener(new ButtonHighlightHolder().touchListener);
												buttonLayout.setGravity(Gravity.CENTER);
												buttonLayout.setOnClickListener(new RemoteKeyClickListener());
												buttonLayout.addView(text1);

												linearRow.addView(buttonLayout);
												// hide

												if (MyAV.productTable[row][29] != null && MyAV.productTable[row][28] != null) {

													if (MyAV.codeTable[count1][7] != null) {
														if (MyAV.codeTable[count1][7].equals("0")) {
															buttonLayout.setVisibility(View.GONE);
														}

														if (!MyAV.productTable[row][29].equals(MyAV.codeTable[count1][5]) && !MyAV.productTable[row][29].equals("ALL")) {
															buttonLayout.setVisibility(View.GONE);
														}
														// Under FAVS the type check above has already hidden
														// the row, because no type equals FAVS, so only rows
														// with visible "2" come back.
														if (MyAV.productTable[row][29].equals("FAVS") && MyAV.codeTable[count1][7].equals("2")) {
															buttonLayout.setVisibility(View.VISIBLE);
														}

														if (MyAV.productTable[row][29].equals("HD")) {
															if (MyAV.codeTable[count1][1].contains(" HD") && !MyAV.codeTable[count1][7].equals("0")) {
																buttonLayout.setVisibility(View.VISIBLE);
															} else {
																buttonLayout.setVisibility(View.GONE);
															}
														}

														if (!MyAV.codeTable[count1][3].equals(MyAV.productTable[row][28]) && !MyAV.productTable[row][28].equals("ALL")) {
															buttonLayout.setVisibility(View.GONE);
														}

														if (MyAV.codeTable[count1][11] != null) {
															// The language check compares the whole stored
															// string, so a row with "en,fr" is hidden under an
															// "en" filter.
															if (!MyAV.codeTable[count1][11].equals(MyAV.productTable[row][43]) && !MyAV.productTable[row][43].equals("ALL")) {
																buttonLayout.setVisibility(View.GONE);
															}
														}
													}
													bList++;

												}
											}

											count1++;
										}

										Bundle bundle = new Bundle();
										Message msg = new Message();
										bundle.putString("My Key", "");
										msg.setData(bundle);

										ChannelOrderSaver channelOrderSaver = new ChannelOrderSaver();

										// Channel order is saved through ChannelOrderSaver only
										// after the buttons are in place, with 500 passed as the
										// delay.
										channelOrderSaver.scheduleUpdate(activity, context, 500);// save channel order

									}// end if checking that string array is larger than 5

								}

							}

						}

						// Cleared once the strip is drawn, so the next load cannot reset the
						// table while it is read here.
						loading = false;
					}
				});

			}
		};
		return loadChannelThread;
	}

}
