/*
 * Handles press, release and long press on list items that are either control-menu entries (tags
 * in brackets) or media-server entries (tags "folderId&lt&ptType"). Every event first parses the
 * view's tag and content description into shared static fields. For bracketed tags it then scans
 * the port's command table for the entry with a matching name, taking its command, title and
 * last-sent value. A press dims the view and starts longPressTask, which opens a selection or
 * track menu once more than 750 ms have passed and sets a flag so the following release does
 * nothing more. An earlier release either delegates to RequestSender, sends the next of the
 * entry's "%@"-separated values, starts playback of a track, or opens a folder.
 */
package app.click;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.control.RequestSender;
import app.dlna.ui.DlnaBrowseLoader;
import app.dlna.ui.DlnaPageLoader;
import app.dlna.ui.PlaybackMonitor;
import app.dlna.ui.PlaylistViewUpdater;
import app.dlna.ui.SelectionMenu;
import app.dlna.ui.SoapTransportSender;
import app.dlna.ui.TrackMenu;
import com.ixveren.myav.MyAV;
import app.catalog.DlnaFolderParser;
import widgets.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ItemTouchHandler implements View.OnTouchListener
{

	ComponentActivity activity;
	Context context;
	int itemIndex;

	private Handler handler;

	@Override
    public boolean onTouch(View view, MotionEvent event)
	{
		
		Integer controlPortIndex;
		// Walks down the ContextWrapper chain until an Activity is found; context ends as that
		// activity or as the innermost base context.
		activity = view.getContext() instanceof ComponentActivity ? (ComponentActivity) view.getContext() : null;
		context = view.getContext();

		while (context instanceof ContextWrapper)
		{
			if (context instanceof Activity)
			{
				activity =  (ComponentActivity) context;
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}


		
		// Kept in a shared field because longPressTask reads it after this method returns.
		MyAV.cachedVersionText = (String) view.getTag();

		String textToSend = null;
		int matchedIndex = 0;
		String tagContent = (String) view.getContentDescription();

		// Example: "3%-%12" gives port text "3" and starts the table scan at entry 12; without the
		// separator the scan starts at 0.
		if (tagContent.contains("%-%"))
		{
			String[] values = tagContent.split("%-%");
			MyAV.cachedQuaternaryText = values[0];
			itemIndex = Integer.parseInt(values[1]);
		}
		else
		{
			MyAV.cachedQuaternaryText = tagContent;
			itemIndex = 0;
		}

		MyAV.pendingMenuCommand = null;

		if (MyAV.cachedVersionText.startsWith("["))
		{
			if (MyAV.cachedQuaternaryText != null)
			{
				controlPortIndex = Integer.parseInt(MyAV.cachedQuaternaryText);
				MyAV.controlPortIndex = controlPortIndex;
			}
			MyAV.pendingMenuCommand = MyAV.cachedVersionText.replace("[", "").replace("]", "");

			// Scans until entry 400 or the first null name in column 2. Every match overwrites the
			// result, so the last match wins; with no match, matchedIndex stays 0. Column 0 is the
			// command, 8 the title and 9 the value sent last.
			while (itemIndex < 400)
			{
				if (MyAV.commandTable[MyAV.controlPortIndex][2][itemIndex] == null)
				{
					break;
				}

				if (MyAV.commandTable[MyAV.controlPortIndex][2][itemIndex].equals(MyAV.pendingMenuCommand))
				{
					matchedIndex = itemIndex;
					MyAV.pendingMenuCommand = MyAV.commandTable[MyAV.controlPortIndex][0][itemIndex];
					textToSend = MyAV.commandTable[MyAV.controlPortIndex][9][itemIndex];
					MyAV.pendingMenuTitle = MyAV.commandTable[MyAV.controlPortIndex][8][itemIndex];
				}
				itemIndex++;
			}
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				if (handler != null)
				{
					handler.removeCallbacks(longPressTask);
					handler = null;
				}

				// Cleared on each press; longPressTask sets it, and a release that finds it set
				// skips the tap action.
				MyAV.mdnsDoneFlag = false;

				MyAV.lastUdpTime = new Date().getTime();

				if(handler != null) {
					return true;
				}

				// The dimming is undone on release or cancel.
				view.setAlpha(0.5f);

				handler = new Handler();
				// The first check runs at once, and later checks repost every 250 ms.
				handler.post(longPressTask);

				break;
			}
			case MotionEvent.ACTION_UP:
			{
				view.setAlpha(1.0f);

				if (!MyAV.mdnsDoneFlag)
				{
					// When column 55 of the port's product row is set, the tap is handed to
					// RequestSender with the matched entry.
					if (MyAV.productTable[MyAV.controlPortIndex][55] != null)
					{
						RequestSender requestSender = new RequestSender();
						requestSender.send(activity, context, MyAV.controlPortIndex, matchedIndex, null, view, null, null);
					}
					else if (MyAV.cachedVersionText.startsWith("["))
					{
						// Cycles the entry's values. For "ON%@OFF%@AUTO": nothing sent yet sends
						// "ON", last "OFF" sends "AUTO", and last "AUTO" wraps to "ON". The choice
						// is stored in column 9 so the next tap advances from it.
						String[] stringArray = MyAV.pendingMenuCommand.split("%@");

						if (textToSend == null || textToSend.length() == 0)
						{
							MyAV.pendingMenuCommand = stringArray[0];
							MyAV.commandTable[MyAV.controlPortIndex][9][matchedIndex] = MyAV.pendingMenuCommand;
						}
						else
						{
							for (int i = 0, iMax = stringArray.length; i < iMax; ++i)
							{
								if (stringArray[i].equals(textToSend))
								{
									if (i == iMax - 1)
									{
										MyAV.pendingMenuCommand = stringArray[0];
										MyAV.commandTable[MyAV.controlPortIndex][9][matchedIndex] = MyAV.pendingMenuCommand;
									}
									else
									{
										MyAV.pendingMenuCommand = stringArray[i + 1];
										MyAV.commandTable[MyAV.controlPortIndex][9][matchedIndex] = MyAV.pendingMenuCommand;
									}
								}
							}
						}

						// Text between "${" and "}$" moves into currentSource and is stripped from
						// the command. The form "IMG:tv-HDMI1" loads images/tv.webp into the
						// LinearLayout nested two RelativeLayouts deep in the tapped view, and
						// leaves "HDMI1" as currentSource.
						if (MyAV.pendingMenuCommand.contains("${"))
						{
							String embeddedMarker = MyAV.regexFind("((?<=\\$\\{).*(?=\\}\\$))", MyAV.pendingMenuCommand);
							MyAV.currentSource = embeddedMarker;
							if (MyAV.currentSource != null && MyAV.currentSource.contains("IMG:"))
							{
								MyAV.currentSource = MyAV.currentSource.replace("IMG:", "");
								String[] pathParts = MyAV.currentSource.split("-");

								View imageView_S1 = ((RelativeLayout) view).getChildAt(0);
								if (imageView_S1 instanceof RelativeLayout)
								{
									View imageView_S2 = ((RelativeLayout) imageView_S1).getChildAt(0);
									if (imageView_S2 instanceof LinearLayout)
									{
										new ImageLoader().loadImage(activity, context, imageView_S2.getId(), "images/" + pathParts[0] + ".webp", null, 0.08d);
									}
								}
								MyAV.currentSource = pathParts[1];
							}
							MyAV.lastTimerTime = new Date().getTime();
							MyAV.pendingMenuCommand = MyAV.pendingMenuCommand.replace("${" + embeddedMarker + "}$", "");
						}

						if (MyAV.pendingMenuCommand != null && MyAV.pendingMenuCommand.length() > 0)
						{
							// Sends only when something is left after the marker is stripped,
							// framed by the port's prefix and suffix columns.
							CommandSender.send(activity, context, MyAV.productTable[MyAV.controlPortIndex][5] + MyAV.pendingMenuCommand + MyAV.productTable[MyAV.controlPortIndex][6], MyAV.controlPortIndex, MyAV.pendingMenuCommand, matchedIndex, view, null);
						}
					}
					else
					{
						int zoneMode = MyAV.screenMode;
						// Non-command tags are "folderId&lt&ptType"; audio or video types start
						// playback, and any other type opens a folder.
						String[] valueParams = MyAV.cachedVersionText.split("&lt&pt");

						// Example: "17&lt&ptaudioItem" gives folder "17" and type "audioItem".
						String folderNo = valueParams[0];
						String type = valueParams[1];

						if (type != null && (type.contains("audio") || type.contains("video")))
						{
							MyAV.dlnaReadyFlag = true;

							// Selects the history list whose header row prints as "[id]", with id
							// taken from the content description. A copy without the header
							// becomes the current list; with no match, the previous current list
							// stays.
							String pattern = "[" + MyAV.cachedQuaternaryText + "]";

							int listIndex = 0;
							for (ArrayList<List<String>> is : MyAV.dlnaItemListHistory)
							{
								// find the list whose first element matches the pattern
								if (is.get(0).subList(0, 1) != null && is.get(0).subList(0, 1).toString().equals(pattern))
								{
									MyAV.dlnaItemLists = new ArrayList<>(MyAV.dlnaItemListHistory.get(listIndex));
									MyAV.dlnaItemLists.remove(0);
									break;
								}
								listIndex++;
							}

							if (MyAV.dlnaItemLists != null)
							{
								// first remove all containers
								int j = MyAV.dlnaItemLists.size() - 1;
								// Walks backwards so that a removal does not shift the rows still
								// to be checked.
								while (j >= 0)
								{
									if (MyAV.dlnaItemLists.get(j).toString().contains("container"))
									{
										MyAV.dlnaItemLists.remove(j);
									}
									j--;
								}

								// find the position of the tapped item
								int k = 0;
								// k ends as the tapped item's index among the remaining rows, or
								// as the list size if its id is absent.
								for (List<String> l : MyAV.dlnaItemLists)
								{
									if (l.get(0) != null && l.get(0).equals(folderNo))
									{


										break;
									}
									k++;
								}

								// Waits, without blocking the UI thread, until the DLNA worker
								// clears its busy flag, checking every 200 ms.
								final int trackIndex = k;
								final Handler browseWaitHandler = new Handler();
								Runnable startPlayback = new Runnable()
								{
									@Override
									public void run()
									{
										if (MyAV.dlnaBrowsing)
										{
											MyAV.dlnaReadyFlag = true;
											browseWaitHandler.postDelayed(this, 200);
											return;
										}

										MyAV.dlnaReadyFlag = false;

										System.out.println("mango=== long or touch listener=");

										// Reached only once the busy flag is clear. The track is
										// set, and the playlist view is refreshed straight away
										// while monitoring waits on a Timer thread.
										new SoapTransportSender().setTransportUri(activity, context, trackIndex);

										(new Timer()).schedule(new TimerTask()
										{
											@Override
											public void run()
											{
												// start monitoring the playback status after five seconds
												PlaybackMonitor songPlaybackMonitor = new PlaybackMonitor();
												songPlaybackMonitor.startMonitoring(activity, context);
											}

										}, 5000);

										PlaylistViewUpdater playlistUpdater = new PlaylistViewUpdater();
										playlistUpdater.populatePlaylist(activity, context, true);
									}
								};
								// This first check runs synchronously; only a busy worker defers
								// it to the handler.
								startPlayback.run();
							}
						}
						else if (type != null)
						{
							// Pushes the folder id onto the level stack and records the parent
							// level's scroll offset.
							MyAV.dlnaFolderLevel++;
							MyAV.dlnaFolderIds[MyAV.dlnaFolderLevel] = folderNo;

							try
							{
								// Blocks the calling thread for 150 ms.
								Thread.sleep(150);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

							// View top minus 35% of screen height, floored at 0: top 900 on a 2000
							// px screen gives 200.
							int screenTop = view.getTop() - (int) (MyAV.screenHeightPx * 0.35);

							if (screenTop < 0)
							{
								screenTop = 0;
							}

							MyAV.dlnaItemOffsets[(MyAV.dlnaFolderLevel - 1)] = screenTop;

							// Rows already parsed for this folder are shown directly; otherwise
							// grid 50100 is cleared and the container is fetched from the server.
							ArrayList<List<String>> parentPlaylist = new DlnaFolderParser().findRow("[" + folderNo + "]");

							if (parentPlaylist != null)
							{
								new DlnaPageLoader().loadItems(activity, context, 999, parentPlaylist);

								MyAV.dlnaCurrentFolder = folderNo;
							}
							else
							{
								MyAV.dlnaCurrentFolder = folderNo;

								GridLayout gridLayout_folders = ((GridLayout) activity.findViewById(50100));
								gridLayout_folders.removeAllViews();

								new DlnaBrowseLoader().loadContainer(activity, context, folderNo, 0, 10, MyAV.dlnaFolderLevel, 0, null, null, null);
							}
						}

					}
				}

				// Any release or cancel ends the polling, whether or not a menu was shown.
				if (handler == null)
				{
					return true;
				}
				handler.removeCallbacks(longPressTask);
				handler = null;

				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				view.setAlpha(1.0f);

				if (handler == null)
				{
					return true;
				}
				handler.removeCallbacks(longPressTask);
				handler = null;
				break;
			}
		}

		// Returning false leaves each event to the view's own handling as well.
		return false;
    }

    Runnable longPressTask = new Runnable()
	{
		@Override
		public void run()
		{
			long now = new Date().getTime();
			// Because checks come every 250 ms and the test is strictly greater than 750, the menu
			// opens at the check about 1000 ms after the press. Any open popup is dismissed first.
			long elapsed = now - MyAV.lastUdpTime;

			if (elapsed > 750)
			{
				if (MyAV.cachedVersionText.startsWith("["))
				{
					if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing())
					{
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==4978");
					}

					SelectionMenu selectionMenu = new SelectionMenu();
					selectionMenu.showSelectionMenu(activity, context, MyAV.pendingMenuCommand, MyAV.controlPortIndex, MyAV.pendingMenuTitle);

				}
				else
				{
					if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing())
					{
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==4983");
					}

					TrackMenu trackMenu = new TrackMenu();
					trackMenu.showTrackMenu(activity, context, MyAV.cachedVersionText, MyAV.cachedQuaternaryText);
				}

				handler.removeCallbacks(longPressTask);
				handler = null;
				// Tells the coming release that the long press already acted.
				MyAV.mdnsDoneFlag = true;
			}
			else
			{
				handler.postDelayed(this, 250);
			}

		}
	};

}
