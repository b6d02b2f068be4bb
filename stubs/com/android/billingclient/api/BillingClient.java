/*
 * Stand-in for the in-app billing client: there is no store here. It keeps the owned purchases in
 * memory and answers unpaid: a purchase flow ends with no purchase and USER_CANCELED. Only a
 * test's own call to payNextFlow or addOwnedPurchase puts a paid purchase in it.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> sOwned = new ArrayList<>();
    private static Purchase sPaidNextFlow;
    private final PurchasesUpdatedListener mListener;

    public BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests only: the next purchase flow for this purchase's sku is paid. */
    public static void payNextFlow(Purchase purchase) {
        sPaidNextFlow = purchase;
    }

    /** For tests only: a purchase bought earlier and not consumed yet. */
    public static void addOwnedPurchase(Purchase purchase) {
        sOwned.add(purchase);
    }

    public void startConnection(BillingClientStateListener listener) {
        // Answers OK at once on the calling thread, whereas the real client reports setup later,
        // once its service connects.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
    }

    public void launchBillingFlow(Activity activity, String sku) {
        Purchase paid = sPaidNextFlow;
        sPaidNextFlow = null;
        if (paid != null && paid.getSku().equals(sku)) {
            sOwned.add(paid);
            mListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(paid));
        } else {
            mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
    }

    public List<Purchase> queryPurchases() {
        return new ArrayList<>(sOwned);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                sOwned.remove(purchase);
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
