// Stand-in for the Google Mobile Ads SDK's MobileAds entry point: initialize only remembers
// that it was called.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean initialized = false;

    public static void initialize(Context context, String applicationId) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
