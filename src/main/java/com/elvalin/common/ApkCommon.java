package com.elvalin.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Values and checks shared by the screens.
 */
public class ApkCommon {

    // The in-app items; Payment acts on "coffee", which the menu's donation buys as index 0.
    public static final String[] ITEM_PURCHASE = {"coffee"};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
