/*
 * Tests the premium purchase path: the premium list reached from the side menu and from every
 * upgrade link, a purchase attempt that is never paid, and a purchase granted through
 * BillingClient. Every test first creates a vault with createVault. The granted case then clears
 * AdManager's disabled flag, as a new launch would, and checks that the ip.id file still keeps ads
 * off and the upgrade link hidden.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AdManager;
import app.billing.BillingClient;

import java.io.File;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The premium items list, the purchase flow against the unpaid billing stand-in, and ads
 * turning off only for a purchase a test grants.
 */
public class PremiumItemsTest extends RiddlerTestCase {

	@Test
	public void buyingFromTheSideMenuIsLeftUnpaidAndAdsStayOn() {
		ShowMainScreen main = createVault("secret1", "");
		View row = openPremiumFromMenu(main);
		assertEquals("Remove banners", text(row, R.id.spin_entry_title));
		assertEquals("$1.99", text(row, R.id.spin_entry_text));
		assertEquals(View.GONE, row.findViewById(R.id.checked_in_list).getVisibility());

		// Without a granted purchase the flow ends unpaid. Only the info dialog shows: ads stay
		// on, isPremium stays false and no ip.id file is written.
		click(row.findViewById(R.id.addButton));
		assertEquals("Payment not completed", dialogText());
		assertFalse(AdManager.isAdsBlocked());
		assertFalse(AppUtils.isPremium(main));
		assertFalse(new File(app.getFilesDir(), "ip.id").exists());
	}

	@Test
	public void everyUpgradeLinkOpensThePremiumItems() throws Exception {
		ShowMainScreen main = createVault("secret1", "");
		assertOpensPremium(main, main.findViewById(R.id.upgradeButton));
		assertOpensPremium(main, main.findViewById(R.id.removeads));
		// The buy button is in the side menu, so the menu is opened first. The other links sit on
		// the screens themselves.
		click(main.findViewById(R.id.mainmenubutton));
		assertOpensPremium(main, main.findViewById(R.id.buybutton));
		// An item is saved here so that itemid 1 exists for the ShowViewItem screen below.
		ShowEditItem edit = start(ShowEditItem.class);
		assertOpensPremium(edit, edit.findViewById(R.id.premium));
		assertOpensPremium(edit, edit.findViewById(R.id.upgradelink));
		type(edit, R.id.title, "Mail");
		edit.saveItem();
		ShowViewItem view = start(ShowViewItem.class, new Intent(app, ShowViewItem.class).putExtra("itemid", 1));
		assertOpensPremium(view, view.findViewById(R.id.action_button));
		assertOpensPremium(view, view.findViewById(R.id.premium_button));
		ShowLoginBox login = start(ShowLoginBox.class);
		assertOpensPremium(login, login.findViewById(R.id.upgradelink));
		ShowBackupRestore backup = start(ShowBackupRestore.class);
		assertOpensPremium(backup, backup.findViewById(R.id.textview_dbox_link));
	}

	@Test
	public void onlyAGrantedPurchaseTurnsAdsOffAndItStaysOff() {
		// The grant comes before createVault, so the purchase is already in place when the main
		// screen first checks it. setUpHost's resetForTest clears it again for the next test.
		BillingClient.grantPurchaseForTest("remove_banners");
		ShowMainScreen main = createVault("secret1", "");
		assertTrue(AdManager.isAdsBlocked());
		assertTrue(new File(app.getFilesDir(), "ip.id").exists());
		View row = openPremiumFromMenu(main);
		assertEquals(View.VISIBLE, row.findViewById(R.id.checked_in_list).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.addButton).getVisibility());

		// a new launch: the device code on file keeps the ads off
		ReflectionHelpers.setStaticField(AdManager.class, "disabled", false);
		assertTrue(AppUtils.isPremium(main));
		ShowMainScreen next = start(ShowMainScreen.class);
		// A main screen started after the reset must hide the upgrade button and put no view into
		// the banner container.
		assertEquals(View.GONE, next.findViewById(R.id.upgradeButton).getVisibility());
		assertEquals(0, ((ViewGroup) next.findViewById(R.id.banneradcontainer1)).getChildCount());
	}

	private View openPremiumFromMenu(ShowMainScreen main) {
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.buybutton));
		ListView list = follow(main, ShowPremiumItems.class).findViewById(R.id.listView);
		// Robolectric lays out no child rows until populateItems runs, so without it getChildAt(0)
		// would be null.
		shadowOf(list).populateItems();
		// Exactly one product row is expected, the one the tests read.
		assertEquals(1, list.getCount());
		return list.getChildAt(0);
	}

	private static void assertOpensPremium(Activity screen, View link) {
		// The screen's simple name is the assertion message, so a failure names the screen whose
		// link is hidden.
		assertEquals(screen.getClass().getSimpleName(), View.VISIBLE, link.getVisibility());
		// Earlier clicks may have recorded started intents. Clearing them makes the next read
		// return only what this click started.
		shadowOf(screen).clearNextStartedActivities();
		click(link);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(screen.getClass().getSimpleName(), next);
		assertEquals(ShowPremiumItems.class.getName(), next.getComponent().getClassName());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
