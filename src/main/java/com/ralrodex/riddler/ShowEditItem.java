/*
 * Lets the user create or edit one password entry and write it to the SQLite database. onCreate
 * builds the form, then either starts a new PasswordItem (when the "itemid" extra is absent) or
 * loads the stored entry and copies its fields into the views. Save runs validateTitle, then
 * saveItem, then confirmUnsavedChanges. Back and cancel go straight to confirmUnsavedChanges,
 * which compares the form with currentItem and either closes the screen or asks whether to save.
 * The category spinner position is always the stored category plus one.
 */
package com.ralrodex.riddler;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.AdSupportActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowEditItem extends AdSupportActivity implements OnClickListener {
	
	Spinner categorySpinner = null;
	EditText titleField = null;
	EditText usernameField = null;
	EditText passwordField = null;
	ImageButton togglePasswordButton = null;
	/**
	 * onClick compares these two by identity to tell whether the password is masked, so the image
	 * button must only ever hold these exact instances loaded in onCreate.
	 */
	Drawable hideIcon;
	Drawable showIcon;
	Typeface passwordTypeface;
	ImageButton generatorButton = null;
	Spinner prefixSpinner = null;
	EditText valueField = null;
	EditText notesField = null;
	TextView saveView = null;
	TextView cancelView = null;
	TextView helpView = null;
	LinearLayout rootLayout;
	/**
	 * Holds the entry as loaded or newly created. confirmUnsavedChanges compares the form against
	 * it, and saveItem overwrites its fields from the form before writing, so after a successful
	 * save the two match.
	 */
	PasswordItem currentItem = null;
	TextView saveAltView = null;
	TextView upgradeView = null;
	
	/**
	 * Builds one IconEntry per string in R.array.categories, pairing position i with
	 * AppUtils.iconResIds[i], so iconResIds needs at least as many entries as that array. The
	 * entry at spinner position i is the one saveItem stores as category i - 1.
	 */
	@SuppressWarnings("static-access")
	public void populateCategorySpinner(Spinner spinner) {
		ArrayList<IconEntry> list = new ArrayList<IconEntry>();
		String[] categories = getResources().getStringArray(R.array.categories);
		IconEntry entry = null;
		for (int i=0; i<categories.length; i++) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), AppUtils.iconResIds[i]);
			entry = new IconEntry(i, categories[i], icon);
			list.add(entry);
		}
		CategoryAdapter adapter = new CategoryAdapter(ShowEditItem.this, R.layout.category_item, list);
		spinner.setAdapter(adapter);
	}
	
	public void setPasswordText(String pwd) {
		passwordField.setText(pwd);
	}
	
	/**
	 * Both save paths refuse to save or close until this returns true; on an empty title it shows
	 * the message and moves focus to the title field.
	 */
	public boolean validateTitle() {
		if (titleField.getText().length() == 0) {
			AppUtils.showInfoDialog(ShowEditItem.this, getResources().getString(R.string.title_invalid_message));
			titleField.requestFocus();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Checks the form against currentItem field by field. Any difference opens a save, discard or
	 * cancel dialog; otherwise the screen closes. It also runs after a successful save, where it
	 * finds no differences and simply finishes.
	 */
	public void confirmUnsavedChanges() {
		boolean unsaved = false;
		// Spinner positions are the category plus one, so subtracting one lines them up. A
		// category change only counts for entries already stored, meaning an id other than -1.
		if (((categorySpinner.getSelectedItemPosition()-1) != currentItem.getCategory()) && (currentItem.getId() != -1)) {
			unsaved = true;
		}
		if (!currentItem.getName().equals(titleField.getText().toString())) {
			unsaved = true;
		}
		if (!currentItem.getUid().equals(usernameField.getText().toString())) {
			unsaved = true;
		}
		if (!currentItem.getPwd().equals(passwordField.getText().toString())) {
			unsaved = true;
		}
		// Mirrors how saveItem builds the URL. With prefix P and value "site" the form compares as
		// "Psite"; with an empty value it compares as "" whatever prefix is selected.
		if (valueField.getText().toString().equals("")) {
			if (!currentItem.getUrl().equals("")) {
				unsaved = true;
			}
		} else {
			if (!currentItem.getUrl().equals(prefixSpinner.getSelectedItem().toString() +  valueField.getText().toString())) {
				unsaved = true;
			}
		}
		if (!currentItem.getNotes().equals(notesField.getText().toString())) {
			unsaved = true;
		}
		// Nothing changed, so the screen closes. Users without premium and without blocked ads see
		// an interstitial only when AppUtils.randomBelow(4) returns 1.
		if (unsaved == false) {
			if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowEditItem.this)) {
				if (AppUtils.randomBelow(4) == 1) {
					showInterstitial();
				}
			}
			finish();
		}
		if (unsaved == true) {
			Typeface typeface = AppUtils.loadTypeface(ShowEditItem.this, AppUtils.fontAssetPath);
			// CUSTOM DIALOG
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_delete);
			TextView messageView = (TextView) dialog.findViewById(R.id.dlg_message);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			titleView.setTypeface(typeface);
			String message = getString(R.string.save_changes);
			messageView.setText(message);
			ImageView imageYes = (ImageView) dialog.findViewById(R.id.dlg_img_yes);
			ImageView imageNo = (ImageView) dialog.findViewById(R.id.dlg_img_no);
			Button cancelButton = (Button) dialog.findViewById(R.id.dlg_btn_cancel);
			cancelButton.setTypeface(typeface);
			messageView.setTypeface(typeface);
			// if button is clicked, close the custom dialog
			imageYes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// An empty title leaves the screen open with the validation message. A failed
					// save is only printed, and the screen still closes.
					if(validateTitle()){
						try {
							saveItem();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowEditItem.this)) {
							if (AppUtils.randomBelow(4) == 1) {
								showInterstitial();
							}
						}
						finish();
					}
				}
			});
			imageNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowEditItem.this)) {
						if (AppUtils.randomBelow(4) == 1) {
							showInterstitial();
						}
					}
					finish();
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowEditItem.this)) {
						if (AppUtils.randomBelow(4) == 1) {
							showInterstitial();
						}
					}
					dialog.dismiss();
				}
			});
			// The dialog is not cancelable, so the back key cannot dismiss it and one of its three
			// controls must be used.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * The IDs, URLs and container are set before the two load calls that use them.
	 */
	public void setupAds() {
		setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
		setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
		setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_url));
		setHouseBannerUrl(getResources().getString(R.string.house_banner_url));
		setAdContainer1Id(R.id.adContainer);
		loadBannerAds();
		loadInterstitialAds();
	}
	
	/**
	 * Back never closes the screen directly; it always goes through the unsaved-changes check.
	 */
	@Override
	public void onBackPressed() {
		confirmUnsavedChanges();
	}
	
	@Override
	public void onClick(View v) {
		if (v == cancelView) {
			confirmUnsavedChanges();
		} else if ((v == saveView) || (v == saveAltView)) {
			if(validateTitle()){
				try {
					saveItem();
				} catch (Exception e) {
					e.printStackTrace();
					// The screen stays open, so the edits can be saved again.
					AppUtils.showInfoDialog(ShowEditItem.this, getString(R.string.msg_operation_failed));
					return;
				}
				confirmUnsavedChanges();
			}
		} else if (v == helpView) {
			AppUtils.openPremiumItems(ShowEditItem.this);
		} else if (v == togglePasswordButton) {
			// Relies on getDrawable returning the instance passed to setImageDrawable. If hideIcon
			// is showing, the password is currently masked.
			if (togglePasswordButton.getDrawable() == hideIcon) {
				togglePasswordButton.setImageDrawable(showIcon);
				// Unmasking reapplies the custom typeface, because setting a password input type
				// switches a TextView to monospace.
				passwordField.setTypeface(passwordTypeface);
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else {
				togglePasswordButton.setImageDrawable(hideIcon);
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
	
	/**
	 * The spinners receive their adapters before any setSelection call below, and the form is
	 * filled only after every view is looked up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_item);

		setupAds();
		
		hideIcon = getResources().getDrawable(R.drawable.hide_pwd);
		showIcon = getResources().getDrawable(R.drawable.show_pwd);
		passwordTypeface = AppUtils.loadTypeface(ShowEditItem.this, AppUtils.fontAssetPath);
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		
		AppUtils.applyTypeface(ShowEditItem.this, rootLayout, passwordTypeface);
		
		categorySpinner = (Spinner) findViewById(R.id.category);
		populateCategorySpinner(categorySpinner);
		categorySpinner.getBackground().setAlpha(160);
		titleField = (EditText) findViewById(R.id.title);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		togglePasswordButton = (ImageButton) findViewById(R.id.toggle_password);
		togglePasswordButton.setOnClickListener(this);
		togglePasswordButton.setImageDrawable(hideIcon);
		generatorButton = (ImageButton) findViewById(R.id.pwd_generator);
		generatorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswordGeneratorDialog pwdgen = new PasswordGeneratorDialog(ShowEditItem.this);
				pwdgen.show();
			}
		});
		prefixSpinner = (Spinner) findViewById(R.id.webspinner);
		valueField = (EditText) findViewById(R.id.value);
		notesField = (EditText) findViewById(R.id.note);
		saveView = (TextView) findViewById(R.id.btn_ok);
		saveView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		saveView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.btn_cancel);
		cancelView.setOnClickListener(this);
		cancelView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		upgradeView = (TextView) findViewById(R.id.upgradelink);
		upgradeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		upgradeView.setOnClickListener(this);
		saveAltView = (TextView) findViewById(R.id.btn_ok);
		saveView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		saveAltView.setOnClickListener(this);

		Button upgradeButton = (Button) findViewById(R.id.premium);
		// The upgrade button is shown and wired only for users without premium whose ads are not
		// blocked.
		if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowEditItem.this)) {
			upgradeButton.setVisibility(View.VISIBLE);
		
			upgradeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openPremiumItems(ShowEditItem.this);
				}
			});
		} else {
			upgradeButton.setVisibility(View.GONE);
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A missing "itemid" extra yields -1, which takes the new-entry branch below.
		int id = getIntent().getIntExtra("itemid", -1);
		String[] prefixes = getResources().getStringArray(R.array.prefixes);
		ArrayList<String> prefixList = new ArrayList<String>(Arrays.asList(prefixes));
		prefixSpinner.setAdapter(new ItemNameAdapter(ShowEditItem.this, R.layout.name_item, prefixList, true));
		
		if (id == -1) {
			// Adding a new entry
			currentItem = new PasswordItem();
			currentItem.setCreated(AppUtils.currentUnixTime());
			try {
				// An exception from salt generation is swallowed, and the item keeps the salt
				// PasswordItem starts with.
				currentItem.setSalt(AppUtils.randomThreeCharCode());
			} catch (Exception e) {
			}
			// The "categoryindex" extra is used directly as a spinner position and defaults to the
			// first one.
			categorySpinner.setSelection(getIntent().getIntExtra("categoryindex", 0));
		} else {
			// Editing an existing entry
			DatabaseHelper helper = new DatabaseHelper(ShowEditItem.this);
			SQLiteDatabase dbConnection = helper.getWritableDatabase();
			try {
				// A load failure is only printed. The connection is closed right after loading,
				// before the form is filled.
				currentItem = DataAccess.loadItem(dbConnection, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbConnection.close();
			
			categorySpinner.setSelection(currentItem.getCategory()+1);
			
			titleField.setText(currentItem.getName());
			usernameField.setText(currentItem.getUid());
			passwordField.setText(currentItem.getPwd());
			// The full URL goes in first, so it stays in the value field if no prefix matches
			// below.
			valueField.setText(currentItem.getUrl());
			
			String currentPrefix = "";
			// Keeps the longest matching prefix. With prefixes "a" and "ab" and URL "abc", "a"
			// matches first, then "ab" replaces it as longer, leaving "c" in the value field and
			// the "ab" position selected.
			for (int i=0; i<prefixes.length; i++) {
				if (currentItem.getUrl().startsWith(prefixes[i]) && (prefixes[i].length() > currentPrefix.length())) {
					currentPrefix = prefixes[i];
					prefixSpinner.setSelection(i);
					valueField.setText(currentItem.getUrl().substring(prefixes[i].length()));
				}
			}
			
			notesField.setText(currentItem.getNotes());
		}		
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
	
	
	/**
	 * Rewires the upgrade link on every resume to open premium items, or hides it for premium or
	 * ad-blocked users.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!AdManager.isAdsBlocked() && !AppUtils.isPremium(ShowEditItem.this)) {
			upgradeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openPremiumItems(ShowEditItem.this);
				}
			});
		} else {
			upgradeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * AppUtils.requireLogin runs on every start, including returns from other activities.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AppUtils.trackScreen(ShowEditItem.this, ShowEditItem.class.getSimpleName());
		AppUtils.requireLogin(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Copies every form field into currentItem, then inserts it when its id is -1 and updates it
	 * otherwise. Exceptions propagate, and the caller decides whether the screen closes.
	 */
	public void saveItem() throws Exception {
		AppUtils.trackEvent(ShowEditItem.this, "Save", "Item Saved");
		currentItem.setName(titleField.getText().toString());
		// Inverse of the +1 in onCreate: position 3 is stored as category 2, and position 0 as -1.
		currentItem.setCategory(categorySpinner.getSelectedItemPosition() - 1);
		currentItem.setUid(usernameField.getText().toString());
		currentItem.setPwd(passwordField.getText().toString());
		// An empty value stores an empty URL, ignoring the selected prefix.
		if (valueField.getText().length() > 0) {
			currentItem.setUrl(prefixSpinner.getSelectedItem().toString() + valueField.getText().toString());
		} else {
			currentItem.setUrl("");
		}
		currentItem.setNotes(notesField.getText().toString());
		
		// Each save opens its own writable connection and closes it after the write.
		DatabaseHelper helper = new DatabaseHelper(ShowEditItem.this);
		SQLiteDatabase dbConnection = helper.getWritableDatabase();
		if (currentItem.getId() == -1) {
			DataAccess.insertItem(dbConnection, currentItem);
		} else {
			DataAccess.updateItem(dbConnection, currentItem);
		}
		dbConnection.close();
	}
	
}
