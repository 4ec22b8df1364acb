/*
 * A WebViewClient bound to one ShowAppWall; every page-finished callback calls that screen's
 * hideProgress, whatever url finished.
 */
package com.ralrodex.admanager;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the app wall's progress dialog once the provider page has loaded.
 */
class AppWallWebViewClient extends WebViewClient {
	ShowAppWall activity;

	AppWallWebViewClient(ShowAppWall activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.hideProgress();
	}
}
