package app.click;

import android.view.MotionEvent;
import android.view.View;

public class ButtonHighlightHolder {
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Dims the pressed view to half alpha and restores it on release or cancel; returning
        // false leaves the event for other listeners.
        public boolean onTouch(View v, MotionEvent event) {
            String tagname =(String)v.getTag();
            // Views without a tag are ignored entirely.
            if(tagname==null){
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  v.setAlpha(0.5f);
                    // Only tags containing these markers also get a highlight colour, which is
                    // reset to white on up and cancel.
                    if(tagname.contains("PRODUCTPICKED-")||tagname.contains("RESET-")||tagname.contains("REFRESH-")){
                        v.setBackgroundColor(0xff80ffff);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                   v.setAlpha(1.0f);
                    if(tagname.contains("PRODUCTPICKED-")||tagname.contains("RESET-")||tagname.contains("REFRESH-")){
                         v.setBackgroundColor(0xffffffff);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                     if(tagname.contains("PRODUCTPICKED-")||tagname.contains("RESET-")||tagname.contains("REFRESH-")){
                         v.setBackgroundColor(0xffffffff);
                    }
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };

}
