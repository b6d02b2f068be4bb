package com.elvalin.getapkinstaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Installs apps in Robolectric's package manager and starts the app from its launcher. */
final class TestApp {

	/**
	 * Installs an app whose APK file holds the given number of bytes, with an icon of that colour,
	 * and returns the APK file.
	 */
	static File install(String label, String packageName, int bytes) throws IOException {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
		byte[] content = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			// The cast keeps the low 8 bits, so the pattern repeats every 256 bytes and a
			// misplaced block of the copy still fails the byte comparison.
			content[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(content);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// nonLocalizedLabel lets the label load without any resources.
		info.applicationInfo.nonLocalizedLabel = label;
		// Both source paths point at the written file, so the APK path read from either one is
		// that file.
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		ShadowPackageManager packageManager =
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.installPackage(info);
		// The icon colour is the byte count, so a test can tell which app an icon came from.
		packageManager.setApplicationIcon(packageName, new ColorDrawable(bytes));
		return apk;
	}

	/**
	 * Launches PreloadActivity and opens the MainActivity that it starts, past its permission
	 * request.
	 */
	static MainActivity start() {
		PreloadActivity preload = Robolectric.buildActivity(PreloadActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(preload))
				.setup().get();
		// This drops what the start-up left queued, so a test sees only the activities it triggers
		// itself.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Waits for the next activity that the given one starts. */
	static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in the array for the
		// lambda to hand back.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the background tasks started so far have ended, then runs what they posted. */
	static void waitForBackgroundTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this runs only after those already
		// queued on it; tasks on other executors are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("timed out", done.await(15, TimeUnit.SECONDS));
		// Results that the finished tasks posted to the main thread run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's messages until the condition holds, as background work ends. */
	static void waitUntil(BooleanSupplier condition) {
		// The 15-second limit turns a hang into a failed assertion.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Sleeping gives background threads time to post their results before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
