/*
 * Shows the installable APK list held by PreloadActivity in a ListView, with a custom action bar
 * that switches between a title bar and a search bar whose text filters the list through
 * ApkAdapter. onCreate runs its setup in a fixed order: the action bar view must exist before
 * onGetWidget reads widgets from it, and the ListView must be found before onSetupList attaches an
 * adapter. PreloadPanelTask covers the list with a loading panel for about two seconds. A banner
 * ad loads only when the network is available, and an interstitial is requested at start. That
 * interstitial is shown on search-bar clicks and on back press, where closing it leads to a rating
 * dialog.
 */
package com.elvalin.getapkinstaller;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalin.adapter.ApkAdapter;
import com.elvalin.common.ApkCommon;

/**
 * Class Main Activity
 */

public class MainActivity extends AppCompatActivity {
	/**
	 * mLnlPreload and mRltApp are swapped by PreloadPanelTask: the preload panel is shown first,
	 * then the app list.
	 */
	private LinearLayout mLnlPreload, mLnlAdView;
	private RelativeLayout mRltApp, mRltFirst, mRltSecond;
	private EditText mEdtSearch;
	private TextView mTxtApp, mTxtDialogInfoTitle, mTxtDialogInfoContent;
	private ImageView mImgSearch, mImgMenu, mImgBack, mImgDelete;
	private ListView mLstApp;
	/**
	 * The custom action bar view set by onActionBarCustom; every search-bar and title-bar widget
	 * is looked up inside it, not in the activity layout.
	 */
	private View mView;
	private InputMethodManager mInputMethodManager;
	private Button mBtnDialogInfoRate, mBtnDialogInfoLater;
	/**
	 * Replaced by a new instance on each onSetupList call, so any active filter is lost whenever
	 * the list is rebuilt.
	 */
	private ApkAdapter mAdapterApks;
	private AdView mAdView;
	/**
	 * Created by onAdsFullView whether or not the network is up, so the null-free isLoaded checks
	 * in the click handlers depend on onMyLoadAds having run in onCreate.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Links the request made in permissionsReadExternal to the matching case in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		onActionBarCustom();
		// onGetWidget also starts the storage-permission request, so the system prompt can appear
		// while the preload panel is showing.
		onGetWidget();
		onEventForWidget();
		onSetupList();
		onMyLoadAds();
		PreloadPanelTask preLoad = new PreloadPanelTask();
		preLoad.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		View v = getWindow().getDecorView().getRootView();
		// Hides the soft keyboard, which the search icon force-shows, so it does not remain on
		// screen after the activity leaves the foreground.
		mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the current adapter so entries changed while another screen was on top are
		// redrawn.
		mAdapterApks.notifyDataSetChanged();
		mLstApp.setAdapter(mAdapterApks);
	}

	@Override
	protected void onDestroy() {
		// mAdView stays null when there was no network at start, because onAdsView is then never
		// called.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity directly; it goes through the
		// interstitial and the rating dialog, whose buttons send the task to the background.
		onDisplayAds();
	}

	private void onShowRate() {
		final Dialog dialog = new Dialog(MainActivity.this);
		// The transparent window background lets the dialog layout's own shape show, and the
		// no-title feature must be requested before setContentView or Android throws.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate_app);
		dialog.getWindow().getAttributes().windowAnimations = R.style.my_dialog_anim;
		// The dialog's views are stored in activity fields, so each call to onShowRate repoints
		// them at the newest dialog.
		mTxtDialogInfoTitle = (TextView) dialog.findViewById(R.id.txt_about_app);
		mTxtDialogInfoContent = (TextView) dialog.findViewById(R.id.txt_dialog_info_content);
		mBtnDialogInfoRate = (Button) dialog.findViewById(R.id.btn_dialog_info_rate);
		mBtnDialogInfoLater = (Button) dialog.findViewById(R.id.btn_dialog_info_later);
		mTxtDialogInfoTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtDialogInfoContent.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"));
		mBtnDialogInfoRate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mBtnDialogInfoLater.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mTxtDialogInfoContent.setMovementMethod(new ScrollingMovementMethod());
		mTxtDialogInfoContent.setText("Please rate 5 stars for the app to support the developer.\nThanks you so much!");
		mBtnDialogInfoRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRateForApp();
				dialog.dismiss();
				// Moves the whole task to the background instead of finishing, so the list is kept
				// when the user returns.
				moveTaskToBack(true);
			}
		});
		mBtnDialogInfoLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				moveTaskToBack(true);
			}
		});
		dialog.show();
	}

	private void onDisplayAds() {
		// When the interstitial is ready, its close callback opens the rating dialog; otherwise
		// the dialog opens at once, so back always reaches it.
		if( mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			// This listener replaces the reload listener that onDisplayAdsClick may have set, so
			// after a back press the ad is not reloaded on close.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					onShowRate();
				}
			});
		} else {
			onShowRate();
		}
	}

	private void onMyLoadAds() {
		// Only the banner depends on connectivity at start; the interstitial is requested in both
		// branches.
		if (ApkCommon.isNetworkAvailable(MainActivity.this)) {
			mLnlAdView.setVisibility(View.VISIBLE);
			onAdsView();
		} else {
			mLnlAdView.setVisibility(View.GONE);
		}
		onAdsFullView();
	}

	private void onAdsFullView() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequestFull = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequestFull);
	}
	private void onAdsView() {
		mAdView = (AdView) findViewById(R.id.ad_view_apk);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	private void onRateForApp() {
		// The market scheme opens the store app; if no app handles it, startActivity throws
		// ActivityNotFoundException and the store web page is opened in a browser instead.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it in a task of its own.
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
	private void onGetWidget() {
		mLstApp = (ListView) findViewById(R.id.lst_main_app);
		// mView comes from onActionBarCustom; if the call order in onCreate changes, these lookups
		// fail.
		mRltFirst = (RelativeLayout) mView.findViewById(R.id.rlt_bar_first);
		mRltSecond = (RelativeLayout) mView.findViewById(R.id.rlt_bar_second);
		mEdtSearch = (EditText) mView.findViewById(R.id.edt_bar_search);
		mTxtApp = (TextView) mView.findViewById(R.id.txt_bar_application);
		mImgSearch = (ImageView) mView.findViewById(R.id.img_bar_search);
		mImgMenu = (ImageView) mView.findViewById(R.id.img_bar_menu);
		mImgBack = (ImageView) mView.findViewById(R.id.img_bar_back);
		mImgDelete = (ImageView) mView.findViewById(R.id.img_bar_delete);
		mLnlPreload = (LinearLayout) findViewById(R.id.lnl_preload_activity);
		mLnlAdView = (LinearLayout) findViewById(R.id.lnl_apk_ad_view);
		mRltApp = (RelativeLayout) findViewById(R.id.rlt_main_app);
		mInputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		permissionsReadExternal();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
		String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				// An empty result array means the request was interrupted, and it is then ignored.
				if (grantResults.length > 0) {
					boolean readAccepted = grantResults[0] 
							== PackageManager.PERMISSION_GRANTED;
					if (!readAccepted) {
						// Only when access was denied and the system still allows a rationale is
						// an explanation shown, with OK asking again. A permanent denial, or any
						// result below Android M, ends here silently.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (shouldShowRequestPermissionRationale(
									Manifest.permission.READ_EXTERNAL_STORAGE)) {
								showMessageOKCancel("You need to allow access to read external storage",
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											requestPermissions(
													new String[]{
														Manifest.permission.READ_EXTERNAL_STORAGE},
													REQUEST_CODE_ASK_PERMISSIONS);
										}
									}
								});
								return;
							}
						} 
					}
				}
				break;
		}
	}
	private void permissionsReadExternal() {
		// The request is made only when access is missing and no rationale is due. On a first
		// launch the rationale is false, so the prompt appears; after a plain denial this method
		// skips it.
		if (ContextCompat.checkSelfPermission(MainActivity.this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(
						MainActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(MainActivity.this, new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_CODE_ASK_PERMISSIONS);
		}
	}
	/**
	 * Has only a positive button; dismissing the dialog in any other way leaves the permission
	 * denied with no further request.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(MainActivity.this)
			.setMessage(message)
			.setPositiveButton("OK", okListener)
			.create()
			.show();
	}
	private void onEventForWidget() {
		mTxtApp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BaseFutara.ttf"));
		mEdtSearch.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"));
		mTxtApp.setText("Applications");
		mImgMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(MainActivity.this, MenuActivity.class);
				startActivity(mIntent);
			}
		});
		mImgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the title bar for the search bar and forces the keyboard up for the
				// focused search field.
				mRltSecond.setVisibility(View.VISIBLE);
				mRltFirst.setVisibility(View.GONE);
				mEdtSearch.requestFocus();
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				onDisplayAdsClick();
			}
		});
		mImgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRltFirst.setVisibility(View.VISIBLE);
				mRltSecond.setVisibility(View.GONE);
				View mView = getWindow().getDecorView().getRootView();
				mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				// Rebuilds the adapter over the full list, clearing any filter; the search text
				// itself is left in the field.
				onSetupList();
				onDisplayAdsClick();
			}
		});
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
			int before, int count) {
				// A non-empty query shows the delete icon and filters the adapter; an empty one
				// hides the icon and clears the filter.
				if (!s.toString().equals("")) {
					mImgDelete.setVisibility(View.VISIBLE);
					// The delete listener is set again on every non-empty change; each call
					// replaces the previous one.
					mImgDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing the text fires onTextChanged with an empty string, which
							// hides the icon. onSetupList then also replaces the adapter with an
							// unfiltered one.
							mEdtSearch.setText("");
							mEdtSearch.requestFocus();
							onSetupList();
							onDisplayAdsClick();
						}
					});
					// Filtering runs through the adapter's Filter, which publishes results to the
					// list asynchronously.
					mAdapterApks.getFilter().filter(s.toString());
				} else {
					mImgDelete.setVisibility(View.GONE);
					mAdapterApks.getFilter().filter(s.toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void onDisplayAdsClick() {
		// Shows the interstitial only if it is already loaded, and requests a new one when it
		// closes so the next click has an ad. If none is loaded, nothing happens.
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
	private void onSetupList() {
		// The data comes from the list held by the PreloadActivity singleton, so that list must be
		// filled before this screen is created.
		mAdapterApks = new ApkAdapter(MainActivity.this,
		PreloadActivity.getInstance().getmArrApk());
		mAdapterApks.notifyDataSetChanged();
		mLstApp.setAdapter(mAdapterApks);
	}
	private void onActionBarCustom() {
		// Replaces the standard title with custom_action_bar; getCustomView then returns the
		// inflated view used by onGetWidget.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.custom_action_bar);
		mView = getSupportActionBar().getCustomView();
	}

	/**
	 * Delays the list for a fixed time: onPreExecute and onPostExecute run on the UI thread and
	 * toggle the panels, while doInBackground only sleeps. The Boolean result is not used.
	 */
	class PreloadPanelTask extends AsyncTask <String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			mLnlPreload.setVisibility(View.VISIBLE);
			mRltApp.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean res) {
			mLnlPreload.setVisibility(View.GONE);
			mRltApp.setVisibility(View.VISIBLE);
			// Refreshes the adapter created during onCreate now that the list becomes visible.
			mAdapterApks.notifyDataSetChanged();
			super.onPostExecute(res);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Sleeps 2000 ms, so the preload panel stays up for about two seconds.
				Thread.sleep(2000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}
}
