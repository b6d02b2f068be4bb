/*
 * Backs the list of installed apps: mArrApk holds every app given to the constructor, and
 * mArrShown holds the subset on screen, which getCount, getItem and getView all read. getView
 * fills a row with the app's icon, name and formatted size, and binds the row's two buttons to
 * that row's ApkModel. Back-up copies the APK file into an ApkBackup folder on external storage
 * and opens LoadingFileActivity only if the copy succeeds. Share passes the app's name and path to
 * LoadingShareActivity. The filter matches names against all of mArrApk on a worker thread, then
 * swaps mArrShown on the main thread and redraws.
 */
package com.elvalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalin.getapkinstaller.LoadingFileActivity;
import com.elvalin.getapkinstaller.LoadingShareActivity;
import com.elvalin.getapkinstaller.R;
import com.elvalin.model.ApkModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the installed apps, each with a back-up and a share action; the filter keeps the apps
 * whose name holds the typed text.
 */
public class ApkAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	/**
	 * Every app the adapter was built with; the filter always searches this full list, so a
	 * narrower query never works from an already narrowed result.
	 */
	private ArrayList<ApkModel> mArrApk;
	/**
	 * Starts as the same list as mArrApk and is replaced by each filter result.
	 */
	private ArrayList<ApkModel> mArrShown;

	public ApkAdapter(Context context, ArrayList<ApkModel> arrApk) {
		mContext = context;
		mArrApk = arrApk;
		// Nothing is filtered at first, so every app shows.
		mArrShown = arrApk;
	}

	@Override
	public int getCount() {
		return mArrShown.size();
	}

	@Override
	public ApkModel getItem(int position) {
		return mArrShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids refer to different apps once a filter replaces the
		// shown list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated views, so only a fresh row is inflated; it is not
		// attached to parent here because the list view adds it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apk, parent, false);
		}
		// Final so that the listeners below capture this row's app; each call sets new listeners,
		// so a recycled row stops acting on the app it showed before.
		final ApkModel itemApk = getItem(position);
		((ImageView) convertView.findViewById(R.id.img_item_icon)).setImageDrawable(itemApk.getIconApk());
		((TextView) convertView.findViewById(R.id.txt_item_name)).setText(itemApk.getNameApk());
		((TextView) convertView.findViewById(R.id.txt_item_size)).setText(
				Formatter.formatFileSize(mContext, (long) itemApk.getSizeApk()));
		convertView.findViewById(R.id.btn_item_backup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackupApk(itemApk);
			}
		});
		convertView.findViewById(R.id.btn_item_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareApk(itemApk);
			}
		});
		return convertView;
	}

	/**
	 * Copies the APK into the ApkBackup folder, which OpenFileActivity opens, then shows the
	 * progress screen; a failed copy is only reported.
	 */
	private void onBackupApk(ApkModel itemApk) {
		// mkdirs creates the folder if it is absent; a folder that cannot be made shows up as the
		// IOException thrown when the output stream is opened.
		File folder = new File(Environment.getExternalStorageDirectory(), "ApkBackup");
		folder.mkdirs();
		// Try-with-resources closes both streams whether the copy ends or fails. The copy is named
		// from the label, so Alpha Notes becomes ApkBackup/Alpha Notes.apk, and it overwrites an
		// earlier back-up of the same app.
		try (InputStream in = new FileInputStream(itemApk.getPathApk());
				OutputStream out = new FileOutputStream(new File(folder, itemApk.getNameApk() + ".apk"))) {
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at end of file; each chunk is written with the count actually read,
			// up to 8192 bytes.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			Toast.makeText(mContext, "Could not back up " + itemApk.getNameApk(),
					Toast.LENGTH_LONG).show();
			// Returning here means a failed copy starts no activity.
			return;
		}
		mContext.startActivity(new Intent(mContext, LoadingFileActivity.class));
	}

	private void onShareApk(ApkModel itemApk) {
		Bundle mBundle = new Bundle();
		// The receiving screen finds the name and path under these keys, inside the DATAAPK extra.
		mBundle.putString("NAMEAPK", itemApk.getNameApk());
		mBundle.putString("PATHAPK", itemApk.getPathApk());
		Intent mIntentShare = new Intent(mContext, LoadingShareActivity.class);
		mIntentShare.putExtra("DATAAPK", mBundle);
		mContext.startActivity(mIntentShare);
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	// One filter for the adapter, so a newer query cancels an older one still running.
	private final Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both sides are lower-cased in the same locale, so the match ignores case: "PHA n"
			// becomes "pha n", which lies inside "alpha notes". An empty query keeps every app,
			// because every name contains it.
			String query = constraint.toString().toLowerCase(Locale.getDefault());
			// A new list is built on each run, so the list the rows read is never changed while
			// the worker is filtering.
			ArrayList<ApkModel> found = new ArrayList<ApkModel>();
			for (ApkModel itemApk : mArrApk) {
				if (itemApk.getNameApk().toLowerCase(Locale.getDefault()).contains(query)) {
					found.add(itemApk);
				}
			}
			FilterResults results = new FilterResults();
			results.values = found;
			results.count = found.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread, so replacing the list and notifying together keeps getCount
			// and getView consistent with each other.
			mArrShown = (ArrayList<ApkModel>) results.values;
			notifyDataSetChanged();
		}
	};
}
