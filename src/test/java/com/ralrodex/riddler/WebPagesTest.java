/*
 * Tests the in-app web page and the app wall against the loopback server from the base class. The
 * server's body sets what the provider-list download returns, and its request log shows what was
 * asked for. Each check reads the address a WebView last loaded through Robolectric's shadow, not
 * rendered content. ShowAppWall keeps its fetch state in static fields, so freshAppWall clears
 * them before every test, and openWall waits for any download that opening a wall starts.
 */
package com.ralrodex.riddler;

import static com.ralrodex.riddler.AdsNetworksTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import app.ads.AdManager;
import app.ads.WebPageActivity;

import com.ralrodex.admanager.ShowAppWall;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web page activity and the app wall, both on the loopback page server.
 */
public class WebPagesTest extends RiddlerTestCase {

	@Before
	public void freshAppWall() {
		// Static fields outlive a single test, so without this a wall could reuse a provider list
		// fetched by an earlier test.
		ReflectionHelpers.setStaticField(ShowAppWall.class, "fetched", false);
		ReflectionHelpers.setStaticField(ShowAppWall.class, "providers", new Vector<String>());
	}

	@Test
	public void upgradeWithAdsOffOpensTheNetworkPageWhichClosesOnItsButton() {
		ShowMainScreen main = createVault("secret1", "");
		AdManager.setDisabled(true);
		main.openWebPageWithAlert(); // what the upgrade button runs once ads are off
		WebPageActivity page = follow(main, WebPageActivity.class);
		assertEquals(AdManager.appsPageUrl, shownUrl(page, R.id.webView1));
		click(page.findViewById(R.id.close_button));
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageShowsTheGivenAddressAndSaysNoConnectionOffline() {
		String address = loopbackUrl("/page");
		Intent intent = new Intent(app, WebPageActivity.class).putExtra("addressoverride", address).putExtra("dialogmode", true);
		WebPageActivity page = start(WebPageActivity.class, intent);
		assertEquals(address, shownUrl(page, R.id.webView1));
		assertEquals(View.GONE, page.findViewById(R.id.ad_box).getVisibility());
		page.onBackPressed();
		assertTrue(page.isFinishing());

		ShowMainScreen main = createVault("secret1", "");
		// A null active network makes the app see no connection. Opening the page then only shows
		// a toast and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(main).clearNextStartedActivities();
		main.openWebPageWithAlert();
		idle();
		assertEquals("No Connection", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Reset so the next toast check sees only the toast from this direct start, which finishes
		// at once while offline.
		ShadowToast.reset();
		assertTrue(start(WebPageActivity.class, intent).isFinishing());
		assertEquals("No Connection", toast());
	}

	@Test
	public void appWallShowsAFetchedProviderAndBackClosesIt() throws Exception {
		String provider = loopbackUrl("/wall");
		loopback.setBody("ADMOB##" + provider);
		// The first wall starts the download. The fetched provider is checked on a second wall,
		// opened after the list has arrived.
		ShowAppWall wall = openWall();
		assertTrue(loopback.requests().contains("/appspage?appcode=" + AdManager.appCode + "&cc=" + AdManager.countryCode));
		wall.onBackPressed();
		assertTrue(wall.isFinishing());

		wall = openWall();
		assertEquals(provider, shownUrl(wall, R.id.appwallbrowser));
		click(wall.findViewById(R.id.backfromappwall));
		assertTrue(wall.isFinishing());
	}

	@Test
	public void appWallFallsBackToTheDefaultProvider() throws Exception {
		// the list cannot be had, or names only the excluded entries
		for (String body : new String[] { "ERROR", "ADMOB##INTERSTITIAL" }) {
			loopback.setBody(body);
			openWall();
			assertEquals(AdManager.appsPageUrl, shownUrl(openWall(), R.id.appwallbrowser));
		}
	}

	/** Opens the app wall and waits for the provider download it starts, if any. */
	ShowAppWall openWall() throws Exception {
		// Read before starting the wall, since starting it is what begins a download when none has
		// finished yet. The request count taken now keeps an older /appspage request from ending
		// the wait.
		boolean fetches = !ReflectionHelpers.<Boolean>getStaticField(ShowAppWall.class, "fetched");
		int seen = loopback.requests().size();
		ShowAppWall wall = start(ShowAppWall.class);
		if (fetches)
			poll(() -> loopback.requests().stream().skip(seen).anyMatch(r -> r.startsWith("/appspage"))
					&& !ReflectionHelpers.<Boolean>getStaticField(ShowAppWall.class, "fetching"));
		return wall;
	}

	static String shownUrl(android.app.Activity screen, int webViewId) {
		return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
	}
}
