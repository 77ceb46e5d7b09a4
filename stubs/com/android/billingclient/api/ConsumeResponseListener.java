// Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves; no payment is made.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
