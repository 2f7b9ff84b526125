package startup;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixveren.myav.MyAV;

import java.io.File;
import java.io.IOException;

/**
 * Runs once the EULA is accepted: installs what the app reads from its files, then lets the
 * waiting start-up threads of MyAV go on.
 */
public class Preloader {

    public static boolean startupComplete = false;
    public static boolean preloaderFinished = false;
    /** True on the first start and after an update, when the shipped data was installed again. */
    public static boolean updateNeeded = false;

    /**
     * The catalogues (myDB, myIRDB) and the images are installed on the first start, after an
     * update and when missing; the user's own databases only when they are missing.
     */
    public void runPreloader(ComponentActivity activity, Context context) {
        updateNeeded = MyAV.appVersionCode > MyAV.lastInstalledVersion;
        DatabaseInstaller installer = new DatabaseInstaller();
        for (String name : new String[]{"myDB", "myIRDB"}) {
            if (updateNeeded || !installer.isDatabaseValid(MyAV.filesPath + "databases/" + name)) {
                installer.installDatabase(activity, name + ".db", name);
            }
        }
        for (String name : new String[]{"products_found", "settings", "myuserIRDB", "user_channels"}) {
            if (!new File(MyAV.filesPath + "databases/" + name).isFile()) {
                installer.installDatabase(activity, name + ".db", name);
            }
        }
        File images = new File(MyAV.filesPath + "images/");
        images.mkdirs();
        new File(MyAV.filesPath + "channellogos/applogos/").mkdirs();
        try {
            for (String image : activity.getAssets().list("images")) {
                File target = new File(images, image);
                if (updateNeeded || !target.isFile()) installer.copyAsset(activity, "images/" + image, target);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        preloaderFinished = true;
        startupComplete = true;
    }
}
