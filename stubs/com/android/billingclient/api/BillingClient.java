// Stand-in for Play Billing's BillingClient (the Play Store's billing service), under the shrunk
// member names the app calls: c = newBuilder; Builder b = enablePendingPurchases, c = setListener,
// a = build; f = startConnection, e = querySkuDetailsAsync, d = queryPurchasesAsync,
// a = consumeAsync (the app calls it for a purchase not yet acknowledged, with a listener that
// takes the result alone; a consumed purchase leaves the store). It answers as a store where nothing is bought: the connection
// succeeds, queries find no purchase and no product, and a purchase flow ends cancelled. Only a
// test's own call to addPurchase/addProduct/payOnFlow puts something in the store.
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

    private static final List<Purchase> paying = new ArrayList<>();

    // For tests only: the next purchase flow for this purchase's product completes with it.
    public static synchronized void payOnFlow(Purchase purchase) {
        paying.add(purchase);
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
        boolean found = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : purchases.values()) {
                found |= list.removeIf(p -> p.d() != null && p.d().equals(params.purchaseToken));
            }
        }
        listener.a(new BillingResult(found ? 0 : 8));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        synchronized (BillingClient.class) {
            for (Purchase p : paying) {
                if (bought == null && p.f().contains(params.skuDetails.d())) {
                    bought = p;
                }
            }
            if (bought != null) {
                paying.remove(bought);
                for (Map.Entry<String, List<SkuDetails>> offer : products.entrySet()) {
                    if (offer.getValue().contains(params.skuDetails)) {
                        addPurchase(offer.getKey(), bought);
                    }
                }
            }
        }
        BillingResult result = new BillingResult(bought == null ? 1 : 0);
        if (purchaseListener != null) {
            List<Purchase> list = new ArrayList<>();
            if (bought != null) {
                list.add(bought);
            }
            purchaseListener.a(result, bought == null ? null : list);
        }
        return result;
    }
}
