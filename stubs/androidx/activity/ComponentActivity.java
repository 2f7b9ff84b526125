// Stand-in for androidx.activity.ComponentActivity (an AndroidX library served only as an AAR):
// the app's activities extend it and use only what android.app.Activity already has.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
