/*
 * Stand-in for the mobile ads SDK's full-screen ad: there is no ad server, so a request never
 * fills, isLoaded() stays false and every screen takes its no-ad branch.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false; the SDK reports loaded ads.
        return false;
    }

    public void show() {
    }
}
