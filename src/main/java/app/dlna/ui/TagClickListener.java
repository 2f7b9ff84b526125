/*
 * Handles a click on an item view. It reads a numeric position from the view's content description
 * and an item string from its tag, then sends that item for the product row at that position. If
 * column 55 of the row is null, CommandSender gets a URL built as column 5 + tag + column 6.
 * Otherwise RequestSender gets the tag alone.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.control.RequestSender;

import com.ixveren.myav.MyAV;

public class TagClickListener implements View.OnClickListener {
    ComponentActivity activity;
    Context context2;

    @Override
    public void onClick(View view) {
        // The view's context is used directly only if it is a ComponentActivity. The loop then switches to
        // the first Activity found while unwrapping.
        activity = view.getContext() instanceof ComponentActivity ? (ComponentActivity) view.getContext() : null;
        context2 = view.getContext();
        // unwrap the context until the hosting activity is found
        while (context2 instanceof ContextWrapper) {
            if (context2 instanceof Activity) {
                activity = (ComponentActivity) context2;
                break;
            }
            context2 = ((ContextWrapper) context2).getBaseContext();
        }
        String url = (String) view.getTag();
        // Only a hapticOn value of 2 turns on the 50 ms vibration.
        if (MyAV.hapticOn == 2) {
            MyAV.vibrator.vibrate(50);
        }
        String locationUrl = (String) view.getContentDescription();
        int position;
        // For example, "3%-%7" gives position 3, but the second part must still parse as an
        // integer or parseInt throws. A plain "4" gives 4. The position must be a valid row index
        // in productTable.
        if (locationUrl.contains("%-%")) {
            String[] numbers = locationUrl.split("%-%");
            position = Integer.parseInt(numbers[0]);
            int item = Integer.parseInt(numbers[1]);
        } else {
            position = Integer.parseInt(locationUrl);
        }

        if (MyAV.productTable[position][55] == null) {
            CommandSender.send(
                    activity,
                    context2,
                    MyAV.productTable[position][5] + url + MyAV.productTable[position][6],
                    position,
                    url,
                    9999,
                    view,
                    null);
        } else {
            new RequestSender().send(
                    activity,
                    context2,
                    position,
                    9999,
                    url,
                    null,
                    null,
                    null);
        }
    }
}
