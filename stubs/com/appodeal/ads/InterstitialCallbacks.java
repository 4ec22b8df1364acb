// Stand-in for the Appodeal SDK's InterstitialCallbacks: the interstitial events the app hears.
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExpired();

    void onInterstitialFailedToLoad();

    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialShowFailed();

    void onInterstitialShown();
}
