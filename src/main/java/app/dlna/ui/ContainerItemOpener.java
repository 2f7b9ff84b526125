/*
 * Builds one browse-list button per media entry and queues it for the shared grid whose view id is
 * 50100. The method may sleep while it waits for the grid, so the shown caller runs it off the UI
 * thread. It sizes the button from the screen fields in MyAV, then sets its text, icon, id, tag
 * and content description. The grid change itself is posted to the UI thread. That post switches
 * the grid to a one-column list when there are fewer than 20 items, or a five-column tile grid
 * otherwise. It adds the button only while MyAV.dlnaCurrentFolder still equals the request string.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TableRow;

import app.click.ItemTouchHandler;
import app.state.NetworkState;

import com.ixveren.myav.MyAV;

public class ContainerItemOpener {
    String title;
    Button button;
    GridLayout gridLayout;

    /**
     * The button id is portsCount plus 430000, so 0 gives 430000, and IconLoader receives the same
     * number. itemCount chooses between the list and tile layouts. The icons are drawn at the
     * bounds the caller already set, because setCompoundDrawables does not size them.
     */
    public void buildButton(
            Activity activity,
            Context context,
            int portsCount,
            String id,
            String request,
            String kind,
            String title,
            String mimetype,
            int itemCount,
            BitmapDrawable folderIcon,
            BitmapDrawable audioIcon,
            BitmapDrawable videoIcon) {
        int Width;
        int Height;
        // In the tile layout, offsetX is the tile width as a fraction of screen width. On a
        // 1080-px-wide screen, tiles are 183 px wide in this branch and 97 px otherwise.
        double offsetX;
        this.title = title;
        // For lastDensityValue < 1, the size is 90% of the width by 70% of the height. For example, a
        // 1080x1920 screen gives 972x1344, and list rows are 147 px tall.
        if (MyAV.lastDensityValue < 1) {
            Width = (int) (MyAV.screenWidthPx * 0.90);
            Height = (int) (MyAV.screenHeightPx * 0.7);
            offsetX = 0.17;
        } else {
            // On a 1080x1920 screen this gives a 486x1920 area, so list rows are 211 px tall and
            // tiles are 403 px tall.
            Width = (int) (MyAV.screenWidthPx * 0.45);
            Height = MyAV.screenHeightPx;
            offsetX = 0.09;
        }
        gridLayout = (GridLayout) activity.findViewById(50100);
        // The retry ends after 8 tries, about 2 s of 250 ms sleeps, or as soon as
        // NetworkState.pendingCount is 1. If the grid is still missing, no button is made and the
        // posted runnable does nothing.
        int count = 0;
        // the grid may not exist yet, so look it up again a few times
        while (gridLayout == null && NetworkState.pendingCount != 1 && count < 8) {
            gridLayout = (GridLayout) activity.findViewById(50100);
            count++;
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (gridLayout != null) {


            this.button = new Button(context);
            this.button.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            this.button.setOnTouchListener(new ItemTouchHandler());
            this.button.setId(portsCount + 430000);
            this.button.setContentDescription(request);
            // Handlers read the entry's data back from the view: the content description and this
            // tag, which joins id and kind with the literal separator "&lt&pt".
            this.button.setTag(id + "&lt&pt" + kind);

            if (this.title != null) {
                // For example, "My_Song - Live" becomes "My Song Live".
                String ktitel = this.title.replace(" - ", " ");
                this.title = ktitel.replace("_", " ");
                if (itemCount > 19) {
                    button.setHorizontallyScrolling(false);
                    button.setMaxLines(5);
                }
                if (itemCount < 20) {
                    button.setHorizontallyScrolling(false);
                    button.setMaxLines(2);
                    this.button.setText(this.title + "");
                    this.button.setGravity(0x13);
                    this.button.setLayoutParams(new TableRow.LayoutParams(Width, (int) (Height * 0.11)));
                    // kind must not be null. The checks are not exclusive: a kind containing both
                    // "audio" and "video" ends with the video icon, and a kind matching none of
                    // them gets no icon.
                    if (kind.contains("container")) {
                        this.button.setCompoundDrawables(folderIcon, null, null, null);
                    }
                    if (kind.contains("audio")) {
                        this.button.setCompoundDrawables(audioIcon, null, null, null);
                    }
                    if (kind.contains("video")) {
                        this.button.setCompoundDrawables(videoIcon, null, null, null);
                    }

                    if (mimetype != null && mimetype.length() > 7) {
                        new IconLoader().loadIcon(
                                activity, context,
                                mimetype,
                                portsCount + 430000);
                    }
                    this.button.setTextColor(-1);
                    // Unit 0 means pixels, so list text uses the shared indicatorOffset size, and
                    // tiles use indicatorWidth. DlnaPageLoader sets both.
                    this.button.setTextSize(0, MyAV.indicatorOffset);
                } else {
                    this.button.setTextColor(-1);
                    this.button.setText(this.title);
                    this.button.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * offsetX), (int) (Height * 0.21)));
                    this.button.setGravity(0x31);
                    this.button.setTextSize(0, MyAV.indicatorWidth);

                    if (kind.contains("container")) {
                        this.button.setCompoundDrawables(null, folderIcon, null, null);
                    }
                    if (kind.contains("audio")) {
                        this.button.setCompoundDrawables(null, audioIcon, null, null);
                    }
                    if (kind.contains("video")) {
                        this.button.setCompoundDrawables(null, videoIcon, null, null);
                    }
                }
            }
        }
        // The runnable reads the gridLayout and button fields when it runs. A new instance per
        // item keeps each item's button separate. Column count and orientation are set again for
        // every button, but they depend only on itemCount, so repeating them changes nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gridLayout != null) {
                    if (itemCount < 20) {
                        gridLayout.setColumnCount(1);
                        gridLayout.setOrientation(1);
                    } else {
                        gridLayout.setColumnCount(5);
                        gridLayout.setOrientation(0);
                    }
                    // only add the button if its folder is still the one shown
                    if (MyAV.dlnaCurrentFolder != null) {
                        if (request != null) {
                            if (MyAV.dlnaCurrentFolder.equals(request)) {
                                gridLayout.addView(button);
                            }
                        }
                    }
                }
            }
        });
    }
}
