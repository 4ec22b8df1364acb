// Stand-in for the Google Mobile Ads SDK's AdSize: a banner height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Always 50 dp; the real method derives the height from widthDp.
        return new AdSize(50);
    }
}
