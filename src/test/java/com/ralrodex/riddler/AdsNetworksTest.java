/*
 * AdManager keeps its networks and flags in static fields and fills them on a background thread.
 * Each case therefore resets those fields by reflection, serves a list from the loopback server,
 * calls init, and polls until a chosen network appears. The cases then use AdManager's getters to
 * check which entries were kept, by type, priority, active flag and allowed name, and how a free
 * entry blocks ads.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import app.ads.AdManager;
import app.ads.AdNetwork;

import com.appodeal.ads.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash's AdManager.init reads "name,type,priority,active#..." from the balancer.
 */
public class AdsNetworksTest extends RiddlerTestCase {

	@Test
	public void launchReadsTheBalancerListAndTheMainScreenShowsItsBanner() throws Exception {
		loopback.setBody("appodeal,banner,1,yes");
		// Requests made by earlier cases are counted first, so only this launch's requests are
		// searched.
		int seen = loopback.requests().size();
		ShowSplashScreen splash = start(ShowSplashScreen.class);
		poll(() -> AdManager.getBannerNetworkByName("appodeal") != null);
		// With no vault yet, the splash routes to choosing a master password.
		assertEquals(ShowChooseMasterPassword.class.getName(), routeOf(splash).getComponent().getClassName());
		List<String> requests = loopback.requests();
		assertTrue(requests.subList(seen, requests.size()).contains("/adbalancer?appcode=riddler&ccode=" + AdManager.countryCode));

		ShowMainScreen main = createVault("secret1", "");
		ViewGroup container = main.findViewById(R.id.banneradcontainer1);
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void entriesCountByTypePriorityActiveFlagAndAllowedName() throws Exception {
		// priority 0 is the backup; inactive entries and names not allowed are left out
		launchAds("foo,banner,0,yes#admob,banner,1,no#foo,interstitial,1,yes#ralrodex,banner,0,yes#appodeal,interstitial,0,yes",
				() -> "appodeal".equals(name(AdManager.getRandomInterstitialNetwork())));
		// foo is not an allowed name and admob's banner is inactive, so the backup ralrodex is the
		// only banner left to pick.
		assertEquals("ralrodex", name(AdManager.getRandomBannerNetwork()));
		assertNull(AdManager.getBannerNetworkByName("admob"));
		assertNull(AdManager.getInterstitialNetworkByName("foo"));

		// a broken entry is skipped and the rest still read; a priority that is no number counts as 1
		launchAds("broken#admob,banner#appodeal,banner,x,yes#admob,interstitial,2,yes",
				() -> AdManager.getInterstitialNetworkByName("admob") != null);
		// "broken" and "admob,banner" have too few fields and are skipped, while appodeal's "x"
		// priority still leaves it a banner.
		assertEquals("appodeal", name(AdManager.getRandomBannerNetwork()));
		assertNull(AdManager.getBannerNetworkByName("admob"));
		assertEquals("admob", name(AdManager.getRandomInterstitialNetwork()));
	}

	@Test
	public void freeSwitchesAdsOffForTheDeviceUntilABannerEntryComes() throws Exception {
		launchAds("appodeal,banner,1,yes#admob,interstitial,1,yes#free,banner,0,yes",
				() -> AdManager.isAdsBlocked() && AdManager.getRandomBannerNetwork() == null);
		// While ads are blocked, no interstitial is handed out either, although admob was listed.
		assertNull(AdManager.getRandomInterstitialNetwork());

		// the next launches: still off, also after an interstitial entry; a banner entry turns them on
		launchAds("admob,interstitial,1,yes", () -> AdManager.getInterstitialNetworkByName("admob") != null);
		// isAdsBlocked is not among the fields launchAds resets, so the block carries into this
		// call and is lifted only by the banner list that follows.
		assertTrue(AdManager.isAdsBlocked());
		launchAds("appodeal,banner,1,yes", () -> AdManager.getBannerNetworkByName("appodeal") != null);
		assertFalse(AdManager.isAdsBlocked());
	}

	static String name(AdNetwork network) {
		return network == null ? null : network.getName();
	}

	/** Runs AdManager.init as the splash of a new launch does, with the balancer serving list. */
	static void launchAds(String list, BooleanSupplier loaded) throws Exception {
		// Resets the load state and empties both network lists, so lists from earlier cases do not
		// mix in.
		for (String field : new String[] { "initialized", "networksLoaded", "disabled" })
			ReflectionHelpers.setStaticField(AdManager.class, field, false);
		for (String field : new String[] { "bannerNetworks", "interstitialNetworks" })
			ReflectionHelpers.setStaticField(AdManager.class, field, new ArrayList<Object>());
		loopback.setBody(list);
		// A bare Activity is enough as the context for init.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.init(activity, activity.getString(R.string.app_code), activity.getString(R.string.admob_app_id),
				activity.getString(R.string.appodeal_app_key));
		poll(loaded);
	}

	/** Waits, at most five seconds, for a background thread's result. */
	static void poll(BooleanSupplier done) throws InterruptedException {
		// 250 tries of 20 ms each give the five seconds; the check runs once more after the loop
		// so a timeout fails with "timed out".
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue("timed out", done.getAsBoolean());
		// idle then runs what the background thread posted to the main looper.
		idle();
	}

	/** The screen the splash opens after its two seconds. */
	static Intent routeOf(Activity splash) throws InterruptedException {
		poll(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// Peeked first so the wait does not consume the intent, which is then taken here.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
