package startup;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.File;

/**
 * Puts the channel list of the chosen country (asset channels_<COUNTRYCODE>.db) in place of the
 * user's channel database.
 */
public class ChannelDbCopier {

    /**
     * Returns false when there is no channel list for MyAV.countryCode; after a copy the channel list
     * counts as found (CHANDBFOUND), as DeviceLoader records it for a device that brings one.
     */
    public boolean copyChannelDatabase(ComponentActivity activity, Context context, File target) {
        if (!new DatabaseInstaller().copyAsset(activity, "channels_" + MyAV.countryCode + ".db", target)) return false;
        MyAV.chanDbFound = 1;
        activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putInt("CHANDBFOUND", 1).commit();
        return true;
    }
}
