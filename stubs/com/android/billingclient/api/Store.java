// Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves; no payment is made.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one store of the process, as the Play Store is one for a device: the products on sale and
 * the purchases owned. It starts empty; only a test's own call puts anything in or clears it.
 */
public final class Store {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();

    private Store() {
    }

    public static void sell(SkuDetails product) {
        products.add(product);
    }

    public static void own(String type, Purchase purchase) {
        owned.put(purchase, type);
    }

    public static void clear() {
        products.clear();
        owned.clear();
    }

    /** The owned purchases of that type, in the order they were put in. */
    public static List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(type)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    static List<SkuDetails> products(List<String> skus, String type) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails product : products) {
            if (skus.contains(product.getSku()) && product.getType().equals(type)) {
                result.add(product);
            }
        }
        return result;
    }

    static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static void remove(Purchase purchase) {
        owned.remove(purchase);
    }
}
