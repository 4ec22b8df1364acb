// Stand-in for the Appodeal SDK's Appodeal entry point: after initialize an interstitial is
// always ready, and banners are the placeholder BannerViews it hands out.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;

    private static volatile boolean interstitialLoaded = false;
    private static volatile InterstitialCallbacks interstitialCallbacks;

    private Appodeal() {
    }

    // May be called off the main thread; the "loaded" report is posted to the main looper.
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        // Ignores adTypes and consent and loads nothing over the network, unlike the real SDK.
        interstitialLoaded = true;
        post(new Runnable() {
            public void run() {
                InterstitialCallbacks callbacks = interstitialCallbacks;
                if (callbacks != null) {
                    callbacks.onInterstitialLoaded(false);
                }
            }
        });
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean isLoaded(int adType) {
        return adType == INTERSTITIAL && interstitialLoaded;
    }

    public static boolean show(Activity activity, int adType) {
        if (adType == INTERSTITIAL) {
            if (!interstitialLoaded) {
                return false;
            }
            // Nothing is displayed; shown and closed fire together, whereas the real SDK reports
            // closed only when the user dismisses the ad.
            post(new Runnable() {
                public void run() {
                    InterstitialCallbacks callbacks = interstitialCallbacks;
                    if (callbacks != null) {
                        callbacks.onInterstitialShown();
                        callbacks.onInterstitialClosed();
                    }
                }
            });
            return true;
        }
        return adType == BANNER_VIEW;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static BannerView getBannerView(Context context) {
        return new BannerView(context);
    }

    private static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
