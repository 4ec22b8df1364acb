/*
 * Shows a web page in its own activity, opened by launchWebPage. It runs either full screen with a
 * banner box or as a dialog-styled window without one. onCreate reads the launch extras and closes
 * at once when offline; otherwise it sets up the WebView and loads the override address or one
 * that pickNetwork draws from the static networks list. In full-screen mode a progress spinner
 * covers the load and is dismissed when the page finishes, and market links are handed to another
 * activity. Lifecycle overrides pause, resume and blank the WebView and swallow errors, since it
 * stays null when onCreate exits early.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrodex.riddler.AppUtils;

import java.util.Vector;

public class WebPageActivity extends AdSupportActivity implements View.OnClickListener {

	/**
	 * Shared by every instance for the life of the process; it mixes candidate addresses with
	 * marker names that pickNetwork filters out.
	 */
	static Vector<String> networks = new Vector<String>();

	ImageView closeButton = null;
	WebView webView = null;
	boolean showAlert = false;
	boolean dialogMode = false;
	boolean disableToolbar = false;

	private ProgressDialog progressDialog;

	/**
	 * Errors from dismiss are ignored.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The dialog is built once and never in dialog mode, so no spinner appears in dialog mode.
	 */
	private void showProgress() {
		if (progressDialog == null && dialogMode == false) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");

		}

		if (progressDialog != null) {
			try {
				progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			finish();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);

		// When the extra is absent, showalert defaults to true, unlike the other two flags.
		showAlert = getIntent().getBooleanExtra("showalert", true);
		dialogMode = getIntent().getBooleanExtra("dialogmode", false);
		disableToolbar = getIntent().getBooleanExtra("disabletoolbar", false);
		String addressOverride = getIntent().getStringExtra("addressoverride");

		if (addressOverride == null) {
			addressOverride = "";
		}

		// The theme is set before setContentView so it applies to the inflated layout;
		// requestWindowFeature must also come before setContentView.
		if (dialogMode) {
			this.setTheme(android.R.style.Theme_Dialog);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webpage);

		if (!isNetworkAvailable()) {

			if (showAlert) {
				AdManager.showToast(WebPageActivity.this, "No Connection",
						Toast.LENGTH_SHORT);
			}

			finish();
			return;
		}

		webView = (WebView) this.findViewById(R.id.webView1);

		LinearLayout adBox = (LinearLayout) this.findViewById(R.id.ad_box);

		if (disableToolbar) {
			adBox.setVisibility(View.GONE);
		}

		if (dialogMode) {
			matchWindowSize(getWindow());
			adBox.setVisibility(View.GONE);
		} else {
			// Full-screen mode loads a banner into the ad box through the inherited loader, which
			// does nothing when bannerNetwork is null.
			loadBanner(bannerNetwork);
		}

		// A missing or empty override, made empty above, falls back to a random pick.
		if (addressOverride.equals("") == true) {
			addressOverride = pickNetwork(this);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		showProgress();

		webView.setWebChromeClient(new WebChromeClient());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Turn off hardware acceleration
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				webView.requestFocus(View.FOCUS_DOWN);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;

				// Market links open in another activity and return true so the WebView does not
				// load them; every other URL loads in place.
				if (url != null && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivityForResult(intent, 0);
					result = true;
				}

				return result;
			}
		});

		webView.loadUrl(addressOverride);

		closeButton = (ImageView) this.findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		try {
			// Loading a blank page stops the current page before teardown; the catch covers a
			// webView left null by an early finish.
			webView.loadUrl("about:blank");
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onInterstitialClosed() {

	}

	@Override
	public void onInterstitialLoaded() {

	}

	@Override
	public void onPause() {
		try {
			webView.onPause();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			webView.onResume();
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		AppUtils.trackScreen(this, WebPageActivity.class.getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Picks a random address from the networks list, skipping the
	 * "ADMOB" and "INTERSTITIAL" entries; falls back to the apps page.
	 */
	public static String pickNetwork(Activity activity) {
		Vector<String> newNetworks = new Vector<String>();

		for (int i = 0; i < networks.size(); i++) {
			String s = networks.elementAt(i);
			if (!s.equals("ADMOB") && !s.equals("INTERSTITIAL")) {
				newNetworks.addElement(s);
			}
		}

		if (newNetworks.size() == 0) {
			newNetworks.addElement(AdManager.appsPageUrl);
		}

		// The fallback above ensures randomIndex gets a size of at least 1.
		return newNetworks.elementAt(AdManager.randomIndex(newNetworks.size()));
	}

	public static void matchWindowSize(Window window) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first means that only width and height change.
		lp.copyFrom(window.getAttributes());
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isConnectedOrConnecting();
	}
}
