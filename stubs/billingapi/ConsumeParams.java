// Stand-in for Play Billing's ConsumeParams (under this renamed package): b = newBuilder;
// Builder b = setPurchaseToken, a = build.
package billingapi;

public class ConsumeParams {
    public final String purchaseToken;

    ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams a() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
