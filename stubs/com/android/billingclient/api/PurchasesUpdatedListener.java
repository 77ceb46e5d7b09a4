// Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves; no payment is made.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
