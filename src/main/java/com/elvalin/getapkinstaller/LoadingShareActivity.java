/*
 * Shows a short simulated progress and then shares an APK file. A background task counts from 0 to
 * 100. At 100, the activity finishes and builds a send intent. The APK's name and path are read
 * from the "DATAAPK" bundle of the intent that started this activity, and the file is exposed as a
 * content URI through FileProvider with read permission granted. The preloaded interstitial ad is
 * shown if it is ready, and a chooser then lets the user pick the target app. onDestroy cancels
 * the task, so a closed screen stops receiving progress updates.
 */
package com.elvalin.getapkinstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class LoadingShareActivity extends Activity {
    private ProgressBar mPrbLoading;
    private TextView mTxtFile, mTxtPercent;
    private InterstitialAd mInterstitialAd;
    /**
     * Created and started in onGetWidget; onDestroy calls cancel on it without a null check.
     */
    private MyAsyncTaskShare mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_share);
        onGetWidget();
        onAdsFullView();

    }

    @Override
    protected void onDestroy() {
        // After cancel(true), publishProgress delivers no further updates, so sharing is not
        // started from a destroyed screen.
        mAsyncTask.cancel(true);
        super.onDestroy();
    }

    //-------Create full ad-----
    private void onAdsFullView() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequestFull = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestFull);
    }

    //-------Show full ad and share apk--------
    private void onDisplayAds() {
        // The starting intent must carry a "DATAAPK" bundle. If the bundle is missing, getString
        // throws a NullPointerException. If "PATHAPK" is missing, new File throws.
        Bundle mBundle = getIntent().getBundleExtra("DATAAPK");
        String nameApk = mBundle.getString("NAMEAPK");
        String pathApk = mBundle.getString("PATHAPK");

        //--------share apk----------------
        final Intent mItentShare = new Intent(Intent.ACTION_SEND);
        mItentShare.setType("text/plain");
        // For a name "Foo", the subject becomes "Application: Foo".
        mItentShare.putExtra(Intent.EXTRA_SUBJECT, "Application: " + nameApk);
        Log.d("dev_share", "nameApk:" + nameApk);
        Log.d("dev_share", "pathApk:" + pathApk);
        // The authority is the app's package name plus ".provider". getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the path.
        Uri apkURI = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                new File(pathApk));
        mItentShare.putExtra(Intent.EXTRA_STREAM, apkURI);
        // Grants the receiving app temporary read access to the content URI.
        mItentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        // The chooser below is started whether or not the ad was shown; when an ad is shown, both
        // are launched one after the other.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
        // Wrapping the intent in a chooser asks the user to pick a target every time.
        startActivity(Intent.createChooser(mItentShare, "Share via"));

    }

    private void onGetWidget() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mPrbLoading = (ProgressBar) findViewById(R.id.prb_loading_share);
        mTxtFile = (TextView) findViewById(R.id.txt_loading_share_percent);
        mTxtPercent = (TextView) findViewById(R.id.txt_loading_share_number);
        mAsyncTask = new MyAsyncTaskShare(this);
        // The task runs about 1 second (101 steps of 10 ms) before sharing starts; onDestroy
        // cancels it.
        mAsyncTask.execute();

    }

    class MyAsyncTaskShare extends AsyncTask<Void, Integer, Void> {

        Activity contextParent;

        public MyAsyncTaskShare(Activity contextPar) {
            contextParent = contextPar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each step sleeps before publishing, so 100 is reached only after the full loop.
            for (int i = 0; i <= 100; i++) {
                SystemClock.sleep(10);
                publishProgress(i);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int valueItem = values[0];
            // For step 7, mTxtPercent shows "7%" and mTxtFile shows "7/100".
            mPrbLoading.setProgress(valueItem);
            mTxtPercent.setText(valueItem + "%");
            mTxtFile.setText(valueItem + "/100");

            // getIntent() in onDisplayAds still returns the starting intent after finish() has
            // been requested, so the APK data can be read there.
            if (valueItem == 100) {
                finish();
                onDisplayAds();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


    }
}
