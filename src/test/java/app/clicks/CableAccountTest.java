package app.clicks;

import android.app.PendingIntent;
import android.view.ViewGroup;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.util.List;

import static app.clicks.AddDeviceTest.awaitDesc;
import static app.clicks.AddDeviceTest.awaitTag;
import static com.ixveren.myav.AppStart.idle;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cable box of a cable account (COMCAST XFINITYX1): picking it starts the account's sign-in, not an address. */
@RunWith(RobolectricTestRunner.class)
public class CableAccountTest {

    @Test
    public void pickingTheBoxStartsTheAccountSignIn() throws Exception {
        MyAV activity = AppStart.start();
        ViewGroup main = activity.findViewById(R.id.main);
        awaitTag(main, "SETTINGS-ADV", 5000).performClick();
        awaitTag(main, "GENERAL", 5000).performClick();
        awaitTag(main, "MANIP", 5000).performClick();
        awaitTag(main, "HDR,CABLE,SAT", 5000).performClick();
        awaitDesc(main, "MAKESELECTED%%COMCAST", 10000).performClick();
        awaitDesc(main, "MODELSELECTED%%XFINITYX1", 10000).performClick();
        idle(300);
        assertNull("no address asked", activity.findViewById(60001));
        // the sign-in is to answer to the account's activity; the sign-in stand-in gives no answer
        assertTrue(signInAnswersTo("XfinityActivity"));
    }

    /** Whether a sign-in was started whose answer is to come to the activity of this name. */
    public static boolean signInAnswersTo(String activity) throws Exception {
        Field created = ShadowPendingIntent.class.getDeclaredField("createdIntents");
        created.setAccessible(true);
        for (PendingIntent intent : (List<PendingIntent>) created.get(null))
            if (shadowOf(intent).getSavedIntent().getComponent().getClassName().endsWith(activity)) return true;
        return false;
    }
}
