/*
 * Drives the main screen's app list end to end under Robolectric, with two installed apps whose
 * APK files hold 3000 and 100 bytes. The tests cover search filtering and its reset, a back-up
 * copy and the screens it opens, a back-up that fails, sharing through a content provider, and
 * leaving loading screens before they finish. Filtering and loading run in the background, so the
 * tests wait through TestApp.waitUntil or waitForBackgroundTasks instead of asserting at once.
 * Rows are built by asking the adapter for a view, so their buttons reach the adapter's handlers
 * without any layout pass.
 */
package com.elvalin.getapkinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalin.model.ApkModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppRowsTest {
	/**
	 * Kept so the back-up and the shared stream can be compared with it byte for byte, and deleted
	 * to make a back-up fail.
	 */
	private File mAlphaApk;
	private MainActivity mMain;
	private ListView mList;

	@Before
	public void startApp() throws Exception {
		mAlphaApk = TestApp.install("Alpha Notes", "com.example.alpha", 3000);
		TestApp.install("Beta Maps", "com.example.beta", 100);
		mMain = TestApp.start();
		mList = mMain.findViewById(R.id.lst_main_app);
	}

	@Test
	public void searchFiltersByNameAndErasingDeleteAndBackRestoreTheList() {
		// Taken before searching, so restoring the list is checked against the full count, however
		// many apps the package manager lists.
		int all = mList.getAdapter().getCount();
		mMain.findViewById(R.id.img_bar_search).performClick();
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.rlt_bar_second).getVisibility());
		assertEquals(View.GONE, mMain.findViewById(R.id.rlt_bar_first).getVisibility());

		EditText search = mMain.findViewById(R.id.edt_bar_search);
		// Mixed case and a space check that any part of the name matches regardless of case: "pha
		// n" lies inside "alpha notes" but not inside "beta maps".
		search.setText("PHA n");
		TestApp.waitUntil(() -> mList.getAdapter().getCount() == 1);
		assertEquals("Alpha Notes", name(mList.getAdapter(), 0));

		// Delete must clear the text, hide itself and show every app at once, with no wait.
		mMain.findViewById(R.id.img_bar_delete).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, mMain.findViewById(R.id.img_bar_delete).getVisibility());
		assertEquals(all, mList.getAdapter().getCount());

		search.setText("maps");
		TestApp.waitUntil(() -> mList.getAdapter().getCount() == 1);
		// Erasing the text by hand must also bring back every app, once the filter has run.
		search.setText("");
		TestApp.waitUntil(() -> mList.getAdapter().getCount() == all);
		search.setText("maps");
		TestApp.waitUntil(() -> mList.getAdapter().getCount() == 1);
		// Back must return to the first bar and show every app at once, even while a query is
		// active.
		mMain.findViewById(R.id.img_bar_back).performClick();
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.rlt_bar_first).getVisibility());
		assertEquals(all, mList.getAdapter().getCount());
	}

	@Test
	public void backupCopiesTheApkThenOpensTheBackupFolder() throws Exception {
		row("Alpha Notes").findViewById(R.id.btn_item_backup).performClick();

		// The copy is named from the app label, not the package name.
		File copy = new File(Environment.getExternalStorageDirectory(), "ApkBackup/Alpha Notes.apk");
		assertArrayEquals(Files.readAllBytes(mAlphaApk.toPath()), Files.readAllBytes(copy.toPath()));
		Intent loadingIntent = shadowOf(mMain).getNextStartedActivity();
		Activity loading = Robolectric.buildActivity(LoadingFileActivity.class, loadingIntent)
				.setup().get();
		// The loading screen itself starts the next screen once its progress reaches 100%, and
		// then finishes.
		Intent openIntent = TestApp.nextStarted(loading);
		assertTrue(loading.isFinishing());
		assertEquals(100, ((ProgressBar) loading.findViewById(R.id.prb_loading_file)).getProgress());
		assertEquals("100%", ((TextView) loading.findViewById(R.id.txt_loading_number)).getText());

		ActivityController<OpenFileActivity> openController =
				Robolectric.buildActivity(OpenFileActivity.class, openIntent).setup();
		Activity open = openController.get();
		// OpenFileActivity finishes on its own, yet its text still starts a chooser whose target
		// asks for content in the ApkBackup folder.
		TestApp.waitUntil(open::isFinishing);
		open.findViewById(R.id.txt_open_file).performClick();
		Intent target = shadowOf(open).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
		assertTrue(target.getDataString().endsWith("/ApkBackup"));

		// Destroying the screen must stop its countdown: after idling and waiting 1.5 s, no
		// message may remain queued on the main looper.
		openController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		assertTrue("the countdown still ticks", shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void leavingALoadingScreenEarlyOpensNothingAfterIt() throws Exception {
		// Each loading screen is destroyed right after setup, so neither may start its next screen
		// when its background work ends.
		row("Alpha Notes").findViewById(R.id.btn_item_backup).performClick();
		ActivityController<LoadingFileActivity> file = Robolectric.buildActivity(
				LoadingFileActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		file.pause().stop().destroy();
		row("Alpha Notes").findViewById(R.id.btn_item_share).performClick();
		ActivityController<LoadingShareActivity> share = Robolectric.buildActivity(
				LoadingShareActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		share.pause().stop().destroy();

		TestApp.waitForBackgroundTasks();
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}

	@Test
	public void backupOfAMissingApkIsReportedAndCopiesNothing() {
		// With the file gone, opening its input stream fails.
		assertTrue(mAlphaApk.delete());

		row("Alpha Notes").findViewById(R.id.btn_item_backup).performClick();

		assertEquals("Could not back up Alpha Notes", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(),
				"ApkBackup/Alpha Notes.apk").exists());
		// A failed copy must start no progress screen.
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}

	@Test
	public void shareSendsTheApkFromTheFileProvider() throws Exception {
		row("Alpha Notes").findViewById(R.id.btn_item_share).performClick();

		Intent loadingIntent = shadowOf(mMain).getNextStartedActivity();
		Activity loading = Robolectric.buildActivity(LoadingShareActivity.class, loadingIntent)
				.setup().get();
		Intent chooser = TestApp.nextStarted(loading);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Application: Alpha Notes", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The APK goes out as a content URI under the app's provider authority, and reading it
		// back through the resolver must give the same bytes.
		assertEquals("com.elvalin.getapkinstaller.provider", stream.getAuthority());
		try (InputStream in = mMain.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(Files.readAllBytes(mAlphaApk.toPath()), in.readAllBytes());
		}
	}

	/**
	 * Builds a fresh row for the app by searching for its label rather than assuming an order; an
	 * unknown name fails the test.
	 */
	private View row(String name) {
		ListAdapter adapter = mList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(name(adapter, i))) {
				return adapter.getView(i, null, mList);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String name(ListAdapter adapter, int position) {
		return ((ApkModel) adapter.getItem(position)).getNameApk();
	}
}
