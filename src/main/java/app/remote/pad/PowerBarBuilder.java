/*
 * Appends a power bar to the given layout: an all-on key, an all-off key, a sleep-timer key with
 * its set time below it, and, when NetworkState.groupList is set, the summary layout from
 * LightLayoutBuilder. Narrow zero-height spacers, each 2.5% of screen width, separate the parts.
 * The time label reads SleepTimer.alarmCalendar once, at build time.
 */
package app.remote.pad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.util.Calendar;

import app.control.SleepTimer;
import app.lights.LightLayoutBuilder;
import app.state.NetworkState;
import app.ui.KeyViewBuilder;

public class PowerBarBuilder {
    public void buildPowerBar(ComponentActivity ac, Context ctxt, int deviceIndex, LinearLayout vbuttonlayout) {
        //////////////Draw poweron button


        float groupFrameSize=MyAV.screenHeightPx;




        //insert on/off + timer frame
        double poweronbtnscale=0.06;
        // Low-density screens get larger power keys, scale 0.08 instead of 0.06, so on a 1000 px
        // screen the size argument grows from about 89 to about 119.
        if(MyAV.lastDensityValue<1.0)
        {
            poweronbtnscale=0.08;
        }
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, vbuttonlayout, "all_power_on", null, "ALLPOWERON", poweronbtnscale, MyAV.screenHeightPx*poweronbtnscale*1.483, 0.9, 0, 0, 0);

        LinearLayout broadframe = new LinearLayout(ctxt);
        // The spacer has zero height and a width of 2.5% of screen width, e.g. 27 px on a 1080 px
        // wide screen.
        broadframe.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.025), 0));
        vbuttonlayout.addView(broadframe);

        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, vbuttonlayout, "all_power_off", null, "ALLPOWEROFF", poweronbtnscale, MyAV.screenHeightPx*poweronbtnscale*1.483, 0.9, 0, 0, 0);

         broadframe = new LinearLayout(ctxt);
        broadframe.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.025),0));
        vbuttonlayout.addView(broadframe);

        //create group:
        ViewGroup groupframe = new LinearLayout(ctxt);
        ((LinearLayout) groupframe).setOrientation(LinearLayout.VERTICAL);


          LinearLayout vlayout= new LinearLayout(ctxt);
         vlayout.setOrientation(LinearLayout.VERTICAL);
        // The sleep key uses 70% of the power key scale and drops the 1.483 factor.
        new KeyViewBuilder().buildKey(ac, ctxt, 0, deviceIndex, vlayout, "sleep", null, "ALLPOWEROFFTIMER", poweronbtnscale*0.7, 0.7*(MyAV.screenHeightPx*poweronbtnscale), 0.9, 0, 0, 0);
        //add legend

        vlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        groupframe.addView(vlayout);

         TextView btntext;
        btntext = new TextView(ctxt);
        btntext.setTypeface(MyAV.tf3, Typeface.NORMAL);
        btntext.setTextColor(0xFFffffff);
        // The label carries a fixed id, so it can be found by that value after the bar is built.
        btntext.setId(0x1fa09);
        //get current value
        if (SleepTimer.alarmCalendar != null) {
            // Hour and minute are zero-padded to two digits, so 7:05 shows as "07:05"; with no
            // alarm set the label shows "--:--".
            String h = "" + SleepTimer.alarmCalendar.get(Calendar.HOUR_OF_DAY);
            String m = "" + SleepTimer.alarmCalendar.get(Calendar.MINUTE);
            if (m.length() == 1) {
                m = "0" + m;
            }
            if (h.length() == 1) {
                h = "0" + h;
            }

            btntext.setText(h + ":" + m);

        } else {
            btntext.setText("--:--");
        }
        // Both branches give the same size, 1.3% of screen height, e.g. 26 px on a 2000 px screen.
        if (MyAV.lastDensityValue > 1) {


             {
                btntext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (groupFrameSize * 0.013));
            }

        } else {
            btntext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (groupFrameSize * 0.013));
        }
        btntext.setGravity(Gravity.CENTER_HORIZONTAL);

        groupframe.addView(btntext);

        vbuttonlayout.addView(groupframe);


       broadframe = new LinearLayout(ctxt);
        broadframe.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidthPx * 0.025), 0));
        vbuttonlayout.addView(broadframe);

        LightLayoutBuilder logl = new LightLayoutBuilder();

        // The lights summary is added only when a group list exists.
        if (NetworkState.groupList != null) {

            LinearLayout hlayout2 = logl.buildSummaryLayout(ac, ctxt);
            vbuttonlayout.addView(hlayout2);
        }
    }
}
