package app.clicks;

import android.app.PendingIntent;

import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.util.List;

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
        AddDeviceTest.pickModel(activity, "HDR,CABLE,SAT", "COMCAST", "XFINITYX1");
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
