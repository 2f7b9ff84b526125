// Stand-in for Play Billing's BillingClientStateListener (under this renamed package):
// a = onBillingSetupFinished, b = onBillingServiceDisconnected.
package billingapi;

import com.android.billingclient.api.BillingResult;

public interface BillingClientListener {
    void a(BillingResult billingResult);

    void b();
}
