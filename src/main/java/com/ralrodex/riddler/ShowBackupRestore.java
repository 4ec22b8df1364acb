/*
 * Activity screen for backing up, restoring, exporting and importing the app's data, locally or
 * through Dropbox. Each button passes an action code to requestPermissionThen. Once storage
 * permission is granted, dispatchAction sends that code either to a file picker (ShowFileDialog
 * started for a result) or to a confirmation dialog that then opens the picker or starts a Dropbox
 * task. onActivityResult maps the picker's request code to a background AsyncTask. Every task
 * shows the shared progress dialog, does its file work off the UI thread while storing any
 * exception in its error field, then dismisses the dialog and reports the outcome.
 */
package com.ralrodex.riddler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.ads.AdSupportActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ShowBackupRestore extends AdSupportActivity
{
	/**
	 * Read from the "optionsToDisplay" extra in onCreate. When it is 1, onCreate hides the options
	 * text, the save, upload, export and import controls and the dropbox_buttons layout; back goes
	 * straight to the login screen; and onStart does not call requireLogin. When it is 0,
	 * exitToLogin also finishes the main screen.
	 */
	public int optionsMode = 0;
	
	TextView backButton = null;
	TextView dropboxLinkView = null;

	TextView saveButton;
	TextView loadButton;
	Button dropboxButton;
	TextView titleView;
	
	TextView exportTextButton;
	TextView exportXmlButton;
	
	TextView importXmlButton;
	TextView importTextButton;
	
	TextView uploadButton;
	TextView downloadButton;

	/**
	 * One dialog is shared by every task. Only one can be showing, because showProgress replaces
	 * any that is still open.
	 */
	LoadingDialog progressDialog = null;
	
	private void dismissProgress()
	{
		// An exception from dismiss is printed and swallowed, so the field is reset to null in
		// every case.
		try { progressDialog.dismiss(); }
		catch(Exception x) { x.printStackTrace(); }
		progressDialog = null;
	}
	
	private void showProgress()
	{
		// Closing the previous dialog first keeps an earlier one from being left on screen with no
		// reference to close it.
		if(progressDialog != null) dismissProgress();
		progressDialog = new LoadingDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The user cannot cancel the dialog. Only the running task's onPostExecute removes it,
		// through dismissProgress.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();		
	}
	
	/**
	 * Action codes are not the same as the picker request codes. For example, action 3 confirms
	 * and then opens the text export picker with request code 2. Actions 0, 1 and 5 open their
	 * pickers directly. Actions 3, 4, 6, 7 and 8 ask for confirmation first. Any other code,
	 * including 2, does nothing.
	 */
	private void dispatchAction(int code)
	{
        switch (code) {
            case 0:
                pickSaveDefaultFile();
                break;
            case 1:
                pickRestoreFile();
                break;
            case 3:
                confirmPickBackupFile();
                break;
            case 4:
                confirmPickKeyFile();
                break;
            case 5:
                pickXmlImportFile();
                break;
            case 6:
                uploadToDropbox();
                break;
            case 7:
                downloadFromDropbox();
                break;
            case 8:
                confirmPickImportFile();
                break;
        }
	}
	
	public void confirmPickImportFile()
	{
		// The picker opens only when the user accepts the dialog; declining runs the null callback
		// and nothing follows.
		Runnable onOK = new Runnable() {
            @Override public void run()
            {
        		pickImportFile();
            }
		};
		
		AppUtils.showConfirmDialog(this, getString(R.string.import_confirm), onOK, null, true);
	}
	
	public void confirmPickBackupFile()
	{
		Runnable onOK = new Runnable() {
            @Override public void run()
            {
            	pickNewBackupFile();
            }
		};
		
		AppUtils.showConfirmDialog(this, getString(R.string.export_secondary_confirm), onOK, null, true);
	}
	
	public void confirmPickKeyFile()
	{
		Runnable onOK = new Runnable() {
            @Override public void run()
            {
            	pickNewKeyFile();
            }
		};
		
		AppUtils.showConfirmDialog(this, getString(R.string.export_confirm), onOK, null, true);
	}

	/**
	 * If the auth library throws, a toast is shown and an empty token is returned; the Dropbox
	 * tasks pass that token on to createClient.
	 */
	public String getDropboxToken()
	{
		try { return Auth.getOAuth2Token(); }		
		catch(Exception x) {
			AppUtils.showToast(this, getString(R.string.dropbox_failed), Toast.LENGTH_LONG);
			return "";
		}
	}
	
	/**
	 * The Dropbox button's click handler uses this as its unlink step and then resets the button
	 * to its link state.
	 */
	public void clearDropboxResult()
	{
		AuthActivity.result = null;
	}
	
	public void uploadToDropbox()
	{
		Runnable onOK = new Runnable() {
            @Override public void run()
            {
        		// The local file is temporary. DropboxUploadTask first writes a fresh database
        		// backup into it, then uploads it and deletes it.
        		new DropboxUploadTask(new File(new File(AppUtils.databasesPath), AppUtils.defaultDataFileName)).execute(new String[] {""});
            }
		};
		
		AppUtils.showConfirmDialog(this, getString(R.string.export_to_dropbox_confirm), onOK, null, true);		
	}

	public void downloadFromDropbox()
	{
		Runnable onOK = new Runnable() {
            @Override public void run()
            {
        		// The same local path is used as the download target. DropboxDownloadTask fills
        		// it, imports it and then deletes it.
        		new DropboxDownloadTask(new File(new File(AppUtils.databasesPath), AppUtils.defaultDataFileName)).execute(new String[] {""});
            }
		};
		
		AppUtils.showConfirmDialog(this, getString(R.string.import_from_dropbox_confirm), onOK, null, true);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 restores the raw database file chosen in pickRestoreFile. An empty
		// filename extra means nothing was chosen, and the method returns without acting.
		if (requestCode == 0)
		{ // Backup restore
			String fileName = data.getStringExtra("filename");
			if (fileName.equals("")) return;
						
			File f = new File(fileName);			
			if(!f.exists() || f.isDirectory()) {
				AppUtils.showToast(this, getResources().getString(R.string.file_invalid), Toast.LENGTH_SHORT);
				return;
			}
			
			try
			{
				// Unlike the other operations, this import runs directly on the UI thread with no
				// progress dialog. Any exception it throws ends in the failure dialog.
				AppUtils.importRawDatabase(this, f);

				Runnable onOK = new Runnable() {
		            @Override public void run()
		            {
		            	exitToLogin();
		            }
				};
				
				// The completion dialog is not cancelable. Its OK action returns to the login
				// screen.
				AppUtils.showConfirmDialog(this, getString(R.string.restore_complete), onOK, null, false);
			}
			catch(Exception x) {
				AppUtils.showInfoDialog(this, getString(R.string.operation_failed));	
			}
		}
		else if(requestCode == 1)
		{ // Save the backup to the chosen file
						
			String fileName = data.getStringExtra("filename");			
			if (fileName.equals("")) return;
			
			// The extension is added when the lowercased name does not already end with it. For
			// example, a typed name "mybackup" becomes "mybackup" followed by
			// AppUtils.dataExtension.
			if(!fileName.toLowerCase().endsWith(AppUtils.dataExtension)) fileName += AppUtils.dataExtension;
		
			final File currentFile = new File(fileName);						
			// For an existing file, the user must confirm before the task writes over it. A new
			// file is written at once. currentFile is final so the Runnable can capture it.
			if(currentFile.exists())
			{
				Runnable onOK = new Runnable() {
		            @Override public void run()
		            {
		    			new SaveDefaultBackupTask(currentFile).execute(new String[] {""});
		            }
				};
				
				AppUtils.showConfirmDialog(this, getString(R.string.confirm_overwrite), onOK, null, true);			
			}
			else new SaveDefaultBackupTask(currentFile).execute(new String[] {""});
		}		
		else if(requestCode == 2)
		{ // Export to the chosen file
			String fileName = data.getStringExtra("filename");			
			if (fileName.equals("")) return;
			
			if(!fileName.toLowerCase().endsWith(AppUtils.textExtension)) fileName += AppUtils.textExtension;
		
			final File currentFile = new File(fileName);						
			if(currentFile.exists())
			{
				Runnable onOK = new Runnable() {
		            @Override public void run()
		            {
		    			new SaveSecondaryBackupTask(currentFile).execute(new String[] {""});
		            }
				};
				
				AppUtils.showConfirmDialog(this, getString(R.string.confirm_overwrite), onOK, null, true);			
			}
			else new SaveSecondaryBackupTask(currentFile).execute(new String[] {""});
		}
		else if(requestCode == 3)
		{ // Export to the chosen file
			String fileName = data.getStringExtra("filename");			
			if (fileName.equals("")) return;
			
			if(!fileName.toLowerCase().endsWith(AppUtils.xmlExtension)) fileName += AppUtils.xmlExtension;
		
			final File currentFile = new File(fileName);						
			if(currentFile.exists())
			{
				Runnable onOK = new Runnable() {
		            @Override public void run()
		            {
		    			new SaveKeyBackupTask(currentFile).execute(new String[] {""});
		            }
				};
				
				AppUtils.showConfirmDialog(this, getString(R.string.confirm_overwrite), onOK, null, true);			
			}
			else new SaveKeyBackupTask(currentFile).execute(new String[] {""});
		}
		else if(requestCode == 4)
		{ // Import key
			String fileName = data.getStringExtra("filename");			
			if (fileName.equals("")) return;
						
			final File f = new File(fileName);			
			if(!f.exists() || f.isDirectory()) {
				AppUtils.showToast(this, getResources().getString(R.string.file_invalid), Toast.LENGTH_SHORT);
				return;
			}
			
			new ImportKeyTask(f).execute(new String[] {""});
		}
		else if(requestCode == 5)
		{ // Import secondary backup
			String fileName = data.getStringExtra("filename");			
			if (fileName.equals("")) return;
						
			final File f = new File(fileName);			
			if(!f.exists() || f.isDirectory()) {
				AppUtils.showToast(this, getResources().getString(R.string.file_invalid), Toast.LENGTH_SHORT);
				return;
			}
			
			new ImportTextTask(f).execute(new String[] {""});
		}
	}
	
	@Override public void onBackPressed()
	{
		// Mode 1 skips both the rating prompt and the interstitial and returns to the login
		// screen.
		if(optionsMode == 1) exitToLogin();
		else handleBackPress();
	}
	
	public void exitToLogin()
	{
		// The main screen is reached through a static reference, and it is finished only in mode
		// 0. Any exception from finish is ignored.
		if(optionsMode == 0)
		{
			if(ShowMainScreen.activity != null) {
				try { ShowMainScreen.activity.finish(); }
				catch(Exception x) { }
			}
		}
		
		// CLEAR_TOP removes any activities above an existing ShowLoginBox in the back stack. This
		// screen then finishes itself.
		Intent intent = new Intent(this, ShowLoginBox.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        // The window feature request must come before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent myIntent = getIntent();
        // optionsMode is read before any view is set up, because every block below depends on it.
        optionsMode = myIntent.getIntExtra("optionsToDisplay", 0);
        
        setContentView(R.layout.activity_backup_restore);
        
        // The same typeface is applied to each text view and button below.
        Typeface font = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);
        
        setupAds();
                
        {
        	TextView instructionsView = (TextView)findViewById(R.id.text_instructions);
        	instructionsView.setTypeface(font);
    	}
        
        {
        	TextView optionsView = (TextView)findViewById(R.id.text_options);
        	if(optionsMode == 1) {
        		optionsView.setVisibility(View.GONE);
        	}
        	else {
        		optionsView.setTypeface(font);
        	}
    	}
    	        
        {
        	titleView = (TextView)findViewById(R.id.text_title);
        	titleView.setTypeface(font);
    	}
        
        {
        	// The save link runs action 0, which opens the backup picker with no confirmation.
        	saveButton = (TextView)findViewById(R.id.btn_backup);

        	if(optionsMode == 1) {
        		saveButton.setVisibility(View.GONE);
        	}
        	else {
        		saveButton.setTypeface(font);
        		saveButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        		saveButton.setOnClickListener(new View.OnClickListener() {
        			@Override public void onClick(View v)
        			{
        		        requestPermissionThen(0);
        			}
        		});
        	}
    	}

        {
        	// The restore link is set up in both modes and runs action 1.
        	loadButton = (TextView)findViewById(R.id.btn_restore);
        	loadButton.setTypeface(font);
        	loadButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	loadButton.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View v)
    			{
            		requestPermissionThen(1);
    			}
        	});
    	}   
        
        {
        	dropboxButton = (Button)findViewById(R.id.dropbox);
        	dropboxButton.setTypeface(font);
        	// Clicking toggles the link. When no token exists, the OAuth flow starts, and onResume
        	// updates the label when the user returns. Otherwise the stored auth result is cleared
        	// and the button goes back to its link state.
        	dropboxButton.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View v)
    			{
    				if(!isDropboxLinked()) startDropboxLink();
    				else {
    					clearDropboxResult();
    		        	dropboxButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dropbox, 0, 0, 0);
    		        	dropboxButton.setText(getString(R.string.dropbox_link));
    				}
    			}
        	});
    	}   
        
        {
        	uploadButton = (TextView)findViewById(R.id.export_dropbox);
        	if(optionsMode == 1) {
        		uploadButton.setVisibility(View.GONE);
        	}
        	else {
        		uploadButton.setTypeface(font);
        		uploadButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        		// Upload requires a Dropbox link. Without one, only a toast appears and no
        		// permission is requested.
        		uploadButton.setOnClickListener(new View.OnClickListener() {
        			@Override public void onClick(View v)
        			{
        				if(!isDropboxLinked()) AppUtils.showToast(ShowBackupRestore.this, getString(R.string.need_dlink), Toast.LENGTH_LONG);
        				else requestPermissionThen(6);
        			}
        		});
        	}
    	}
        
        {
        	// This block has no optionsMode check of its own. Download needs a Dropbox link and
        	// runs action 7.
        	downloadButton = (TextView)findViewById(R.id.import_dropbox);
        	downloadButton.setTypeface(font);
        	downloadButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	downloadButton.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View v)
    			{
    				if(!isDropboxLinked()) AppUtils.showToast(ShowBackupRestore.this, getString(R.string.need_dlink), Toast.LENGTH_LONG);
    				else requestPermissionThen(7);
    			}
        	});
    	}   
        
        if(optionsMode == 1)
        {
        	LinearLayout dropboxButtons = (LinearLayout)findViewById(R.id.dropbox_buttons);
        	dropboxButtons.setVisibility(View.GONE);
        }
        
        {
        	// View export_key is held as exportTextButton. Its action 3 confirms, then opens the
        	// text export picker (request code 2).
        	exportTextButton = (TextView)findViewById(R.id.export_key);
        	
        	if(optionsMode == 1) {
        		exportTextButton.setVisibility(View.GONE);
        	}
        	else {
        		exportTextButton.setTypeface(font);
        		exportTextButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		        exportTextButton.setOnClickListener(new View.OnClickListener() {
		        	@Override public void onClick(View v)
		        	{
		        		requestPermissionThen(3);
		        	}
		        });
    		}
        }
    
        {
        	// View import_key is held as exportXmlButton. Its action 4 confirms, then opens the
        	// XML export picker (request code 3).
        	exportXmlButton = (TextView)findViewById(R.id.import_key);
        	if(optionsMode == 1) {
        		exportXmlButton.setVisibility(View.GONE);
        	}
        	else {
        		exportXmlButton.setTypeface(font);
        		exportXmlButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        		exportXmlButton.setOnClickListener(new View.OnClickListener() {
        			@Override public void onClick(View v)
        			{
				        requestPermissionThen(4);
        			}				           
        		});
        	}
    	}
        
        {
        	// View export_json is held as importXmlButton. Its action 5 opens the XML import
        	// picker (request code 4) with no confirmation.
        	importXmlButton = (TextView)findViewById(R.id.export_json);
        	
        	if(optionsMode == 1) {
        		importXmlButton.setVisibility(View.GONE);
        	}
        	else {
        		importXmlButton.setTypeface(font);
        		importXmlButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        		importXmlButton.setOnClickListener(new View.OnClickListener() {
		        	@Override public void onClick(View v)
		        	{
		        		requestPermissionThen(5);
		        	}
    			});
    		}
        }
    
        {
        	// View import_json is held as importTextButton. Its action 8 confirms, then opens the
        	// text import picker (request code 5).
        	importTextButton = (TextView)findViewById(R.id.import_json);
        	if(optionsMode == 1) {
        		importTextButton.setVisibility(View.GONE);
        	}
        	else {
        		importTextButton.setTypeface(font);
        		importTextButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        		importTextButton.setOnClickListener(new View.OnClickListener() {
        			@Override public void onClick(View v)
        			{
				        requestPermissionThen(8);
        			}
        		});
        	}
    	}
        
        {
        	backButton = (TextView)findViewById(R.id.text_back);
        	backButton.setTypeface(font);
        	backButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        	backButton.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View v)
    			{
    				// Routing through onBackPressed gives the back link the same mode-dependent
    				// exit as the system back key.
    				onBackPressed();
    			}
        	});
    	}
    
        {
        	// onResume sets this view's click listener or hides it, depending on the premium and
        	// ad-blocking state.
        	dropboxLinkView = (TextView)findViewById(R.id.textview_dbox_link);        	
        	dropboxLinkView.setTypeface(font);
        	dropboxLinkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    	}  
        
	}
	
    /**
     * The action code doubles as the permission request code, so onRequestPermissionsResult can
     * resume the same action after the user grants access. When permission is already held, the
     * action runs immediately.
     */
    public void requestPermissionThen(int code) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        }
        else dispatchAction(code);
    }	
	
    public void handleBackPress()
    {
		// The rating dialog appears only with network access, no rating recorded, and a launch
		// count that is a multiple of the rating interval. For example, with an interval of 5,
		// launches 5, 10 and 15 prompt. Closing the dialog exits without an interstitial.
		if(isNetworkAvailable() && !AppUtils.statsData.hasRated() && AppUtils.statsData.getLaunchCount() % AppUtils.statsData.getRatingInterval() == 0 ) {
            Runnable onClose = new Runnable() {
                @Override
                public void run() {
                	exitScreen(false);
                }
            };
            new RatingDialog(this, onClose).show();
        }
        else exitScreen(true);    	
    }
    
    @Override
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is true only when an active network exists and reports itself connected or
        // connecting.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    
    /**
     * The interstitial is shown only when asked for, to non-premium users without ad blocking.
     * Closing the rating dialog exits without one.
     */
    public void exitScreen(boolean interstitial)
    {
        if(interstitial)
        {
        	if(!AppUtils.isPremium(this) && !AdManager.isAdsBlocked()) showInterstitial();
        	// finish is called straight after showInterstitial, without waiting for the ad to
        	// close.
        	finish();
        }
        else finish();    	
    }
    
	public void pickRestoreFile()
	{
		// Every picker method starts with the same readability check on external storage and stops
		// with a toast when it fails.
		if(!Environment.getExternalStorageDirectory().canRead()) {
			AppUtils.showToast(this, getResources().getString(R.string.access_denied), Toast.LENGTH_SHORT);
			return;
		}

		// Creating the directory makes sure the picker's root folder exists, even before the first
		// backup has been made.
		new File(AppUtils.databasesPath).mkdirs();
        
		Intent intent = new Intent(this, ShowFileDialog.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("type", 0);
		// Mode 0 is used by the pickers that open an existing file. Mode 1 is used by those that
		// name a new file and also pass a suggested filename.
		intent.putExtra("mode", 0);
		intent.putExtra("file_icon", R.drawable.ic_backup);
		intent.putExtra("requestcode", 0);
		intent.putExtra("extensions", AppUtils.dataExtension);
		intent.putExtra("title", getResources().getString(R.string.restore_title));
		intent.putExtra("root", AppUtils.databasesPath);

		startActivityForResult(intent, 0);		
	}
	
	public void pickSaveDefaultFile()
	{		
		if(!Environment.getExternalStorageDirectory().canRead()) {
			AppUtils.showToast(this, getResources().getString(R.string.access_denied), Toast.LENGTH_SHORT);
			return;
		}

		new File(AppUtils.databasesPath).mkdirs();
					
		Intent intent = new Intent(this, ShowFileDialog.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("type", 0);
		// The suggested name is "rps_", a timestamp and the data extension. If the user changes
		// it, onActivityResult adds the extension again when it is missing.
		intent.putExtra("filename", "rps_" + AppUtils.currentTimestamp() + AppUtils.dataExtension);
		intent.putExtra("mode", 1);
		intent.putExtra("file_icon", R.drawable.ic_backup);
		intent.putExtra("requestcode", 1);
		intent.putExtra("extensions", AppUtils.dataExtension);
		intent.putExtra("title", getResources().getString(R.string.backup_title));
		intent.putExtra("root", AppUtils.databasesPath);
		
		startActivityForResult(intent, 1);					
	}
	
	/**
	 * Opens the text export picker in exportsPath; the result arrives as request code 2.
	 */
	public void pickNewBackupFile()
	{		
		if(!Environment.getExternalStorageDirectory().canRead()) {
			AppUtils.showToast(this, getResources().getString(R.string.access_denied), Toast.LENGTH_SHORT);
			return;
		}

		new File(AppUtils.exportsPath).mkdirs();
					
		Intent intent = new Intent(this, ShowFileDialog.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("type", 0);
		intent.putExtra("filename", "rps_" + AppUtils.currentTimestamp() + AppUtils.textExtension);
		intent.putExtra("mode", 1);
		intent.putExtra("requestcode", 2);
		intent.putExtra("extensions", AppUtils.textExtension);
		intent.putExtra("title", getResources().getString(R.string.save_secondary_backup_title));
		intent.putExtra("root", AppUtils.exportsPath);
		
		startActivityForResult(intent, 2);					
	}	
	
	/**
	 * Opens the XML export picker in exportsPath; the result arrives as request code 3. It uses
	 * the same title as the text export picker.
	 */
	public void pickNewKeyFile()
	{		
		if(!Environment.getExternalStorageDirectory().canRead()) {
			AppUtils.showToast(this, getResources().getString(R.string.access_denied), Toast.LENGTH_SHORT);
			return;
		}

		new File(AppUtils.exportsPath).mkdirs();
					
		Intent intent = new Intent(this, ShowFileDialog.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("type", 0);
		intent.putExtra("filename", "rps_" + AppUtils.currentTimestamp() + AppUtils.xmlExtension);
		intent.putExtra("mode", 1);
		intent.putExtra("requestcode", 3);
		intent.putExtra("extensions", AppUtils.xmlExtension);
		intent.putExtra("title", getResources().getString(R.string.save_secondary_backup_title));
		intent.putExtra("root", AppUtils.exportsPath);
		
		startActivityForResult(intent, 3);					
	}	
	
	/**
	 * This opens text files under exportsPath. The result returns as request code 5 and is read by
	 * ImportTextTask.
	 */
	public void pickImportFile()
	{
		if(!Environment.getExternalStorageDirectory().canRead()) {
			AppUtils.showToast(this, getResources().getString(R.string.access_denied), Toast.LENGTH_SHORT);
			return;
		}
				
		new File(AppUtils.exportsPath).mkdirs();
		        
		Intent intent = new Intent(this, ShowFileDialog.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("type", 0);
		intent.putExtra("mode", 0);
		intent.putExtra("requestcode", 5);
		intent.putExtra("extensions", AppUtils.textExtension);
		intent.putExtra("title", getResources().getString(R.string.import_title));
		intent.putExtra("root", AppUtils.exportsPath);

		startActivityForResult(intent, 5);		
	}

	/**
	 * Opens the XML import picker in exportsPath; the result arrives as request code 4 and is
	 * handled by ImportKeyTask.
	 */
	public void pickXmlImportFile()
	{
		if(!Environment.getExternalStorageDirectory().canRead()) {
			AppUtils.showToast(this, getResources().getString(R.string.access_denied), Toast.LENGTH_SHORT);
			return;
		}
				
		new File(AppUtils.exportsPath).mkdirs();
		        
		Intent intent = new Intent(this, ShowFileDialog.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("type", 0);
		intent.putExtra("mode", 0);
		intent.putExtra("requestcode", 4);
		intent.putExtra("extensions", AppUtils.xmlExtension);
		intent.putExtra("title", getResources().getString(R.string.import_title));
		intent.putExtra("root", AppUtils.exportsPath);

		startActivityForResult(intent, 4);		
	}
	
	/**
	 * Writes a fresh database backup to a local temporary file, uploads it to the Dropbox root
	 * under that file's name, and deletes the local copy. Any exception is kept in error and
	 * reported in onPostExecute.
	 */
	private class DropboxUploadTask extends AsyncTask<String, Void, String>
	{
	    private DbxClientV2 client;
	    private Exception error = null;
	    
	    private File file;
	    
	    DropboxUploadTask(File f)
	    {
	    	file = f;
	    }
	   	    
		@Override
		protected String doInBackground(String... params)
		{		
			try { 

		        // The backup must be written before the upload, because the upload reads this same
		        // file.
		        AppUtils.backupDatabase(ShowBackupRestore.this, file); 

				String token = getDropboxToken();
		    	client = DropboxClientFactory.createClient(token);

		        try (FileInputStream inputStream = new FileInputStream(file))
		        {
		        	// The path "/" plus the name places the file at the root of the app's Dropbox
		        	// space. OVERWRITE replaces any earlier upload with the same name.
		        	// try-with-resources closes the stream before the delete.
		        	client.files().uploadBuilder("/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
		        }

		        file.delete();
			}	
			catch (Exception e) { e.printStackTrace(); this.error = e; }

			// The return value is not used. Success or failure is carried only by the error field.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			showProgress();
        }
		
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            try {
            	// This second delete covers the case where an exception stopped doInBackground
            	// before its own delete ran.
            	if(file.exists()) file.delete();
            }
            catch(Exception x) {}
            
            dismissProgress();

            if(error != null)
        	{
    	        AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));
        	}
            else AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.backup_complete));
        }
	}
		
	/**
	 * Checks that the remote file exists, downloads it over the local temporary file, imports it
	 * as the raw database, and deletes the local copy. The result is "OK" on success, a not-found
	 * message when the remote file is absent, or "" with error set when an exception occurs.
	 */
	private class DropboxDownloadTask extends AsyncTask<String, Void, String>
	{
	    private DbxClientV2 client;
		private Exception error;
		
		private File file;
		
		DropboxDownloadTask(File f)
		{
			file = f;
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try {

				String token = getDropboxToken();
		    	client = DropboxClientFactory.createClient(token);
		    		
		    	String fname = "/" + file.getName();
		    			    	
		    	AppUtils.logDebug("==============================="+fname);
		    	// Returning the message without setting error makes onPostExecute show it in an
		    	// info dialog instead of the failure text.
		    	if(!fileExistsInDropbox(client, fname)) return getString(R.string.import_file_not_found);
		    			    		
		        // FileOutputStream truncates any existing local file. The stream is closed before
		        // importRawDatabase reads the file.
		        try (OutputStream out = new FileOutputStream(file))
		        {
		        	client.files().download("/"+file.getName().toLowerCase()).download(out);
		        }

		        AppUtils.importRawDatabase(ShowBackupRestore.this, file);
		    		
		        file.delete();
		        
		       	return "OK";
			}	
			catch (Exception e) { e.printStackTrace(); this.error = e; }

			return "";
		}
	
		@Override
		protected void onPreExecute()
		{
			showProgress();	    	
		}
	
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dismissProgress();

            if(error != null)
        	{
    	        AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));	
        	}
        	else
        	{
        		// Only "OK" leads to the restore-complete dialog and the return to login. Any
        		// other result is shown as text.
        		if(result.equals("OK"))
        		{
	        		Runnable onOK = new Runnable() {
	                    @Override public void run()
	                    {
				    		exitToLogin();
	                    }
	    			};
	    			
	    			AppUtils.showConfirmDialog(ShowBackupRestore.this, getString(R.string.restore_complete), onOK, null, false);
        		}
        		else {
        			AppUtils.showInfoDialog(ShowBackupRestore.this, result);	
        		}
        	}
        }
	}
	
    /**
     * Writes the database backup to the file the user chose, under request code 1, and reports
     * success or failure in an info dialog.
     */
    private class SaveDefaultBackupTask extends AsyncTask<String, Void, String>
	{
    	private Exception error = null;
	    File file;
	    
	    public SaveDefaultBackupTask(File f)
	    {
	    	file = f;
	    }
	    
		@Override
		protected String doInBackground(String... params)
		{											
			try {
 
				AppUtils.backupDatabase(ShowBackupRestore.this, file);
			}
			catch (Exception e) {
				e.printStackTrace();
				error = e;
			}

			return "";
		}

		@Override
		protected void onPreExecute()
		{
			showProgress();
        }

		/**
		 * Never called, because no task in this class calls publishProgress.
		 */
		@Override
		protected void onProgressUpdate(Void... values)
        {           
 
        }
		
        protected void onPostExecute(String result)
        {
            dismissProgress();

            if(error != null)
        	{
    	        AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));
        	}
            else AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.backup_complete));
        }
	}

    /**
     * Writes a text export with AppUtils.exportCsv. It follows the same progress, error and report
     * pattern as SaveDefaultBackupTask.
     */
    private class SaveSecondaryBackupTask extends AsyncTask<String, Void, String>
	{
    	private Exception error = null;
	    File file;
	    
	    public SaveSecondaryBackupTask(File f)
	    {
	    	file = f;
	    }
	    
		@Override
		protected String doInBackground(String... params)
		{											
			try {
 
				AppUtils.exportCsv(ShowBackupRestore.this, file);
			}
			catch (Exception e) {
				e.printStackTrace();
				error = e;
			}

			return "";
		}

		@Override
		protected void onPreExecute()
		{
			showProgress();
        }

		@Override
		protected void onProgressUpdate(Void... values)
        {           
 
        }
		
        protected void onPostExecute(String result)
        {
            dismissProgress();

            if(error != null)
        	{
    	        AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));
        	}
            else AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.backup_complete));
        }
	}
    
    /**
     * Writes an XML export with AppUtils.exportXml. It follows the same progress, error and report
     * pattern.
     */
    private class SaveKeyBackupTask extends AsyncTask<String, Void, String>
	{
    	private Exception error = null;
	    File file;
	    
	    public SaveKeyBackupTask(File f)
	    {
	    	file = f;
	    }

		@Override
		protected String doInBackground(String... params)
		{											
			try {
 
				AppUtils.exportXml(ShowBackupRestore.this, file);
			}
			catch (Exception e) {
				e.printStackTrace();
				error = e;
			}

			return "";
		}

		@Override
		protected void onPreExecute()
		{
			showProgress();
        }

		@Override
		protected void onProgressUpdate(Void... values)
        {           
 
        }
		
        protected void onPostExecute(String result)
        {
            dismissProgress();

            if(error != null)
        	{
    	        AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));
        	}
            else AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.backup_complete));
        }
	}

    /**
     * Imports an XML file with AppUtils.importFromXml. On success it shows the same
     * backup_complete message as the export tasks.
     */
    private class ImportKeyTask extends AsyncTask<String, Void, String>
	{
    	private Exception error = null;
	    File file;
	    
	    public ImportKeyTask(File f)
	    {
	    	file = f;
	    }
	    
		@Override
		protected String doInBackground(String... params)
		{											
			try {
 
				AppUtils.importFromXml(ShowBackupRestore.this, file);
			}
			catch (Exception e) {
				e.printStackTrace();
				error = e;
			}

			return "";
		}

		@Override
		protected void onPreExecute()
		{
			showProgress();
        }

		@Override
		protected void onProgressUpdate(Void... values)
        {           
 
        }
		
        protected void onPostExecute(String result)
        {
            dismissProgress();

            if(error != null)
        	{
    	        AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));
        	}
            else AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.backup_complete));
        }
	}
    
    /**
     * Imports a text file with AppUtils.importCsv. Any exception becomes the operation_failed
     * dialog.
     */
    private class ImportTextTask extends AsyncTask<String, Void, String>
	{
    	private Exception error = null;
	    File file;
	    
	    public ImportTextTask(File f)
	    {
	    	file = f;
	    }
	    
		@Override
		protected String doInBackground(String... params)
		{											
			try {
 
				AppUtils.importCsv(ShowBackupRestore.this, file);
			}
			catch (Exception e) {
				e.printStackTrace();
				error = e;
			}

			return "";
		}

		@Override
		protected void onPreExecute()
		{
			showProgress();
        }

		@Override
		protected void onProgressUpdate(Void... values)
        {           
 
        }
		
        protected void onPostExecute(String result)
        {
            dismissProgress();

            if(error != null) AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.operation_failed));            	
            else AppUtils.showInfoDialog(ShowBackupRestore.this, getString(R.string.backup_complete));
        }
	}

    public void startDropboxLink()
    {    	
    	// The flag is set before leaving for the OAuth activity. It stays true until this
    	// activity's next onStart, which calls requireLogin first and then clears it.
    	AppUtils.skipLoginCheck = true; 
    	
    	try { Auth.startOAuth2Authentication(getApplicationContext(), getString(R.string.dropbox_key)); }
    	catch(Exception x) { AppUtils.showToast(this, getString(R.string.dropbox_failed), Toast.LENGTH_LONG); }
    }
	
    /**
     * All ad identifiers, URLs and the container are configured before the banner and interstitial
     * loads begin.
     */
    public void setupAds()
    {
    	setAdmobBannerIds(getResources().getStringArray(R.array.admob_banner_ids));
    	setAdmobInterstitialIds(getResources().getStringArray(R.array.admob_interstitial_ids));
    	setHouseInterstitialUrl(getResources().getString(R.string.house_interstitial_url));
    	setHouseBannerUrl(getResources().getString(R.string.house_banner_url));
    	setAdContainer1Id(R.id.frame_ad);
    	loadBannerAds();
    	loadInterstitialAds();
    }
    
    /**
     * Returns true when metadata can be fetched and false only for a path-not-found error. Any
     * other metadata error is rethrown to the caller.
     */
    public boolean fileExistsInDropbox(DbxClientV2 client, String path)
            throws DbxException {
        try {
            client.files().getMetadata(path);
            return true;
        }
        catch (GetMetadataErrorException e) {
            if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                return false;
            } else {
                throw e;
            }
        }
    }
    
	/**
	 * Left empty; nothing on this screen waits for the interstitial to load.
	 */
	@Override
	public void onInterstitialLoaded()
	{

	}

	/**
	 * Left empty; exitScreen has already called finish by the time an interstitial could close.
	 */
	@Override
	public void onInterstitialClosed()
	{

	}
	
	@Override public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
	{
        // Only the first result is checked, because one permission is requested at a time.
        // requestCode is the action code from requestPermissionThen. When the permission is
        // denied, nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) dispatchAction(requestCode);
	}
    	
	@Override
	public void onStart()
	{
		super.onStart();
		
		AppUtils.trackScreen(this, ShowBackupRestore.class.getSimpleName());
        // Login is required only in mode 0. skipLoginCheck is cleared after this call, so any skip
        // set by startDropboxLink lasts for only one onStart.
        if(optionsMode == 0) AppUtils.requireLogin(this);
        AppUtils.skipLoginCheck = false;
	}	
    
	@Override 
	public void onStop() 
	{ 
		super.onStop(); 
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();		
		
		// This runs again after the OAuth activity returns, so the button reflects the new link
		// state without a restart.
		if(isDropboxLinked())
        {
        	dropboxButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unlocked, 0, 0, 0);
        	dropboxButton.setText(getString(R.string.dbox_unlink));
        }
        else {
        	dropboxButton.setText(getString(R.string.dropbox_link));
        	dropboxButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dropbox, 0, 0, 0);
        }
		 
    	// Premium or ad-blocked users never see this link. For other users, the listener is set
    	// again on every resume and opens the premium items.
    	if(AdManager.isAdsBlocked() || AppUtils.isPremium(this)) dropboxLinkView.setVisibility(View.GONE);
       	else dropboxLinkView.setOnClickListener(new View.OnClickListener() {
 			@Override public void onClick(View v)
 			{
 				AppUtils.openPremiumItems(ShowBackupRestore.this);
 			}
     	});
	}
	
	public boolean isDropboxLinked()
	{
		// A non-null token counts as linked. If the auth library throws, a toast is shown and the
		// account is treated as not linked.
		try { return Auth.getOAuth2Token() != null; }
		catch(Exception x) {
			AppUtils.showToast(this, getString(R.string.dropbox_failed), Toast.LENGTH_LONG);
			return false;
		}
	}
		
	@Override
	public void onDestroy() { super.onDestroy(); }


}
