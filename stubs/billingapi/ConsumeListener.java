// Stand-in for Play Billing's ConsumeResponseListener (under this renamed package):
// a = onConsumeResponse, with the result alone as the app takes it.
package billingapi;

import com.android.billingclient.api.BillingResult;

public interface ConsumeListener {
    void a(BillingResult billingResult);
}
