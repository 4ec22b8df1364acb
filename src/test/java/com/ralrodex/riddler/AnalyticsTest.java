/*
 * Checks that launching screens and pressing main-menu buttons send page-view and event hits to
 * the analytics tracker, whose requests the base class routes to the loopback server. Each test
 * first records how many requests already exist. It then polls until a matching hit appears among
 * the newer requests, so hits from earlier screens or tests cannot satisfy it.
 */
package com.ralrodex.riddler;

import static com.ralrodex.riddler.AdsNetworksTest.poll;
import static com.ralrodex.riddler.AdsNetworksTest.routeOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Page views and events reach the tracker, which the base points at the loopback server.
 */
public class AnalyticsTest extends RiddlerTestCase {
	/**
	 * Number of loopback requests recorded before each test; tracked scans only requests from this
	 * index onward.
	 */
	int seen;

	@Before
	public void markRequests() {
		seen = loopback.requests().size();
	}

	@Test
	public void launchSendsTheSplashAndFirstScreenPageViews() throws Exception {
		ShowSplashScreen splash = start(ShowSplashScreen.class);
		poll(() -> tracked("utmp=ShowSplashScreen&"));
		start(ShowChooseMasterPassword.class, routeOf(splash));
		poll(() -> tracked("utmp=ShowChooseMasterPassword&"));
	}

	@Test
	public void menuActionsSendEventsAndTheirScreensPageViews() throws Exception {
		// Analytics is initialised here before the vault is created, so the main screen's page
		// view and the menu events below are sent.
		AppUtils.initAnalytics(app);
		ShowMainScreen main = createVault("secret1", "");
		poll(() -> tracked("utmp=ShowMainScreen&"));
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.notepadbutton));
		poll(() -> tracked("utme=5(View*View%20Notepad*)"));
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.buybutton));
		poll(() -> tracked("utme=5(View*View%20Premium%20Items*)"));
		follow(main, ShowPremiumItems.class);
		poll(() -> tracked("utmp=ShowPremiumItems&"));
	}

	/**
	 * True when a request sent since the test began is a hit on the tracker's image URL and
	 * contains part. The trailing ampersand in the page checks keeps a screen name from matching a
	 * longer name that starts with it.
	 */
	boolean tracked(String part) {
		List<String> requests = loopback.requests();
		for (String request : requests.subList(seen, requests.size()))
			if (request.startsWith("http://www.google-analytics.com/__utm.gif?") && request.contains(part))
				return true;
		return false;
	}
}
