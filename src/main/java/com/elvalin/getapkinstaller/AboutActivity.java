/*
 * Shows an about screen over a transparent window, with text views using fonts loaded from assets.
 * An interstitial ad starts loading in onCreate. Tapping the OK row closes the screen and, if that
 * ad has finished loading, shows it. After the ad is closed, another ad is requested so the
 * instance can be shown again.
 */
package com.elvalin.getapkinstaller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AboutActivity extends Activity {
    private LinearLayout mLnlOk;
    private TextView mTxtAbout, mTxtApp, mTxtVer, mTxtDev, mTxtOk;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        onGetWidget();
        onAdsFullView();
        mLnlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only requests that the activity close, so onDisplayAds still runs right
                // after it. The ad appears only if the load started in onCreate has completed by
                // the time of the tap.
                finish();
                onDisplayAds();
            }
        });
    }


    private void onGetWidget() {
        // Portrait orientation is forced only below Android 8.0 (O); on O and later the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A transparent window background lets whatever is behind the activity show around the
        // layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLnlOk = (LinearLayout) findViewById(R.id.lnl_about_ok);
        mTxtAbout = (TextView) findViewById(R.id.txt_about_app);
        mTxtApp = (TextView) findViewById(R.id.txt_name_app);
        mTxtDev = (TextView) findViewById(R.id.txt_name_dev);
        mTxtVer = (TextView) findViewById(R.id.txt_name_version);
        mTxtOk = (TextView) findViewById(R.id.txt_about_ok);
        // Each call builds a separate Typeface from its asset file, so Roboto is loaded four times
        // for the four views that use it.
        mTxtAbout.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
        mTxtApp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"));
        mTxtDev.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"));
        mTxtVer.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"));
        mTxtOk.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"));

    }

    private void onAdsFullView() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequestFull = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestFull);
    }

    private void onDisplayAds() {
        // If the ad has not loaded yet, nothing is shown and no listener is attached.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The listener is attached after show(); when the ad is closed, it loads a fresh ad
            // into the same instance.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }
}
