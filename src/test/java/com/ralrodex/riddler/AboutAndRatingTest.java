/*
 * Drives the app through its real screens with the RiddlerTestCase helpers: a vault is made, the
 * menu opens About, and each click or back press is followed by idle so posted work runs before
 * the checks. The rating cases set AppUtils.statsData's launch count directly, or save it to
 * stats.dat and launch again through splash and login. Counts 3 and 6 bring the prompt and 4 does
 * not, and a stored rating stops later prompts.
 */
package com.ralrodex.riddler;

import static com.ralrodex.riddler.AdsNetworksTest.launchAds;
import static com.ralrodex.riddler.AdsNetworksTest.routeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.ads.AdManager;

import org.junit.Test;

/**
 * The about box and the rating prompt on every interval-th launch.
 */
public class AboutAndRatingTest extends RiddlerTestCase {

	@Test
	public void aboutShowsVersionDeviceCodeAndAdNoticeAndDonateOpensThePage() throws Exception {
		// An empty balancer list with an always-true wait, so no network is loaded while ads stay
		// on.
		launchAds("", () -> true);
		ShowMainScreen main = createVault("secret1", "");
		ShowAboutBox about = openAbout(main);
		assertEquals("Version 2.0.4", text(about, R.id.version));
		assertEquals(6, AdManager.phoneCode.length());
		assertEquals(AdManager.phoneCode, text(about, R.id.subTitle));
		assertEquals("This free version shows ads.", text(about, R.id.adNotice));

		for (int donate : new int[] { R.id.donateButton, R.id.donateLink }) {
			click(about.findViewById(donate));
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(app.getString(R.string.donation_url), page.getDataString());
		}
		click(about.findViewById(R.id.backLink));
		assertTrue(about.isFinishing());
		assertFalse(latestDialog() instanceof RatingDialog);

		// without ads the notice thanks the user and the donate buttons go
		AdManager.setDisabled(true);
		about = openAbout(main);
		assertEquals(app.getString(R.string.no_ad_notice), text(about, R.id.adNotice));
		assertEquals(View.GONE, about.findViewById(R.id.donateButton).getVisibility());
	}

	@Test
	public void aboutBackAsksForARatingOnlyOnItsLaunchesOnlineWithAds() {
		ShowMainScreen main = createVault("secret1", "");
		AppUtils.statsData.setLaunchCount(3);
		ShowAboutBox about = openAbout(main);
		// Cleared so the null check below sees only what the prompt started.
		shadowOf(about).clearNextStartedActivities();
		about.onBackPressed();
		idle();
		// The prompt holds the screen open; only its cancel button finishes it, without starting
		// the store and without marking the app rated.
		assertFalse(about.isFinishing());
		click(latestDialog().findViewById(R.id.cancel));
		assertTrue(about.isFinishing());
		assertNull(shadowOf(about).getNextStartedActivity());
		assertFalse(AppUtils.statsData.hasRated());

		AppUtils.statsData.setLaunchCount(4);
		assertClosesWithoutRating(main);
		AppUtils.statsData.setLaunchCount(6);
		AdManager.setDisabled(true);
		assertClosesWithoutRating(main);
		AdManager.setDisabled(false);
		// No active network, with ads back on, stands for being offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertClosesWithoutRating(main);
	}

	@Test
	public void ratingOnTheIntervalLaunchOpensTheStoreAndIsNeverAskedAgain() throws Exception {
		ShowMainScreen main = createVault("secret1", "");
		AppUtils.statsData.setLaunchCount(2); // two launches so far, as kept in stats.dat
		// Written to stats.dat so the next launch reads 2 and counts itself as the third.
		AppUtils.saveStats(main);

		main = launchAndLogIn();
		assertEquals(3, storedStats(main).getLaunchCount());
		main.onBackPressed();
		idle();
		// Confirms the exit question that back on the main screen raises; the rating prompt comes
		// after it.
		confirmDialog();
		Dialog rating = latestDialog();
		assertTrue(rating instanceof RatingDialog);
		click(rating.findViewById(R.id.ok));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertTrue(main.isFinishing());
		assertTrue(storedStats(main).hasRated());

		// the sixth launch is an interval-th one again, yet no prompt comes
		AppUtils.statsData.setLaunchCount(5);
		AppUtils.saveStats(main);
		main = launchAndLogIn();
		assertEquals(6, AppUtils.statsData.getLaunchCount());
		main.onBackPressed();
		idle();
		confirmDialog();
		assertFalse(latestDialog() instanceof RatingDialog);
		assertTrue(main.isFinishing());
	}

	private ShowMainScreen launchAndLogIn() throws Exception {
		ShowSplashScreen splash = start(ShowSplashScreen.class);
		// The login screen starts with the intent the splash chose.
		ShowLoginBox login = start(ShowLoginBox.class, routeOf(splash));
		type(login, R.id.login_password, "secret1");
		click(login.findViewById(R.id.login_button));
		return follow(login, ShowMainScreen.class);
	}

	/**
	 * loadStats replaces AppUtils.statsData, so the in-memory object is put back and only the
	 * file's copy is returned.
	 */
	private static AppSettings storedStats(ShowMainScreen screen) {
		AppSettings current = AppUtils.statsData;
		AppUtils.loadStats(screen);
		AppSettings stored = AppUtils.statsData;
		AppUtils.statsData = current;
		return stored;
	}

	private void assertClosesWithoutRating(ShowMainScreen main) {
		ShowAboutBox about = openAbout(main);
		click(about.findViewById(R.id.backLink));
		assertTrue(about.isFinishing());
		// A prompt dismissed in an earlier step can still be the latest dialog, so only a showing
		// one fails the check.
		assertFalse(latestDialog() instanceof RatingDialog && latestDialog().isShowing());
	}

	private ShowAboutBox openAbout(ShowMainScreen main) {
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.aboutbutton));
		return follow(main, ShowAboutBox.class);
	}

	private static String text(ShowAboutBox about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}
}
