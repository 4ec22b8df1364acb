/*
 * Each case sets the balancer list through launchAds, then walks real screens: the main list after
 * a vault is made, About from its menu, and back presses followed by idle so ad callbacks run.
 * Banners are checked as the first child of each screen's ad container. Interstitials are checked
 * through the interstitialLoaded field, read by reflection, or through the AdDialog on screen. Ads
 * off or premium must leave the containers empty. Probe, a bare AdSupportActivity, checks the
 * lifecycle listener and the interstitial callbacks on their own.
 */
package com.ralrodex.riddler;

import static com.ralrodex.riddler.AdsNetworksTest.launchAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ads.AdDialog;
import app.ads.AdManager;
import app.ads.AdSupportActivity;
import app.ads.LifecycleListener;

import com.appodeal.ads.BannerView;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Banners in the screens' containers and interstitials on leaving, from the networks the
 * balancer names; none with ads off.
 */
public class AdsOnScreensTest extends RiddlerTestCase {

	@Test
	public void admobBannerFillsTheScreensAndItsInterstitialShowsOnLeavingAbout() throws Exception {
		bannerFillsTheScreensAndTheInterstitialClosesOnLeavingAbout("admob", AdView.class);
	}

	@Test
	public void appodealBannerIsShownAndItsInterstitialReportsLoadedThenClosed() throws Exception {
		bannerFillsTheScreensAndTheInterstitialClosesOnLeavingAbout("appodeal", BannerView.class);
	}

	/** The network's banner view in the list's and About's containers; its interstitial loads, then closes on leaving. */
	void bannerFillsTheScreensAndTheInterstitialClosesOnLeavingAbout(String network, Class<?> bannerView) throws Exception {
		// Lists a banner and an interstitial entry for the same network, and waits on the
		// interstitial.
		launchAds(network + ",banner,1,yes#" + network + ",interstitial,1,yes", () -> AdManager.getInterstitialNetworkByName(network) != null);
		ShowMainScreen main = createVault("secret1", "");
		assertTrue(bannerView.isInstance(container(main, R.id.banneradcontainer1).getChildAt(0)));

		ShowAboutBox about = openAbout(main);
		assertTrue(bannerView.isInstance(container(about, R.id.screen_container).getChildAt(0)));
		// Opening About is enough to load its interstitial; the back press then uses it up before
		// About finishes.
		assertTrue((Boolean) ReflectionHelpers.getField(about, "interstitialLoaded"));
		about.onBackPressed();
		idle();
		assertFalse((Boolean) ReflectionHelpers.getField(about, "interstitialLoaded"));
		assertTrue(about.isFinishing());
	}

	@Test
	public void houseAdsLoadTheAppsPagesWithTheCountryCode() throws Exception {
		launchAds("ralrodex,banner,1,yes#ralrodex,interstitial,1,yes", () -> AdManager.getInterstitialNetworkByName("ralrodex") != null);
		// The house ads add the country code as a cc query to both pages.
		String cc = "?cc=" + AdManager.countryCode;
		ShowMainScreen main = createVault("secret1", "");
		WebView banner = (WebView) container(main, R.id.banneradcontainer1).getChildAt(0);
		assertEquals(app.getString(R.string.house_banner_url) + cc, shadowOf(banner).getLastLoadedUrl());

		ShowAboutBox about = openAbout(main);
		about.onBackPressed();
		idle();
		Dialog ad = latestDialog();
		assertTrue(ad instanceof AdDialog && ad.isShowing());
		WebView page = ad.findViewById(R.id.ad_webview);
		assertEquals(app.getString(R.string.house_interstitial_image_url) + cc, shadowOf(page).getLastLoadedUrl());
		click(ad.findViewById(R.id.close));
		assertFalse(ad.isShowing());
	}

	@Test
	public void noAdsWithAdsOffOrPremium() throws Exception {
		launchAds("admob,banner,1,yes#ralrodex,interstitial,1,yes", () -> AdManager.getInterstitialNetworkByName("ralrodex") != null);
		AdManager.setDisabled(true);
		ShowMainScreen main = createVault("secret1", "");
		assertEquals(0, container(main, R.id.banneradcontainer1).getChildCount());
		ShowAboutBox about = openAbout(main);
		assertEquals(0, container(about, R.id.screen_container).getChildCount());
		about.onBackPressed();
		idle();
		assertFalse(latestDialog() instanceof AdDialog);
		assertTrue(about.isFinishing());

		// premium through the device code on file, on a later launch
		AdManager.saveIpCode(false);
		// launchAds clears disabled, so the empty login container comes from the saved device code
		// alone.
		launchAds("ralrodex,interstitial,1,yes", () -> AdManager.getInterstitialNetworkByName("ralrodex") != null);
		ShowLoginBox login = start(ShowLoginBox.class);
		assertEquals(0, container(login, R.id.adContainer).getChildCount());
	}

	@Test
	public void aLifecycleListenerHearsEachStepAndTheScreenStillRunsItsOwn() {
		StringBuilder heard = new StringBuilder();
		ActivityController<Probe> screen = Robolectric.buildActivity(Probe.class).create();
		// Set after create, so only the steps from start on are recorded; every listener call
		// appends its method name, and the returned builder is ignored because the methods are
		// void.
		ReflectionHelpers.setField(screen.get(), "lifecycleListener", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LifecycleListener.class }, (proxy, method, args) -> heard.append(method.getName()).append(' ')));
		screen.start().resume().pause().stop().destroy();
		// stop is missing because the interface has no onStop, and isDestroyed shows the screen's
		// own destroy still completed.
		assertEquals("onStart onResume onPause onDestroy ", heard.toString());
		assertTrue(screen.get().isDestroyed());
	}

	@Test
	public void anInterstitialShownOnItsLoadedReportClosesOnceAndBlockedAdsReportOneClose() throws Exception {
		launchAds("admob,interstitial,1,yes", () -> AdManager.getInterstitialNetworkByName("admob") != null);
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		probe.setAdmobInterstitialIds(new String[] { "unit" });
		probe.loadInterstitialAds();
		idle();
		// Probe shows the interstitial as soon as it loads, so after idle it has already closed
		// once and the loaded flag is reset.
		assertEquals(1, probe.closed);
		assertFalse((Boolean) ReflectionHelpers.getField(probe, "interstitialLoaded"));

		AdManager.setDisabled(true);
		// With ads off, showInterstitial reports a close right away, without showing anything.
		probe.showInterstitial();
		assertEquals(2, probe.closed);
	}

	/** A screen that shows its interstitial as soon as it is loaded and counts the closed reports. */
	public static class Probe extends AdSupportActivity {
		int closed;

		@Override
		public void onInterstitialLoaded() {
			// Shows straight from the loaded report, the path the case above checks.
			showInterstitial();
		}

		@Override
		public void onInterstitialClosed() {
			// Counts every closed report, whether the ad was shown or skipped.
			closed++;
		}
	}

	ShowAboutBox openAbout(ShowMainScreen main) {
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.aboutbutton));
		return follow(main, ShowAboutBox.class);
	}

	/**
	 * Typed as ViewGroup through findViewById's generic return.
	 */
	static ViewGroup container(android.app.Activity screen, int id) {
		return screen.findViewById(id);
	}
}
