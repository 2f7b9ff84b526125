package app.click;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

import app.ui.MainScreenBuilder;

import com.ixveren.myav.MyAV;

/**
 * Handles the PIN confirm button: stores the entered text, toggles the keyboard and rebuilds the
 * screen one layer up.
 */
public class PinClickListener implements View.OnClickListener {

    @Override
    public void onClick(View viewClicked) {
        ComponentActivity activity = viewClicked.getContext() instanceof ComponentActivity ? (ComponentActivity)viewClicked.getContext() : null;
        Context baseactivity = viewClicked.getContext();
        // Stops at any Activity, but the cast still requires it to be a ComponentActivity.
        while(baseactivity instanceof ContextWrapper){
            if(baseactivity instanceof Activity){
                activity = (ComponentActivity)baseactivity;
                break;
            }
            baseactivity = ((ContextWrapper)baseactivity).getBaseContext();
        }
        String tagname =(String)viewClicked.getTag();
        // The content description must be a numeric string or parseInt throws.
        int roomlayout = Integer.parseInt((String)viewClicked.getContentDescription());
        EditText maineditText = (EditText)activity.findViewById(60001);
        String textpin = "";
        // If the field with id 60001 is not present, an empty PIN is stored.
        if(maineditText != null){
            textpin = maineditText.getText().toString();
        }
        if(tagname.equals("PIN")){
            MyAV.cachedLabelB = textpin;
            InputMethodManager lManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            lManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            MyAV.keyPressCounter =3;
            // The layer is decremented before rebuilding so the screen is built for the previous
            // layer.
            MyAV.currentLayer =MyAV.currentLayer-1;
            new MainScreenBuilder().buildScreen(activity,baseactivity,MyAV.currentLayout,1);
            MyAV.menuMode =0;
        }



    }
}
