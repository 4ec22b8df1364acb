/*
 * Builds the about screen. onCreate inflates the layout, applies the fonts, fills in the version
 * and AdManager.phoneCode, and wires the links. onResume then either hides the donate controls or
 * attaches the donation listeners. The back button, the back link and system Back all go through
 * handleBackPress, which ends in a rating dialog or in finishScreen. The ads are configured in
 * onCreate, right after setContentView, because they need the layout's screen_container.
 */
package com.ralrodex.riddler;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.AdSupportActivity;

/**
 * About screen showing the version, the device code and the donate options. Back navigation goes
 * through handleBackPress, which decides how the screen closes.
 */
public class ShowAboutBox extends AdSupportActivity implements OnClickListener  {
    Button backButton = null;
    Button donateButton = null;
    TextView versionView = null;
    TextView adNoticeView = null;
    TextView subtitleView = null;
    TextView backLink = null;
    TextView donateLink = null;

    @Override
    public boolean isNetworkAvailable() {
        // Get a handle to the Connectivity Manager
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // Returns false when there is no active network. Otherwise it returns whether that network
        // is connected or connecting.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Decides how the screen closes. Premium or ad-blocked users finish without
     * an ad. Online users who have not rated get the rating dialog on every interval-th launch,
     * and closing it finishes without an ad. Every other case finishes with an interstitial.
     */
    public void handleBackPress(){
        // check Rating count  -------------------------------------
        if(AdManager.isAdsBlocked() || AppUtils.isPremium(this)){
            finishScreen(false);
        }else {
            if (isNetworkAvailable() == true && AppUtils.statsData.hasRated() == false) {
                // Example: launch count 10 with interval 5 gives 10 % 5 == 0, so the rating dialog
                // shows. Launch count 11 gives 1, so the screen finishes with an interstitial. The
                // interval must be non-zero because the remainder is taken by it.
                if (AppUtils.statsData.getLaunchCount() % AppUtils.statsData.getRatingInterval() == 0) {
                    // prompt to rate the app
                    Runnable onClose = new Runnable() {
                        public void run() {
                            // Closing the rating dialog finishes without an ad, so a user never
                            // sees a rating prompt and an interstitial on the same exit.
                            finishScreen(false);
                        }
                    };
                    RatingDialog ratingDialog = new RatingDialog(this, onClose);
                    ratingDialog.show();
                } else {
                    finishScreen(true);
                }
            } else {
                finishScreen(true);
            }
        }
    }

    /**
     * Reads the AdMob ids and house ad URLs from resources and places the banner in
     * screen_container. That view only exists once setContentView has run, so this must come after
     * it.
     */
    public void setupAds(){
        setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
        setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
        setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_image_url));
        setHouseBannerUrl(getResources().getString(R.string.house_banner_image_url));
        setAdContainer1Id(R.id.screen_container);

        loadBannerAds();
        loadInterstitialAds();
    }

    @Override
    public void onBackPressed(){
        // System Back takes the same path as the on-screen back controls, so the rating and ad
        // rules hold on every exit.
        handleBackPress();
    }

    @Override
    public void onInterstitialLoaded() {
    }

    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onClick(View v) {
        // Both back controls call onBackPressed rather than finish, so they also pass through
        // handleBackPress.
        if(v == backButton || v == backLink) {
            onBackPressed();
        } else if(v == donateButton) {
            AppUtils.openDonationUrl(this);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A window feature has to be requested before content is set, so this line must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_about);
        // This font is used by every view below except the title, which gets its own font at the
        // end.
        Typeface tf = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);

        setupAds();

        TextView textItem = null;

        textItem = (TextView)findViewById(R.id.label1);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label3);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label5);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label6);
        textItem.setTypeface(tf);

        versionView = (TextView)findViewById(R.id.version);
        versionView.setTypeface(tf);
        // The version text is built from the prefix resource plus a fixed literal, not read from
        // the package info.
        String txt = getString(R.string.app_version_prefix)+" 2.0.4";
        versionView.setText(txt);

        subtitleView = (TextView)findViewById(R.id.subTitle);
        subtitleView.setText(AdManager.phoneCode);
        subtitleView.setTypeface(tf);

        adNoticeView = (TextView)findViewById(R.id.adNotice);
        adNoticeView.setTypeface(tf);

        donateButton = (Button)findViewById(R.id.donateButton);
        donateButton.setTypeface(tf);

        backLink = (TextView)findViewById(R.id.backLink);
        backLink.setTypeface(tf);
        backLink.setPaintFlags(Paint. UNDERLINE_TEXT_FLAG);
        backLink.setOnClickListener(this);

        donateLink = (TextView)findViewById(R.id.donateLink);
        donateLink.setTypeface(tf);
        donateLink.setPaintFlags(Paint. UNDERLINE_TEXT_FLAG);
        // onResume either hides this link or replaces this listener with one that opens the
        // donation URL.
        donateLink.setOnClickListener(this);

        // tf is reassigned only after all other views have taken the default font, so the impact
        // face reaches the title alone.
        tf = AppUtils.loadTypeface(this, "fonts/impact.ttf");
        textItem = (TextView)findViewById(R.id.title);
        textItem.setTypeface(tf);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a change in premium or ad-block status shows up when the
        // user returns. In that case the donate controls are hidden and the notice switches to the
        // no-ad text. donateButton gets a click listener only in the other branch.
        if(AdManager.isAdsBlocked() || AppUtils.isPremium(this)){
            donateButton.setVisibility(View.GONE);
            donateLink.setVisibility(View.GONE);
            adNoticeView.setText(getString(R.string.no_ad_notice));
        } else {
            donateButton.setOnClickListener(this);
            donateLink.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    AppUtils.openDonationUrl(ShowAboutBox.this);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.trackScreen(this, ShowAboutBox.class.getSimpleName());
        // Runs on every start of this screen, including a return from the background.
        AppUtils.requireLogin(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * finish() follows right after showInterstitial in both branches. The ad never delays
     * closing, and it is requested only for non-premium users without ad blocking.
     */
    public void finishScreen(boolean interstitial){
        if(interstitial) {
            // show 2nd ad ----------------------------
            if (!AppUtils.isPremium(this) && !AdManager.isAdsBlocked()) {
                showInterstitial();
            }
            finish();
        } else {
            finish();
        }
    }
}
