/*
 * Handles first-run setup of the master password. onClick checks the password and its confirmation
 * field with the same rules as the change screen, stores them with AppUtils.createMasterPassword
 * on the UI thread and opens the main screen. The import button leaves for backup and restore
 * instead. Back and the back link ask for exit confirmation, then handleBackPress picks between a
 * rating dialog and finishScreen. onStart tracks the screen but does not call requireLogin.
 */
package com.ralrodex.riddler;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.AdSupportActivity;

public class ShowChooseMasterPassword extends AdSupportActivity implements OnClickListener  {
    Button submitButton = null;
    EditText passwordField = null;
    EditText confirmField = null;
    EditText hintField = null;
    TextView hintToggle = null;
    Button backupButton = null;
    TextView backLink = null;
    LinearLayout hintPanel = null;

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
     * Premium or ad-blocked users finish at once. Online users who have not rated see the rating
     * dialog when the launch count is a multiple of the interval; for example, launch 6 with
     * interval 3 gives 0. Otherwise the screen finishes with an interstitial. The interval must be
     * non-zero.
     */
    public void handleBackPress(){
        // check Rating count  -------------------------------------
        if(AdManager.isAdsBlocked() || AppUtils.isPremium(this)){
            finishScreen(false);
        }else {
            if (isNetworkAvailable() == true && AppUtils.statsData.hasRated() == false) {
                if (AppUtils.statsData.getLaunchCount() % AppUtils.statsData.getRatingInterval() == 0) {
                    // prompt to rate the app
                    Runnable onClose = new Runnable() {
                        public void run() {
                            // Closing the rating dialog finishes without an ad.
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
     * Only ids and URLs are set here. Unlike the other screens, no ad container is assigned and no
     * banners or interstitials are loaded.
     */
    public void setupAds(){
        setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
        setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
        setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_image_url));
        setHouseBannerUrl(getResources().getString(R.string.house_banner_image_url));
    }

    /**
     * Opens the backup and restore screen with the extra optionsToDisplay set to 1. The CLEAR_TOP
     * flag is set, and this screen finishes, so Back does not return to it.
     */
    public void openBackupRestore(){
        Intent intent = new Intent(this, ShowBackupRestore.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("optionsToDisplay", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onInterstitialLoaded() {
    }

    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onBackPressed(){
        // Exit happens only after the user confirms. handleBackPress then finishes the screen.
        Runnable onConfirmBack = new Runnable() {
            public void run() {
                handleBackPress();
            }
        };
        // Declining does nothing, so the user stays on the setup screen.
        AppUtils.showConfirmDialog(this, getString(R.string.really_exit_app_text), onConfirmBack, null, true);
    }

    @Override
    public void onClick(View v) {
        if(v == submitButton){
            // check for valid passwords
            if(passwordField.getText().length() == 0){
                AppUtils.showInfoDialog(this, getResources().getString(R.string.enter_new_password));
                passwordField.requestFocus();
                return;
            }

            // Example: a 4-character password is rejected and the password, confirmation and hint
            // fields are all cleared.
            if(passwordField.getText().length() < 5){
                AppUtils.showInfoDialog(this, getResources().getString(R.string.incorrect_new_password));
                passwordField.setText("");
                confirmField.setText("");
                hintField.setText("");
                passwordField.requestFocus();
                return;
            }
            // check for characters a password cannot contain
            if(AppUtils.containsTabOrNewline(passwordField.getText().toString())){
                AppUtils.showInfoDialog(this, getResources().getString(R.string.password_cannot_contain));
                passwordField.setText("");
                confirmField.setText("");
                hintField.setText("");
                passwordField.requestFocus();
                return;
            }

            // confirm password
            if(confirmField.getText().length() == 0){
                AppUtils.showInfoDialog(this, getResources().getString(R.string.retype_new_password));
                confirmField.requestFocus();
                return;
            }
            // On a mismatch, only the confirmation field is cleared.
            if(!confirmField.getText().toString().equals(passwordField.getText().toString())){
                AppUtils.showInfoDialog(this, getResources().getString(R.string.passwords_must_match));
                confirmField.setText("");
                confirmField.requestFocus();
                return;
            }

            // By this point the confirmation text equals the password, so passing either one is
            // the same. The call runs on the UI thread with no progress dialog, and the main
            // screen opens right after it returns.
            AppUtils.createMasterPassword(this, confirmField.getText().toString(), hintField.getText().toString());
            openMainScreen();
        } else if(v == backupButton){
            openBackupRestore();
        } else if(v == backLink){
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_choose_password);

        setupAds();

        Typeface tf = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);

        TextView textItem = null;
        textItem = (TextView)findViewById(R.id.label1);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label2);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label3);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label4);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label5);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label6);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.label7);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.versionInfo);
        // If the package lookup throws, the error is ignored and the label shows only the prefix
        // and a space.
        String txt = getString(R.string.app_version_prefix) + " ";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txt += pInfo.versionName;
        }catch(Exception e){
        }
        textItem.setText(txt);
        textItem.setTypeface(tf);

        textItem = (TextView)findViewById(R.id.title);
        // The title uses a separate font, unlike every other view here.
        textItem.setTypeface(AppUtils.loadTypeface(this, "fonts/impact.ttf"));

        passwordField = (EditText)findViewById(R.id.passwordPrompt);
        passwordField.setTypeface(tf);
        confirmField = (EditText)findViewById(R.id.confirmPrompt);
        confirmField.setTypeface(tf);
        hintField = (EditText)findViewById(R.id.hintPrompt);
        hintField.setTypeface(tf);

        hintPanel = (LinearLayout)findViewById(R.id.hintPanel);

        hintToggle = (TextView)findViewById(R.id.hint_toggle);
        hintToggle.setPaintFlags(Paint. UNDERLINE_TEXT_FLAG);
        hintToggle.setTypeface(tf);
        hintToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(hintPanel.getVisibility() == LinearLayout.VISIBLE) {
                    Animation slideOut = AnimationUtils.loadAnimation(ShowChooseMasterPassword.this, R.anim.slide_out_top);
                    hintPanel.setAnimation(slideOut);
                    hintPanel.setVisibility(LinearLayout.GONE);
                } else {
                    Animation slideIn = AnimationUtils.loadAnimation(ShowChooseMasterPassword.this, R.anim.slide_in_bottom);
                    hintPanel.setAnimation(slideIn);
                    hintPanel.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });

        // The importButton view is held as backupButton and opens the backup and restore screen.
        backupButton = (Button)findViewById(R.id.importButton);
        backupButton.setTypeface(tf);
        backupButton.setOnClickListener(this);

        submitButton = (Button)findViewById(R.id.OkButton);
        submitButton.setTypeface(tf);
        submitButton.setOnClickListener(this);

        backLink = (TextView)findViewById(R.id.backLink);
        backLink.setPaintFlags(Paint. UNDERLINE_TEXT_FLAG);
        backLink.setTypeface(tf);
        backLink.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only screen tracking runs here; this screen does not ask for a login.
        AppUtils.trackScreen(this, ShowChooseMasterPassword.class.getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The CLEAR_TOP flag is set when the main screen starts. finish() then removes this screen, so
     * Back from the main screen does not return to setup.
     */
    public void openMainScreen(){
        Intent intent = new Intent(this, ShowMainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The interstitial is requested only for users who are not premium and not ad-blocked.
     * finish() follows at once in both branches, so the ad never delays closing.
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
