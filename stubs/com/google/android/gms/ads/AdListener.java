/*
 * Stand-in for the mobile ads SDK's listener; there is no ad server here, so no ad ever closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
