// Stand-in for Play Billing's SkuDetails, read from its JSON as the store gives it:
// d = getSku, c = getPrice, a = getTitle, e = getDescription, b = getOriginalJson (the order
// the trial popup shows them in: title, then description).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String d() {
        return json.optString("productId");
    }

    public String c() {
        return json.optString("price");
    }

    public String a() {
        return json.optString("title");
    }

    public String e() {
        return json.optString("description");
    }

    public String b() {
        return originalJson;
    }
}
