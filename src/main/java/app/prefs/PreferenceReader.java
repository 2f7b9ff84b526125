package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceReader {

    /**
     * Reads back what MyAV.saveUserInfo stored: the "UserInfo" preference under key holds entries
     * "value%@model" joined by "----". Returns the value stored for model, or null when there is none
     * (saveUserInfo stores a cleared value as the text "null").
     */
    public String read(Activity activity, String key, String model) {
        SharedPreferences preferences = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String stored = preferences.getString(key, "");
        for (String entry : stored.split("----")) {
            int pos = entry.lastIndexOf("%@");
            if (pos >= 0 && entry.substring(pos + 2).equals(model)) {
                String value = entry.substring(0, pos);
                return value.equals("null") ? null : value;
            }
        }
        return null;
    }
}
