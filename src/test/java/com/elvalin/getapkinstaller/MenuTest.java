/*
 * Opens MenuActivity the way the main screen's menu button does, then checks each entry. Rate and
 * more apps open store pages, and share sends the store link as plain text through a chooser.
 * About closes the menu and opens AboutActivity, whose OK closes it, and exit closes the menu.
 */
package com.elvalin.getapkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private MenuActivity mMenu;

	@Before
	public void openMenuFromMainScreen() {
		MainActivity main = TestApp.start();
		main.findViewById(R.id.img_bar_menu).performClick();
		// The menu is built from the intent the main screen actually started, so it receives
		// whatever extras that intent carries.
		mMenu = Robolectric.buildActivity(MenuActivity.class, TestApp.nextStarted(main)).setup().get();
	}

	@Test
	public void rateOpensTheStorePage() {
		mMenu.findViewById(R.id.lnl_menu_rate).performClick();

		Intent store = shadowOf(mMenu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.elvalin.getapkinstaller", store.getDataString());
	}

	@Test
	public void shareThisAppSendsTheStoreLink() {
		mMenu.findViewById(R.id.lnl_menu_share).performClick();

		Intent chooser = shadowOf(mMenu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The link goes out as plain text, so any app that handles text can be chosen.
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"https://play.google.com/store/apps/details?id=com.elvalin.getapkinstaller"));
	}

	@Test
	public void moreAppsOpensTheDeveloperPage() {
		mMenu.findViewById(R.id.lnl_menu_more).performClick();

		Intent store = shadowOf(mMenu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the page's prefix is checked, so the developer id itself is not fixed by this test.
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	@Test
	public void aboutClosesTheMenuAndItsOkClosesAbout() {
		mMenu.findViewById(R.id.lnl_menu_about).performClick();

		// The menu finishes as it opens about, so it does not remain beneath the about screen.
		assertTrue(mMenu.isFinishing());
		Intent next = shadowOf(mMenu).getNextStartedActivity();
		Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertTrue(about.findViewById(R.id.txt_name_version).isShown());
		about.findViewById(R.id.lnl_about_ok).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitClosesTheMenu() {
		mMenu.findViewById(R.id.lnl_menu_exit).performClick();

		assertTrue(mMenu.isFinishing());
	}
}
