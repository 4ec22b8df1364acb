/*
 * Lists every file in the app's databases directory and lets the user restore one of them as a
 * backup. onCreate lays out the screen and fills the list through loadBackupFiles. Tapping a row
 * opens a confirmation dialog whose OK listener is handed the chosen file. restoreBackup imports a
 * file and then shows a dialog with a single OK button. The caller extra, set by the launching
 * screen, decides which screen returnToCaller goes back to.
 */
package com.ralrodex.riddler;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrodex.admanager.BaseAdActivity;

import java.io.File;
import java.util.ArrayList;

public class ShowBackupChooser extends BaseAdActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	Button backButton;
	ListView fileList;
	String caller;
	
	public ShowBackupChooser()
	{
		backButton = null;
		caller = "";
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.showbackupchooser);
		backButton = (Button)findViewById(R.id.backButtonsf);
		backButton.setOnClickListener(this);
		fileList = (ListView)findViewById(R.id.safelistlv);
		fileList.setOnItemClickListener(this);
		
		// returnToCaller compares this value against three known screen names, so a launching
		// screen is expected to pass one of them.
		caller = getIntent().getStringExtra("caller");
		
		loadBackupFiles();
	}
	
	public void loadBackupFiles()
	{
		ArrayList<File> fileArray = new ArrayList<File>();
		
		// File.list returns null when the path is not a readable directory, and the null check
		// then leaves the list empty.
		String[] filesInDirectory = new File(AppUtils.databasesPath).list();
		
		if(filesInDirectory != null)
		{
			for(int i = 0; i < filesInDirectory.length; i++)
			{
				// Each entry is rebuilt as a full path from the directory and the name that list
				// returned.
				File currentFile = new File(AppUtils.databasesPath + "//" + filesInDirectory[i]);
				fileArray.add(currentFile);
			}
		}
		
		BackupFileAdapter fileAdapter = new BackupFileAdapter(this.getApplicationContext(), R.layout.cardopener, fileArray);
		fileList.setAdapter(fileAdapter);
		
		// The back button shows only when there are no backups; when files are listed, the user
		// leaves through the system back key.
		if(fileList.getCount() == 0)
			backButton.setVisibility(View.VISIBLE);
		else
			backButton.setVisibility(View.INVISIBLE);
	}
	
	public void restoreBackup(File dataFile)
	{
		// An import failure is only printed, so the result dialog below appears whether or not the
		// restore worked.
		try { AppUtils.importRawDatabase(this, dataFile); } catch (Exception e) { e.printStackTrace(); }

		// Show a message with only the OK button
		Dialog resultDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resultDialog.setContentView(R.layout.alertdialog);

		TextView alertTitle = (TextView)resultDialog.findViewById(R.id.alerttv);
		alertTitle.setText(getString(R.string.askrestorebackuptitle));

		Button okButton = (Button)resultDialog.findViewById(R.id.alertok);
		Button cancelButton = (Button)resultDialog.findViewById(R.id.alertcancel);
		Button buyButton = (Button)resultDialog.findViewById(R.id.alertbuy);
		// Cancel and Buy are hidden here, so OK is the only way to close this dialog.
		cancelButton.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);

		okButton.setOnClickListener(new DialogDismissListener(this, resultDialog));
		resultDialog.setCancelable(false);
		resultDialog.show();
	}

	@Override
	/** Called when the back button is pressed */
	public void onBackPressed()
	{
		returnToCaller();
	}
	
	/** Returns to the calling class */
	public void returnToCaller()
	{
		Intent toCaller = null;
		// ChooseMasterPassword and LoginBox both lead to the login box. CLEAR_TOP brings back an
		// existing instance and closes any activities above it.
		if(caller.equals("ChooseMasterPassword"))
			toCaller = new Intent(this, ShowLoginBox.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		else if(caller.equals("LoginBox"))
			toCaller = new Intent(this, ShowLoginBox.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		else if(caller.equals("MainScreen"))
			toCaller = new Intent(this, ShowMainScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(toCaller);
		finish();
	}
	
	@Override
	public void onAdHidden() 
	{
		
	}
	
	/** Called when the activity is started */
	@Override
	public void onStart()
	{
		super.onStart();
		AppUtils.trackScreen(this, ShowBackupChooser.class.getSimpleName());
	}
	
	/** Called when the activity is stopped */
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/** Opens the login box */
	public void openLoginBox()
	{
		Intent openLoginBox = new Intent(this, ShowLoginBox.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(openLoginBox);
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		if(v == backButton)
			returnToCaller();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) 
	{
		// The position indexes directly into the adapter that loadBackupFiles set, so it gives the
		// tapped file.
		File dataFile = ((BackupFileAdapter)fileList.getAdapter()).getItem(position);
		
		//Ask the user to confirm the restore
		Dialog confirmDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.alertdialog);

		TextView alertTitle = (TextView)confirmDialog.findViewById(R.id.alerttv);
		alertTitle.setText(getString(R.string.askrestorebackup));

		Button okButton = (Button)confirmDialog.findViewById(R.id.alertok);
		Button cancelButton = (Button)confirmDialog.findViewById(R.id.alertcancel);
		Button buyButton = (Button)confirmDialog.findViewById(R.id.alertbuy);
		// Cancel stays visible here, unlike in the result dialog, so the user can back out before
		// the import runs.
		buyButton.setVisibility(View.GONE);

		okButton.setOnClickListener(new RestoreFileListener(this, confirmDialog, dataFile));
		cancelButton.setOnClickListener(new DialogCancelListener(this, confirmDialog));

		// Because the dialog cannot be cancelled, the back key does not close it, and the user
		// must choose OK or Cancel.
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}
}
