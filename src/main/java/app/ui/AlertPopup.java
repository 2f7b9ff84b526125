/*
 * Starts a new AlertThread per call to wait for its turn and then show an alert; isShowing and
 * shownAlerts are static state that thread shares with the dismiss listeners.
 */
package app.ui;

import android.content.Context;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

public class AlertPopup {

    public static boolean isShowing;
    public static List<String> shownAlerts=new ArrayList<>();

    public void showAlert( final  ComponentActivity activity, final Context context, final String title, final String message, double height, double width, final int colorBack, final String imageUrl, final int colorBtn, int delay) {

        System.out.println("alertpopmess== isShowing="+isShowing+" title="+title);
        // The argument order differs from showAlert's: imageUrl becomes iconSpec, colorBack the
        // fill color and colorBtn the stroke color.
        AlertThread showAlert=new AlertThread(this,title,delay, activity,context,message,imageUrl,height,width,colorBack,colorBtn);
        showAlert.start();
    }
}
