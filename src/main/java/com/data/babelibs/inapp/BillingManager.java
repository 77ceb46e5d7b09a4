/*
 * Wraps a Play Billing client for two in-app products. The constructor connects and, once
 * connected, loads their SkuDetails and the user's current purchases. purchase launches the
 * billing flow for a product found in the loaded details, and results come back through
 * onPurchasesUpdated, which acknowledges purchased items and queries purchases again.
 * queryPurchases sets statuspremium by checking each matching purchase's signature with an RSA
 * public key and reports it through theController.updatebabe. Detail, purchase-list, billing-flow
 * and consume requests go through executeServiceRequest, which reconnects first when
 * mIsServiceConnected is false.
 */
package com.data.babelibs.inapp;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.newupdate.adobeflash.playerswf.incs.config.Pengaturan;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Both product ids come from Pengaturan; skuList holds them and the code treats the two the
     * same way throughout.
     */
    public static final String SKU_PREMIUM = Pengaturan.SKU_PRODUCT_ID1;
    public static final String SKU_PREMIUM_SECOND = Pengaturan.SKU_PRODUCT_ID2;
    /**
     * Product type passed to queryPurchases in consumeAsync; the other queries use
     * BillingClient.SkuType.INAPP directly.
     */
    public static final String INAPP = Pengaturan.INAPP_BABE;
    private final Activity mActivity;
    private BillingClient mBillingClient;
    private TheController theController;
    /**
     * Set by the connection callbacks; executeServiceRequest reads it to decide whether to
     * reconnect first.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Null until the first successful details query; purchase refuses to start while it is null.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Base64 X.509 RSA public key that verifyPurchase uses to check purchase signatures.
     */
    private final String BASE_64_ENCODED_PUBLIC_KEY = Pengaturan.BABE_64_ENCODED_PUBLIC_KEY;
    private String KEY_FACTORY_ALGORITHM = "RSA";
    private String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Start with the values from Pengaturan and are replaced by the store price and description
     * once the details load.
     */
    private String premiumPrice = Pengaturan.BABE_INAPP_PRICE;
    private String premiumDescription = Pengaturan.BABE_INAPP_DESK;
    /**
     * Set by queryPurchases from the signature check of the last matching purchase it saw, and
     * returned by isPremium.
     */
    private boolean statuspremium = false;
    private boolean premiumAcknowledged = false;
    private List skuList = new ArrayList();


    /**
     * The client is built with this object as its purchase listener and with pending purchases
     * enabled; details and purchases are queried only after the first connection succeeds.
     */
    public BillingManager(Activity activity, TheController controller) {
        mActivity = activity;
        theController = controller;
        skuList.add(SKU_PREMIUM);
        skuList.add(SKU_PREMIUM_SECOND);
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetailsAsync();
                queryPurchases();
            }
        });
    }

    /**
     * Starts an asynchronous connection; executeOnSuccess may be null and runs only on an OK setup
     * result, so after a failed setup it is just logged and dropped.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    Log.e("MYLOG", "Billing Successfully Setup");
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    Log.e("MYLOG", "Billing Setup FAILED, code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before calling
                // the client.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request now if connected, otherwise defers it until a new connection succeeds; if
     * that setup fails, the request never runs.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK response with a non-null list leads to handling; each other listed code is
        // just logged, and codes not listed are ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("MYLOG", "USER_CANCELED (code: " + billingResult.getResponseCode() + ")");
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e("MYLOG", "ITEM_ALREADY_OWNED (code: " + billingResult.getResponseCode() + ")");
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.ERROR) {
            Log.e("MYLOG", "ERROR (code: " + billingResult.getResponseCode() + ")");
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.e("MYLOG", "SERVICE_DISCONNECTED (code: " + billingResult.getResponseCode() + ")");
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            Log.e("MYLOG", "ITEM_UNAVAILABLE (code: " + billingResult.getResponseCode() + ")");
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.e("MYLOG", "BILLING_UNAVAILABLE (code: " + billingResult.getResponseCode() + ")");
        }
    }

    /**
     * The two checks are independent, so a purchase is handled if its SKU matches either product.
     * PURCHASED items are acknowledged and followed by a purchase refresh, PENDING items are only
     * logged, and any other SKU or state is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSku().equals(SKU_PREMIUM)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            acknowledgePurchase(purchase);
            // Refreshes statuspremium without waiting for the acknowledge response.
            queryPurchases();
        }
        else if (purchase.getSku().equals(SKU_PREMIUM)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("MYLOG", "PurchaseState.PENDING" + purchase.getPurchaseState());
        }
        if (purchase.getSku().equals(SKU_PREMIUM_SECOND)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            acknowledgePurchase(purchase);
            queryPurchases();
        }
        else if (purchase.getSku().equals(SKU_PREMIUM_SECOND)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("MYLOG", "PurchaseState.PENDING" + purchase.getPurchaseState());
        }
    }

    /**
     * Sends the acknowledgement for the purchase token. On an OK response it re-reads the INAPP
     * purchases and stores the acknowledged flag of the last PURCHASED entry, the second product's
     * loop running last: for example, a list of an acknowledged first product and an
     * unacknowledged second product leaves premiumAcknowledged false.
     */
    private void acknowledgePurchase(Purchase purchase) {
        Log.e("MYLOG", "acknowledgePurchase()");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // This overload returns its PurchasesResult directly rather than through a
                    // listener.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> purchases = purchasesResult.getPurchasesList();

                    for (int i = 0; i < purchases.size(); i++) {
                        if ((purchases.get(i).getSku().equalsIgnoreCase(SKU_PREMIUM)) &&
                                purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            premiumAcknowledged = purchases.get(i).isAcknowledged();
                        }
                    }
                    for (int j = 0; j < purchases.size(); j++) {
                        if ((purchases.get(j).getSku().equalsIgnoreCase(SKU_PREMIUM_SECOND)) &&
                                purchases.get(j).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            premiumAcknowledged = purchases.get(j).isAcknowledged();
                        }
                    }
                }
            }
        };
        // Called directly on the client, not through executeServiceRequest, so the client must
        // already be connected.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    public void purchase(final String product, String payload) {
        // Details load asynchronously after connecting, so calling purchase before they arrive
        // only shows a toast.
        if (mSkuDetailsList == null) {
            theController.showToast("mSkuDetailsList == null");
            return;
        }

        SkuDetails iapToBuy = null;

        // The first case-insensitive match wins, so a product id differing only in letter case
        // from a loaded SKU still selects it.
        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (skuDetails.getSku().equalsIgnoreCase(product)) {
                iapToBuy = skuDetails;
                break;
            }
        }
        // Copied to a final local so the anonymous Runnable can capture it.
        final SkuDetails finalIapToBuy = iapToBuy;

        if (finalIapToBuy != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(finalIapToBuy)
                            .build();

                    // The outcome arrives later in onPurchasesUpdated, through the listener set on
                    // the client builder.
                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);            }
            });

        } else {
            Log.e("MYLOG", "purchase() || iapToBuy == null, wrong package name? not a tester?");
            theController.showToast("iapToBuy == null, wrong package name? not a tester?");
        }
    }

    /**
     * Requests details for both product ids. Each matching result overwrites premiumPrice and
     * premiumDescription, so when both are returned the one later in skuDetailsList wins, and
     * updatebabe is called once per match with the current statuspremium.
     */
    public void querySkuDetailsAsync() {
        Log.e("MYLOG", "-- querySkuDetailsAsync --");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode == BillingClient.BillingResponseCode.OK
                                        && skuDetailsList != null) {
                                    // Kept for purchase, which looks products up in this list.
                                    mSkuDetailsList = skuDetailsList;
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails.getSku().equalsIgnoreCase(SKU_PREMIUM)) {
                                            premiumPrice = skuDetails.getPrice();
                                            premiumDescription = skuDetails.getDescription();
                                            // Lets the controller refresh with the newly loaded
                                            // price alongside whatever premium state is held at
                                            // this moment.
                                            theController.updatebabe(statuspremium);
                                        }
                                        if (skuDetails.getSku().equalsIgnoreCase(SKU_PREMIUM_SECOND)) {
                                            premiumPrice = skuDetails.getPrice();
                                            premiumDescription = skuDetails.getDescription();
                                            theController.updatebabe(statuspremium);
                                        }
                                        Log.e("MYLOG", "-- querySkuDetailsAsync " +
                                                "BillingClient.BillingResponseCode.OK --");
                                        Log.e("MYLOG", "-- Title " + skuDetails.getTitle());
                                        Log.e("MYLOG", "-- Price " + skuDetails.getPrice());
                                        Log.e("MYLOG", "-- Description " + skuDetails.getDescription());
                                    }
                                }
                            }
                        });
            }
        });
    }

    public void queryPurchases() {
        Log.e("MYLOG", "queryPurchases()");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // Only an OK result updates state and notifies the controller; with any other
                // code, statuspremium keeps its previous value.
                if (queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK && queryPurchases != null) {

                    List<Purchase> queryPurchase = queryPurchases.getPurchasesList();
                    Log.e("MYLOG", "Premium: " + statuspremium + queryPurchase.size());
                    // Each matching purchase overwrites statuspremium, so the last matching
                    // purchase in the list decides it: a list of a validly signed first product
                    // followed by an invalidly signed second product ends with false. PURCHASED
                    // items that are not yet acknowledged are acknowledged along the way.
                    for (int i = 0; i < queryPurchase.size(); i++) {
                        if (queryPurchase.get(i).getSku().equalsIgnoreCase(SKU_PREMIUM)) {

                            if (!queryPurchase.get(i).isAcknowledged()
                                    && queryPurchase.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.e("MYLOG", "****queryPuchases() | " +
                                        "acknowledging pending SKU_PREMIUM acknowledge****");
                                acknowledgePurchase(queryPurchase.get(i));
                            } else
                            if (queryPurchase.get(i).isAcknowledged()
                                    && queryPurchase.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                premiumAcknowledged = true;
                            }

                            // The signature check runs for every purchase of this SKU, whatever
                            // its purchase state.
                            if (verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY,
                                    queryPurchase.get(i).getOriginalJson(),
                                    queryPurchase.get(i).getSignature())) {
                                Log.e("MYLOG", "Premium Signature: VALID, YES Premium");
                                statuspremium = true;
                            } else {
                                statuspremium = false;
                                Log.e("MYLOG", "Premium Signature: INVALID, NOT Premium");
                            }
                        }
                        // Same handling as the first product, so either id can set premium.
                        if (queryPurchase.get(i).getSku().equalsIgnoreCase(SKU_PREMIUM_SECOND)) {
                            if (!queryPurchase.get(i).isAcknowledged()
                                    && queryPurchase.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.e("MYLOG", "****queryPuchases() | " +
                                        "acknowledging pending SKU_PREMIUM_SECOND acknowledge****");
                                acknowledgePurchase(queryPurchase.get(i));
                            } else
                            if (queryPurchase.get(i).isAcknowledged()
                                    && queryPurchase.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                premiumAcknowledged = true;
                            }

                            if (verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY,
                                    queryPurchase.get(i).getOriginalJson(),
                                    queryPurchase.get(i).getSignature())) {
                                Log.e("MYLOG", "Premium Signature: VALID, YES Premium");
                                statuspremium = true;
                            } else {
                                statuspremium = false;
                                Log.e("MYLOG", "Premium Signature: INVALID, NOT Premium");
                            }
                        }
                    }
                    // Called once per OK query; with an empty purchase list it reports
                    // statuspremium unchanged from before.
                    theController.updatebabe(statuspremium);
                    Log.e("MYLOG", "billingNotification from queryPurchases");
                }
            }
        });
    }

    /**
     * Hold the token and payload of the last purchase in the list whose SKU matches the product
     * given to consumeAsync.
     */
    private String purchaseToken = "";
    private String developerPayload = "";

    public void consumeAsync(String product) {
        // Reads purchases directly, before executeServiceRequest, so the client must already be
        // connected here.
        Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(INAPP);
        List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
        for (Purchase purchase : alreadyPurchases) {
            if (purchase.getSku().equalsIgnoreCase(product)) {
                purchaseToken = purchase.getPurchaseToken();
                developerPayload = purchase.getDeveloperPayload();
            }
        }
        // An empty token means no matching purchase has been recorded, and nothing is consumed.
        if (!purchaseToken.equalsIgnoreCase("")) {
            Log.e("MYLOG", "consumeAsync() sku: " + product);
            // Copied to a final local so the Runnable can capture it.
            final String finalPurchaseToken = purchaseToken;
            Log.e("MYLOG", "consumeAsync() finalDeveloperPayload: " + developerPayload);

            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(finalPurchaseToken)
                                    .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            Log.e("MYLOG", "-- consumeAsync -- code: " + billingResult.getResponseCode());
                            // Only an OK response clears premium; purchases are queried again
                            // either way.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                statuspremium = false;
                            queryPurchases();
                        }
                    };
                    mBillingClient.consumeAsync(consumeParams, listener);
                }
            });
        } else
            Log.e("MYLOG", "BillingManager > consumeAsync() No IAP were CONSUMED");
    }

    /**
     * Returns false when any input is empty. Otherwise it builds the key, logging a failure, and
     * hands the data to verify, turning a NoSuchAlgorithmException from it into false.
     */
    private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (!base64PublicKey.isEmpty() && !signedData.isEmpty() && !signature.isEmpty()) {
            PublicKey mKey = null;
            try {
                mKey = generatePublicKey(base64PublicKey);
            } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
                Log.e("MYLOG", "verifyPurchase() e: InvalidKeySpecException");
                e.printStackTrace();
            }
            try {
                return verify(mKey, signedData, signature);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.e("MYLOG", "Purchase verification failed: missing data.");
        return false;
    }

    /**
     * Decodes the Base64 signature and checks it with SHA1withRSA against the bytes of signedData
     * in the platform default charset. Returns true only when the check passes, false for bad
     * Base64, an invalid key or a SignatureException, and rethrows NoSuchAlgorithmException.
     */
    private boolean verify(PublicKey publicKey, String signedData, String signature) throws NoSuchAlgorithmException {
        Signature sig;
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("MYLOG", "Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e("MYLOG", "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MYLOG", "e NoSuchAlgorithmException.");
            throw e;
        } catch (InvalidKeyException e) {
            Log.e("MYLOG", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("MYLOG", "Signature exception.");
        }
        return false;
    }

    /**
     * Decodes the Base64 key and parses it as an X.509-encoded RSA public key; both checked
     * failure types are logged and rethrown to the caller.
     */
    private PublicKey generatePublicKey(String encodedPublicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            Log.e("MYLOG", "NoSuchAlgorithmException");
            throw e;
        } catch (InvalidKeySpecException e) {
            Log.e("MYLOG", "InvalidKeySpecException");
            throw e;
        }
    }

    public boolean isPremium() {
        return statuspremium;
    }

    public String getPremiumPrice() {
        return premiumPrice;
    }

    public String getPremiumDescription() {
        return premiumDescription;
    }

    /**
     * Ends the connection and drops the client only when it is ready; otherwise the client
     * reference is kept.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
