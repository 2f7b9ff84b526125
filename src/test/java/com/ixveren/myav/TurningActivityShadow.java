package com.ixveren.myav;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone turns its screen when an activity asks for a fixed landscape or portrait orientation
 * other than the screen's, as Android does, and tells the activity of the new configuration
 * (MyAV handles orientation changes itself). Robolectric alone only keeps the request.
 * Named in robolectric.properties.
 */
@Implements(Activity.class)
public class TurningActivityShadow extends ShadowActivity {

    private ActivityController<?> controller;
    private boolean turning;

    @Override
    public <T extends Activity> void attachController(ActivityController controller) {
        super.attachController(controller);
        this.controller = controller;
    }

    @Implementation
    @Override
    protected void setRequestedOrientation(int requested) {
        super.setRequestedOrientation(requested);
        if (controller == null || turning) return;
        turning = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            int asked = getRequestedOrientation();
            int now = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
            boolean landscape = ActivityInfo.isFixedOrientationLandscape(asked);
            if (landscape ? now != Configuration.ORIENTATION_LANDSCAPE
                    : ActivityInfo.isFixedOrientationPortrait(asked) && now != Configuration.ORIENTATION_PORTRAIT) {
                RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
                controller.configurationChange();
            }
            turning = false;
        });
    }
}
