package app.click;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import app.channels.RenumberDialog;
import app.state.IrDatabaseHelper;

import com.ixveren.myav.MyAV;

import java.io.File;

/**
 * Handles dragging an item onto the red, amber or renumber rows, which hide it, mark it amber or
 * open the renumber dialog.
 */
public class DragDropListener implements View.OnDragListener {
    int dragX;
    int targetViewId;
    ComponentActivity currentactivity;
    Context baseactivity;
    @Override
    public boolean onDrag(View p1, DragEvent p2) {
        currentactivity = p1.getContext() instanceof ComponentActivity ? (ComponentActivity)p1.getContext() : null;
        baseactivity = p1.getContext();
        // Walks wrapper contexts to reach the hosting ComponentActivity; baseactivity ends as that
        // activity or the first non-wrapper context.
        while(baseactivity instanceof ContextWrapper){
            if(baseactivity instanceof ComponentActivity){
                currentactivity = (ComponentActivity)baseactivity;
                break;
            }
            baseactivity = ((ContextWrapper)baseactivity).getBaseContext();

        }
        // These fixed view ids must match the ids given to the drop rows when they are built.
        LinearLayout redrow = currentactivity.findViewById(50036);
        LinearLayout amberrow = currentactivity.findViewById(50039);
        LinearLayout renumrow = currentactivity.findViewById(50048);
        LinearLayout ediregionrow = currentactivity.findViewById(MyAV.draggedViewId);
        switch(p2.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // remember the pointer position and the view the drag is currently over
                dragX = (int)p2.getX();
                // The drop handler uses the last location seen, so a drop with no prior location
                // event leaves these at their earlier values.
                targetViewId = p1.getId();
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                break;

            case DragEvent.ACTION_DROP:
                int valuecode = 0;
               // Amber stores visible = 2; any other target stores 0.
               if(targetViewId ==50039){valuecode =2;}
                // Both values must be positive, so a drop with no recorded position or target id
                // does nothing.
                if(dragX >0&&targetViewId >0){
                   String regiontag= (String)ediregionrow.getTag();
                    String positionlabel = (String)ediregionrow.getContentDescription();
                    // The tag is split on "---"; index 3 must parse as the position in
                    // MyAV.codeTable.
                    String[] split=regiontag.split("---");
                    String destinatonentryname = split[2];
                    int responsetableposition = Integer.parseInt(split[3]);
                    String destinationtablename="user_channels";
                    // A layout whose entry 9 starts with "$" uses a per-device table, named from
                    // entry 31 with colons removed, but only if that database file already exists.
                    if(MyAV.productTable[MyAV.currentLayout][9] != null && MyAV.productTable[MyAV.currentLayout][9].startsWith("$")) {
                        String macid = MyAV.productTable[MyAV.currentLayout][31];
                        macid = macid.replace(":", "");
                        File moviesFolder = new File(MyAV.filesPath + "databases/device_channels_"+macid);
                        if (moviesFolder.exists()) {
                            destinationtablename = "device_channels_" + macid;
                        }
                    }

                    if(targetViewId ==50048){
                        new RenumberDialog().showRenumberDialog(currentactivity,baseactivity,responsetableposition,Integer.parseInt(positionlabel));
                    }else{
                        // The in-memory row and the database row are updated together so the list
                        // and storage agree.
                        MyAV.codeTable[responsetableposition][7]=""+valuecode;
                        IrDatabaseHelper connectHelper = new IrDatabaseHelper(baseactivity, destinationtablename, null,1);
                        SQLiteDatabase db0 = connectHelper.getWritableDatabase();
                        db0.execSQL("UPDATE channels SET visible = ? WHERE _id = ?", new Object[]{"" + valuecode, MyAV.codeTable[responsetableposition][8]});
                        connectHelper.close();
                    }
                    // Only the red row also hides the edit row.
                    if(targetViewId ==50036){
                        ediregionrow.setVisibility(View.GONE);
                    }
                    redrow.setVisibility(View.INVISIBLE);
                    amberrow.setVisibility(View.INVISIBLE);
                    renumrow .setVisibility(View.INVISIBLE);
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                break;

            default:
                break;
        }
        return true;
    }
}
