// Stand-in for Play Billing's SkuDetailsParams: c = newBuilder; Builder b = setSkusList,
// c = setType, a = build.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;
    final String type;

    SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        public Builder b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder c(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams a() {
            return new SkuDetailsParams(skus, type);
        }
    }
}
