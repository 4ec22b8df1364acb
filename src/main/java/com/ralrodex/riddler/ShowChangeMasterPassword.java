/*
 * Lets a logged-in user replace the master password. onClick checks the new password and its
 * confirmation field in a fixed order and asks for confirmation. On confirm, ChangePasswordTask
 * calls AppUtils.changeMasterPassword off the UI thread while a non-cancelable progress dialog is
 * shown. Its result dialog, on success or failure, leaves through onBackPressed, which may show an
 * interstitial before finishing. progressDialog is shared between the task callbacks and
 * onDestroy, which dismisses it if the screen goes away mid-task.
 */
package com.ralrodex.riddler;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

public class ShowChangeMasterPassword extends AdSupportActivity implements OnClickListener {
    Button submitButton = null;
    TextView cancelLink = null;
    EditText passwordField = null;
    EditText confirmField = null;
    EditText hintField = null;
    TextView hintToggle = null;
    LinearLayout hintPanel = null;
    /**
     * Holds at most one open progress dialog; it is null when none is showing.
     */
    LoadingDialog progressDialog = null;

    /**
     * Any exception from dismiss, for example after the window is gone, is printed and swallowed.
     * The field is set to null in every case, so a later showProgress starts fresh.
     */
    private void dismissProgress(){
        try{
            progressDialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * Closes any earlier dialog first, so only one spinner is ever tracked. Cancel and outside
     * touches are disabled, so the user cannot leave the screen while the change runs.
     */
    private void showProgress(){
        if(progressDialog != null){
            dismissProgress();
        }
        progressDialog = new LoadingDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Configures and loads the ads. It must run after setContentView because of
     * screen_container.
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
    public void onInterstitialLoaded() {
    }

    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onBackPressed(){
        // The interstitial is requested before super.onBackPressed finishes the activity. Premium
        // and ad-blocked users skip it.
        if(!AppUtils.isPremium(this) && !AdManager.isAdsBlocked()) {
            showInterstitial();
        }
        super.onBackPressed();
    }

    /**
     * Takes the new password as tokens[0] and the hint as tokens[1]. The returned string is always
     * empty; the outcome is carried in the error field instead. AsyncTask makes fields written in
     * doInBackground visible in onPostExecute on the UI thread.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, String> {
        private Exception error = null;

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(String result) {
            // Both outcomes return through onBackPressed once the dialog is confirmed, so an
            // interstitial may follow either one. A screen destroyed meanwhile shows nothing.
            if (isDestroyed()) return;
            // The spinner is closed before the result dialog opens, so the two never overlap.
            dismissProgress();
            Runnable onFinished = new Runnable(){
                public void run(){
                    ShowChangeMasterPassword.this.onBackPressed();
                }
            };

            // The exception itself is not shown; the user only sees a generic message.
            if(error != null) {
                AppUtils.showConfirmDialog(ShowChangeMasterPassword.this,
                        ShowChangeMasterPassword.this.getString(R.string.unknown_error_occurred),
                        onFinished, null, false);
            } else {
                AppUtils.showConfirmDialog(ShowChangeMasterPassword.this,
                        ShowChangeMasterPassword.this.getString(R.string.reset_password_text),
                        onFinished, null, false);
            }
        }

        protected void onPreExecute() {
            showProgress();
        }

        /**
         * Every exception is caught here, so the task always completes normally and onPostExecute
         * always runs, with error set on failure.
         */
        protected String doInBackground(String... tokens) {
            try {
                AppUtils.changeMasterPassword(ShowChangeMasterPassword.this,
                        tokens[0], tokens[1]);
            }catch(Exception e){
                e.printStackTrace();
                error = e;
            }
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        if(v == submitButton){
            // check for valid passwords
            if(passwordField.getText().length() == 0){
                // The checks run in order: empty, shorter than 5, contains a tab or newline,
                // confirmation empty, confirmation different. The first failure shows its message
                // and returns.
                AppUtils.showInfoDialog(this, getString(R.string.enter_new_password));
                passwordField.requestFocus();
                return;
            }

            // Example: "abc" has length 3, so it is rejected and the password, confirmation and
            // hint fields are all cleared. "abcde" has length 5 and passes.
            if(passwordField.getText().length() < 5){
                AppUtils.showInfoDialog(this, getString(R.string.incorrect_new_password));
                passwordField.setText("");
                confirmField.setText("");
                hintField.setText("");
                passwordField.requestFocus();
                return;
            }

            // check for characters a password cannot contain
            if(AppUtils.containsTabOrNewline(passwordField.getText().toString())){
                AppUtils.showInfoDialog(this, getString(R.string.password_cannot_contain));
                passwordField.setText("");
                confirmField.setText("");
                hintField.setText("");
                passwordField.requestFocus();
                return;
            }

            // confirm password
            if(confirmField.getText().length() == 0){
                AppUtils.showInfoDialog(this, getString(R.string.retype_new_password));
                confirmField.requestFocus();
                return;
            }

            // On a mismatch, only the confirmation field is cleared; the new password and the hint
            // are kept.
            if(!confirmField.getText().toString().equals(passwordField.getText().toString())){
                AppUtils.showInfoDialog(this, getString(R.string.passwords_must_match));
                confirmField.setText("");
                confirmField.requestFocus();
                return;
            }

            // The fields are read when the user confirms, not when they were checked. The hint may
            // be empty.
            Runnable onConfirm = new Runnable(){
                public void run(){
                    ChangePasswordTask cp = new ChangePasswordTask();
                    cp.execute(passwordField.getText().toString(), hintField.getText().toString());
                }
            };

            // Nothing changes until the user accepts this dialog; declining leaves the form as it
            // is.
            AppUtils.showConfirmDialog(this, getString(R.string.really_change_password_text), onConfirm, null, true);
        } else if(v == cancelLink){
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_change_password);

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

        passwordField = (EditText)findViewById(R.id.passwordPrompt);
        confirmField = (EditText)findViewById(R.id.confirmPrompt);
        passwordField.setTypeface(tf);
        confirmField.setTypeface(tf);

        hintField = (EditText)findViewById(R.id.hintPrompt);
        hintField.setTypeface(tf);

        hintPanel = (LinearLayout)findViewById(R.id.hintPanel);

        hintToggle = (TextView)findViewById(R.id.hint_toggle);
        hintToggle.setPaintFlags(Paint. UNDERLINE_TEXT_FLAG);
        hintToggle.setTypeface(tf);
        hintToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The animation is set before the visibility change so that the change plays it.
                // Each tap flips the panel between shown and hidden.
                if(hintPanel.getVisibility() == LinearLayout.VISIBLE) {
                    Animation slideOut = AnimationUtils.loadAnimation(ShowChangeMasterPassword.this, R.anim.slide_out_top);
                    hintPanel.setAnimation(slideOut);
                    hintPanel.setVisibility(LinearLayout.GONE);
                } else {
                    Animation slideIn = AnimationUtils.loadAnimation(ShowChangeMasterPassword.this, R.anim.slide_in_bottom);
                    hintPanel.setAnimation(slideIn);
                    hintPanel.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });


        submitButton = (Button)findViewById(R.id.OkButton);
        submitButton.setTypeface(tf);
        submitButton.setOnClickListener(this);

        cancelLink = (TextView)findViewById(R.id.backLink);
        cancelLink.setPaintFlags(Paint. UNDERLINE_TEXT_FLAG);
        cancelLink.setTypeface(tf);
        cancelLink.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity. onPostExecute's
        // isDestroyed check then keeps the task from touching it.
        if (progressDialog != null) dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.trackScreen(this, ShowChangeMasterPassword.class.getSimpleName());
        // Unlike the first-run password screen, this one requires the user to be logged in each
        // time it starts.
        AppUtils.requireLogin(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
