/*
 * Keeps banner and interstitial ad state for an activity and sends each request to AdMob, Appodeal
 * or a house web banner, chosen by the name of an AdNetwork that AdManager picks. loadBannerAds
 * and loadInterstitialAds pick a network, store it in bannerNetwork or interstitialNetwork and
 * dispatch on its name. showInterstitial later reads interstitialNetwork and the
 * interstitialLoaded flag, which the network callbacks set and clear. Subclasses set container
 * ids, unit ids and house URLs before loading, and they get results through the abstract hooks.
 * Lifecycle overrides tell an optional listener and pause, resume or destroy any AdMob banners
 * that were created.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Base activity holding banner and interstitial state for the admob, appodeal and ralrodex
 * networks. Subclasses learn of interstitial results through onInterstitialLoaded and
 * onInterstitialClosed.
 */
public abstract class AdSupportActivity extends FragmentActivity {
	private AdView admobBanner1 = null;
	private AdView admobBanner2 = null;

	LinearLayout appodealContainer = null;
	private BannerView appodealBanner1 = null;
	private BannerView appodealBanner2 = null;


	private WebView httpBanner1 = null;
	private WebView httpBanner2 = null;
	private boolean appodealInterstitialInit = false;

	private InterstitialAd admobInterstitial = null;
	/**
	 * Set by a load callback or by a ready Appodeal ad, and cleared on close, failure, expiry or a
	 * new loadInterstitialAds; showInterstitial shows a network ad only when it is true.
	 */
	private boolean interstitialLoaded = false;

	/**
	 * Holds a base URL with the country query already added, or null or empty, which turns that
	 * house ad off.
	 */
	private String houseBannerUrl = "";
	private String houseInterstitialUrl = "";

	private String[] admobBannerIds = null;
	private String[] admobInterstitialIds = null;
	/**
	 * -1 means no container, and every loader skips that banner slot.
	 */
	private int adContainer1Id = -1;
	private int adContainer2Id = -1;

	/**
	 * Set by loadBannerAds and loadInterstitialAds; interstitialNetwork decides which branch
	 * showInterstitial takes.
	 */
	AdNetwork bannerNetwork = null;
	AdNetwork interstitialNetwork = null;

	/**
	 * Optional; when set, it is told of destroy, pause, resume and start.
	 */
	protected LifecycleListener lifecycleListener = null;

	/**
	 * Converts the screen width from pixels to density-independent units for an anchored adaptive
	 * banner; for example 1080 px at density 2.625 gives 411.43, truncated to 411.
	 */
	private AdSize getAdSize(){

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        float adWidth  = (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
	}

	/**
	 * Dispatches on the network name; an unknown name does nothing, and any exception is printed
	 * and not rethrown.
	 */
	public void loadInterstitial(AdNetwork interstitialNetwork) {
		if (interstitialNetwork == null){
			return;
		}

		if (AdManager.isAdsBlocked()) {
			return;
		}

		try {
			AdManager.log("loadInterstitialAds() "+ interstitialNetwork);
			if (interstitialNetwork.getName().equals("admob")) {
				loadAdmobInterstitial();
			} else if (interstitialNetwork.getName().equals("appodeal")) {
				loadAppodealInterstitial();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAdmobBanners() {
		AdManager.log("loadAdmobBanners()");

		String adID = null;
		LinearLayout adContainer = null;

		// With no ids set there are no AdMob banners; the length check below also keeps
		// getRandomIndex from receiving zero.
		if (admobBannerIds == null){
			return;
		}

		AdManager.log("loadAdmobBanners() admobBannersIds.length: " + admobBannerIds.length);

		if (admobBannerIds.length > 0) {

			AdManager.log("loadAdmobBanners() adContainer1Id: " + adContainer1Id);

			if (adContainer1Id != -1) {
				// Each slot draws its own id, so two slots may get the same unit or different
				// ones; with a single id both use it.
				adID = admobBannerIds[getRandomIndex(admobBannerIds.length)];
				adContainer = (LinearLayout)findViewById(adContainer1Id);

				admobBanner1 = new AdView(this);

				// Width is measured for each banner at load time, so it follows the orientation in
				// effect then.
				AdSize adSize = getAdSize();
                admobBanner1.setAdSize(adSize);

				admobBanner1.setAdUnitId(adID);
				adContainer.addView(admobBanner1);

				AdRequest adRequest = new AdRequest.Builder().build();
				admobBanner1.loadAd(adRequest);
			}

			AdManager.log("loadAdmobBanners() adContainer2Id: " + adContainer2Id);

			if (adContainer2Id != -1) {
				adID = admobBannerIds[getRandomIndex(admobBannerIds.length)];
				adContainer = (LinearLayout)findViewById(adContainer2Id);

				admobBanner2 = new AdView(this);

				AdSize adSize = getAdSize();
                admobBanner2.setAdSize(adSize);
				admobBanner2.setAdUnitId(adID);
				adContainer.addView(admobBanner2);
				
				AdRequest adRequest = new AdRequest.Builder().build();
				admobBanner2.loadAd(adRequest);
			} 
		}
	}

	public void loadAdmobInterstitial() {
		AdManager.log("loadAdmobInterstitial()");

		String newID = null;

		if (admobInterstitialIds == null){
			return;
		}

		if (admobInterstitialIds.length > 0) {
			newID = admobInterstitialIds[getRandomIndex(admobInterstitialIds.length)];
			admobInterstitial = new InterstitialAd(this);
			admobInterstitial.setAdUnitId(newID);

			AdRequest adRequest = new AdRequest.Builder().build();
			admobInterstitial.loadAd(adRequest);

			// The listener keeps interstitialLoaded in step with the ad and passes each outcome to
			// the subclass hooks; a load failure goes to onInterstitialFailed, which a subclass
			// may override.
			admobInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					AdManager.log("loadAdmobInterstitial()::onAdClosed");
					interstitialLoaded = false;
					onInterstitialClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					AdManager.log("onAdFailedToLoad()::onAdFailedToLoad errorCode:" + errorCode);
					interstitialLoaded = false;
					onInterstitialFailed(errorCode);
				}

				@Override
				public void onAdLoaded() {
					AdManager.log("loadAdmobInterstitial()::onAdLoaded");
					interstitialLoaded = true;
					onInterstitialLoaded();
				}
			});
		}
	}

	/**
	 * Only records the container; the banner view is attached in onStart, so it appears at the
	 * next start.
	 */
	public void loadAppodealBanners() {
		AdManager.log("loadAppodealBanners()");
		AdManager.log("loadAppodealBanners() adContainer1Id: " + adContainer1Id);
		
		if (adContainer1Id != -1){
			appodealContainer = (LinearLayout)findViewById(adContainer1Id);
		}
	}

	public void loadAppodealInterstitial() {
		AdManager.log("loadAppodealInterstitial()");

		// Callbacks are registered once per activity instance; later calls only check again
		// whether an ad is already cached.
		if (appodealInterstitialInit == false){ 
			
			Appodeal.setInterstitialCallbacks(new InterstitialCallbacks(){

				@Override
				public void onInterstitialClicked() {
					AdManager.log("loadAppodealInterstitial()::onInterstitialClicked");
				}

				@Override
				public void onInterstitialClosed() {
					AdManager.log("loadAppodealInterstitial()::onInterstitialClosed");
					interstitialLoaded = false;
					AdSupportActivity.this.onInterstitialClosed();
				}

				@Override
				public void onInterstitialExpired() {
					// An expired ad clears the flag without telling the subclass, so a later
					// showInterstitial reports a close instead of showing.
					interstitialLoaded = false;
					AdManager.log("loadAppodealInterstitial()::onInterstitialExpired");
					
				}

				@Override
				public void onInterstitialFailedToLoad() {
					AdManager.log("loadAppodealInterstitial()::onInterstitialFailedToLoad");
					interstitialLoaded = false;
					// Appodeal gives no error code here, so 0 is passed.
					onInterstitialFailed(0);
				}

				@Override
				public void onInterstitialLoaded(boolean isPrecache) {
					AdManager.log("loadAppodealInterstitial()::Loaded");
					interstitialLoaded = true;
					AdSupportActivity.this.onInterstitialLoaded();
				}

				@Override
				public void onInterstitialShowFailed() {
					AdManager.log("loadAppodealInterstitial()::onInterstitialShowFailed");
					// The subclass hook runs before the flag is cleared, so inside that hook
					// interstitialLoaded still reads true.
					AdSupportActivity.this.onInterstitialClosed();
					interstitialLoaded = false;
				}

				@Override
				public void onInterstitialShown() {
					AdManager.log("loadAppodealInterstitial()::onInterstitialShown");
				}

			});

			appodealInterstitialInit = true;
		}


		// Reports an already cached ad at once instead of waiting for the load callback.
		if (Appodeal.isLoaded(Appodeal.INTERSTITIAL) == true){
			interstitialLoaded = true;
			onInterstitialLoaded();
		}
	}

	public void loadBannerAds() {
		if(AdManager.isAdsBlocked()){
			return;
		}
		try {
			AdManager.log("loadBannerAds(void) ");
			// The chosen network is kept in bannerNetwork; exceptions from choosing or loading are
			// logged and swallowed.
			bannerNetwork = AdManager.getRandomBannerNetwork();
			loadBanner(bannerNetwork);
		} catch (Exception e) {
			AdManager.log("loadBannerAds(void) Exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	public void loadInterstitialAds() {
		// Cleared first, so when ads are blocked showInterstitial finds no ready ad.
		interstitialLoaded = false;
		if(AdManager.isAdsBlocked()){
			return;
		}
		AdManager.log("loadInterstitialAds() ");
		// The network is stored before loading so that showInterstitial later takes the matching
		// branch.
		interstitialNetwork = AdManager.getRandomInterstitialNetwork();
		loadInterstitial(interstitialNetwork);
	}


	public void loadHouseBanners() {
		AdManager.log("loadHouseBanners()");

		// Null and empty both mean no house banner, as set by setHouseBannerUrl.
		if (houseBannerUrl == null) {
			return;
		}

		if (houseBannerUrl.equals("")) {
			return;
		}
		
		loadHttpBanner(houseBannerUrl);
	}

	/**
	 * Called when an interstitial closes or when showInterstitial has nothing to show, so the
	 * subclass can continue its flow.
	 */
	public abstract void onInterstitialClosed();

	/**
	 * Called once an interstitial is ready to show.
	 */
	public abstract void onInterstitialLoaded();

	/**
	 * Each branch that shows nothing calls onInterstitialClosed so that the caller can move on.
	 * The ralrodex branch with a null or empty URL returns without any callback.
	 */
	public void showInterstitial() {
		AdManager.log("showInterstitial()");

		if (AdManager.isAdsBlocked()){
			onInterstitialClosed();
			return;
		}
		
				
		if (interstitialNetwork == null) {
			AdManager.log("showInterstitial()::interrstitialNetwork==null");
			onInterstitialClosed();
		} else if (interstitialNetwork.getName().equals("admob")) {
			AdManager.log("showInterstitial()::admobTag");
			if (interstitialLoaded) {
				admobInterstitial.show();
			} else {
				onInterstitialClosed();
			}
		} else if (interstitialNetwork.getName().equals("appodeal")) {
			AdManager.log("showInterstitial()::appodealtag");
			
			if (interstitialLoaded) {
				Appodeal.show(this, Appodeal.INTERSTITIAL);
			} else {
				onInterstitialClosed();
			}
		} else if (interstitialNetwork.getName().equals("ralrodex")) {
			AdManager.log("showInterstitial()::houseTag");
			if (houseInterstitialUrl == null) {
				return;
			}

			if (houseInterstitialUrl.equals("")) {
				return;
			}

			// The house interstitial is shown as a dialog and neither reads nor changes
			// interstitialLoaded.
			showUrlDialog(houseInterstitialUrl);
		} else {
			onInterstitialClosed();
		}
	}

	@Override
	protected void onCreate(Bundle args) {
		AdManager.log("onCreate");
		
		super.onCreate(args);
	}

	@Override
	public void onDestroy() {
		AdManager.log("onDestroy");

		// The listener is told before the AdMob views are destroyed and before the superclass
		// runs.
		if (lifecycleListener != null){
			lifecycleListener.onDestroy();
		}
		
		if (admobBanner1 != null) {                     
			admobBanner1.destroy();
        }
		if (admobBanner2 != null) {                     
			admobBanner2.destroy();
        }
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (lifecycleListener != null){
			lifecycleListener.onPause();
		}
		
		if (admobBanner1 != null) { 			
			admobBanner1.pause();
		}	
		if (admobBanner2 != null) { 			
			admobBanner2.pause();
		}	
		super.onPause();
	}

	@Override
	protected void onResume() {
		AdManager.log("AdSupportActivity::onResume()");
		if (lifecycleListener != null){
			lifecycleListener.onResume();
		}

		if (admobBanner1 != null) {			
			admobBanner1.resume();
		}	
		if (admobBanner2 != null) {			
			admobBanner2.resume();
		}	
		// Appodeal banners are resumed through the Appodeal API and not on each view.
		if (appodealBanner1 != null || appodealBanner2 != null){
			Appodeal.onResume(this, Appodeal.BANNER_VIEW);
		}
			
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (lifecycleListener != null){
			lifecycleListener.onStart();
		}

		// The Appodeal banner is attached on start, and only after loadAppodealBanners has found
		// the container.
		if (appodealContainer != null){	
			appodealBanner1 = Appodeal.getBannerView(this);
			appodealContainer.addView(appodealBanner1);		
			Appodeal.show(this, Appodeal.BANNER_VIEW);
		}
	}

	/**
	 * Same dispatch as loadInterstitial, with the house network name mapped to loadHouseBanners;
	 * an unknown name loads nothing. Unlike loadBannerAds, this method does not catch exceptions.
	 */
	public void loadBanner(AdNetwork bannerNetwork) {
		if (bannerNetwork == null){
			return;
		}
		if (AdManager.isAdsBlocked()) {
			return;
		}

		AdManager.log("loadBannerAds(AdNetwork)  " + bannerNetwork.toString());

		if (bannerNetwork.getName().equals("admob")) {
			loadAdmobBanners();
		} else if (bannerNetwork.getName().equals("ralrodex")) {
			loadHouseBanners();
		} else if (bannerNetwork.getName().equals("appodeal")) {
			loadAppodealBanners();
		}
	}

	/**
	 * Each configured container gets its own WebView with JavaScript on and a transparent
	 * background, filling the width and sized to its content; both load the same URL.
	 */
	public void loadHttpBanner(String urlString) {
		AdManager.log("loadHTTPBanner()::url " + urlString);
		
		if (adContainer1Id != -1) {
			
			LinearLayout adContainer = (LinearLayout)findViewById(adContainer1Id);
			httpBanner1 = new WebView(this);
			httpBanner1.getSettings().setJavaScriptEnabled(true);
			httpBanner1.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			adContainer.addView(httpBanner1, layoutParams); 
			 
			httpBanner1.loadUrl(urlString); 
		} 		
		if (adContainer2Id != -1) {
			
			LinearLayout adContainer = (LinearLayout)findViewById(adContainer2Id);
			httpBanner2 = new WebView(this);
			httpBanner2.getSettings().setJavaScriptEnabled(true);
			httpBanner2.setBackgroundColor(Color.TRANSPARENT); 
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			adContainer.addView(httpBanner2, layoutParams2);  
			 
			httpBanner2.loadUrl(urlString); 
		} 
	}

	/**
	 * True only when an active network exists and is connected or connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public void setHouseInterstitialUrl(String houseInterstitialUrl) {
		// The country code is added with "?cc=", so the base URL is expected to carry no query
		// string of its own. A null or empty URL is kept as it is and turns the house ad off.
		this.houseInterstitialUrl = (houseInterstitialUrl == null || houseInterstitialUrl.equals("")) ? houseInterstitialUrl
				: houseInterstitialUrl+"?cc="+AdManager.countryCode;
	}

	public void showUrlDialog(String urlString) {
		AdDialog dialog = new AdDialog(this, urlString);
		dialog.show();
	}
	 
	/**
	 * An empty override lets WebPageActivity choose the address itself.
	 */
	public void launchWebPage(boolean showAlert, boolean dialogMode) {
		launchWebPage(showAlert,dialogMode,"");
	}

	public void launchWebPage(boolean showAlert, boolean dialogMode,
			String addressOverride) {
		// When offline nothing is started, and a toast appears only when showAlert is true.
		if (isNetworkAvailable() == false) {
			if (showAlert) {
				AdManager.showToast(this, "No Connection", Toast.LENGTH_SHORT);
			}
		} else {
			// CLEAR_TOP reuses a WebPageActivity already in the task by finishing the activities
			// above it; the extras below are read back in its onCreate.
			Intent i = new Intent(this, WebPageActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("dialogmode", dialogMode);
			i.putExtra("showalert", showAlert);
			if (addressOverride != null && addressOverride.equals("") == false) {
				i.putExtra("addressoverride", addressOverride);
			}
			startActivity(i);
		}
	}

	/**
	 * The base handling only clears the flag; the error code is there for overrides.
	 */
	public void onInterstitialFailed(int errorCode) {
		AdManager.log("onInterstitialFailed()");
		interstitialLoaded = false;
	}

	public void openWebPageWithAlert() {
		launchWebPage(true, false);
	}

	public void setAdmobBannerIds(String[] bannerIds) {
		this.admobBannerIds = bannerIds;
	}

	public void setAdmobInterstitialIds(String[] interstitialIds) {
		this.admobInterstitialIds = interstitialIds;
	}
	

	/**
	 * Returns 0 to maxSize - 1; maxSize must be positive or nextInt throws
	 * IllegalArgumentException. For example maxSize 3 gives 0, 1 or 2.
	 */
	public static int getRandomIndex(int maxSize) {
		
		return new Random().nextInt(maxSize);
	}


	public void setAdContainer1Id(int adContainer1Id) {
		this.adContainer1Id = adContainer1Id;
	}

	public void setHouseBannerUrl(String houseBannerUrl) {
		// Same rule as setHouseInterstitialUrl; AdManager.countryCode is read now, so a later
		// change to it does not reach a URL already set. With country code US, a base ending in
		// /banner becomes /banner?cc=US.
		this.houseBannerUrl = (houseBannerUrl == null || houseBannerUrl.equals("")) ? houseBannerUrl
				: houseBannerUrl+"?cc="+AdManager.countryCode;
	}
}
