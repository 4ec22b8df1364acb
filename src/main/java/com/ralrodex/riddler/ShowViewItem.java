/*
 * Shows one stored password item, read from the database by the "itemid" extra, with its name,
 * username, password, URL and notes. Empty fields are shown as a no-value text. Every button and
 * label reports to the single onClick, which copies fields, opens the URL, toggles password
 * masking, edits, deletes after confirmation or closes. Edit and delete leave the activity.
 * Closing or Back may first show an interstitial ad unless ads are blocked or the user is premium.
 */
package com.ralrodex.riddler;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.ads.AdSupportActivity;
import app.ads.AdManager;

public class ShowViewItem extends AdSupportActivity implements OnClickListener {
	ImageView iconView = null;
	/**
	 * Loaded in onCreate and read by the click handlers and menu; it stays null when no "itemid"
	 * extra is given.
	 */
	PasswordItem item = null;
	TextView nameView = null;
	TextView usernameView = null;
	TextView passwordView = null;
	TextView urlView = null;
	TextView notesView = null;
	Button actionButton = null;
	ImageButton visibilityToggle = null;
	TextView deleteLabel = null;
	TextView editLabel = null;
	TextView closeLabel = null;
	TextView menuLabel = null;
	TextView premiumLabel = null;
	
	ImageButton copyUsernameButton = null;
	ImageButton copyPasswordButton = null;
	
	/**
	 * hiddenIcon shows while the password is masked and visibleIcon while it is shown. The toggle
	 * tells the state by comparing its drawable to these exact objects.
	 */
	Drawable hiddenIcon;
	Drawable visibleIcon;
	
	/**
	 * The app font is kept so it can be applied again after the password view's input type
	 * changes.
	 */
	Typeface font = null;
	
	@SuppressWarnings("deprecation")
	public void deleteItem(int itemId) {

		//Track event
		AppUtils.trackEvent(this, "Delete", "Delete Item");
		
		// A fresh helper and writable database are opened for each delete and closed straight
		// after it.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		  
        DataAccess.deleteItem(db, itemId);
    	
    	db.close();
    	
    	AppUtils.showToast(this, getString(R.string.item_deleted_message), Toast.LENGTH_SHORT);
    	
    	// Finishing leaves this screen, which would otherwise still show the deleted item.
    	finish();
	}
	
	// Asks for confirmation before deleting the item
	@SuppressWarnings("deprecation")
	public void confirmDelete() {
		
		final Typeface typefaceContent = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);
				
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog_confirm_delete);
	    
	    TextView message = (TextView)dialog.findViewById(R.id.message);
	    TextView titleView = (TextView)dialog.findViewById(R.id.title);
	    
	    titleView.setTypeface(typefaceContent);
	    
	    message.setText(getString(R.string.delete_item_message));
	    
	    ImageView okButton = (ImageView)dialog.findViewById(R.id.ok_button);
	    ImageView cancelButton = (ImageView)dialog.findViewById(R.id.dialog_cancel_button);
	    Button upgradeButton = (Button)dialog.findViewById(R.id.upgrade_button);
	    
	    // The layout's upgrade button is hidden for this confirmation, though it still gets the
	    // font.
	    upgradeButton.setVisibility(View.GONE);
	    upgradeButton.setTypeface(typefaceContent);
	    message.setTypeface(typefaceContent);
	    
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before deleteItem, which finishes the activity.
				dialog.dismiss();
				deleteItem(item.getId());
				
			}
			
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
			
		});
	    
	    // Not cancelable, so only OK or cancel can close the dialog; Back and taps outside do
	    // nothing.
	    dialog.setCancelable(false);
	    
	    dialog.show();
	}
	
	public void openEditor() {
		
		//Track event
		AppUtils.trackEvent(this, "Edit", "Edit Item");
		
		// The editor gets the item id under the same "itemid" key this screen reads, and this
		// screen finishes so it is not left behind with stale values.
		Intent intent = new Intent(this, ShowEditItem.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("itemid", item.getId());
        startActivity(intent);
        finish();
	}
	
	public void finishWithAd() {
		// An interstitial is attempted only when ads are not blocked, the user is not premium and
		// randomBelow(4) returns 1; finish runs in every case.
		if(!AdManager.isAdsBlocked() && !AppUtils.isPremium(this) && AppUtils.randomBelow(4) == 1){
			showInterstitial();
		}
		finish();
	}
	
	public void onBackPressed() {
		// Same ad rule as finishWithAd; the normal Back handling then finishes the activity.
		if(!AdManager.isAdsBlocked() && !AppUtils.isPremium(this) && AppUtils.randomBelow(4) == 1){
			showInterstitial();
		}
		super.onBackPressed();
	  }
	
	@Override
	public void onClick(View v) {
		// All views register this activity as their listener and are told apart by identity.
		if (v == closeLabel) {
			finishWithAd();
		}
		else if(v == editLabel) {
			openEditor();
		}
		else if(v == copyPasswordButton) {
			// Copies the displayed text. The copy button is hidden when the password is empty, so
			// this is the stored password, not the no-value placeholder. Masking does not change
			// getText, so the real password is copied even while hidden.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(passwordView.getText().toString());
			AppUtils.showToast(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT);
		}
		else if(v == copyUsernameButton) {
			// The username copy button is likewise hidden for an empty username, so only a real
			// value is copied.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(usernameView.getText().toString());
			AppUtils.showToast(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT);
		}
		else if(v == urlView){
			// An empty URL shows placeholder text, so only a non-empty URL is opened. The intent
			// uses the displayed text, which then equals the URL. A URL that nothing can open, such
			// as one without a scheme, says so.
			if(!item.getUrl().equals(""))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(urlView.getText().toString()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AppUtils.showToast(this, getString(R.string.operation_failed), Toast.LENGTH_SHORT);
				}
			}
			
		}
		else if(v == deleteLabel){
			confirmDelete();
		}
		else if(v == menuLabel){
			openOptionsMenu();
		}
		else if(v == actionButton){
			AppUtils.openPremiumItems(this);
		}
		else if(v == visibilityToggle){
			// Shown state: the plain multi-line text type removes the password masking. Because
			// setInputType can change the typeface, the app font is set again.
			if(visibilityToggle.getDrawable() == hiddenIcon){
				visibilityToggle.setImageDrawable(visibleIcon);
				passwordView.setTypeface(font);
				passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			else{
				// Masked state: the password variation hides the characters again.
				visibilityToggle.setImageDrawable(hiddenIcon);
				passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
				
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate and before setContentView, since window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_item);
        // Keeps the soft keyboard hidden, since every field here is a plain TextView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs after setContentView so adContainer1 can be found in this layout.
        this.setupAds();
        
        hiddenIcon = getResources().getDrawable(R.drawable.see);
        visibleIcon = getResources().getDrawable(R.drawable.hide);
        
        font = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);
        TextView fieldLabel1 = (TextView)findViewById(R.id.field_label_1);
        fieldLabel1.setTypeface(font);
        TextView fieldLabel2 = (TextView)findViewById(R.id.field_label_2);
        fieldLabel2.setTypeface(font);
        TextView fieldLabel3 = (TextView)findViewById(R.id.field_label_3);
        fieldLabel3.setTypeface(font);
        TextView fieldLabel4 = (TextView)findViewById(R.id.field_label_4);
        fieldLabel4.setTypeface(font);
        
        iconView = (ImageView)findViewById(R.id.iconview);
        nameView = (TextView)findViewById(R.id.nameview);
        nameView.setTypeface(font);
        usernameView = (TextView)findViewById(R.id.unameview);
        usernameView.setTypeface(font);
        passwordView = (TextView)findViewById(R.id.pwdview);
        passwordView.setTypeface(font);
        urlView = (TextView)findViewById(R.id.urlview);
        urlView.setTypeface(font);
        urlView.setOnClickListener(this);
        notesView = (TextView)findViewById(R.id.notesview);
        notesView.setTypeface(font);
        visibilityToggle = (ImageButton)findViewById(R.id.visibility_toggle);
        visibilityToggle.setOnClickListener(this);
        // Starts masked; the hidden icon matches the password input type set when the item loads.
        visibilityToggle.setImageDrawable(hiddenIcon);
        
        deleteLabel = (TextView)findViewById(R.id.delete_button);
        // Setting only the underline flag replaces the label's other paint flags.
        deleteLabel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        deleteLabel.setTypeface(font);
        deleteLabel.setOnClickListener(this);
        editLabel = (TextView)findViewById(R.id.edit_button);
        editLabel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        editLabel.setTypeface(font);
        editLabel.setOnClickListener(this);
        closeLabel = (TextView)findViewById(R.id.cancel_button);
        closeLabel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeLabel.setTypeface(font);
        closeLabel.setOnClickListener(this);
        
        premiumLabel = (TextView)findViewById(R.id.premium_button);
        premiumLabel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        premiumLabel.setTypeface(font);
        // onClick has no branch for this label; onResume replaces this listener or hides the
        // label.
        premiumLabel.setOnClickListener(this);
        
        copyUsernameButton = (ImageButton)findViewById(R.id.copy_username_button);
        copyUsernameButton.setOnClickListener(this);
        copyPasswordButton = (ImageButton)findViewById(R.id.copy_password_button);
        copyPasswordButton.setOnClickListener(this);
        
        Button premiumButton = (Button)findViewById(R.id.action_button);
        
        // The premium button is shown only when ads are not blocked and the user is not premium.
        // Its own listener opens the premium items screen.
        if(!AdManager.isAdsBlocked() && !AppUtils.isPremium(this)){
        	premiumButton.setVisibility(View.VISIBLE);
        	premiumButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					AppUtils.openPremiumItems(ShowViewItem.this);
				}
        		
        	});
        }
        else{
        	premiumButton.setVisibility(View.GONE);
        }
        
        // -1 means no item was passed, and the fields then keep the layout's own text.
        int itemId = getIntent().getIntExtra("itemid", -1);
                
        if (itemId != -1) {
        	DatabaseHelper dbHelper = new DatabaseHelper(this);
        	SQLiteDatabase db = dbHelper.getWritableDatabase();
        	
        	// A failure while loading is printed and otherwise ignored, and the database is still
        	// closed below.
        	try{
        		item = DataAccess.loadItem(db, itemId);
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        	}
        	
        	db.close();
        	
        	// Same shift as in the list: category -1 uses array index 0. Only categories below
        	// iconResIds.length - 1 get an icon; others keep the layout's image.
        	if(item.getCategory()>=-1&&item.getCategory()<AppUtils.iconResIds.length-1)
	    	{
	    		iconView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), AppUtils.iconResIds[item.getCategory()+1]));
	            iconView.setBackgroundDrawable(this.getResources().getDrawable(AppUtils.placeholderResIds[item.getCategory()+1]));
	    	}
            
            if(item.getName().equals("")){
            	nameView.setText(R.string.no_value);
            }
            else{
            	nameView.setText(item.getName());
            }
            // An empty username hides its copy button with INVISIBLE, which keeps the row's
            // spacing, and shows the no-value text.
            if(item.getUid().equals("")){
            	copyUsernameButton.setVisibility(View.INVISIBLE);
            	usernameView.setText(R.string.no_value);
            }
            else{
            	usernameView.setText(item.getUid());
            }
            if(item.getUrl().equals("")){
            	// An empty URL is drawn in the placeholder colour. A set one is drawn in link
            	// colour, with the underline added to its existing flags.
            	urlView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.placeholder_text, null));
            	urlView.setText(R.string.no_value);
            }
            else{
            	urlView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.link_text, null));
            	urlView.setPaintFlags(urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            	urlView.setText(item.getUrl());
            }
            // An empty password hides both the copy button and the visibility toggle, so neither
            // can act on the placeholder text.
            if(item.getPwd().equals("")){
            	copyPasswordButton.setVisibility(View.INVISIBLE);
            	visibilityToggle.setVisibility(View.INVISIBLE);
            	passwordView.setText(R.string.no_value);
            }
            else{
            	// Set before the text, so the value is masked as soon as it appears.
            	passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            	passwordView.setText(item.getPwd());
            }
            if(item.getNotes().equals("")){
            	notesView.setText(R.string.no_value);
            }
            else{
            	notesView.setText(item.getNotes());
            }
            
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu
        MenuInflater inflater = getMenuInflater();
        // Menu entries come from view_item_menu; onOptionsItemSelected handles edit_item and
        // delete_item.
        inflater.inflate(R.menu.view_item_menu, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle options menu selections
        int itemId = item.getItemId();
        // Edit and delete reuse the same paths as the on-screen labels; other ids go to the
        // superclass.
        switch (itemId) {
			case R.id.edit_item:
				   openEditor();
				   return true;
			case R.id.delete_item:
				   confirmDelete();
				   return true;
		}
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so the premium label follows the current premium and ad-block
		// state each time the screen returns.
		if(!AdManager.isAdsBlocked() && !AppUtils.isPremium(this)){
			premiumLabel.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					AppUtils.openPremiumItems(ShowViewItem.this);
				}
        		
        	});
        }
        else{
        	premiumLabel.setVisibility(View.GONE);
        }
	}
    
    @Override
	public void onStart() {
		super.onStart();
		
		//Track android screen view
		AppUtils.trackScreen(this, ShowViewItem.class.getSimpleName());
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void setupAds() {
        // Ids and house URLs are set before the banner and interstitial loads start.
        setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
        setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
        setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_url));
        setHouseBannerUrl(getResources().getString(R.string.house_banner_url));
        
        setAdContainer1Id(R.id.adContainer1);
        
        loadBannerAds();
        loadInterstitialAds();
    }
    
    
    @Override
    public void onInterstitialLoaded() {
    	
    }
   
	@Override
    public void onInterstitialClosed() {
        
    }
}
