/*
 * Shows a simulated loading progress, then moves on to OpenFileActivity. A background task steps
 * from 0 to 100 with a 30 ms pause before each step, which takes about 3 seconds. Each step
 * updates a progress bar and two counters on the main thread. At step 100 the activity finishes,
 * shows the preloaded interstitial ad if it is ready, and starts OpenFileActivity. onDestroy
 * cancels the task, so a closed screen stops receiving progress updates.
 */
package com.elvalin.getapkinstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LoadingFileActivity extends Activity {

    private ProgressBar mPrbLoading;
    private TextView mTxtFile, mTxtPercent;
    private InterstitialAd mInterstitialAd;
    /**
     * Created and started in onGetWidget; onDestroy expects it to be set, because it calls cancel
     * on it without a check.
     */
    private MyAsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_file);
        onGetWidget();
        onAdsFullView();


    }

    @Override
    protected void onDestroy() {
        // cancel(true) marks the task cancelled, so later publishProgress calls deliver no
        // updates. As a result, a destroyed screen does not reach the step that starts
        // OpenFileActivity.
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

    //-------Show full ad--------
    private void onDisplayAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    private void onGetWidget() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mPrbLoading = (ProgressBar) findViewById(R.id.prb_loading_file);
        mTxtFile = (TextView) findViewById(R.id.txt_loading_percent);
        mTxtPercent = (TextView) findViewById(R.id.txt_loading_number);

        // The task starts before onAdsFullView runs. Its progress callbacks are posted to the main
        // thread, so they run only after onCreate returns, when mInterstitialAd is already
        // assigned.
        mAsyncTask = new MyAsyncTask(this);
        // The task keeps a reference to this activity until it ends; onDestroy cancels it.
        mAsyncTask.execute();

    }

    class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
        Activity contextParent;

        public MyAsyncTask(Activity contextPar) {
            contextParent = contextPar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This produces 101 values, 0 through 100, each after a 30 ms sleep, for roughly 3
            // seconds in total.
            for (int i = 0; i <= 100; i++) {
                SystemClock.sleep(30);
                publishProgress(i);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the single integer passed to publishProgress.
            int valueItem = values[0];
            mPrbLoading.setProgress(valueItem);
            // For step 42, mTxtPercent shows "42%" and mTxtFile shows "42/100".
            mTxtPercent.setText(valueItem + "%");
            mTxtFile.setText(valueItem + "/100");
            // Only the final step triggers the transition. The ad and OpenFileActivity are
            // launched from this activity after finish() has been requested.
            if (valueItem == 100) {
                finish();
                onDisplayAds();
                Intent mIntentOpen = new Intent(LoadingFileActivity.this, OpenFileActivity.class);
                startActivity(mIntentOpen);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
