// Stand-in for Play Billing's BillingClient (the Play Store's billing service), under the shrunk
// member names the app calls: c = newBuilder; Builder b = enablePendingPurchases, c = setListener,
// a = build; f = startConnection, e = querySkuDetailsAsync, d = queryPurchasesAsync,
// a = consumeAsync. It answers as a store where nothing is bought: the connection succeeds,
// queries find no purchase and no product, and a purchase flow ends cancelled. Only a test's own
// call to addPurchase/addProduct puts something in the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import billingapi.BillingClientListener;
import billingapi.ConsumeListener;
import billingapi.ConsumeParams;
import billingapi.PurchaseUpdateListener;
import billingapi.PurchasesQueryBuilder;
import billingapi.SkuDetailsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();
    private static final Map<String, List<SkuDetails>> products = new HashMap<>();

    // For tests only: puts a purchase of the given type ("inapp" or "subs") in the store.
    public static synchronized void addPurchase(String type, Purchase purchase) {
        purchases.computeIfAbsent(type, k -> new ArrayList<>()).add(purchase);
    }

    // For tests only: offers a product of the given type in the store.
    public static synchronized void addProduct(String type, SkuDetails details) {
        products.computeIfAbsent(type, k -> new ArrayList<>()).add(details);
    }

    private final PurchaseUpdateListener purchaseListener;

    BillingClient(PurchaseUpdateListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchaseUpdateListener listener;

        public Builder b() {
            return this;
        }

        public Builder c(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public void f(BillingClientListener listener) {
        listener.a(new BillingResult(0));
    }

    public void e(SkuDetailsParams params, SkuDetailsListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : products.getOrDefault(params.type, new ArrayList<>())) {
                if (params.skus.contains(details.d())) {
                    found.add(details);
                }
            }
        }
        listener.a(new BillingResult(0), found);
    }

    public void d(PurchasesQueryBuilder params, PurchasesResponseListener listener) {
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(purchases.getOrDefault(params.productType, new ArrayList<>()));
        }
        listener.a(new BillingResult(0), found);
    }

    public void a(ConsumeParams params, ConsumeListener listener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : purchases.values()) {
                removed |= list.removeIf(p -> p.d() != null && p.d().equals(params.purchaseToken));
            }
        }
        listener.a(new BillingResult(removed ? 0 : 8));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult cancelled = new BillingResult(1);
        if (purchaseListener != null) {
            purchaseListener.a(cancelled, null);
        }
        return cancelled;
    }
}
