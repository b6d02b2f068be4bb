/*
 * A short-lived screen showing an underlined link that opens a file chooser aimed at the ApkBackup
 * folder on external storage. Tapping the link closes the screen, shows the interstitial if it is
 * loaded, and launches the chooser. A one-second Timer counts up on the UI thread and closes the
 * screen by itself after five ticks. onDestroy cancels that timer.
 */
package com.elvalin.getapkinstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class Open File Activity
 */

public class OpenFileActivity extends Activity {
	private TextView mTxtOpen;
	private int countTime;
	private InterstitialAd mInterstitialAd;
	private Timer mTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_file);
		onGetWidget();
		onEventForWidget();
		onCountTime();
		onAdsFullView();
	}
	@Override
	protected void onDestroy() {
		// Stops the timer so no tick is posted to the UI thread after the activity is destroyed.
		mTime.cancel();
		super.onDestroy();
	}
	private void onAdsFullView() {
		mInterstitialAd = new InterstitialAd(OpenFileActivity.this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequestFull = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequestFull);
	}
	private void onDisplayAds() {
		// The data is a scheme-less path to the ApkBackup folder under external storage, with type
		// any so every file kind is offered.
		Intent intentApk = new Intent(Intent.ACTION_GET_CONTENT);
		intentApk.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Uri.parse(
			Environment.getExternalStorageDirectory() 
			+ File.separator + "ApkBackup");
		intentApk.setDataAndType(uri, "*/*");
		// The ad is shown only when already loaded; the chooser below starts either way.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});
		}
		startActivity(Intent.createChooser(intentApk, "Open folder"));
	}
	private void onGetWidget() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mTxtOpen = (TextView) findViewById(R.id.txt_open_file);
		// ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and makes the text look like
		// a link.
		mTxtOpen.setPaintFlags(mTxtOpen.getPaintFlags() 
			| Paint.UNDERLINE_TEXT_FLAG);
		// The tick counter starts at zero, so the fifth tick triggers finish.
		countTime = 0;
	}
	private void onEventForWidget() {
		mTxtOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				onDisplayAds();
			}
		});
	}
	/**
	 * Ticks once per second after a one-second delay; countTime is changed only on the UI thread.
	 * Five ticks (1 s × 5) close the activity about five seconds after it opens; onDestroy stops
	 * the timer.
	 */
	private void onCountTime() {
		mTime = new Timer();
		mTime.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countTime++;
						if (countTime == 5) {
							finish();
						}
					}
				});
			}
		}, 1000, 1000);
	}
}
