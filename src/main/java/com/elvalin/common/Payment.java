/*
 * Consumes completed "coffee" purchases and reports the result to an optional listener. When the
 * billing manager delivers purchases, the position of the "coffee" SKU in ApkCommon.ITEM_PURCHASE
 * is stored in index, and the purchase is consumed through the manager supplied by the
 * BillingProvider. When consumption finishes, index is passed to onSuccess or onFail depending on
 * the response code. The index field is shared between the two callbacks, so it must be set before
 * the consume result arrives.
 */
package com.elvalin.common;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class Payment implements BillingManager.BillingUpdatesListener {

    private static final String TAG = "pay.log";
    public Activity mContext;
    public BillingProvider mActivity;
    /**
     * Optional listener; while it is null, consumption results are only logged.
     */
    OnCallback mCallback;
    /**
     * Written in onPurchasesUpdated just before consumeAsync and read back in onConsumeFinished.
     */
    public int index;

    public void setmCallback(OnCallback mCallback) {
        this.mCallback = mCallback;
    }


    public interface OnCallback {
        void onSuccess(int id);

        void onFail(int error);
    }


    public Payment(BillingProvider mActivity, Activity mContext) {
        this.mActivity = mActivity;
        this.mContext = mContext;
    }


    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished");
    }

    @Override
    public void onConsumeFinished(String token, @BillingResponse int result) {
        Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
        // onFail gets the same index value that onSuccess would get; the response code itself
        // appears only in the log.
        if (result == BillingClient.BillingResponse.OK) {
            Log.d(TAG, "DONATE SUCCESS!");
            if (mCallback != null) {
                mCallback.onSuccess(index);
            }
        } else {
            Log.d(TAG, "DONATE FAIL! " + result);
            if (mCallback != null) {
                mCallback.onFail(index);
            }
        }
        Log.d(TAG, "End consumption flow.");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only the SKU "coffee" is handled; a purchase with any other SKU is neither consumed
            // nor reported.
            switch (purchase.getSku()) {
                case "coffee":
                    Log.d(TAG, "DONATE");
                    index = getIndex("coffee");
                    mActivity.getBillingManager().consumeAsync(purchase.getPurchaseToken());
                    break;
            }
        }
    }

    // Returns the position of the sku in ITEM_PURCHASE, or 0 when it is not listed
    public int getIndex(String sku) {
        // With this start value, an unmatched SKU and the first listed SKU both return 0.
        int result = 0;
        for (int i = 0; i < ApkCommon.ITEM_PURCHASE.length; i++) {
            if (sku.equals(ApkCommon.ITEM_PURCHASE[i])) {
                result = i;
                break;
            }
        }
        return result;
    }
}
