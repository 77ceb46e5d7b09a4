// Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves; no payment is made.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
