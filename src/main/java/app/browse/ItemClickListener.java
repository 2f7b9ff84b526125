/*
 * Handles a tap on a browse row built by RowBuilder. The row's tag holds the item index and its
 * content description the layout index, and these become an NLAI select command sent through
 * CommandSender. Before sending, it unwraps the context chain to find the hosting activity and
 * increments MyAV.dlnaFolderLevel. It also sets MyAV.layerDepth to 1, which ends any ItemLoader
 * poll loop waiting on it.
 */
package app.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;

import com.ixveren.myav.MyAV;

public class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View layoutView) {
        ComponentActivity activity = null;

        Context context = layoutView.getContext();
        // Views may carry a wrapped context, so getBaseContext is followed until an Activity
        // appears. If none is found, activity stays null and is passed on as null; the cast
        // assumes a ComponentActivity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (ComponentActivity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        String itemIndex = (String) layoutView.getTag();

        MyAV.dlnaFolderLevel++;


        // RowBuilder pads single-digit tags ("5" becomes "05"), and parseInt accepts the leading
        // zero.
        int layoutIdx = Integer.parseInt((String) layoutView.getContentDescription());

        MyAV.layerDepth = 1;

        // When the third character of keyboardTextCode is "2", an NTCRETURN goes to the current
        // layout first. The folder-level increment is then undone, so the level ends unchanged,
        // and the 950 ms sleep blocks the thread that delivered the click.
        if (MyAV.keyboardTextCode.substring(2,3).equals("2")){
            CommandSender.send(activity, context, MyAV.productTable[MyAV.currentLayout][5] + "NTCRETURN" + MyAV.productTable[MyAV.currentLayout][6], MyAV.currentLayout, "NTCRETURN", 9999, null, null);
            try {
                Thread.sleep(950);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MyAV.dlnaFolderLevel--;
        }
        // Example: tag "12" gives "c", padded to "0c", so the command is "NLAI00000c----". Indexes
        // of 256 or more give three hex digits with no padding.
        String itemHex = Integer.toHexString(Integer.parseInt(itemIndex));
        if (itemHex.length() == 1){itemHex = "0"+itemHex;}
        String commandText = ("NLAI0000"+itemHex+"----");

        CommandSender.send(activity, context, MyAV.productTable[layoutIdx][5] + commandText + MyAV.productTable[layoutIdx][6], layoutIdx, commandText, 9999, null, null);


    }
}
