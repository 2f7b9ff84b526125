// Stand-in for Play Billing's BillingResult: a = getResponseCode (0 OK, 1 user cancelled,
// 7 item already owned).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
