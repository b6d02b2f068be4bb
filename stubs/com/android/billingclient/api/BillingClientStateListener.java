/*
 * Stand-in for the billing library's listener told the result of connecting.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
