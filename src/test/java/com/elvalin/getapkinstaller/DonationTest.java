/*
 * Checks the menu's donation against the billing client, whose owned purchases sit in a static
 * list shared by every test. With no paid flow prepared, a donation reports Donate Fail.
 * payNextFlow makes the next coffee flow paid, and that purchase must then be consumed and
 * reported as Donate Success. On resume, the menu consumes only an owned coffee and leaves other
 * skus owned.
 */
package com.elvalin.getapkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {

	@Test
	public void unpaidDonationFails() {
		MenuActivity menu = openMenu().get();

		menu.findViewById(R.id.lnl_menu_invite).performClick();

		assertEquals("Donate Fail", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidDonationIsConsumedAndSucceeds() {
		MenuActivity menu = openMenu().get();
		BillingClient.payNextFlow(new Purchase("coffee", "paid-token"));

		menu.findViewById(R.id.lnl_menu_invite).performClick();

		assertEquals("Donate Success", ShadowToast.getTextOfLatestToast());
		// The purchase was consumed, so nothing remains owned.
		assertTrue(ownedPurchases().isEmpty());
	}

	@Test
	public void resumedMenuConsumesOnlyAnOwnedCoffee() {
		ActivityController<MenuActivity> menu = openMenu();
		BillingClient.addOwnedPurchase(new Purchase("tea", "tea-token"));
		BillingClient.addOwnedPurchase(new Purchase("coffee", "owned-token"));

		// Pausing and then resuming makes the menu query its owned purchases.
		menu.pause().resume();

		assertEquals("Donate Success", ShadowToast.getTextOfLatestToast());
		List<Purchase> owned = ownedPurchases();
		assertEquals(1, owned.size());
		assertEquals("tea", owned.get(0).getSku());
	}

	/** The stand-in's purchases outlive a test, so what one leaves is consumed. */
	@After
	public void consumeWhatIsLeft() {
		// A client with no listener is enough here, because queryPurchases and consumeAsync never
		// call it.
		BillingClient client = new BillingClient(null);
		for (Purchase purchase : client.queryPurchases()) {
			client.consumeAsync(purchase.getPurchaseToken(), (code, token) -> { });
		}
	}

	private static ActivityController<MenuActivity> openMenu() {
		MainActivity main = TestApp.start();
		main.findViewById(R.id.img_bar_menu).performClick();
		return Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity())
				.setup();
	}

	private static List<Purchase> ownedPurchases() {
		return new BillingClient(null).queryPurchases();
	}
}
