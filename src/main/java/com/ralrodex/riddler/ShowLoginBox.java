/*
 * Shows the master-password login screen and routes onward. A correct password opens the main
 * screen, the restore button opens the backup and restore screen, and missing stored settings send
 * the user to choose a master password. Each route starts the next activity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this one. Back and cancel first ask for confirmation, then
 * either show a rating dialog or close with a possible interstitial. Tapping the hint link
 * decrypts and shows the stored password hint.
 */
package com.ralrodex.riddler;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.AdSupportActivity;

public class ShowLoginBox extends AdSupportActivity implements OnClickListener {

	Button loginButton = null;
	EditText passwordField = null;
	Button restoreButton = null;
	TextView cancelView = null;
	TextView buyView = null;
	TextView hintView = null;
	
	/**
	 * Both paths close the screen; interstitial adds one for users without premium or blocked
	 * ads.
	 */
	public void finishScreen(boolean interstitial) {
		if (interstitial) {
			if (!AppUtils.isPremium(ShowLoginBox.this) && !AdManager.isAdsBlocked()) {
				showInterstitial();
			}
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Shows the rating dialog only with a network, no rating yet, and a launch count that is a
	 * multiple of the rating interval. With interval 5, launch 10 qualifies and launch 11 does
	 * not. Dismissing the dialog closes without an interstitial, while the other branch closes
	 * with one.
	 */
	public void handleBackPress() {
		if (isNetworkAvailable() && !AppUtils.statsData.hasRated() && ((AppUtils.statsData.getLaunchCount()%AppUtils.statsData.getRatingInterval()) == 0)) {
			Runnable onRatingDismiss = new Runnable() {
				@Override
				public void run() {
					finishScreen(false);
				}
			};
			RatingDialog dialog = new RatingDialog(ShowLoginBox.this, onRatingDismiss);
			dialog.show();
		} else {
			finishScreen(true);
		}
	}
	
	public void setupAds() {
		setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
		setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
		setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_url));
		setHouseBannerUrl(getResources().getString(R.string.house_banner_url));
		setAdContainer1Id(R.id.adContainer);
		loadBannerAds();
	}
	
	/**
	 * Passes optionsToDisplay 1 to the backup screen. This screen then finishes, so it is no
	 * longer on the back stack.
	 */
	public void openBackupRestore() {
		Intent intent = new Intent(ShowLoginBox.this, ShowBackupRestore.class)
    		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("optionsToDisplay", 1);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Runnable onConfirm = new Runnable() {
			@Override
			public void run() {
				handleBackPress();
			}
		};
		// Only a confirmed exit reaches handleBackPress, which always ends by finishing.
		AppUtils.showConfirmDialog(ShowLoginBox.this, getString(R.string.confirm_exit), onConfirm, null, true);
	}
	
	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// An empty password shows the passwords_do_not_match message and refocuses the field
			// without attempting an unlock.
			if (passwordField.getText().length() == 0) {
				AppUtils.showInfoDialog(ShowLoginBox.this, getResources().getString(R.string.passwords_do_not_match));
				passwordField.setText("");
				passwordField.requestFocus();
			} else {
				boolean success = false;
				try {
					// AppUtils.unlockWithPassword decides success. On true the main screen opens
					// and this one finishes.
					success = AppUtils.unlockWithPassword(ShowLoginBox.this, passwordField.getText().toString());
				} catch (Exception e) {
					// success stays false, so the incorrect-password dialog below is shown once.
				}
				if (success) {
					openMainScreen();
				} else {
					AppUtils.showInfoDialog(ShowLoginBox.this, getResources().getString(R.string.incorrect_password));
					passwordField.setText("");
					passwordField.requestFocus();
				}
			}
		} else if (v == restoreButton) {
			openBackupRestore();
		} else if (v == cancelView) {
			// Cancel shares the back key's confirm-then-exit flow.
			onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
			
		setContentView(R.layout.login);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setupAds();
		
		Typeface typeface = AppUtils.loadTypeface(ShowLoginBox.this, AppUtils.fontAssetPath);
		
		TextView labelView1 = (TextView) findViewById(R.id.label1);
		labelView1.setTypeface(typeface);
		TextView labelView2 = (TextView) findViewById(R.id.label2);
		labelView2.setTypeface(typeface);
		TextView labelView3 = (TextView) findViewById(R.id.label3);
		labelView3.setTypeface(typeface);
		
		passwordField = (EditText) findViewById(R.id.login_password);
		passwordField.setTypeface(typeface);
		
        
		cancelView = (TextView) findViewById(R.id.btn_cancel);
		cancelView.setOnClickListener(this);
		cancelView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		cancelView.setTypeface(typeface);
		
		buyView = (TextView) findViewById(R.id.upgradelink);
		// onResume replaces this listener with one that opens premium items, or hides the link
		// instead.
		buyView.setOnClickListener(this);
		buyView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		buyView.setTypeface(typeface);
		
		TextView textLabel = (TextView) findViewById(R.id.app_title);
		Typeface impact = AppUtils.loadTypeface(ShowLoginBox.this, "fonts/impact.ttf");
		textLabel.setTypeface(impact);
		
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setTypeface(typeface);
		loginButton.setOnClickListener(this);
		restoreButton = (Button) findViewById(R.id.btn_restore);
		restoreButton.setTypeface(typeface);
		restoreButton.setOnClickListener(this);
		TextView versionLabel = (TextView) findViewById(R.id.version);
		// If the package lookup fails, the label shows only the version string and a trailing
		// space.
		String vstring = getString(R.string.version) + " ";
		try {
			vstring += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Ignore
		}
		versionLabel.setText(vstring);
		versionLabel.setTypeface(typeface);
		// When no settings are stored this starts the choose-password screen and calls finish.
		// finish does not return from onCreate, so the remaining setup still runs.
		checkMasterPassword();	

		hintView = (TextView) findViewById(R.id.pwd_hint);
		hintView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		hintView.setTypeface(typeface);
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The hint is decrypted at tap time with AppUtils.encryptionKey. A null or
					// empty result, or any exception, shows "---".
					String hint =
						CryptoUtil.decryptByVersion(AppUtils.encryptionKey, AppUtils.currentSettings.getPwdHint());
					if ((hint == null) || hint.equals("")) {
						AppUtils.showInfoDialog(ShowLoginBox.this, "---");
					} else {
						AppUtils.showInfoDialog(ShowLoginBox.this, hint);
					}
				} catch (Exception e) {
					AppUtils.showInfoDialog(ShowLoginBox.this, "---");
					e.printStackTrace();
				}
			}
		});
        
        ImageView img = (ImageView)findViewById(R.id.small_window);
        Animation animation;
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shadow_anim);
        img.startAnimation(animation);

		
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onInterstitialClosed() {
		
	}

	@Override
	public void onInterstitialLoaded() {
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowLoginBox.this)) {
			buyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openPremiumItems(ShowLoginBox.this);
				}
			});
		} else {
			buyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This screen does not call AppUtils.requireLogin as the other screens do; instead it
		// clears the shared loginCheckPending flag on each start.
		AppUtils.loginCheckPending = false;
		AppUtils.trackScreen(ShowLoginBox.this, ShowLoginBox.class.getSimpleName());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
        
	/**
	 * A null AppUtils.currentSettings after loadSettings sends the user to choose a master
	 * password.
	 */
	public void checkMasterPassword() {
		AppUtils.loadSettings(ShowLoginBox.this);
        if (AppUtils.currentSettings == null) {
    		openChooseMasterPassword();
        }
	}
	
	public void openChooseMasterPassword() {
		startActivity(
			new Intent(ShowLoginBox.this, ShowChooseMasterPassword.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
	
	public void openMainScreen() {
		startActivity(
			new Intent(ShowLoginBox.this, ShowMainScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
	
}
