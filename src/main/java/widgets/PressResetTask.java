/*
 * Runs on the UI thread after a PressThread has found the view and prepared the drawable. It dims
 * the view to half opacity, plays the standard click sound and applies the drawable if requested.
 * The drawable is then cleared from the owner even when it wasn't applied.
 */
package widgets;

import android.view.SoundEffectConstants;
import android.view.View;

class PressResetTask implements Runnable {
            final PressThread thread;
            
            PressResetTask(PressThread thread) {
                this.thread = thread;
            }
            
            
            public void run() {
                View v = this.thread.owner.view;
                if (v == null) {
                    return;
                }
                
                v.setAlpha(0.5f);
                
                this.thread.owner.view.playSoundEffect(SoundEffectConstants.CLICK);
                
                if (this.thread.applyBackground) {
                    this.thread.owner.view.setBackgroundDrawable(this.thread.owner.drawable);
                }
                this.thread.owner.drawable = null;
            }
        }
