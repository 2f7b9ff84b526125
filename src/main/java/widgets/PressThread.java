/*
 * Worker thread for the pressed look of a volume button, working like HighlightThread but loading
 * the pressed image names. It finds the view, optionally loads and tints a bitmap, and stores both
 * on the VolumeButtonPressEffect owner. It then posts a PressResetTask to the UI thread to apply
 * them. The owner's fields carry the results across threads, so they are written before the task
 * is posted.
 */
package widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.ixveren.myav.MyAV;

class PressThread extends Thread {
            final VolumeButtonPressEffect owner;
            final Activity activity;
            final int id;
            final boolean applyBackground;
            final int layout;
            
            PressThread(VolumeButtonPressEffect owner, Activity activity, int id, boolean applyBackground, int layout) {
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
                    // A layout equal to MyAV.lastKeyLayout uses the theme-skin image, with the
                    // alternate name when the density is below 1.0, tinted with
                    // MyAV.defaultHighlightColour.
                    if (this.layout == MyAV.lastKeyLayout) {
                        
                        if (MyAV.lastDensityValue < 1.0D) {
                            bm = MyAV.loadBitmap("btn_mainvolpv" + MyAV.themeSkin, MyAV.filesPath + "images/btn_volpv" + MyAV.themeSkin + ".webp");
                        } else {
                            bm = MyAV.loadBitmap("btn_mainvolp" + MyAV.themeSkin, MyAV.filesPath + "images/btn_volp" + MyAV.themeSkin + ".webp");
                        }
                        this.owner.drawable = new BitmapDrawable(bm);
                        this.owner.drawable.setColorFilter(Color.parseColor(MyAV.defaultHighlightColour), PorterDuff.Mode.MULTIPLY);
                    } else {
                        // Other layouts read the image-name suffix from column 37 and the tint
                        // colour from column 48 of their productTable row.
                        bm = MyAV.loadBitmap("btn_volp" + MyAV.productTable[this.layout][37], MyAV.filesPath + "images/btn_volp" + MyAV.productTable[this.layout][37] + ".webp");
                        this.owner.drawable = new BitmapDrawable(bm);
                        this.owner.drawable.setColorFilter(Color.parseColor(MyAV.productTable[this.layout][48]), PorterDuff.Mode.MULTIPLY);
                    }
                }
                this.activity.runOnUiThread(new PressResetTask(this));
            }
        }
