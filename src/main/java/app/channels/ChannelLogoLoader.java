/*
 * Rescales channel logos to a fixed box sized from the screen and saves them as WebP files, on a
 * low-priority background thread. It reads the channels table rows still marked scaled='0' one by
 * one. Each logo comes from a local bitmap, from its own URL, or from a shared server image for
 * well-known apps; it is fitted onto the box and written under the files path, and then the row is
 * marked scaled. NetworkState.connected serves as a busy flag around the run, and the
 * RESIZECHANLOGOS preference stays at 1 until a run ends with no error.
 */
package app.channels;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixveren.myav.MyAV;

import app.state.IrDatabaseHelper;
import app.state.NetworkState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ChannelLogoLoader {
	
	String channelDbName;

	/**
	 * Returns at once, because the work runs on a new thread. product indexes MyAV.productTable
	 * for the control address, and table names the database opened through IrDatabaseHelper.
	 * Nothing happens when NetworkState.connected is already true, so a call made while a run is
	 * active is dropped rather than queued.
	 */
	public void resizeChannelLogos(final Activity act, final Context con, final int product, final String table) {
		if (!NetworkState.connected) {
			NetworkState.connected = true;
			channelDbName = "user_channels";

			final Thread loadRemote = new Thread(new Runnable() {
				@Override
				public void run() {

					android.os.Process.setThreadPriority(19);

					// Marks the resize as pending and stores that in UserInfo before any work
					// starts, so a run that stops part way leaves RESIZECHANLOGOS at 1.
					MyAV.resizeChannelLogos = 1;

					final SharedPreferences.Editor startEditor = act.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE).edit();
					startEditor.putInt("RESIZECHANLOGOS", MyAV.resizeChannelLogos);
					startEditor.commit();

					Boolean errorhappened = false;

					try {
						MyAV.lastPingTime = 0;

						IrDatabaseHelper openhelper;
						openhelper = new IrDatabaseHelper(con, table, null, 1);
						SQLiteDatabase dbread = openhelper.getReadableDatabase();

						Cursor dirqueryread = dbread.rawQuery("SELECT logo,type,_id,name" + " FROM channels WHERE  scaled='0'", null);

						int num_elements = dirqueryread.getCount();
						if (num_elements > 0) {

							int finalsizebox_bg_height;

							// Box height is 12% of the screen height in landscape and 14% of the
							// width in portrait, and the box width is that height times 4/3. For
							// example, a 1080-pixel-high landscape screen gives a height of
							// (int)129.6 = 129 and a width of about 172.
							if (MyAV.screenWidthPx > MyAV.screenHeightPx) {
								finalsizebox_bg_height = (int) (MyAV.screenHeightPx * 0.12);
							} else {
								finalsizebox_bg_height = (int) (MyAV.screenWidthPx * 0.14);
							}

							double resampleHeight;
							resampleHeight = finalsizebox_bg_height;

							int finalsizebox_bg_width = (int) (resampleHeight * 1.3333333333333333);

							double resampleWidth;
							resampleWidth = finalsizebox_bg_width;

							// Target width-to-height ratio, about 1.333. It is compared exactly
							// with each logo's ratio to choose between fitting the logo into the
							// box and stretching it.
							double chan_wh_actualratio = resampleWidth / resampleHeight;

							int updtoggle = 0;

							for (int i = 0; i < num_elements; i++) {

								dirqueryread.moveToPosition(i);

								Boolean ignore = false;

								// Column indexes follow the SELECT order: 0 logo, 1 type (read and
								// discarded), 2 _id, 3 name.
								String channelLogoName = dirqueryread.getString(0);

								String channelName = dirqueryread.getString(3);

								dirqueryread.getString(1);

								String status = "";

								String channelLogo;
								String localName;
								Boolean loadremoteBmp = false;
								Boolean loadlocalBmp = false;

								if (channelLogoName != null) {

									if (channelLogoName.startsWith("file://")) {
										channelLogoName = channelLogoName.replace("file://", "");
										localName = channelName.toLowerCase(Locale.US).replace(" ", "");
										localName = localName.replace("+", "");
										localName = localName.replace(".jpg", "");
										localName = localName.replace(".gif", "");
										localName = localName.replace("'", "");
										localName = localName.replace("/", "");
										channelLogo = ", logo='" + localName + "'";
										loadlocalBmp = true;
									} else {
										localName = channelLogoName;
										channelLogo = "";
									}

									// Remote URLs may carry placeholders. <controlip> becomes the
									// product's control address, and <mac--id> becomes the
									// deviceIpList entry at the position of id in uniqueIdList. An
									// unknown id leaves the placeholder as it is.
									if (channelLogoName.startsWith("http")) {

										// strip non-breaking spaces
										channelLogoName = channelLogoName.replace("\u00a0", "");

										channelLogoName = channelLogoName.replace("<controlip>", MyAV.productTable[product][3]); 
										if (channelLogoName.contains("<mac--")) {
											
											String inStr2 = MyAV.regexFind("(?<=<mac--)(.*?((?=>)))", channelLogoName); 
											int currPos = MyAV.uniqueIdList.indexOf(inStr2);
											if (currPos >= 0) {
												String macValue = MyAV.deviceIpList.get(currPos);
												if (macValue != null)
													channelLogoName = channelLogoName.replace("<mac--" + inStr2 + ">", macValue);
											}
										}
										localName = channelName.toLowerCase(Locale.US).replace(" ", "");
										localName = localName.replace("+", "");
										localName = localName.replace(".jpg", "");
										localName = localName.replace(".gif", "");
										localName = localName.replace("'", "");
										localName = localName.replace("/", "");
										channelLogo = ", logo='" + localName + "'";
										loadremoteBmp = true;
									}
								} else {
									localName = null;
									channelLogo = "";
								}

								// Set before each row is tried and cleared only after a successful
								// write. An exception thrown while handling a row therefore
								// reaches the outer catch with the error still recorded.
								errorhappened = true;

								int chanid = dirqueryread.getInt(2);

								// Rows with no logo are skipped and stay scaled='0', which the
								// recount after the loop treats as an unfinished run.
								if (channelLogoName == null) {
									continue;
								}

								String countryName = "country_" + MyAV.countryCode.toLowerCase(Locale.US);
								act.getResources().getIdentifier(countryName, "drawable", act.getPackageName());

								if (updtoggle == 0)
									updtoggle = 1;
								else
									updtoggle = 0;

								String images_path = "https://www.logo-host.example/app/chan/" + channelLogoName + ".webp";

								if ((loadremoteBmp 
										|| loadlocalBmp)
								 && (localName != null) && channelName != null) {

									// Names are normalised before matching, so 'Prime_Video'
									// becomes 'primevideo'. Each app check below overrides the one
									// before and forces a server download, so a name matching
									// several apps gets the last match.
									channelName = channelName.toLowerCase(Locale.US).replace("+", "");
									channelName = channelName.replace("_", "");
									channelName = channelName.replace(" ", "");

									// well-known apps use a shared logo from the server
									if ((channelName.contains("youtube")) || (localName.contains("youtube"))) {
										images_path = "https://www.logo-host.example/app/chan/app_youtube.webp"; 							
										loadremoteBmp = true;
										loadlocalBmp = false;
									} else {
										// Without a known app name, the logo's own path or URL is
										// used.
										images_path = channelLogoName;
									}
									if ((channelName.contains("iplayer")) || (localName.contains("iplayer"))) {
										images_path = "https://www.logo-host.example/app/chan/app_bbc_iplayer.webp"; 							
										loadremoteBmp = true;
										loadlocalBmp = false;
									}

									if ((channelName.contains("netflix")) || (localName.contains("netflix"))) {
										images_path = "https://www.logo-host.example/app/chan/app_netflix.webp"; 							
										loadremoteBmp = true;
										loadlocalBmp = false;
									}

									if ((channelName.contains("amazonvideo")) || (localName.contains("amazonvideo"))
											||
											(channelName.contains("primevideo")) || (localName.contains("primevideo"))) {

										images_path = "https://www.logo-host.example/app/chan/app_amazon_instant_video.webp"; 	
										loadremoteBmp = true;
										loadlocalBmp = false;
									}

									if ((channelName.contains("spotify")) || (localName.contains("spotify"))) {

										images_path = "https://www.logo-host.example/app/chan/app_spotify.webp"; 							
										loadremoteBmp = true;
										loadlocalBmp = false;
									}

									if ((channelName.contains("bbcsport")) || (localName.contains("bbcsport"))) {
										images_path = "https://www.logo-host.example/app/chan/app_bbc_sport.webp"; 							
										loadremoteBmp = true;
										loadlocalBmp = false;
									}

									if ((channelName.contains("nowtv")) || (localName.contains("nowtv"))) {
										images_path = "https://www.logo-host.example/app/chan/app_now_tv.webp"; 							
										loadremoteBmp = true;
										loadlocalBmp = false;
									}

								}

								// Logos with neither flag set pass only through the extension
								// test, which the default server URL always meets.
								if ((images_path != null)
										&& ((images_path.contains(".webp"))
												|| (images_path.contains(".png"))
												|| (images_path.contains(".jpg"))
												|| (loadremoteBmp == true) || (loadlocalBmp == true))) {
									
									// Downloaded logos are filed under applogos/, both on disk and
									// in the logo column written back to the row.
									if (loadremoteBmp) {
										localName = "applogos/" + localName;
										channelLogo = ", logo='" + localName + "'";
									}

									final File cardPic;
									cardPic = new File(MyAV.filesPath + "channellogos/" + localName + ".webp");
									// Opening the stream creates or empties the target file before
									// any image is fetched.
									final FileOutputStream str = new FileOutputStream(cardPic);

									Bitmap bmImg = null;

									int timeoutConnection = 3000;
									int timeoutSocket = 3000;

									// Downloads use 3-second connect and read timeouts, and the
									// response is buffered whole. Only a status line of exactly
									// 'HTTP/1.1 200 OK' is accepted. When execute throws a
									// protocol or timeout error, status stays empty and fails that
									// check too. Other I/O errors end the whole run in the outer
									// catch.
									if (loadlocalBmp == false) {

										InputStream is = null;

										HttpParams httpParameters = new BasicHttpParams();

										HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

										HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
										HttpClient httpClient = new DefaultHttpClient(httpParameters);

										final HttpGet httpGet = new HttpGet(images_path);

										try {
											HttpResponse response = httpClient.execute(httpGet);
											HttpEntity entity = response.getEntity();
											BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
											is = b_entity.getContent();
											final StatusLine line = response.getStatusLine();

											status = line.toString();
										} catch (final ClientProtocolException e) {
											System.out.println("error1 on :" + channelLogoName);
											
											errorhappened = true;

											e.printStackTrace();
											ignore = errorhappened;

										} catch (final SocketTimeoutException e) {
											System.out.println("error timeout :" + channelLogoName);
											
											errorhappened = true;
											e.printStackTrace();
											ignore = errorhappened;
										}

										if (status == null) {
											ignore = true;
											errorhappened = ignore;
										}

										if (status != null) {
											if (!status.equals("HTTP/1.1 200 OK")) {
												errorhappened = true;
												ignore = errorhappened;
											}
										}

										if (!ignore) {
											bmImg = BitmapFactory.decodeStream(is);
											is.close();
										} else {
											bmImg = null;
										}

										if (bmImg == null) {
											errorhappened = true;
											System.out.println("error3 on :" + channelLogoName);
											str.close();
											ignore = errorhappened;
										}
									}

									if (loadlocalBmp) {
										// Local logos are read through MyAV.loadBitmap, and a null
										// result skips the row.
										bmImg = MyAV.loadBitmap("applogos/" + localName, channelLogoName);
										if (bmImg == null)
											ignore = true;
									}

									if (ignore) {
										errorhappened = true;
									} else {

										int sizebox_bg_height = bmImg.getHeight();
										double sizebox_bg_width_r = bmImg.getWidth();
										double sizebox_bg_height_r = sizebox_bg_height;

										double actualratio = sizebox_bg_width_r / sizebox_bg_height_r;

										// Density 0 is Bitmap.DENSITY_NONE, so the bitmap is
										// handled at its pixel size without density scaling.
										bmImg.setDensity(0);

										Bitmap resizedBitmap;

										if ((loadremoteBmp || loadlocalBmp) && (chan_wh_actualratio != actualratio)) {

											Bitmap canvasBitmap;

											int tx1;
											int ty1;

											// fit the logo inside the box, centred on a black background
											if (actualratio < chan_wh_actualratio) {

												int ww = (int) (resampleHeight * actualratio);

												canvasBitmap = Bitmap.createScaledBitmap(bmImg, ww, finalsizebox_bg_height, true);

												tx1 = (finalsizebox_bg_width - ww)/2;
												ty1 = 0;

											} else {

												int hh = (int) (resampleWidth * (sizebox_bg_height_r / sizebox_bg_width_r));

												canvasBitmap = Bitmap.createScaledBitmap(bmImg, finalsizebox_bg_width, hh, true);

												ty1 = (finalsizebox_bg_height - hh)/2;
												tx1 = 0;

											}

											final Bitmap acbBuffer = Bitmap.createBitmap(finalsizebox_bg_width, finalsizebox_bg_height, canvasBitmap.getConfig());
																																												
											final Canvas canvas = new Canvas(acbBuffer);

											canvasBitmap.getPixel(15, canvasBitmap.getHeight() / 4);

											canvas.drawColor(Color.BLACK);

											canvas.drawBitmap(canvasBitmap, tx1, ty1, null);

											resizedBitmap = Bitmap.createScaledBitmap(acbBuffer, finalsizebox_bg_width, finalsizebox_bg_height, true);
										} else {
											// Logos whose ratio already matches the box, and
											// server logos with neither flag set, are stretched
											// straight to the box size.
											resizedBitmap = Bitmap.createScaledBitmap(bmImg, finalsizebox_bg_width, finalsizebox_bg_height, true);
										}

										// Writes the box-sized bitmap as WebP at quality 100.
										resizedBitmap.compress(Bitmap.CompressFormat.WEBP, 100, str); 

										errorhappened = false;

										if (!ignore) {
											SQLiteDatabase dbwrite = openhelper.getWritableDatabase();

											// Marks the row as done. When channelLogo is
											// non-empty, it also rewrites the row's logo column to
											// the local key.
											dbwrite.execSQL("UPDATE channels SET scaled = '1'" + channelLogo + " WHERE _id=" + chanid); 

										}

									}
								}
							}

							// any channel still unscaled means this run did not finish
							openhelper = new IrDatabaseHelper(con, table, null, 1);
							// Recounts unscaled rows with a fresh helper. Any that remain, from
							// skipped, failed or logo-less rows, mark the run as failed, so the
							// pending preference stays at 1.
							dirqueryread = openhelper.getReadableDatabase().rawQuery("SELECT logo,type,_id,name" + " FROM channels WHERE  scaled='0'", null);
							if (dirqueryread.getCount() > 0) { 
								errorhappened = true;
							}
							dirqueryread.close();
							openhelper.close();
						}

						dirqueryread.close();
						openhelper.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

					System.out.println("chid=" + "errorhappened" + errorhappened);

					// Only a run that ends without error clears the pending flag, both in memory
					// and in UserInfo. When no unscaled rows existed, errorhappened is still
					// false, so the flag is cleared as well.
					if (errorhappened == false) {
						System.out.println("chid=" + "SETTING PREFR");
						MyAV.resizeChannelLogos = 0;
						
						final SharedPreferences mySharedPreferences = act.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
						final SharedPreferences.Editor myEditor = mySharedPreferences.edit();
						myEditor.putInt("RESIZECHANLOGOS", MyAV.resizeChannelLogos);
						myEditor.commit();
					}

					MyAV.lastSelectedProduct = product;
					// Releases the busy flag, also after an exception, so the next call can start
					// a new run.
					NetworkState.connected = false;

				}

			});
			loadRemote.start();

		}
	}
}
