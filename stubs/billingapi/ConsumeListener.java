// Stand-in for Play Billing's ConsumeResponseListener (under this renamed package):
// a = onConsumeResponse.
package billingapi;

import com.android.billingclient.api.BillingResult;

public interface ConsumeListener {
    void a(BillingResult billingResult);
}
