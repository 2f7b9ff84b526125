/*
 * Builds one horizontally scrolling row for choosing an input: a title on the left, then one key
 * per shown entry of NetworkState.callbacks, and adds the row to bigll.
 */
package app.raltevio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import app.state.NetworkState;
import app.ui.KeyViewBuilder;

public class InputRowBuilder {
    public void addInputButtons(ComponentActivity activity, Context context, String title,
                                int margin, LinearLayout bigll, String tag, String action) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout narrowLL = new LinearLayout(context);
        // Sizes scale with the screen: the title strip is 7% of screen height tall and the title
        // text 2.8% of it.
        int height = (int) (MyAV.screenHeightPx * 0.07);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        narrowLL.setLayoutParams(params);
        TextView title_tv = new TextView(context);
        title_tv.setText(title);
        Typeface tf = MyAV.tf3;
        title_tv.setTypeface(tf, Typeface.NORMAL);
        title_tv.setTextColor(Color.WHITE);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.028));
        narrowLL.setGravity(Gravity.CENTER_VERTICAL);
        narrowLL.addView(title_tv);
        ll.addView(narrowLL);
        int size = NetworkState.callbacks.size();
        for (int c = 0; c < size; c++) {
            String command = NetworkState.callbacks.get(c).getCommand();
            NetworkState.callbacks.get(c).getType();
            String defaultLabel = NetworkState.callbacks.get(c).getDefaultLabel();
            // Skips the AVHOME entry, commands containing "[", and labels starting LIGHTS or
            // PROJECTOR; command and default label must be non-null.
            if (command.equals("AVHOME") || command.contains("[") || defaultLabel.startsWith("LIGHTS") || defaultLabel.startsWith("PROJECTOR")) {
                continue;
            }
            // The float 0.5 is concatenated as "0.5", so a label TV gives "TEXT:TV:#000000:0.5".
            String text = "TEXT:" + defaultLabel + ":#000000:" + (float) 0.5;
            KeyViewBuilder kvBuilder = new KeyViewBuilder();
            // The action string carries the list index, so action sel, index 3 and tag main give
            // sel3-main; skipped entries leave gaps in these numbers, and 12% of screen width is
            // passed as a size.
            kvBuilder.buildKey(activity, context, 0, MyAV.primaryLayout, ll,
                    "btn_inputnew", text, action + c + "-" + tag, 0.05, MyAV.screenWidthPx * 0.12,
                    0.5, 0, 0, 0);
        }
        scrollView.addView(ll);
        scrollView.setPadding(0, margin, 0, margin);
        bigll.addView(scrollView);
    }
}
