package app.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import java.util.Arrays;

import app.avr.ui.BlankProfileBuilder;
import app.discovery.AddDeviceDialog;
import app.state.NetworkState;
import app.util.InputList;

/**
 * Relaunches the home screen in a room profile, as a fresh start does: the profile is saved, the
 * loaded devices are closed and unloaded, the blank profile screen is shown, and the device scan
 * loads the devices of that profile again from the stored products, each building its screen.
 */
public class ScreenLauncher {

    public void launch(final ComponentActivity activity, final Context context, final int profile) {
        MyAV.currentProfile = profile;
        MyAV.currentLayer = 0;
        SharedPreferences.Editor editor = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
        editor.putInt("CURRENTPROFILE", profile);
        editor.commit();
        new Thread() {
            public void run() {
                MyAV.closeAllSockets(activity, context);
                MyAV.currentLayout = 999;
                MyAV.primaryLayout = 999;
                MyAV.secondaryLayout = 999;
                MyAV.tertiaryLayout = 999;
                for (String[] row : MyAV.productTable) Arrays.fill(row, null);
                NetworkState.callbacks = new InputList<>();
                // No stored product counts as loaded any more, so the scan loads this profile's ones.
                for (int i = 0; i < MyAV.deviceProtocolList.size(); i++) MyAV.deviceProtocolList.set(i, null);
                // out of any menu, as the home screen is: the device scan loads devices only from 10 up
                NetworkState.pendingCount = 11;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);
                        if (main == null) return;
                        main.removeAllViews();
                        new BlankProfileBuilder().buildBlankProfile(activity, context, main, profile);
                    }
                });
                new AddDeviceDialog().startScan(activity, context);
            }
        }.start();
    }
}
