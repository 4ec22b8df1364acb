package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Full screen web ad; closing it notifies the host activity.
 **/

public class AdDialog extends Dialog implements View.OnClickListener {
	ImageView closeButton = null;
	WebView webView = null;
	boolean showFailureToast = false; // if true, a toast is shown at failure
	AdSupportActivity host = null;
	String url = "";

	AdDialog(AdSupportActivity activity, String url) {
		super(activity);
		// Touches outside the dialog don't close it, so the only ways out are the close image and
		// the back key, and both notify the host.
		this.setCanceledOnTouchOutside(false);
		host = activity;
		this.url = url;
	}

	/**
	 * True only when there is an active network that is connected or connecting, read through the
	 * host's system services.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();

	}

	@Override
	public void onBackPressed() {
		this.dismiss();
		host.onInterstitialClosed();
	}

	public void onClick(View v) {
		// Only the close image registers this listener (in onCreate), so clicks from any other
		// view are ignored.
		if (v == closeButton) {
			this.dismiss();
			host.onInterstitialClosed();
		}
	}

	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ad_dialog);

		// The connection is checked before the web view is set up. On failure the dialog closes at
		// once and the host gets the same callback as a user close, and the toast is shown only if
		// showFailureToast was set to true.
		if (!isOnline()) {
			if (showFailureToast)
				AdManager.showToast(host, "No Connection", Toast.LENGTH_SHORT);
			this.dismiss();
			host.onInterstitialClosed();
			return;
		}
		webView = (WebView) findViewById(R.id.ad_webview);
		WebSettings webSettings = webView.getSettings();

		// A wide viewport together with overview mode lays the page out at its declared width and
		// zooms it out to fit the dialog, and the zoom controls let the user scale it back up.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
		// market links are opened outside the web view
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // Returning true stops the web view from loading the link. Every other URL, including
            // null, returns false and loads in place.
            if (url != null && url.startsWith("market://")) {
            	host.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
                handled = true;
            }

            return handled;
        }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			}
	});
		
		webView.loadUrl(url);
		webView.requestFocus(View.FOCUS_DOWN);
	
		// The close image is wired after loadUrl, so onClick can only match it once onCreate has
		// reached this point.
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
	 
		 
	}

}
