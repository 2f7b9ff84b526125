// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (under this renamed package,
// named ConsumeListener by the app): a = onAcknowledgePurchaseResponse.
package billingapi;

import com.android.billingclient.api.BillingResult;

public interface ConsumeListener {
    void a(BillingResult billingResult);
}
