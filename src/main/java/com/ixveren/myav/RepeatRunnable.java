/*
 * Resends the held button's command for KeyTouchListener, reading that listener's host, command,
 * row and view on every run so it always sends the latest values.
 */
package com.ixveren.myav;

import app.control.CommandSender;

class RepeatRunnable implements Runnable
{
    final KeyTouchListener keyTouchListener;
    RepeatRunnable(KeyTouchListener ktl)
    {
        keyTouchListener=ktl;
    }
    public void run()
    {
        // A screen state of 0 ends the cycle. Any other value is both the go-ahead and the delay
        // in milliseconds before the next send; for example, 150 resends every 150 ms until the
        // handler's callbacks are removed.
        if (keyTouchListener.myav.screenState !=0){
            CommandSender.send(
                    keyTouchListener.myav.selfActivity,
                    keyTouchListener.myav,
                    keyTouchListener.myav.productTable[keyTouchListener.hostindex][5] + keyTouchListener.command + keyTouchListener.myav.productTable[keyTouchListener.hostindex][6],
                    keyTouchListener.hostindex,
                    keyTouchListener.command,
                    keyTouchListener.newtouchkeyindex,
                    keyTouchListener.touchedView,
                    null
            );
            // Relies on repeatHandler being set; the listener removes this callback before it
            // clears the handler on release.
            keyTouchListener.repeatHandler.postDelayed(this,keyTouchListener.myav.screenState);
        }
    }
}
