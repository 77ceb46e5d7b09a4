/*
 * Tests BillingManager against the stubbed billing client, whose process-wide Store is emptied
 * before and after each test so products and purchases don't carry over. Helpers sell or own items
 * by building their JSON, and a recording TheController collects every toast and premium update.
 * Each test fills the Store before constructing the manager, because the manager's state is
 * checked right after construction with no waiting.
 */
package com.data.babelibs.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.Store;
import com.newupdate.adobeflash.playerswf.incs.config.Pengaturan;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Every message and status handed to the controller, in order of arrival. Tests read the count
     * or the last entry.
     */
    private final List<String> toasts = new ArrayList<>();
    private final List<Boolean> updates = new ArrayList<>();
    private final TheController controller = new TheController() {
        @Override
        public void showToast(String message) {
            toasts.add(message);
        }

        @Override
        public void updatebabe(boolean status) {
            updates.add(status);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        Store.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * The JSON is built by concatenation, so sku, price and description must not contain quotes or
     * backslashes.
     */
    private static void sell(String sku, String price, String description) throws JSONException {
        Store.sell(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + sku
                + "\",\"price\":\"" + price + "\",\"description\":\"" + description + "\"}"));
    }

    private static Purchase own(String sku, String token, int state) throws JSONException {
        // Every purchase gets the same fixed signature, whatever its JSON.
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + "}", "c2lnbmF0dXJl");
        Store.own(BillingClient.SkuType.INAPP, purchase);
        return purchase;
    }

    @Test
    public void productDetailsReplaceTheDefaultsOnlyWhenTheStoreHasThem() throws JSONException {
        // With an empty Store the manager keeps the defaults from Pengaturan.
        BillingManager unsold = new BillingManager(activity, controller);
        assertEquals(Pengaturan.BABE_INAPP_PRICE, unsold.getPremiumPrice());
        assertEquals(Pengaturan.BABE_INAPP_DESK, unsold.getPremiumDescription());

        // Cleared so that the size check below counts only updates from the second manager.
        updates.clear();
        sell(BillingManager.SKU_PREMIUM, "$1.00", "first");
        sell(BillingManager.SKU_PREMIUM_SECOND, "$2.00", "second");
        BillingManager manager = new BillingManager(activity, controller);
        // Both premium products are on sale, and the manager ends up with the second one's price
        // and description.
        assertEquals("$2.00", manager.getPremiumPrice());
        assertEquals("second", manager.getPremiumDescription());
        assertTrue(updates.size() >= 2);
    }

    @Test
    public void ownedPurchasesAreAcknowledgedButUnsignedOnesGiveNoPremium() throws JSONException {
        Purchase bought = own(BillingManager.SKU_PREMIUM, "t1", Purchase.PurchaseState.PURCHASED);
        Purchase pending = own(BillingManager.SKU_PREMIUM_SECOND, "t2", Purchase.PurchaseState.PENDING);

        BillingManager manager = new BillingManager(activity, controller);

        assertTrue(bought.isAcknowledged());
        assertFalse(pending.isAcknowledged());
        assertFalse(manager.isPremium());
        assertEquals(Boolean.FALSE, updates.get(updates.size() - 1));
    }

    @Test
    public void purchaseLaunchesTheFlowOnlyForALoadedProduct() throws JSONException {
        sell(BillingManager.SKU_PREMIUM, "$1.00", "first");
        BillingManager manager = new BillingManager(activity, controller);

        // No product was sold under this SKU, so purchase only toasts, and the toast starts with
        // iapToBuy == null.
        manager.purchase("not_sold", "");
        assertEquals(1, toasts.size());
        assertTrue(toasts.get(0).startsWith("iapToBuy == null"));

        // Cleared so that the search below sees only what this purchase call logs.
        ShadowLog.clear();
        manager.purchase(BillingManager.SKU_PREMIUM, "");
        // The stub's billing flow always reports USER_CANCELED. The manager logs that under the
        // MYLOG tag and adds no toast.
        assertTrue(ShadowLog.getLogsForTag("MYLOG").stream().anyMatch(log -> log.msg.startsWith("USER_CANCELED")));
        assertFalse(manager.isPremium());
        assertEquals(1, toasts.size());

        // The flow here can't produce a completed purchase. The test therefore owns one in the
        // Store and hands it to onPurchasesUpdated directly, as the client's listener call would.
        Purchase bought = own(BillingManager.SKU_PREMIUM, "t3", Purchase.PurchaseState.PURCHASED);
        manager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(bought));
        assertTrue(bought.isAcknowledged());
    }

    @Test
    public void consumeRemovesTheOwnedPurchase() throws JSONException {
        own(BillingManager.SKU_PREMIUM, "t4", Purchase.PurchaseState.PURCHASED);
        BillingManager manager = new BillingManager(activity, controller);

        // Consuming by SKU must reach the stub's consume, which removes the purchase from the
        // Store and leaves nothing owned.
        manager.consumeAsync(BillingManager.SKU_PREMIUM);

        assertTrue(Store.owned(BillingClient.SkuType.INAPP).isEmpty());
        assertFalse(manager.isPremium());
    }
}
