package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import app.click.ActionClickHandler;
import app.click.ButtonHighlightHolder;
import app.click.DismissListener;

import java.io.IOException;
import java.util.Locale;

/**
 * Popup listing the countries that have a channel list (assets channels_<CC>.db, the file
 * ChannelDbCopier copies). Each row is tagged CHANGECOUNTRY-<CC> for ActionClickHandler, with the
 * product slot as content description.
 */
public class CountryPicker {

    public void showPicker(ComponentActivity activity, Context context, int slot) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        String[] assets;
        try {
            assets = activity.getAssets().list("");
        } catch (IOException e) {
            assets = new String[0];
        }
        for (String asset : assets) {
            if (!asset.startsWith("channels_") || !asset.endsWith(".db")) {
                continue;
            }
            String code = asset.substring(9, asset.length() - 3);
            TextView row = new TextView(context);
            row.setText(new Locale("", code).getDisplayCountry() + " (" + code + ")");
            row.setTextColor(Color.WHITE);
            row.setTypeface(MyAV.tf3, 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeightPx * 0.03));
            row.setPadding(0, (int) (MyAV.screenHeightPx * 0.01), 0, (int) (MyAV.screenHeightPx * 0.01));
            row.setTag("CHANGECOUNTRY-" + code);
            row.setContentDescription("" + slot);
            row.setOnClickListener(new ActionClickHandler().clickListener);
            row.setOnTouchListener(new ButtonHighlightHolder().touchListener);
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);

        // Only one popup is kept globally, so any popup still showing is closed first.
        if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
            MyAV.popupWindow.dismiss();
        }
        MyAV.popupWindow = new PopupWindow(context);
        MyAV.popupWindow.setOutsideTouchable(true);
        MyAV.popupWindow.setTouchable(true);
        MyAV.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.deviceselbg));
        MyAV.popupWindow.setWidth((int) (MyAV.screenWidthPx * (MyAV.lastDensityValue < 1.0 ? 0.9 : 0.3)));
        MyAV.popupWindow.setHeight((int) (MyAV.screenHeightPx * 0.7));
        MyAV.popupWindow.setContentView(scrollView);
        MyAV.popupWindow.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        MyAV.popupWindow.setOnDismissListener(new DismissListener());
    }
}
