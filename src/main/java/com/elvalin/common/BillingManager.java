/*
 * Owns one billing client and forwards its events to a BillingUpdatesListener. The constructor
 * starts the connection and records its response code, but tells the listener only when setup
 * answers OK. buyItem launches a purchase flow for the sku at the given index of
 * ApkCommon.ITEM_PURCHASE. A flow that returns purchases goes to the listener; any other outcome
 * goes to the callback, if setmCallback has set one. consumeAsync and queryPurchases also report
 * to the listener, and destroy ends the connection.
 */
package com.elvalin.common;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Connects the billing client and passes its purchases and consumptions to a listener; a purchase
 * flow that ends without a purchase is reported to the callback through onFail.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        /**
         * Receives the token the client reports, with OK or a failure code such as ITEM_NOT_OWNED.
         */
        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Optional and set after construction; while it is null, a flow that ends without a purchase
     * goes unreported.
     */
    private Payment.OnCallback mCallback;
    // Stays -1 until the client has answered the connection.
    private int mBillingClientResponseCode = -1;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = new BillingClient(this);
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Stored for any answer, so getBillingClientResponseCode can tell a failed setup
                // from one that has not answered yet.
                mBillingClientResponseCode = responseCode;
                if (responseCode == BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            }
        });
    }

    public void setmCallback(Payment.OnCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void buyItem(int index) {
        // index must lie within ITEM_PURCHASE, which holds only coffee at 0; any other index
        // throws ArrayIndexOutOfBoundsException.
        mBillingClient.launchBillingFlow(mActivity, ApkCommon.ITEM_PURCHASE[index]);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // OK with a null list also counts as a failure. A cancelled flow arrives as USER_CANCELED
        // with null and reaches onFail(1).
        if (responseCode == BillingResponse.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (mCallback != null) {
            mCallback.onFail(responseCode);
        }
    }

    public void consumeAsync(String purchaseToken) {
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                mBillingUpdatesListener.onConsumeFinished(token, responseCode);
            }
        });
    }

    public void queryPurchases() {
        // Owned purchases go to the same listener method as a new purchase, so the listener
        // handles both the same way.
        mBillingUpdatesListener.onPurchasesUpdated(mBillingClient.queryPurchases());
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void destroy() {
        mBillingClient.endConnection();
    }
}
