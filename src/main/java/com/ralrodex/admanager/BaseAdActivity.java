/*
 * Every creation also starts the provider download. loadAd ignores its type and always asks for
 * banners. A closed interstitial is forwarded to the subclass's onAdHidden, while a loaded one
 * gets no response here.
 */
package com.ralrodex.admanager;

import android.os.Bundle;

import app.ads.AdSupportActivity;

/**
 * Ad base of the app wall screens, on the app's own ad support. It starts the provider list
 * download and reports a closed interstitial as onAdHidden.
 */
public abstract class BaseAdActivity extends AdSupportActivity {
	protected int adType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowAppWall.loadProvidersInBackground();
	}

	public void loadAd(int type) {
		loadBannerAds();
	}

	public abstract void onAdHidden();

	@Override
	public void onInterstitialClosed() {
		onAdHidden();
	}

	@Override
	public void onInterstitialLoaded() {
	}
}
