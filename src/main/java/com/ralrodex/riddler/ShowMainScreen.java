/*
 * Runs the app's main list screen, which shows stored password items filtered by the category
 * spinner and the search field and sorted by one of five modes. It also offers a slide-in menu,
 * context menus for sorting and for item actions, banner ads and a premium purchase. onCreate
 * wires the views and listeners, starts billing and ads, and may start a background database
 * re-encryption and, once storage permission is granted, an auto-backup. Every list change goes
 * through refreshList into loadItems, which either rereads the selected category from the database
 * or reuses the adapter's cached items, then filters, sorts, restores a remembered scroll position
 * and shows or hides the empty-list button. The fields selectedCategory, sortMode and searchText
 * are state that these callbacks share, and both background tasks share one spinner dialog.
 */
package com.ralrodex.riddler;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AdManager;
import app.ads.AdSupportActivity;
import app.billing.BillingHelper;
import app.billing.BillingListener;
import app.billing.BillingResult;
import app.billing.Product;
import app.billing.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The activity itself is the listener for clicks, spinner selection, search text changes and
 * billing callbacks, so each callback tells its sources apart by comparing view identity.
 */
public class ShowMainScreen extends AdSupportActivity  implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher, BillingListener
{
	ListView listView=null;
	Spinner categorySpinner=null;
    /**
     * Spinner position recorded by onItemSelected. It is used only in the scroll-position key;
     * loadItems reads the category straight from the spinner.
     */
    int selectedCategory=0;
	Button emptyListButton	= null;
	TextView searchField	= null;
	/**
	 * Upper-cased query that loadItems last applied, or "" when the field held fewer than three
	 * characters. afterTextChanged compares new text against it.
	 */
	String searchText		= "";
	TextView backLink		= null;
	TextView removeAdsLink	= null;
	ImageView upgradeButton = null;
    BillingHelper billingHelper    = null;
    /**
     * Sort key: 0 name, 1 category label, 2 notes, 3 creation value, 4 uid. Changed only from the
     * sort context menu.
     */
    int sortMode=0;
    TextView sortButton;
    LinearLayout menuPanel;
    ImageView menuButton;
    ImageView addButtonImage;
    ImageButton optionsButton;
    ItemListAdapter adapter;
    LinearLayout headerLayout;

    /**
     * Static, so it outlives this activity instance within the process. The key is
     * "category-sortMode": for example, spinner position 2 sorted by name gives "2-0". The value
     * is the first visible list position.
     */
    private static final Hashtable<String, Integer> scrollPositions = new Hashtable<String, Integer>();

    /**
     * Spinner dialog shared by both background tasks; it is null when none is showing.
     */
    LoadingDialog progressDialog = null;
    /**
     * Any exception from dismiss is printed and swallowed. That includes the NullPointerException
     * thrown when no dialog exists, or a failure because the window is gone. The field is reset to
     * null in every case.
     */
    private void hideProgress()
    {
        try {
            progressDialog.dismiss();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        progressDialog = null;
    }

    private void showProgress()
    {
        // Dismisses any dialog still referenced before a new one replaces it, so the old one is
        // not left on screen without a reference.
        if (progressDialog != null) hideProgress();

        progressDialog = new LoadingDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot close the spinner with back or an outside touch while background work
        // runs; only hideProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * Calls AppUtils.autoBackup off the main thread. An exception is kept in error and reported in
     * onPostExecute, which runs on the main thread where dialogs can be shown.
     */
    private class AutoBackupTask extends AsyncTask<String, Void, String> {

        private Exception error = null;
        protected String doInBackground(String... params) {
            try {
                AppUtils.autoBackup(ShowMainScreen.this);
            } catch (Exception exc) {
                error = exc;
            }
            // The result string is not used; failure is reported only through the error field.
            return "";
        }
        protected void onPostExecute(String result) {
            hideProgress();

            if (error != null) {
                AppUtils.showInfoDialog(ShowMainScreen.this, getString(R.string.generic_error));
            }
        }

        protected void onPreExecute() {
            showProgress();
        }
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Calls AppUtils.reencryptDatabase in the background with the spinner showing. onCreate starts
     * it when the stored version value is below 30.
     */
    private class DatabaseMigrationTask extends AsyncTask<String, Void, String> {

        private Exception error = null;
        protected String doInBackground(String... params) {
            try {
                AppUtils.reencryptDatabase(ShowMainScreen.this);
            } catch (Exception exc) {
                error = exc;
            }
            return "";
        }
        protected void onPostExecute(String result) {
            hideProgress();

            // The error is reported, but the list is still refreshed below.
            if (error != null) {
                AppUtils.showInfoDialog(ShowMainScreen.this, getString(R.string.generic_error));
            }
            // The list may have been read while the items were being re-encrypted.
            refreshList(true);
        }

        protected void onPreExecute() {
            showProgress();
        }
        protected void onProgressUpdate(Void... values) {
        }
    }




    /**
     * Editable is ignored; the text is read from searchField itself.
     */
    public void afterTextChanged(Editable editable)
    {
        String newText = searchField.getText().toString();
        // The cached list was last set from already filtered items. A query that does not extend
        // the previous one can match items that filter left out, so then the list is read again
        // from the database. A query that extends it only narrows, so filtering the cached items
        // is enough.
        boolean forceRefresh = !newText.toUpperCase().startsWith(searchText);
        // Example: searchText is "ABC" and the field becomes "abcd". "ABCD" starts with "ABC", so
        // forceRefresh is false and only the cached items are filtered. Deleting back to "ab"
        // gives "AB", which does not start with "ABC", so the category is reread. When searchText
        // is "", every new text starts with it and no reread happens; the cache then holds the
        // unfiltered category anyway.
        refreshList(forceRefresh);
    }

	/**
	 * Request code 2 is the auto-backup request made in onCreate. Any other code does nothing.
	 */
	private void onPermissionGranted(int requestCode)
    {
        if (requestCode==2)
        {
            AutoBackupTask task = new AutoBackupTask();
            task.execute("");
        }
    }

    /**
     * When the permission is already held, the grant path runs at once. Otherwise the system
     * dialog's answer arrives later in onRequestPermissionsResult with the same request code.
     */
    public void requestStoragePermission(int requestCode)
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
        else {
            onPermissionGranted(requestCode);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked, because the request here asks for one permission. A
        // denial or an empty result array does nothing, so auto-backup is skipped for that launch.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
        {
            onPermissionGranted(requestCode);
        }
    }

	/**
	 * Opens a writable database just for this delete and closes it before refreshing. The refresh
	 * must reload, because the cached adapter items still hold the deleted row.
	 */
	public void deleteItem(int id )
	{
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		DataAccess.deleteItem(db, id);
		db.close();
		AppUtils.showToast(this, getString(R.string.item_deleted_message), Toast.LENGTH_SHORT);
		refreshList(true);
	}

	/**
	 * The add buttons and the empty-list button pass -1. The current spinner position is passed
	 * along as categoryindex.
	 */
	public void openEditItem(int id )
	{
        AppUtils.trackEvent(this, "Edit", "Edit Item");
		Intent intent = new Intent(ShowMainScreen.this, ShowEditItem.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("itemid", id);
		intent.putExtra("categoryindex", categorySpinner.getSelectedItemPosition());
		startActivity(intent);
	}

	public void openViewItem(int id )
	{
        AppUtils.trackEvent(this, "View", "View Item");
		Intent intent = new Intent(ShowMainScreen.this, ShowViewItem.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("itemid", id);
		startActivity(intent);
	}	

	/**
	 * Asks for a rating only when a network is available, the user has not rated, and the launch
	 * count is a multiple of the rating interval. For example, with interval 5, launch 10 gives 10
	 * % 5 == 0 and shows the dialog, while launch 11 closes the screen directly.
	 */
	public void handleBackPress()
	{
		if (isNetworkAvailable() && AppUtils.statsData.hasRated()==false) {
			if (AppUtils.statsData.getLaunchCount()%AppUtils.statsData.getRatingInterval()==0)
			{
				Runnable ratingAction = new Runnable() {
					public void run() {
						closeScreen(false);
					}
				};
				RatingDialog dlg = new RatingDialog(this, ratingAction);
				dlg.show();
				// Returns here so the screen stays open until the dialog's action calls
				// closeScreen.
				return;
			}
			else {
				closeScreen(true);
			}
		}
		else {
			closeScreen(true);
		}
	}
	
	/**
	 * Feeds banner and interstitial ids and the house ad URLs from resources to the
	 * AdSupportActivity setters, then loads banners into banneradcontainer1.
	 */
	public void setupAds()
	{
        setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
        setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
        setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_url));
        setHouseBannerUrl(getResources().getString(R.string.house_banner_url));
        setAdContainer1Id(R.id.banneradcontainer1);
        loadBannerAds();
	}
	
	public void openAboutBox()
	{
		Intent intent = new Intent(ShowMainScreen.this, ShowAboutBox.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);						
	}
	
	/**
	 * While the slide-in menu is open, back only slides it away. Otherwise an exit confirmation is
	 * shown, and handleBackPress runs only through its accept action.
	 */
	@Override public void onBackPressed() {
        if (menuPanel.getVisibility()==View.VISIBLE)
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
            menuPanel.setAnimation(animation);
            menuPanel.setVisibility(View.GONE);
            return;
        }
		Runnable trueAction = new Runnable() {
			public void run() {
				handleBackPress();
			}
		};
		AppUtils.showConfirmDialog(this, getString(R.string.exit_app_message), trueAction, null, true);			
	}

	/**
	 * The options and sort buttons both open a context menu; onCreateContextMenu gives both the
	 * same sort menu.
	 */
	public void onClick(View view) {
        if (view == emptyListButton)
        {
            openEditItem(-1);
        }
		else if (view == backLink) {
			onBackPressed();
		}
        else if (view == optionsButton) {
            openContextMenu (optionsButton );
        }
        else if (view == upgradeButton) {
            // When ads are already blocked the upgrade action opens a web page; otherwise it opens
            // the premium items.
            if (AdManager.isAdsBlocked())
            {
                openWebPageWithAlert();
            }
            else
            {
                AppUtils.openPremiumItems(this);
            }
        }
        else if (view== sortButton)
        {
            openContextMenu (sortButton);
        }
	}
	
	/**
	 * Choosing a new sort item stores the mode and refreshes without a reload, because re-sorting
	 * only needs the cached items. Any other item falls into the per-item branch below.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {
		try {
            if (item.getItemId() == R.id.menu_sort_entry_asc && sortMode!=0) {
                sortMode=0;
                refreshList(false);
                return super.onContextItemSelected(item);
            }
            else if (item.getItemId() == R.id.menu_sort_category && sortMode!=1) {
                sortMode=1;
                refreshList(false);
                return super.onContextItemSelected(item);
            }
            else if (item.getItemId() == R.id.menu_sort_description && sortMode!=2) {
                sortMode=2;
                refreshList(false);
                return super.onContextItemSelected(item);
            }
            else if (item.getItemId() == R.id.menu_sort_create_date && sortMode!=3) {
                sortMode=3;
                refreshList(false);
                return super.onContextItemSelected(item);
            }
            else if (item.getItemId() == R.id.menu_sort_username && sortMode!=4) {
                sortMode=4;
                refreshList(false);
                return super.onContextItemSelected(item);
            }
            else {
                // info.position indexes the adapter's current filtered and sorted list, so
                // selected is the row that was long-pressed.
                AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
                ItemListAdapter adapter = (ItemListAdapter)listView.getAdapter();
                final PasswordItem selected = adapter.getItem(info.position);
                if (item.getItemId() == R.id.menu_edit) {
                    openEditItem(selected.getId());
                }
                else if (item.getItemId() == R.id.menu_view) {
                    openViewItem(selected.getId());
                }
                else if (item.getItemId() == R.id.menu_delete) {

                    // Asks for confirmation in a translucent dialog built from yes_no_panel, with
                    // its "next" button hidden. The item is deleted only after yes is pressed.
                    final Typeface lightFont = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);

                    final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.yes_no_panel);
                    final TextView messageLabel = (TextView) dialog.findViewById(R.id.subjectlabel);
                    ((TextView) dialog.findViewById(R.id.title)).setTypeface(lightFont);
                    messageLabel.setText(getString(R.string.delete_item_message));
                    final ImageView yesBtn = (ImageView) dialog.findViewById(R.id.yes);
                    final ImageView noBtn = (ImageView) dialog.findViewById(R.id.no);
                    final Button nextBtn = (Button) dialog.findViewById(R.id.next);
                    nextBtn.setVisibility(View.GONE);
                    nextBtn.setTypeface(lightFont);
                    messageLabel.setTypeface(lightFont);

                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteItem(selected.getId());
                        }
                    });

                    noBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Not cancelable, so only the yes and no buttons close the dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		// A NullPointerException in the handling above is printed and swallowed, and this super
		// call still runs.
		return super.onContextItemSelected(item);
	}



    /**
     * Order matters here: billing and ads start first, then every view is found and wired. Any
     * later refreshList, including the one from the migration task, relies on categorySpinner,
     * adapter, searchField, sortButton and listView being assigned.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_screen);

        String base64key = "YOUR_BASE64_PUBLIC_KEY";
        billingHelper = new BillingHelper(this, base64key, AppUtils.premiumProductIds);
        // The listener is added before initialize, so onInitialized is delivered to this activity,
        // which then asks for the inventory.
        billingHelper.addListener(this);
        billingHelper.initialize();

        setupAds();

        final Typeface lightFont = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);
        headerLayout = (LinearLayout)findViewById(R.id.headerlayout);
        AppUtils.applyTypeface(this, headerLayout, lightFont);

        emptyListButton = (Button) findViewById(R.id.addnewitembutton);
        emptyListButton.setOnClickListener(this);

        optionsButton = (ImageButton) findViewById(R.id.options_button);
        optionsButton.setOnClickListener(this);
        registerForContextMenu(optionsButton);

        backLink = (TextView) findViewById(R.id.backlink);
        backLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        backLink.setOnClickListener(this);

        removeAdsLink = (TextView) findViewById(R.id.removeads);
        removeAdsLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        removeAdsLink.setOnClickListener(this);

        searchField = (TextView) findViewById(R.id.searchfield);
        searchField.addTextChangedListener(this);

        sortButton = (TextView) findViewById(R.id.sortbutton);
        sortButton.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        sortButton.setOnClickListener(this);
        registerForContextMenu(sortButton);

        listView = (ListView) findViewById(R.id.listView);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);

        // The adapter starts with null items. loadItems treats that as needing a database read,
        // whatever reloadItems says.
        adapter = new ItemListAdapter(this, R.layout.item_list, null);
        listView.setAdapter(adapter);

        categorySpinner = (Spinner) findViewById(R.id.jobtypespinner);
        // The spinner is filled before its listener is attached.
        populateCategorySpinner(categorySpinner);
        categorySpinner.setOnItemSelectedListener(this);
        // An alpha of 160 out of 255 leaves the spinner background partly transparent.
        categorySpinner.getBackground().setAlpha(160);

        AnimationUtils.loadAnimation(this, R.anim.main_fade);

        final Typeface heavyImpactFont = AppUtils.loadTypeface(this, "fonts/impact.ttf");
        TextView titleLabel = (TextView)findViewById(R.id.mainlabel);
        titleLabel.setTypeface(heavyImpactFont);

        Button upgradeBtn = (Button) findViewById(R.id.upgradeButton);
        // Hidden when ads are blocked or the user is premium. The same check hides the buy menu
        // entry below and the remove-ads link in onResume.
        if ( AdManager.isAdsBlocked() || AppUtils.isPremium(this))
        {
            upgradeBtn.setVisibility(View.GONE);
        }
        else
        {
            upgradeBtn.setVisibility(View.VISIBLE);
            upgradeBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                    AppUtils.openPremiumItems(ShowMainScreen.this);
                }
            });
        }


        // Tapping the overlay frame closes the slide-in menu with the slide-out animation.
        LinearLayout panelFrame = (LinearLayout) findViewById(R.id.overlayframe);
        panelFrame.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                Animation animation = AnimationUtils.loadAnimation(ShowMainScreen.this, R.anim.slide_out_right);
                menuPanel.setAnimation(animation);
                menuPanel.setVisibility(View.GONE);
            }
        });

        TextView btn = (TextView)findViewById(R.id.addbutton);
        btn.setTypeface(lightFont);
        // Copies sortButton's paint flags, which already include underline from above, and adds
        // underline again.
        btn.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                // Each menu entry hides the panel before opening its screen, so the menu is closed
                // when the user returns.
                menuPanel.setVisibility(View.GONE);
                openEditItem(-1);
            }
        });

        btn = (TextView)findViewById(R.id.notepadbutton);
        btn.setTypeface(lightFont);
        btn.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                menuPanel.setVisibility(View.GONE);
                openNotepad();
            }
        });

        btn = (TextView)findViewById(R.id.backupbutton);
        btn.setTypeface(lightFont);
        btn.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                menuPanel.setVisibility(View.GONE);
                openBackupRestore();
            }
        });

        btn = (TextView)findViewById(R.id.settingsbutton);
        btn.setTypeface(lightFont);
        btn.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                menuPanel.setVisibility(View.GONE);
                openPreferences();
            }
        });

        TextView buyBtn = (TextView)findViewById(R.id.buybutton);

        if ( AdManager.isAdsBlocked() || AppUtils.isPremium(this))
        {
            buyBtn.setVisibility(View.GONE);
        }
        else
        {
            buyBtn.setTypeface(lightFont);
            buyBtn.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            buyBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    menuPanel.setVisibility(View.GONE);
                    AppUtils.openPremiumItems(ShowMainScreen.this);
                }
            });
        }

        btn = (TextView)findViewById(R.id.aboutbutton);
        btn.setTypeface(lightFont);
        btn.setPaintFlags(sortButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                menuPanel.setVisibility(View.GONE);
                openAboutBox();
            }
        });

        // The image add button opens the editor with -1, the same as the text add entry.
        menuButton = (ImageView) findViewById(R.id.mainmenubutton);
        addButtonImage = (ImageView) findViewById(R.id.addbuttonimage);
        addButtonImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                openEditItem(-1);
            }
        });


        menuPanel = (LinearLayout) findViewById(R.id.mainmenupanel);
        menuPanel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                Animation animation = AnimationUtils.loadAnimation(ShowMainScreen.this, R.anim.slide_out_right);
                menuPanel.setAnimation(animation);
                menuPanel.setVisibility(View.GONE);
            }
        });

        // Toggles the menu panel, sliding it in when it is gone and out when it is shown.
        menuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                if (menuPanel.getVisibility()==View.GONE)
                {
                    Animation animation = AnimationUtils.loadAnimation(ShowMainScreen.this, R.anim.slide_in_right);
                    menuPanel.setAnimation(animation);
                    menuPanel.setVisibility(View.VISIBLE);
                }
                else
                {
                    Animation animation = AnimationUtils.loadAnimation(ShowMainScreen.this, R.anim.slide_out_right);
                    menuPanel.setAnimation(animation);
                    menuPanel.setVisibility(View.GONE);
                }
            }
        });

        // Migrate the database when its version is below 30
        if(AppUtils.currentSettings.getOsVersion()<30)
        {
            AppUtils.logDebug("==============DB VERSION IS: " + AppUtils.currentSettings.getOsVersion());
            AppUtils.logDebug("OSVERSION < 30 MIGRATING TO 30");
            // Runs in the background with the spinner showing; when it ends, the list is
            // refreshed.
            DatabaseMigrationTask task = new DatabaseMigrationTask();
            task.execute("");
        }
        else
        {
            AppUtils.logDebug("==============DB VERSION IS 30 or GREATER: " + AppUtils.currentSettings.getOsVersion());
            AppUtils.logDebug("NO MIGRATION NEEDED");
        }


        // Static reference to the current instance. onDestroy clears it only if it still points
        // here, so an older instance being destroyed cannot clear a newer one's reference.
        activity = this;

        // The lifecycle observer is registered with the process lifecycle, not this activity's
        // lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleListener);

        // CHECK AUTO BACKUP
        Preferences preferences = Preferences.load(this);
        // Auto-backup goes through the storage permission request with code 2, which ends in
        // AutoBackupTask once the permission is granted.
        if (preferences.isAutoBackupEnabled())
        {
            //CHECK EXTERNAL STORAGE
            requestStoragePermission(2);
        }
    }
    static Activity activity;
    // One process-wide observer: adding it again on a later onCreate changes nothing.
    static final AppLifecycleListener appLifecycleListener = new AppLifecycleListener();

    /**
     * The options and sort buttons get sort_menu. Any other registered view, which here is the
     * list, gets content_menu with the edit, view and delete items that onContextItemSelected
     * handles.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v==optionsButton || v==sortButton)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.sort_menu, menu);
            menu.setHeaderTitle(getResources().getString(R.string.menu_sort));
            menu.setHeaderIcon(getResources().getDrawable(R.drawable.ic_info_outline_black_24dp));
        }
        else
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.content_menu, menu);
            menu.setHeaderTitle(getResources().getString(R.string.item_menu));
            menu.setHeaderIcon(getResources().getDrawable(R.drawable.ic_info_outline_black_24dp));
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

	@Override public void onDestroy()
	{
		unregisterForContextMenu(listView);
        // Releases the billing helper if onCreate got far enough to create it.
        if (billingHelper != null) billingHelper.dispose();
        if (activity == this) activity = null;
		super.onDestroy();
	}


	/**
	 * position indexes the adapter's filtered and sorted list, so the tapped row's item id is
	 * opened for viewing.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
		ItemListAdapter adapter = (ItemListAdapter)listView.getAdapter();
		PasswordItem selectedItem = adapter.getItem(position);		
		openViewItem(selectedItem.getId());
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Remember the scroll position per category and sort mode
		int scrollPosition = listView.getFirstVisiblePosition();
		// Saved under the old category key before selectedCategory changes, so the position
		// belongs to the category being left.
		scrollPositions.put(selectedCategory+"-"+sortMode, scrollPosition);
		selectedCategory = position;
		// Must reload, because the cache holds only the previous category's items.
		refreshList(true);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override protected void onResume()
	{
		super.onResume();

        // Rechecked on each resume, so a purchase made on another screen hides the link when the
        // user returns.
        if (AdManager.isAdsBlocked() || AppUtils.isPremium(this))
		{
			removeAdsLink.setVisibility(View.GONE);
		}
		else
		{
            removeAdsLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.openPremiumItems(ShowMainScreen.this);
                }
            });
		}

		// Reloads from the database so that changes made in the edit or view screens show up.
		refreshList(true);
	}
	
	@Override public void onStart()
	{
		super.onStart();
        AppUtils.trackScreen(this, ShowMainScreen.class.getSimpleName());
		// Runs on every start, so returning to this screen goes through the login check again.
		AppUtils.requireLogin(this);
	}
	
	@Override public void onStop()
	{
		super.onStop();
	}
		
	public void openBackupRestore () {
        AppUtils.trackEvent(this, "View", "View Backup Restore");
		Intent intent = new Intent(ShowMainScreen.this, ShowBackupRestore.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
		startActivity(intent);
	}

    public void openNotepad () {
        AppUtils.trackEvent(this, "View", "View Notepad");
        Intent intent = new Intent(ShowMainScreen.this, ShowNotepad.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

	public void openPreferences () {
        AppUtils.trackEvent(this, "View", "View Preferences/Settings");
		Intent intent = new Intent(ShowMainScreen.this, ShowPreferences.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
		startActivity(intent);
	}		
	
	/**
	 * Builds one icon entry per category name, taking icons by the same index from
	 * AppUtils.iconResIds. That array must have at least as many entries as item_category_list, or
	 * the loop throws ArrayIndexOutOfBoundsException.
	 */
	public void populateCategorySpinner(Spinner spinner)
	{
		ArrayList<IconEntry> list = new ArrayList<IconEntry>();
		String [] categoryValues = getResources().getStringArray(R.array.item_category_list);
		for (int i=0; i<categoryValues.length; i++)
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), AppUtils.iconResIds[i]);
			IconEntry data = new IconEntry(i,categoryValues[i],bmp);
			list.add(data);
		}
		
		CategoryAdapter adapter = new CategoryAdapter(this, R.layout.category_spinner, list);			
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Passes the current sortMode field to loadItems.
	 */
	public void refreshList(boolean reloadItems)
	{
        loadItems(reloadItems, sortMode);
	}
	
	/**
	 * The sortMode parameter shadows the field. Callers pass the field, so both always match here.
	 */
	public void loadItems(boolean reloadItems, final int sortMode)
	{
		int selectedIndex = categorySpinner.getSelectedItemPosition();
		// Spinner position 0 passes an empty category, and position n passes n-1 as text; for
		// example, position 3 gives "2".
		String category = (selectedIndex>0?""+(selectedIndex-1):""); 		
		
		ArrayList<PasswordItem> items;
        // Reads from the database when the adapter has never been filled or the caller forces it.
        // Otherwise it reuses the list currently shown, which has already been filtered and
        // sorted.
        if ( adapter.getItems()==null || reloadItems==true )
		{
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            items = new ArrayList<PasswordItem>();
            // If the search throws, the list stays empty instead of aborting the refresh, and the
            // error is shown. The database is closed in either case.
            try {
                // An empty search string is passed here; text filtering happens in memory below.
                items = DataAccess.searchItems(db, "", category);
            } catch (Exception exc) {
                exc.printStackTrace();
                AppUtils.showInfoDialog(this, getString(R.string.generic_error));
            } finally {
                db.close();
            }
		}
		else
        {
			// This is the adapter's own list, so the removals below change it in place.
			items = adapter.getItems();
        }

		searchText = searchField.getText().toString();
		// Queries shorter than three characters do not filter; for example, "ab" becomes "" and
		// every item is kept.
		if (searchText.length()<3)
		{
			searchText="";
		}
		searchText = searchText.toUpperCase();
		if (!searchText.equals(""))
		{
			Iterator<PasswordItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				PasswordItem item = iterator.next();
				// Matching is case-insensitive on substrings of the name, notes or uid, and an
				// item is removed only when none of the three contain the query. For example, the
				// query "BANK" keeps an item whose notes are "my bank pin".
				if (item.getName().toUpperCase().indexOf(searchText) == -1 && item.getNotes().toUpperCase().indexOf(searchText) == -1
					&& item.getUid().toUpperCase().indexOf(searchText) == -1)
				{
					iterator.remove();
				}
			}
		}

        // Each case also sets the sort button's label to match the active mode.
        switch(sortMode) {
            case 1: {
                sortButton.setText(getString(R.string.sort_category_asc));
                Collections.sort(items, new Comparator<PasswordItem>() {
                    public int compare(PasswordItem left, PasswordItem right) {

                        // The labels come from category_list, indexed at category + 1, so category
                        // 0 sorts by entry 1. The array is read again on every comparison.
                        String[] categoryValues = getResources().getStringArray(R.array.category_list);
                        String leftVal = categoryValues[left.getCategory()+1];
                        String rightVal = categoryValues[right.getCategory()+1];
                        return leftVal.compareToIgnoreCase(rightVal);
                    }
                });
            }
            break;

            case 2: {
                sortButton.setText(getString(R.string.sort_description_asc));
                Collections.sort(items, new Comparator<PasswordItem>() {
                    public int compare(PasswordItem left, PasswordItem right) {
                        return left.getNotes().compareToIgnoreCase(right.getNotes());
                    }
                });
            }
            break;

            case 3: {
                sortButton.setText(getString(R.string.sort_create_date_asc));
                Collections.sort(items, new Comparator<PasswordItem>() {
                    public int compare(PasswordItem left, PasswordItem right) {
                        // Compares the string forms of the getCreated values, ignoring case.
                        return String.valueOf(left.getCreated()).compareToIgnoreCase(String.valueOf(right.getCreated()));
                    }
                });
            }
            break;
            case 4: {
                sortButton.setText(getString(R.string.sort_username_asc));
                Collections.sort(items, new Comparator<PasswordItem>() {
                    public int compare(PasswordItem left, PasswordItem right) {
                        return left.getUid().compareToIgnoreCase(right.getUid());
                    }
                });
            }
            break;

            case 0: {
                sortButton.setText(getString(R.string.sort_entry_asc));
                Collections.sort(items, new Comparator<PasswordItem>() {
                    public int compare(PasswordItem left, PasswordItem right) {
                        return left.getName().compareToIgnoreCase(right.getName());
                    }
                });
            }
            break;
        }

		// The adapter is given the list and told that it changed, so the view redraws from it.
		adapter.setItems(items);
		adapter.notifyDataSetChanged();

        // Restores the position remembered for this category and sort mode. With no saved key, the
        // list's scroll is left where it is.
        if (scrollPositions.containsKey(selectedCategory+"-"+sortMode)) {
            listView.setSelectionFromTop(scrollPositions.get(selectedCategory+"-"+sortMode), 0);
        }

		// The empty-list button appears whenever nothing passes the category and search filters,
		// and it opens the editor to add an item.
		if (listView.getCount()==0)
		{
			emptyListButton.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyListButton.setVisibility(View.GONE);
		}		
	}
	
	public void closeScreen(boolean interstitial)
	{

		if (interstitial)
		{
            finish();
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * True only when there is an active network that is connected or connecting; no active network
	 * gives false.
	 */
	@Override
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void onInterstitialLoaded() {

    }

    @Override
    public void onInterstitialClosed() {

    }

    /**
     * Ignores the result and message and asks for the inventory, which arrives in
     * onItemsRefreshed.
     */
    @Override
    public void onInitialized(boolean result, String msg) {
        AppUtils.logDebug("ShowMainScreen::onIabInitialized");
        billingHelper.refreshInventory();
    }

    @Override
    public void onItemsRefreshed(int result, ArrayList<Product> products) {
        AppUtils.logDebug("ShowMainScreen::onItemsListRefreshed");
        // A null product list is ignored.
        if (products == null) return;
        for (int i=0; i<products.size(); i++)
        {
            Product item = products.get(i);
            // When remove_banners is owned and ads are not yet blocked, ads are disabled and
            // saveIpCode(false) is called. Other products are not acted on here.
            if (item.getProductId().equals("remove_banners") && item.isPurchased())
            {
                AppUtils.logDebug("Common.adFree BOUGHT");
                if (!AdManager.isAdsBlocked())
                {
                    AdManager.setDisabled(true);
                    AdManager.saveIpCode(false);
                }
            }
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // Only logs; it does not act on the purchase result or the purchase itself.
        AppUtils.logDebug("ShowMainScreen::onPurchase");
    }
}
