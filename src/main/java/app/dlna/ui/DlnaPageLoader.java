/*
 * Rebuilds the media grid (view id 50100) from a list of entry rows on a new background thread. It
 * loads the three type icons, sets the shared text-size fields in MyAV and the icon bounds, and
 * clears and configures the grid through UI-thread posts. It then hands each usable row to a fresh
 * ContainerItemOpener, which posts its own button. Finally it may ask ScrollPositioner to scroll
 * view 50103 to a saved offset.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridLayout;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class DlnaPageLoader {

    /**
     * The posted runnables read both fields when they run, not when they are posted.
     */
    int itemCount = 0;
    GridLayout gridLayout;

    public void loadItems(final Activity activity, final Context context,final int portsCount, final ArrayList<List<String>> songInfoList) {
        new Thread() {
            @Override
            public void run() {
                BitmapDrawable folderIcon, audioIcon, videoIcon;
                Bitmap tempbitmap;

                tempbitmap = MyAV.loadBitmap("folder_icon", MyAV.filesPath + "images/folder_icon.webp");
                folderIcon = new BitmapDrawable(tempbitmap);
                tempbitmap = MyAV.loadBitmap("music_icon", MyAV.filesPath + "images/music_icon.webp");
                audioIcon = new BitmapDrawable(tempbitmap);
                tempbitmap = MyAV.loadBitmap("video_icon", MyAV.filesPath + "images/video_icon.webp");
                videoIcon = new BitmapDrawable(tempbitmap);

                // These sizes are stored in shared fields that buttons later use as text sizes.
                // For a screen height of 1920, indicatorOffset is 44 and indicatorWidth is 28, or
                // 34 when lastDensityValue >= 1.
                MyAV.indicatorOffset = (int) (MyAV.screenHeightPx * 0.023);
                if (MyAV.lastDensityValue < 1) {
                    MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.015);
                } else {
                    MyAV.indicatorWidth = (int) (MyAV.screenHeightPx * 0.018);
                }
                int Width = (int) (MyAV.screenWidthPx * 0.09);
                System.out.println("screenwidth=" + MyAV.screenWidthPx + " iconwidth" + (int) (MyAV.screenWidthPx * 0.07));
                int Height = (int) (MyAV.screenHeightPx * 0.1);
                if (MyAV.lastDensityValue < 1) {
                    Height = (int) (MyAV.screenHeightPx * 0.05);
                }
                // The compound drawables on buttons use these bounds. For a 1080x1920 screen,
                // icons are 97x192, or 97x96 when lastDensityValue < 1.
                folderIcon.setBounds(0, 0, Width, Height);
                audioIcon.setBounds(0, 0, Width, Height);
                videoIcon.setBounds(0, 0, Width, Height);

                // The shared size fields above are set even when the list is null.
                if (songInfoList == null) {
                    return;
                }

                // Three rows are left out of the count. For example, 25 rows give itemCount 22,
                // which selects the five-column grid, while 22 rows give 19 and the one-column
                // list. Rows later skipped for a null index 4 are still counted.
                itemCount = songInfoList.size() - 3;
                gridLayout = (GridLayout) activity.findViewById(50100);
                int colCounter = 0;

                if (gridLayout != null) {
                    // These posts join the UI thread's queue before any ContainerItemOpener posts
                    // from this thread, so the grid is cleared and laid out before any buttons are
                    // added.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridLayout.removeAllViews();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (itemCount < 20) {
                                gridLayout.removeAllViews();
                                gridLayout.setColumnCount(1);
                                gridLayout.setOrientation(1);
                            } else {
                                gridLayout.removeAllViews();
                                gridLayout.setColumnCount(5);
                                gridLayout.setOrientation(0);
                            }
                        }
                    });

                    // Each row needs at least 15 elements, since index 14 is read; a shorter row
                    // throws IndexOutOfBoundsException and ends this thread. By position, column 0
                    // goes to id, column 1 to request, column 4 to kind, column 3 to title and
                    // column 14 to mimetype.
                    for (List<String> songInfo : songInfoList) {
                        String trackId = songInfo.get(4);
                        if (trackId != null) {
                            String title = songInfo.get(0);
                            String mimeType1 = songInfo.get(1);
                            String url = songInfo.get(2);
                            String SourceURL = songInfo.get(3);
                            String mimetype = songInfo.get(14);

                            new ContainerItemOpener().buildButton(activity, context, colCounter, title, mimeType1, trackId, SourceURL, mimetype, itemCount, folderIcon, audioIcon, videoIcon);
                            // colCounter counts only rows that were built, so button ids run
                            // 430000, 430001 and so on without gaps.
                            colCounter++;
                        }
                    }
                }
                // The value 999 skips scrolling. Otherwise portsCount must be a valid index into
                // dlnaItemOffsets, and there must be more than one item.
                if(portsCount!=999) {
                    // The scroll is requested after every button has been queued, even if the grid
                    // was not found.
                    if ((portsCount >= 0) && itemCount > 1) {
                        new ScrollPositioner().scrollView(
                                activity, context,
                                MyAV.dlnaItemOffsets[portsCount],
                                0,
                                50103,
                                true);
                    }
                }
            }
        }.start();
    }
}
