package com.calrefen.android.plugin.banner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Show a web page or a web video as a full-screen dialog.
 */
class BrowserDialog extends Dialog
{
	// the handler supplied by the creator of the dialog
	final BrowserDialog$Handler handler;

	// use a logger for some extra debugging
	static LogFactory log = LogFactory.getInstance();

	// the URL to show
	private String url = null;

	// the web view that shows the URL
	WebView webView = null;

	// the ID and height of any buttons we display
	/** Dismiss button */
	private int buttonId = 1000;
	private Button continueButton;
	private ImageView continueImage;
	private int buttonHeight = 60;

	/** Image used for dismissing the browser view. */
	private Bitmap buttonImage = null;
	public boolean loadDirectly = true;// if true the URL is loaded directly, if false it is played as a video inside an HTML page


	/**
	 * Builds a full-screen layout with the close control pinned top-right and the web view filling
	 * the space below it. The URL is only stored here and is first loaded in onStart.
	 */
	public BrowserDialog(Context context, String url, BrowserDialog$Handler handler)
	{
		super(context, android.R.style.Theme_Black_NoTitleBar);

		this.url = url;
		this.handler = handler;

		// make the window fill and have a clear background
		final ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout content = new RelativeLayout(getContext());
		content.setBackgroundColor(Color.TRANSPARENT);
		setContentView(content, fillParent);

		// load the button image (if any)
		InputStream buttonStream = BrowserDialog.class.getResourceAsStream("continue_button.png");
		buttonImage = BitmapFactory.decodeStream(buttonStream);
		try { if (buttonStream != null) buttonStream.close(); } catch (IOException e) { }

		// create the button that closes the web view
		if (buttonImage == null)
		{
			// The plain "Continue" button is the fallback when continue_button.png cannot be
			// decoded from beside this class. Exactly one of continueButton and continueImage is
			// created; the other stays null, and every later branch tests buttonImage to pick the
			// same one.
			continueButton = new Button(context);
			if (continueButton != null)
			{
				continueButton.setId(buttonId);
				continueButton.setText("Continue");
				continueButton.setOnClickListener(new ContinueButtonListener(this));
			}
		}
		else
		{
			continueImage = new ImageView(context);
			if (continueImage != null)
			{
				continueImage.setId(buttonId);
				continueImage.setImageBitmap(buttonImage);
				continueImage.setOnClickListener(new ContinueImageListener(this));
			}
		}

		// give the button its height and wrap its width
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  // align it at the right of the display.

		if (buttonImage == null)
			continueButton.setLayoutParams(buttonParams);
		else
		{
			if (continueImage != null)
				continueImage.setLayoutParams(buttonParams);
		}


		if (buttonImage == null)
		{
			content.addView(continueButton);
			continueButton.setGravity(Gravity.RIGHT);
			// force the button to the top of the view
			content.bringChildToFront(continueButton);
		}
		else
		{
			content.addView(continueImage);
			// force the button to the top of the view
			content.bringChildToFront(continueImage);
		}

		// create the web view below the button
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// A height of 0 combined with ALIGN_PARENT_BOTTOM and BELOW stretches the web view from
		// under the close control to the bottom. BELOW only works because whichever control was
		// created carries buttonId.
		webParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webParams.addRule(RelativeLayout.BELOW, buttonId);
		webView = new WebView(getContext());
		webView.setWebViewClient(new MyBrowser());
		webView.getSettings().setJavaScriptEnabled(true);
		//Plugins are only enabled from FROYO up to, but not including, JELLY_BEAN_MR2
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());
		content.addView(webView, webParams);

		// set what we want to happen on dismiss
		this.setOnDismissListener(new DismissListener(this));
	}

	/**
	 * Blanks the page's VideoStyle element from JavaScript, then stops and reloads the view. Every
	 * exception is swallowed, so callers never see a failure.
	 */
	public final void stopWebVideo()
	{
		try
		{
			if(webView != null)
			{
				log.debug("Stopping Web Video.");
				// This element ID must match the video tag id written into the page in onStart.
				String js = "javascript:" + "document.getElementById(\"VideoStyle\").src = \"\";" +
						"document.getElementById(\"VideoStyle\").load();";
				webView.loadUrl(js);
				if(Class.forName("android.webkit.WebView").getMethod("onPause") != null)
				{
					Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView);
				}
				webView.stopLoading();			// Just stop loading the previous webview
				webView.loadUrl("");
				webView.reload();
			}
		}
		catch(ClassNotFoundException e){}
		catch(NoSuchMethodException e){}
		catch(InvocationTargetException e){}
		catch(IllegalAccessException e){}
		catch(Exception e){}
	}


	/**
	 * The current load is stopped and the history cleared before the new URL loads, so back
	 * navigation cannot reach the earlier page. webView is always set by the constructor.
	 */
	public final void loadUrl(String url)
	{
		this.url = url;
		log.debug("New FIX loadUrl 11 "+url);
		webView.stopLoading();  // Just stop loading the previous webview
		webView.loadUrl("");
		webView.clearHistory();
		webView.loadUrl(url);
	}

	/**
	 * When the dialog starts, load the URL directly or as a video page
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// loadDirectly is only read here, so it must be set before the dialog is shown.
		if(loadDirectly)
		{
			webView.loadUrl(this.url);
		}
		else
		{
			String content = null;

			// escape the URL before it is placed into the HTML attributes
			String videoUrl = (this.url == null) ? null : TextUtils.htmlEncode(this.url);

			// Both %s slots receive the same URL. The 4 subtracted in the script leaves room for
			// the 2px border on each side: a 360px window gives 356 + 2 + 2 = 360.
			content = String.format(Locale.US, "<!DOCTYPE html>" +
					"<html>" +
					"<script>" +
					"function onBodyLoad() {" +
					"var w = window.innerWidth - 4; " +
					"var h = window.innerHeight - 4; " +
					"document.getElementById(\"VideoStyle\").width=w;" +
					"document.getElementById(\"VideoStyle\").height=h;" +
					"document.getElementById(\"VideoStyle\").style.display = \"block\";" +
					"}" +
					"function onRS() {" +
					"var w = window.innerWidth - 4; " +
					"var h = window.innerHeight - 4; " +
					"document.getElementById(\"VideoStyle\").width=w;" +
					"document.getElementById(\"VideoStyle\").height=h;" +
					"}" +
					"</script>" +
					"<style type=\"text/css\">" +
					"#VideoStyle{" +
					"position:absolute;" +
					"top:0;" +
					"left:0;" +
					"border:2px solid grey;" +
					"display:none;" +
					"}" +
					"</style>" +
					"<body onLoad=\"onBodyLoad()\" " +
					"onresize=\"onRS()\"" +
					">" +
					"<video " +
					"id=\"VideoStyle\" " +
					"width=\"javascript:window.innerWidth\" " +
					"height=\"javascript:window.innerHeight\" " +
					"controls " +
					"autoplay>" +
					"<source src=\"%s\" type=\"video/mp4\">" +
					"<source src=\"%s\" type=\"video/3gpp\">" +
					"</video>" +
					"</body>" +
					"</html>"
					, videoUrl, videoUrl);

			final String html = content;

			BrowserDialog.log.debug("openAdBrowserWithContent content" + html);
			webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
		}

	}
}
