/*
 * Handles touches on remote-control buttons. Each event maps the touched view to a row of
 * MyAV.commandTable, and a press starts a RepeatRunnable that resends that row's command while the
 * finger stays down. The host and row come from the view's content description and tag. The row's
 * screen-state column sets myav.screenState, which RepeatRunnable uses as its resend delay. Press
 * and release also start the press and highlight effects, with volume and channel buttons flagged
 * apart from the rest. The fields hostindex, command, newtouchkeyindex, touchedView and
 * repeatHandler are shared state that the runnable reads on every run.
 */
package com.ixveren.myav;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import widgets.VolumeButtonHighlighter;
import widgets.VolumeButtonPressEffect;

public class KeyTouchListener implements View.OnTouchListener
{
    final MyAV myav;
    public KeyTouchListener()
    {
        // The no-argument form casts MyAV.mainActivity, so that field must already hold a MyAV
        // before this listener is built.
        this((MyAV) MyAV.mainActivity);
    }
    KeyTouchListener(MyAV ma)
    {
        myav = ma;
        // One runnable is made per listener and reused for every press, so removeCallbacks always
        // finds the instance that was posted.
        repeatUpdater = new RepeatRunnable(this);
    }
    View touchedView;
    int hostindex = 0;
    int buttonindex = 0;
    /**
     * 9999 marks that no row has matched yet; after a match the field keeps the last matched row
     * across touches.
     */
    int newtouchkeyindex=9999;
    String command="";
    Runnable repeatUpdater;
    Handler repeatHandler;
    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent)
    {
        // Reset on every event so that a button with no screen-state entry sends no repeats; the
        // lookup below sets it again for buttons that have one.
        myav.screenState = 0;
        touchedView=view;
        String btnname = (String) view.getTag();
        int resid = view.getId();
        final String rcstr=(String)view.getContentDescription();
        // The content description is either "host%-%row" or just "host". For example, "3%-%12"
        // gives hostindex 3 and starts the search at row 12, while "3" starts at row 0.
        if (rcstr.contains("%-%")) {
            String[] rcindex = rcstr.split("%-%");
            hostindex = Integer.parseInt(rcindex[0]);
            buttonindex = Integer.parseInt(rcindex[1]);
        }else {
            hostindex = Integer.parseInt(rcstr);
            buttonindex = 0;
        }

        // Scans column 2 of the host's table for the view's tag and stops at the first null entry.
        // On a match, column 0 gives the command to send and column 5, when present, gives the
        // repeat delay in milliseconds.
        for (int i = buttonindex; i < 400; i++) {
            if (MyAV.commandTable[hostindex][2][i] == null) {
                break;
            }
            if (MyAV.commandTable[hostindex][2][i].equals(btnname)) {
                buttonindex = i;
                command = MyAV.commandTable[hostindex][0][buttonindex];
                newtouchkeyindex=buttonindex;
                String screenstatestr=MyAV.commandTable[hostindex][5][buttonindex];
                if (screenstatestr!=null)
                {
                    myav.screenState= Integer.parseInt(screenstatestr);
                }
                break;
            }
        }
        System.out.println("repeatbut==="+ myav.screenState);

        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                myav.backPressedFlag = true;
                // A handler that is still present means a press is already active, so this down
                // stops its repeating and consumes the event instead of starting a second cycle.
                if (repeatHandler!=null)
                {
                    repeatHandler.removeCallbacks(repeatUpdater);
                    repeatHandler=null;
                    return true;
                }else {
                    repeatHandler = new Handler();
                    // Posted at once, so the first send happens without waiting for the delay.
                    repeatHandler.post(repeatUpdater);
                }
                if (btnname.equals("VOLUP") || btnname.equals("VOLDOWN") || btnname.equals("TVVOLDOWN") || btnname.equals("TVVOLUP") || btnname.equals("CHANNELUP") || btnname.equals("CHANNELDOWN")){
                    VolumeButtonPressEffect vbp =new VolumeButtonPressEffect();
                    vbp.startPress(myav.selfActivity, myav.selfContext,resid,true,hostindex);
                }else{
                    VolumeButtonPressEffect vbp =new VolumeButtonPressEffect();
                    vbp.startPress(myav.selfActivity, myav.selfContext,resid,false,hostindex);
                }

            }break;
            case MotionEvent.ACTION_CANCEL:
            {
                if (repeatHandler==null)
                {
                    return true;
                }
                repeatHandler.removeCallbacks(repeatUpdater);
                // Cancel sets command to null, while up and outside set it to empty. In each case
                // the pending run is removed first, so neither value is sent.
                command=null;
                repeatHandler=null;
                myav.backPressedFlag = false;
                if (btnname.equals("VOLUP") || btnname.equals("VOLDOWN")) {
                    VolumeButtonHighlighter vbh =new VolumeButtonHighlighter();
                    vbh.startHighlight(myav.selfActivity, myav.selfContext,resid,true,hostindex);
                }
                view.setPressed(false);
            }break;
            case MotionEvent.ACTION_UP:
            {
                if (repeatHandler==null)
                {
                    return true;
                }
                repeatHandler.removeCallbacks(repeatUpdater);
                command="";
                repeatHandler=null;
                myav.backPressedFlag = false;
                if (btnname.equals("VOLUP") || btnname.equals("VOLDOWN") || btnname.equals("TVVOLDOWN") || btnname.equals("TVVOLUP") || btnname.equals("CHANNELUP") || btnname.equals("CHANNELDOWN")) {
                    VolumeButtonHighlighter vbh = new VolumeButtonHighlighter();
                    vbh.startHighlight(myav.selfActivity, myav.selfContext,resid,true,hostindex);
                }else{
                    VolumeButtonHighlighter vbh = new VolumeButtonHighlighter();
                    vbh.startHighlight(myav.selfActivity, myav.selfContext,resid,false,hostindex);
                }
                view.setPressed(false);
            }break;
            case MotionEvent.ACTION_OUTSIDE:
            {
                if (repeatHandler==null)
                {
                    return true;
                }
                repeatHandler.removeCallbacks(repeatUpdater);
                command="";
                repeatHandler=null;
                myav.backPressedFlag = false;
                if (btnname.equals("VOLUP") || btnname.equals("VOLDOWN") || btnname.equals("TVVOLDOWN") || btnname.equals("TVVOLUP") || btnname.equals("CHANNELUP") || btnname.equals("CHANNELDOWN")) {
                    VolumeButtonHighlighter vbh = new VolumeButtonHighlighter();
                    vbh.startHighlight(myav.selfActivity, myav.selfContext,resid,true,hostindex);
                }else{
                    VolumeButtonHighlighter vbh = new VolumeButtonHighlighter();
                    vbh.startHighlight(myav.selfActivity, myav.selfContext,resid,false,hostindex);
                }
                view.setPressed(false);
            }break;
        }
        // Returning false lets the view's own handling see the event too; only the early returns
        // above consume it.
        return false;
    }
}
