/*
 * Runs on the UI thread after a HighlightThread has found the view and built the tinted drawable.
 * It restores full opacity, applies that drawable if requested, then clears it from the owner; if
 * the view wasn't found, nothing changes.
 */
package widgets;

import android.view.View;

class HighlightResetTask implements Runnable {
            final HighlightThread thread;
            
            HighlightResetTask(HighlightThread thread) {
                this.thread = thread;
            }
            
            public void run() {
                View v = this.thread.owner.view;
                if (v == null) {
                    return;
                }
                v.setAlpha(1.000f);
                if (this.thread.applyBackground) {
                    this.thread.owner.view.setBackgroundDrawable(this.thread.owner.drawable);
                }
                this.thread.owner.drawable = null;
            }
        }
