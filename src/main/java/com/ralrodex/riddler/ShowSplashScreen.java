/*
 * Splash activity that counts the launch, sets up analytics and ads, plays a zoom animation on the
 * title, and routes onward after two seconds. Routing loads the settings first. With none stored
 * it opens the master-password chooser; otherwise it opens the login screen. In both cases it
 * clears the activities above the target and finishes itself.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;

public class ShowSplashScreen extends Activity {
	
	TextView titleView = null;
	TextView subtitleView = null;
	
	public void routeToNextScreen(){
		
		AppUtils.loadSettings(this);
		
        if (AppUtils.currentSettings == null) {
            openMasterPasswordScreen();
        } else {
            openLoginScreen();
        }
	}
	
	public void openLoginScreen(){
		// CLEAR_TOP closes any activities above an existing instance of the target in the task,
		// and finish then drops the splash so Back does not return to it.
		Intent intent = new Intent(this, ShowLoginBox.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void openMasterPasswordScreen() {
		
		Intent intent = new Intent(this, ShowChooseMasterPassword.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * Finishing here makes isFinishing() true, which stops the splash thread from routing after
	 * its wait.
	 */
	public void onBackPressed() {
		finish();
	  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		Typeface typefaceTitle = AppUtils.loadTypeface(this, "fonts/impact.ttf");
		Typeface typefaceSubtitle = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);
		
		AppUtils.initAnalytics(this);
		
		// Stats are loaded before the count is incremented, so the saved value builds on the
		// stored one.
		AppUtils.loadStats(this);
    	// Each launch bumps the stored launch count by one and saves it straight away.
    	AppUtils.statsData.setLaunchCount(AppUtils.statsData.getLaunchCount()+1);
    	AppUtils.saveStats(this);
    	
    	
    	
    	// Ads are disabled for premium users before AdManager.init runs.
    	AdManager.setDisabled(AppUtils.isPremium(this));
		AdManager.init(this, getString(R.string.app_code), getString(R.string.admob_app_id), getString(R.string.appodeal_app_key));
		
		titleView = (TextView)findViewById(R.id.title);
		titleView.setTypeface(typefaceTitle);
		subtitleView = (TextView)findViewById(R.id.subtitle);
		subtitleView.setTypeface(typefaceSubtitle);
		
		TextView sloganView = (TextView)findViewById(R.id.slogan);
		sloganView.setTypeface(typefaceSubtitle);
		
		Animation zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		
		LinearLayout titleWrapper = (LinearLayout)findViewById(R.id.title_wrapper);
		titleWrapper.startAnimation(zoomAnim);
		
		try{
			// Any failure showing the message is swallowed, so the splash still animates and
			// routes.
			AdManager.showMessage(this, getString(R.string.app_code));
		}catch(Exception ex){}
		
		// Waits 2000 ms off the UI thread, then routes unless Back has finished the splash. An
		// interrupted sleep still routes.
		Thread splashThread = new Thread(new Runnable() {
			public void run() {
				  try {
				    Thread.sleep(2000);
				  } catch (Exception e) {}

				  if (!isFinishing()) routeToNextScreen();
			}
		});
		
		splashThread.start();
		
	}
	
	@Override
	public void onStart() {
		// Reset on every start of the splash, before the superclass runs.
		AppUtils.loginCheckPending = false;
		super.onStart();
		
		//Track android screen view
		AppUtils.trackScreen(this, ShowSplashScreen.class.getSimpleName());
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
