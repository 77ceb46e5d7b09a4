// Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves; no payment is made.
package com.android.billingclient.api;

/** No flow can take a payment here, so the product chosen is not kept. */
public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
