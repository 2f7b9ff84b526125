// Stand-in for Play Billing's Purchase, read from its JSON as the store gives it:
// f = getProducts, c = getPurchaseTime, a = getOrderId, d = getPurchaseToken,
// g = isAcknowledged, h = isAutoRenewing.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public ArrayList<String> f() {
        ArrayList<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public long c() {
        return json.optLong("purchaseTime");
    }

    public String a() {
        return json.optString("orderId", null);
    }

    public String d() {
        return json.optString("purchaseToken", json.optString("token", null));
    }

    public boolean g() {
        return json.optBoolean("acknowledged", false);
    }

    public boolean h() {
        return json.optBoolean("autoRenewing");
    }
}
