package app.billing;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ixveren.myav.AppStart;
import com.ixveren.myav.MyAV;
import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixveren.myav.AppStart.waitFor;
import static com.ixveren.myav.AppStart.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProGateTest {

    /**
     * A subscriber whose renewal failed starts the app 30 days after the last licence check: the
     * check at start finds no purchase, a Pro feature (switching the room profile) is refused with
     * the payment-problem text, a link to the store's subscription page and the store's offer, and
     * buying Pro there opens it.
     */
    @Test
    public void lapsedSubscriberIsRefusedUntilBoughtAgain() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
        prefs.edit().putInt("TRIALVERSION", 2).putString("PURCHASEID", "GPA.0").putString("PURCHASEPRODUCTID", "subny")
                .putLong("PURCHASETIME", 1700000000000L).putBoolean("PURCHASEAUTORENEW", true)
                .putLong("LASTLICENCECHECK", System.currentTimeMillis() - 30 * 86400000L).commit();
        BillingClient.addProduct("inapp", new SkuDetails(
                "{\"productId\":\"pro\",\"price\":\"4.99\",\"title\":\"MyAV Pro\",\"description\":\"Everything\"}"));
        MyAV activity = AppStart.start();
        waitFor("the check at start finds no purchase", () -> MyAV.trialVersion == 999);
        ViewGroup main = activity.findViewById(R.id.main);

        chooseProfile(main, "Room2");
        waitFor(null, () -> TrialPopupBuilder.popup != null && TrialPopupBuilder.popup.isShowing());
        View popup = TrialPopupBuilder.popup.getContentView();
        String shown = AppStart.describe(popup);
        assertTrue(shown, shown.contains("text=\"Payment problem\""));
        assertTrue(shown, shown.contains("text=\"MyAV Pro\nPrice=4.99\""));
        assertNotNull("still on Room1", withText(main, " Room1 "));
        assertEquals(1, prefs.getInt("CURRENTPROFILE", 1));
        popup.findViewWithTag("PLAYSTORE-subny").performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=subny&package=com.ixveren.myav_trial",
                shadowOf(activity).getNextStartedActivity().getDataString());

        BillingClient.payOnFlow(new Purchase(
                "{\"productId\":\"pro\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\",\"purchaseTime\":1}", "sig"));
        popup.findViewWithTag(0).performClick();
        waitFor(null, () -> !TrialPopupBuilder.popup.isShowing());
        assertEquals(0, prefs.getInt("TRIALVERSION", 999));
        assertEquals("GPA.1", prefs.getString("PURCHASEID", null));

        chooseProfile(main, "Room2");
        waitFor(null, () -> withText(main, " Room2 ") != null);
        assertEquals(2, prefs.getInt("CURRENTPROFILE", 1));
    }

    /** Opens the room dropdown of the screen and picks a room, as the user taps them. */
    private static void chooseProfile(ViewGroup main, String room) throws InterruptedException {
        waitFor("the room dropdown", () -> withText(main, " Room1 ") != null);
        ((View) withText(main, " Room1 ").getParent()).performClick();
        idle();
        View item = (View) withText(main, room).getParent();
        item.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
