// Stand-in for the billing service's history query parameters, which are not served here. The
// stand-in store sells in-app items alone, so the type selects them all.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}
