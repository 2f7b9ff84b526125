// Stand-in for Play Billing's PurchasesResponseListener (answer to a purchase query):
// a = onQueryPurchasesResponse.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
