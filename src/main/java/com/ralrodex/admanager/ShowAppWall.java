package com.ralrodex.admanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ads.AdManager;
import com.ralrodex.riddler.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the activity which shows the ad from the ad network chosen from the admanager server. There is a </br>
 * back button at the top to close the activity. The bulk of the functionality of this class involves </br>
 * fetching a list of ad providers from the admanager and then choosing one at random </br>
 */
public class ShowAppWall extends BaseAdActivity implements View.OnClickListener 
{

	ImageView backButton;
	WebView webView;
	static Vector<String> providers = new Vector<String>();
	static boolean fetched;
	static boolean fetching;
	
	/** True if the app wall is shown as a dialog */
	boolean dialogMode;
	
	/** True if an alert is shown when there is no connection */
	boolean showAlert;
	
	/** True if we won't be showing a top toolbar */
	boolean disableToolbar;
	
	/** Progress dialog */
	private ProgressDialog progressDialog;
	
	/** Called when the activity is created */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Missing extras fall back to these defaults: the no-connection toast is shown, dialog
		// mode is off and the toolbar is kept.
		showAlert = getIntent().getBooleanExtra("showalert", true);
		dialogMode = getIntent().getBooleanExtra("dialogmode", false);
		disableToolbar = getIntent().getBooleanExtra("disabletoolbar", false);
		String address = getIntent().getStringExtra("addressoverride");
		// A missing override becomes empty, so the equals check below needs no null test.
		if(address == null)address = "";
		
		// The theme has to be set before setContentView inflates the layout, or it has no effect
		// on it.
		if(dialogMode)
			this.setTheme(android.R.style.Theme_Dialog);
			
		// Window features must be requested before setContentView; Android throws if they are
		// requested afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.showappwall);
		
		// Returning here leaves webView null, which is why onPause and onResume guard their
		// webView calls.
		if(!isNetworkAvailable())
		{
			if(showAlert) AdManager.showToast(this, "No Connection", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		
		webView = (WebView)findViewById(R.id.appwallbrowser);
		LinearLayout topLayout = (LinearLayout)findViewById(R.id.topBar);
		if(this.disableToolbar) topLayout.setVisibility(View.GONE);
		// In dialog mode the window is stretched and the toolbar is hidden, and no ad is loaded.
		if(dialogMode)
		{
			setFullSize(this.getWindow());
			topLayout.setVisibility(View.GONE);
		}
		else
		{
			loadAd(adType);
		}
		
		// an empty override means a random provider is used
		String launchAddress = address;
		
		if(launchAddress.equals(""))
			launchAddress = chooseRandomProvider(this);
		
		WebSettings appWallWebSettings = webView.getSettings();
		appWallWebSettings.setUseWideViewPort(true);
		appWallWebSettings.setSupportZoom(true);
		appWallWebSettings.setBuiltInZoomControls(true);
		appWallWebSettings.setJavaScriptEnabled(true);
		appWallWebSettings.setLoadWithOverviewMode(true);
		appWallWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		appWallWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		showProgress();
		webView.setWebChromeClient(new WebChromeClient());
		
		// setLayerType exists only from API 11, so older devices keep the default layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		webView.setWebViewClient(new AppWallWebViewClient(this));
		webView.loadUrl(launchAddress);
		
		backButton = (ImageView)findViewById(R.id.backfromappwall);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View button) 
	{
		if(button == backButton)
			finish();
	}
	
	/** Chooses a random provider but tries to avoid admob */
	public static String chooseRandomProvider(Activity context)
	{
		// ADMOB and INTERSTITIAL entries are left out. Duplicates stay, so a provider listed twice
		// gets two of the candidate slots.
		Vector<String> nonAdmobProviders = new Vector<String>();
		for(int i = 0; i < providers.size(); i++)
		{
			String currentProvider = providers.elementAt(i);
			if(!currentProvider.equals("ADMOB") && !currentProvider.equals("INTERSTITIAL"))
				nonAdmobProviders.add(currentProvider);
		}
		
		// An empty or all-excluded list falls back to the default provider, so there is always
		// something to return.
		if(nonAdmobProviders.size() == 0) nonAdmobProviders.add(AdManager.appsPageUrl);
		
		int index = AdManager.randomIndex(nonAdmobProviders.size());
		return nonAdmobProviders.elementAt(index);
	}
	
	/** Kicks off a background request to download the providers */
	static void loadProvidersInBackground()
	{
		if(!fetching && !fetched)
		{
			Thread fetchThread = new Thread(new ProviderFetchTask());
			fetchThread.start();
		}
	}
	
	/** Downloads all of the providers and adds them to the list. Errors are passed on to the caller. */
	public static void fetchProviders()
	{
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try 
		{
			// Values are appended as they are, without URL encoding.
			String address = AdManager.appsPageUrl + "?appcode=" + AdManager.appCode + "&cc=" + AdManager.countryCode;
			URL url = new URL(address);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Connect and read each time out after 10 seconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
					
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String buffer = "";
			String line = "";
			
			// readLine drops line breaks, so "A\nB" is joined as "AB".
			while((line = reader.readLine()) != null)
				buffer += line;
	
			reader.close();
	
			// A body of ERROR, ignoring surrounding whitespace, is treated as a failure and
			// reaches the caller.
			if(buffer.trim().equals("ERROR"))
				throw new Exception("Error while getting data");
	
			// StringTokenizer treats each '#' as a delimiter and skips empty tokens, so "A##B"
			// gives [A, B] and "A#B" also splits. Tokens are appended to whatever the list already
			// holds.
			if(buffer.indexOf("##") != -1)
			{
				StringTokenizer tokenizer = new StringTokenizer(buffer, "##");
				while(tokenizer.hasMoreTokens())
				{
					try {
						String token = tokenizer.nextToken();
						providers.add(token);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// A body without "##" is added whole and untrimmed as one provider; a blank body
				// adds nothing.
				if(buffer == null || buffer.trim().equals("")) return;
				providers.add(buffer);
			}
		}
		catch(Throwable e)
		{
			// Checked exceptions such as IOException reach the caller unchanged, without being
			// declared or wrapped.
			throw sneakyThrow(e);
		}
		finally
		{
			// A failed or timed-out read still closes the stream and the connection.
			if(reader != null) try { reader.close(); } catch(Exception e) { }
			if(connection != null) connection.disconnect();
		}
	}
	
	/** Rethrows any exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased at runtime, so it never throws ClassCastException.
		throw (T) thrown;
	}
	
	@Override	
	public void onAdHidden() { }
	
	/** True if there is currently a good network connection active */
	public boolean isNetworkAvailable() 
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no active network.
	    return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	/** Called when the activity is started */
	@Override
	public void onStart()
	{
		super.onStart();
		AppUtils.trackScreen(this, ShowAppWall.class.getSimpleName());
	}
	
	/** Called when the activity is stopped */
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
    @Override
    public void onPause()
    {
    	try  
    	{
            webView.onPause();
    	}
        catch (Exception e) { }
        
        super.onPause();
    }
	
	@Override
    protected void onResume()
    {
		try  
    	{ 
            webView.onResume();
        }
        catch (Exception e) { }
        
        super.onResume();
    }  
	
	   public static void setFullSize(Window window)
	   {
	      WindowManager.LayoutParams attributes = new WindowManager.LayoutParams ();
	      // The current attributes are copied, so only width and height change.
	      attributes.copyFrom(window.getAttributes());

	      attributes.height = WindowManager.LayoutParams.FILL_PARENT;
	      attributes.width = WindowManager.LayoutParams.FILL_PARENT;

	      window.setAttributes(attributes);
	   }
	   
   	private void showProgress()
   	{
   		// Dialog mode never creates a progress dialog, so showProgress does nothing there.
   		if (progressDialog == null && !dialogMode) 
   		{
   			progressDialog = new ProgressDialog(this);
   			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   			progressDialog.setMessage("Loading...");
   		}
   		if(progressDialog != null)
   			try { progressDialog.show(); } catch(Exception e) { }
   	}
   	
   	final void hideProgress() 
   	{
   		if (progressDialog != null && progressDialog.isShowing())
   			try { progressDialog.dismiss(); } catch(Exception e) { }
   	}   
   	
   	public static boolean shouldShowInterstitial()
   	{
   		// With no providers this is false. Otherwise one random entry is drawn; for [ADMOB, X] it
   		// is true when ADMOB is drawn.
   		if(providers.size() == 0) return false;
   		
		int index = AdManager.randomIndex(providers.size());
		String provider = providers.elementAt(index);
		
		return provider.equals("ADMOB") || provider.equals("INTERSTITIAL");
   	}
	
	/** Called when the back button is pressed */
	@Override
	public void onBackPressed()
	{
		this.finish();
	}
}
