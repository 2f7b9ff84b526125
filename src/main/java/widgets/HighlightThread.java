/*
 * Worker thread that prepares a volume button highlight off the UI thread. It looks up the view,
 * optionally loads and tints a button bitmap, and stores both on the VolumeButtonHighlighter
 * owner. It then posts a HighlightResetTask to the UI thread to apply them. The owner's view and
 * drawable fields are the only link between the two, so both are written before the task is
 * posted.
 */
package widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.ixveren.myav.MyAV;

class HighlightThread extends Thread {
            final VolumeButtonHighlighter owner;
            final Activity activity;
            final int id;
            final boolean applyBackground;
            final int layout;
            
            HighlightThread(VolumeButtonHighlighter owner, Activity activity, int id, boolean applyBackground, int layout) {
                super();
                this.owner = owner;
                this.activity = activity;
                this.id = id;
                this.applyBackground = applyBackground;
                this.layout = layout;
            }
            
            public void run() {
                Bitmap bm = null;
                this.owner.view = this.activity.findViewById(this.id);
                if (this.applyBackground) {
                    
                    // When the layout equals MyAV.lastKeyLayout, the image name is built from the
                    // theme skin and tinted with MyAV.defaultHighlightColour; a density below 1.0
                    // picks the alternate image name.
                    if (this.layout == MyAV.lastKeyLayout) {
                        if (MyAV.lastDensityValue < 1.0D) {
                            bm = MyAV.loadBitmap("btn_mainvolv" + MyAV.themeSkin, MyAV.filesPath + "images/btn_volv" + MyAV.themeSkin + ".webp");
                        } else {
                            bm = MyAV.loadBitmap("btn_mainvol" + MyAV.themeSkin, MyAV.filesPath + "images/btn_vol" + MyAV.themeSkin + ".webp");
                        }
                        this.owner.drawable = new BitmapDrawable(bm);
                        this.owner.drawable.setColorFilter(Color.parseColor(MyAV.defaultHighlightColour), PorterDuff.Mode.MULTIPLY);
                    } else {
                        // Any other layout takes its image-name suffix from column 37 and its tint
                        // colour string from column 48 of that layout's productTable row,
                        // multiplied over the bitmap.
                        bm = MyAV.loadBitmap("btn_vol" + MyAV.productTable[this.layout][37], MyAV.filesPath + "images/btn_vol" + MyAV.productTable[this.layout][37] + ".webp");
                        this.owner.drawable = new BitmapDrawable(bm);
                        this.owner.drawable.setColorFilter(Color.parseColor(MyAV.productTable[this.layout][48]), PorterDuff.Mode.MULTIPLY);
                    }
                }
                this.activity.runOnUiThread(new HighlightResetTask(this));
            }
        }
