/*
 * Shows a fullscreen splash screen, waits briefly on a background thread, then builds one ApkModel
 * for each installed application and leaves the list on this activity before starting
 * MainActivity. The list is reached through the static instance that getInstance returns and
 * through getmArrApk, so it stays readable after this activity finishes.
 */
package com.elvalin.getapkinstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import com.elvalin.model.ApkModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreloadActivity extends Activity {
	/**
	 * Set in onCreate; getInstance returns null until an instance has been created.
	 */
	static PreloadActivity preActivity;
	private PackageManager packManager;
	private List<ApplicationInfo> mPackages;
	private ArrayList<ApkModel> mArrApk;
	private int countTime;
	private PreloadAsync preloadAsync;

	public static PreloadActivity getInstance() {
		return preActivity;
	}

	public ArrayList<ApkModel> getmArrApk() {
		return mArrApk;
	}

	public void setmArrApk(ArrayList<ApkModel> mArrApk) {
		this.mArrApk = mArrApk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preload);
		countTime = 0;
		preActivity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preloadAsync = new PreloadAsync();
		preloadAsync.execute();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the sleeping task; a cancelled AsyncTask gets onCancelled
		// instead of onPostExecute, so no scan or navigation runs after destruction.
		preloadAsync.cancel(true);
		super.onDestroy();
	}

	class PreloadAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The package scan runs here, on the UI thread, only after the background delay
			// finishes.
			ArrayList<ApkModel> arrApk = new ArrayList<ApkModel>();
			packManager = getPackageManager();
			mPackages = packManager.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo itemInfo : mPackages) {
				ApkModel mItemApk = new ApkModel();
				mItemApk.setNameApk(packManager
						.getApplicationLabel(itemInfo).toString());
				mItemApk.setPackageApk(itemInfo.packageName);
				mItemApk.setPathApk(itemInfo.sourceDir);
				// Size is the byte length of the public APK file; File.length gives 0 if that file
				// is missing or unreadable.
				File file = new File(itemInfo.publicSourceDir);
				mItemApk.setSizeApk(file.length());
				try {
					mItemApk.setIconApk(packManager
							.getApplicationIcon(itemInfo.packageName));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				arrApk.add(mItemApk);
			}
			// Stored before finish so the list stays reachable through the static instance after
			// this activity is gone.
			PreloadActivity.getInstance().setmArrApk(arrApk);
			startActivity(new Intent(PreloadActivity.this, MainActivity.class));
			PreloadActivity.this.finish();
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Short splash delay before the app list is loaded
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			return null;
		}

	}

}
