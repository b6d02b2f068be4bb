/*
 * Stand-in for the billing library's listener told how consuming a purchase ended.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
