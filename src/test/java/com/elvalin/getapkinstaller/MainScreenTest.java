/*
 * Covers the app's start: PreloadActivity reads the installed apps into ApkModel values and hands
 * over to MainActivity. It also checks the main screen's panels and row sizes, the storage
 * permission request with its rationale, and the rate dialog shown on back. Two apps with 1500-
 * and 4000-byte APK files are installed before each test, and the icon colours equal those sizes,
 * so each field is checked against a known value. Loading runs in the background, so the tests
 * wait for started activities and panel changes instead of asserting at once.
 */
package com.elvalin.getapkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalin.model.ApkModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private File mAlphaApk;

	@Before
	public void installApps() throws Exception {
		mAlphaApk = TestApp.install("Alpha Notes", "com.example.alpha", 1500);
		TestApp.install("Beta Maps", "com.example.beta", 4000);
	}

	@Test
	public void startReadsInstalledAppsAndOpensMainScreen() {
		PreloadActivity preload = Robolectric.buildActivity(PreloadActivity.class).setup().get();
		// The start screen's content is visible while it loads.
		assertTrue(preload.findViewById(android.R.id.content).isShown());

		Intent next = TestApp.nextStarted(preload);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The start screen finishes once it has started the main screen.
		assertTrue(preload.isFinishing());
		ApkModel alpha = find(preload.getmArrApk(), "Alpha Notes");
		assertEquals("com.example.alpha", alpha.getPackageApk());
		assertEquals(mAlphaApk.getPath(), alpha.getPathApk());
		// The size is compared with a delta of 0, so it must equal the file's length exactly.
		assertEquals(1500, alpha.getSizeApk(), 0);
		// TestApp gives each app a ColorDrawable whose colour is its byte count, so a colour of
		// 1500 shows that the icon came from this app's package entry.
		assertEquals(1500, ((ColorDrawable) alpha.getIconApk()).getColor());
		assertEquals(4000, find(preload.getmArrApk(), "Beta Maps").getSizeApk(), 0);
	}

	@Test
	public void leavingTheStartScreenEarlyOpensNothing() throws Exception {
		ActivityController<PreloadActivity> preload =
				Robolectric.buildActivity(PreloadActivity.class).setup();
		// Destroyed before loading ends, the start screen must start nothing when its background
		// work finishes.
		preload.pause().stop().destroy();

		TestApp.waitForBackgroundTasks();
		assertNull(shadowOf(preload.get()).getNextStartedActivity());
	}

	@Test
	public void mainScreenShowsPreloadPanelThenTheApps() {
		MainActivity main = TestApp.start();
		View preloadPanel = main.findViewById(R.id.lnl_preload_activity);
		View appPanel = main.findViewById(R.id.rlt_main_app);
		assertEquals(View.VISIBLE, preloadPanel.getVisibility());
		assertEquals(View.GONE, appPanel.getVisibility());

		// The preload panel shows until loading ends, and then the app panel replaces it.
		TestApp.waitUntil(() -> appPanel.getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, preloadPanel.getVisibility());
		ListView list = main.findViewById(R.id.lst_main_app);
		// Sizes are read from the list's child rows, so the test waits until every adapter item
		// has a laid-out row.
		TestApp.waitUntil(() -> list.getChildCount() == list.getAdapter().getCount());
		Map<String, String> sizes = new HashMap<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sizes.put(((TextView) row.findViewById(R.id.txt_item_name)).getText().toString(),
					((TextView) row.findViewById(R.id.txt_item_size)).getText().toString());
		}
		// The expected text comes from the same Formatter call, so it follows the device locale.
		assertEquals(Formatter.formatFileSize(main, 1500), sizes.get("Alpha Notes"));
		assertEquals(Formatter.formatFileSize(main, 4000), sizes.get("Beta Maps"));
	}

	@Test
	public void deniedStoragePermissionExplainsAndAsksAgain() {
		MainActivity main = TestApp.start();
		ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, first.requestedPermissions[0]);

		// With a rationale due, a denial must show the explanation dialog instead of giving up.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.READ_EXTERNAL_STORAGE, true);
		main.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		android.support.v7.app.AlertDialog dialog =
				(android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The positive button requests the permission again, as a new request with the same
		// request code.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
		assertNotSame(first, again);
		assertEquals(first.requestCode, again.requestCode);
	}

	@Test
	public void backShowsRateDialogWhoseButtonsMoveTheTaskBack() {
		MainActivity main = TestApp.start();

		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertTrue(((TextView) rate.findViewById(R.id.txt_dialog_info_content)).getText()
				.toString().contains("rate 5 stars"));
		// Rate closes the dialog, moves the task to the back and opens this package's store page.
		rate.findViewById(R.id.btn_dialog_info_rate).performClick();

		assertFalse(rate.isShowing());
		assertTrue(shadowOf(main).isTaskMovedToBack());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.elvalin.getapkinstaller", store.getDataString());

		main.onBackPressed();
		Dialog later = ShadowDialog.getLatestDialog();
		// Later only closes the dialog and opens nothing.
		later.findViewById(R.id.btn_dialog_info_later).performClick();
		assertFalse(later.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static ApkModel find(List<ApkModel> apps, String name) {
		for (ApkModel app : apps) {
			if (name.equals(app.getNameApk())) {
				return app;
			}
		}
		throw new AssertionError("no app " + name);
	}
}
