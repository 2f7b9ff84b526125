// Stand-in for Play Billing's SkuDetailsResponseListener (under this renamed package):
// a = onSkuDetailsResponse.
package billingapi;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsListener {
    void a(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
