// Stand-in for the Google Mobile Ads SDK's InterstitialAd: every load succeeds, and showing
// closes at once. Reports are posted to the main looper, as the real SDK answers later.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The listener is read when the report runs, so one set right after loadAd still hears it.
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        // Nothing is shown and onAdClosed comes at once, whereas the real ad stays up until the
        // user dismisses it.
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
