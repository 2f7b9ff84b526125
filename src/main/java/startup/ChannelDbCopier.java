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

    /** Returns false when there is no channel list for MyAV.countryCode. */
    public boolean copyChannelDatabase(ComponentActivity activity, Context context, File target) {
        return new DatabaseInstaller().copyAsset(activity, "channels_" + MyAV.countryCode + ".db", target);
    }
}
