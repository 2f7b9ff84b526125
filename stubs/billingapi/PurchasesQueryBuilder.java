// Stand-in for Play Billing's QueryPurchasesParams (under this renamed package): a = newBuilder;
// Builder b = setProductType, a = build.
package billingapi;

public class PurchasesQueryBuilder {
    public final String productType;

    PurchasesQueryBuilder(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public PurchasesQueryBuilder a() {
            return new PurchasesQueryBuilder(productType);
        }
    }
}
