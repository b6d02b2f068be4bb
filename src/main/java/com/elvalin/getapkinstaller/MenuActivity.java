/*
 * Menu screen with rows for rating the app, sharing it, opening the developer's store page,
 * opening the About screen, exiting, and a donation purchase. The purchase path wires a Payment
 * and a BillingManager to this activity, which receives the success or failure callbacks and
 * exposes the manager through BillingProvider. An interstitial is requested at creation, shown
 * after share, about and exit if loaded, and reloaded each time it closes. onResume queries
 * purchases once the billing client reports OK, and onDestroy releases the billing manager.
 */
package com.elvalin.getapkinstaller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalin.common.BillingManager;
import com.elvalin.common.BillingProvider;
import com.elvalin.common.Payment;

/**
 * Class Menu Activity
 */

public class MenuActivity extends Activity implements Payment.OnCallback, BillingProvider{
	private LinearLayout mLnlRate, mLnlMore, mLnlShare, mLnlAbout, mLnlExit, mLnlInvite;
	private TextView mTxtRate, mTxtMore, mTxtShare, mTxtAbout, mTxtExit, mTxtInvite;
	private InterstitialAd mInterstitialAd;
	/**
	 * Created in onGetWidget and may be null only before that; onResume and onDestroy both check
	 * for null.
	 */
	private BillingManager mBillingManager;
	private Payment mPayment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		onGetWidget();
		onEventForWidget();
		onAdsFullView();
	}
	private void onAdsFullView() {
		// The interstitial is requested as soon as the menu opens so it may be ready by the first
		// click.
		mInterstitialAd = new InterstitialAd(MenuActivity.this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequestFull = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequestFull);
	}
	private void onDisplayAds() {
		// Silently does nothing when the ad has not finished loading.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Requests a fresh ad after each close so a later click can show one again.
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});
		}
	}
	private void onGetWidget(){
		// The screen is fixed to portrait only below Android O; on O and later the orientation is
		// left unset here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mLnlRate = (LinearLayout) findViewById(R.id.lnl_menu_rate);
		mLnlShare = (LinearLayout) findViewById(R.id.lnl_menu_share);
		mLnlMore = (LinearLayout) findViewById(R.id.lnl_menu_more);
		mLnlAbout = (LinearLayout) findViewById(R.id.lnl_menu_about);
		mLnlExit = (LinearLayout) findViewById(R.id.lnl_menu_exit);
		mLnlInvite = (LinearLayout) findViewById(R.id.lnl_menu_invite);
		mTxtRate = (TextView) findViewById(R.id.txt_menu_rate);
		mTxtShare = (TextView) findViewById(R.id.txt_menu_share);
		mTxtMore = (TextView) findViewById(R.id.txt_menu_more);
		mTxtAbout = (TextView) findViewById(R.id.txt_menu_about);
		mTxtExit = (TextView) findViewById(R.id.txt_menu_exit);
		mTxtInvite = (TextView) findViewById(R.id.txt_menu_invite);
		mTxtInvite.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtRate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtShare.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtMore.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtAbout.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtExit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		// Payment takes this activity both as context and as callback. BillingManager is built on
		// that Payment and also reports back here, so onSuccess and onFail arrive in this class.
		mPayment = new Payment(this, this);
        mPayment.setmCallback(this);
        mBillingManager = new BillingManager(this, mPayment);
        mBillingManager.setmCallback(this);
	}

	private void onEventForWidget() {
		mLnlRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRateForApp();
			}
		});
		mLnlShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareThisApp();
				// The share chooser is started first and the interstitial second, so the ad
				// appears over the chooser if it is loaded.
				onDisplayAds();
			}
		});
		mLnlMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreApp();
			}
		});
		mLnlAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only marks the menu to close after this click returns, so the About
				// screen and the ad are still started.
				finish();
				onAboutApp();
				onDisplayAds();
			}
		});
		mLnlExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the menu and returns to the previous screen, with the ad shown on top if
				// one is loaded.
				finish();
				onDisplayAds();
			}
		});
		mLnlInvite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 selects the item inside BillingManager; the outcome returns through
				// onSuccess or onFail.
				mBillingManager.buyItem(0);
			}
		});
	}
	private void onRateForApp() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// These flags match MainActivity's rating link: the store screen is kept out of history
		// and opened in a separate task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
			Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}
	private void onShareThisApp() {
		try {
			Intent mItentShare = new Intent(Intent.ACTION_SEND);
			mItentShare.setType("text/plain");
			mItentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			// The shared text is a short recommendation followed by the app's Play Store web link
			// built from the package name.
			String sAux = "\nLet me recommend you this application\n\n";
			sAux = sAux + "https://play.google.com/store/apps/details?id=" +
			getPackageName() + "\n\n";
			mItentShare.putExtra(Intent.EXTRA_TEXT, sAux);
			startActivity(Intent.createChooser(mItentShare, "Share via"));
		} catch(Exception e) {
			// Any failure to start the chooser is caught, and the string from e.toString() is
			// discarded.
			e.toString();
		}
	}
	private void onMoreApp() {
		startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio")));
	}
	private void onAboutApp() {
		Intent mIntentAbout = new Intent(MenuActivity.this, AboutActivity.class);
		startActivity(mIntentAbout);
	}
	@Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Purchases are queried only when the billing client reports an OK response code, so a
		// client that is not yet connected is skipped.
		if (mBillingManager != null
				&& mBillingManager.getBillingClientResponseCode()
				== BillingClient.BillingResponse.OK) {
			mBillingManager.queryPurchases();
		}
	}
	@Override
    public void onSuccess(int index) {
        // The success toast is posted to the UI thread, so onSuccess can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MenuActivity.this, "Donate Success",
					Toast.LENGTH_LONG).show();
            }
        });
    }
	@Override
    public void onFail(int index) {
        // Unlike onSuccess, the toast is shown directly on the calling thread.
        Toast.makeText(MenuActivity.this, "Donate Fail",
    		Toast.LENGTH_LONG).show();
    }
	@Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }
}
