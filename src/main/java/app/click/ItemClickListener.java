package app.click;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.avr.ui.SettingsMenuBuilder;

/**
 * Opens the settings menu for a tapped item, using the tag, the parent's id as room index and a
 * numeric content description as position.
 */
public class ItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View p1) {
        ComponentActivity activity = null;
        Context baseactivity = p1.getContext();
        // Walks the wrapper chain until a ComponentActivity is found; if none is, the loop ends at
        // a non-wrapper context and activity stays null.
        while(baseactivity instanceof ContextWrapper){
            if(baseactivity instanceof ComponentActivity){
                activity = (ComponentActivity)baseactivity;
                break;
            }
            baseactivity = ((ContextWrapper)baseactivity).getBaseContext();

        }
        String tag=(String)p1.getTag();
        int roomindex = ((View)p1.getParent()).getId();
        String currentlabel = (String)p1.getContentDescription();
        int labelPosition;
        // A description like "4%-%7" carries a position and a button index; only the position
        // before the separator is passed on.
        if(currentlabel.contains("%-%")){
            String[] split=currentlabel.split("%-%");
            labelPosition = Integer.parseInt(split[0]);
            int buttonindex = Integer.parseInt(split[1]);
        }else{
            labelPosition = Integer.parseInt(currentlabel);
        }
        new SettingsMenuBuilder().buildMenu(activity,baseactivity, labelPosition, tag, roomindex);
    }

}
