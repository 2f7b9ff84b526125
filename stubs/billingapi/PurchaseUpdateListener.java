// Stand-in for Play Billing's PurchasesUpdatedListener (under this renamed package):
// a = onPurchasesUpdated.
package billingapi;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseUpdateListener {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
