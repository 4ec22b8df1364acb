// Stand-in for the Appodeal SDK's BannerView: a grey box with the word "Ad", marked shown
// when Appodeal.show is called for banners.
package com.appodeal.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    private boolean adShown = false;

    public BannerView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    void markShown() {
        adShown = true;
    }

    public boolean isAdShown() {
        return adShown;
    }
}
