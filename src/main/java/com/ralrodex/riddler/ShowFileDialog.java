/*
 * Shows a directory browser for picking a file or folder and returns the choice to the calling
 * activity through setResult. onCreate reads its options from intent extras, then populateList
 * fills the list for the start directory. onItemClick moves into directories and records a
 * selection. In mode 0 the chosen absolute path is returned; in other modes the current directory
 * joined with the typed name is returned. OK uses the "requestcode" extra as the result code,
 * while cancel uses resultCode with an empty filename.
 */
package com.ralrodex.riddler;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.AdSupportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

public class ShowFileDialog extends AdSupportActivity implements OnItemClickListener, OnClickListener {
	
	Button okButton = null; 
	Button cancelButton = null;
	ListView fileListView = null;
	String caller = "";
	TextView pathLabel = null;
	EditText filenameField = null;
	/**
	 * resultCode stays 0 and is the code sent on cancel. requestCode starts from it and is
	 * replaced by the "requestcode" extra.
	 */
	int resultCode = 0;
	int requestCode = resultCode;
	TextView backButton;
	/**
	 * When true, the start directory gets no ".." entry. Since other entries are children,
	 * browsing can never go above it.
	 */
	boolean locked = false;
	int defaultFileIcon = R.drawable.file_icon;
	int defaultDirIcon = R.drawable.folder_icon;
	int fileIcon = defaultFileIcon;
	int dirIcon = defaultDirIcon;
	/**
	 * With 0, files are listed, filtered by extension and selectable. With 1, only directories are
	 * listed and selectable.
	 */
	int fileType = 0;
	/**
	 * Mode 0 returns the clicked item's path; other values return currentDir plus the typed name.
	 */
	int mode = 0;
	/**
	 * When null, every file name is accepted.
	 */
	String[] extensions = null;
	/**
	 * Absolute path of the last qualifying item clicked. It is returned on OK in mode 0 and stays
	 * empty if nothing was picked.
	 */
	String selectedPath = "";
	String saveLabel = "Save";
	String loadLabel = "Load";
	File currentDir = null;
	File rootDir = null;
	
	/**
	 * Lists directories first, then files, each group sorted by name ignoring case. A ".." entry
	 * is added whenever a parent exists, except at the root directory when locked.
	 */
	public void populateList(FileEntry dirEntry) {
		ArrayList<Object> fileList = new ArrayList<Object>();
		// listFiles returns null for a non-directory or an unreadable directory, and the null
		// check below treats that as an empty listing.
		File[] fileArray = dirEntry.getFile().listFiles();
		// currentDir tracks the directory on screen; OK in save mode builds the returned path from
		// it.
		this.currentDir = dirEntry.getFile();
		if (dirEntry.getFile().isDirectory()) {
			pathLabel.setText(dirEntry.getFile().getPath());
		}
		if (dirEntry.getFile().getParentFile() != null) {
			if (!locked || !dirEntry.getFile().equals(rootDir)) {
				fileList.add(new FileEntry("..", dirEntry.getFile().getParentFile(), dirIcon));
			}
		}
		if (fileArray != null) {
			// Every directory sorts before every file. Two directories, or two files, compare by
			// name ignoring case, so "b.txt" comes before "C.txt".
			Arrays.sort(fileArray, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					if (f1.isDirectory() && f2.isFile()) {
						return -1;
					}
					if (f2.isDirectory() && f1.isFile()) {
						return 1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});
			for (int i=0; i<fileArray.length; i++) {
				if (fileArray[i].isDirectory()) {
					fileList.add(new FileEntry(fileArray[i].getName(), fileArray[i], dirIcon));
				} else if ((fileType == 0) && (matchesExtension(fileArray[i].getName()))) {
					fileList.add(new FileEntry(fileArray[i].getName(), fileArray[i], fileIcon));
				}
			}
		}
		FileListAdapter fileListAdapter =
			new FileListAdapter(getApplicationContext(), R.layout.file_item, fileList);
		fileListView.setAdapter(fileListAdapter);
	}
	
	/**
	 * Case-sensitive suffix test. With extensions {".db"}, "a.db" passes but "a.DB" and "a.txt" do
	 * not, and a zero-length array rejects every name.
	 */
	public boolean matchesExtension(String filename) {
		if (extensions == null)
			return true;
		for (int i=0; i<extensions.length; i++) {
			if (filename.endsWith(extensions[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Splits on commas. StringTokenizer drops empty tokens but keeps spaces, so "a,,b" gives two
	 * entries and " b" keeps its leading space. An empty string yields an empty array, which hides
	 * every file.
	 */
	public void setExtensions(String extensionString) {
		StringTokenizer st = new StringTokenizer(extensionString, ",");
		try {
			extensions = new String[st.countTokens()];
			int counter = 0;
			while (st.hasMoreTokens()) {
				extensions[counter] = st.nextToken();
				counter++;
			}
		} catch (Exception e) {
			extensions = null;
		}
	}
	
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
	 * Shows an interstitial on every cancel for users without premium and without blocked ads,
	 * then returns resultCode with an empty filename.
	 */
	public void cancelAndFinish() {
		if (!AppUtils.isPremium(ShowFileDialog.this) && !AdManager.isAdsBlocked()) {
			showInterstitial();
		}
		Intent intent = new Intent();
		intent.putExtra("filename", "");
		setResult(resultCode, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		selectedPath = "";
		cancelAndFinish();
	}
	
	@Override
	public void onClick(View v) {
		if (v == okButton) {
			Intent intent = new Intent();
			// Mode 0 may return an empty path if no item was clicked. The caller extra is echoed
			// only when one was passed in.
			if (mode == 0) {
				intent.putExtra("filename", selectedPath);
				if (!caller.equals("")) {
					intent.putExtra("caller", caller);
				}
			} else {
				// With currentDir /x/y and typed name out.csv, this returns /x/y/out.csv.
				intent.putExtra("filename", currentDir.getAbsolutePath() + "/" + filenameField.getText());
				if (!caller.equals("")) {
					intent.putExtra("caller", caller);
				}
			}
			setResult(requestCode, intent);
			finish();
		} else if ((v == cancelButton) || (v == backButton)) {
			cancelAndFinish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_dialog);
		
		setupAds();
        
		Typeface typeface = AppUtils.loadTypeface(ShowFileDialog.this, AppUtils.fontAssetPath);
		
		TextView pathTextView = (TextView) findViewById(R.id.label1);
		pathTextView.setTypeface(typeface);
		backButton = (TextView) findViewById(R.id.btn_cancel);
		backButton.setOnClickListener(this);
		backButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		backButton.setTypeface(typeface);
		// Falls back to resultCode, which is zero, when the extra is missing.
		requestCode = getIntent().getIntExtra("requestcode", resultCode);
		mode = getIntent().getIntExtra("mode", 0);
		fileIcon = getIntent().getIntExtra("file_icon", defaultFileIcon);
		dirIcon = getIntent().getIntExtra("dir_icon", defaultDirIcon);
		fileType = getIntent().getIntExtra("type", 0);
		caller = getIntent().getStringExtra("caller");
		if (caller == null) {
			caller = "";
		}
		// The start directory is external storage unless the "root" extra names an existing
		// directory.
		currentDir = Environment.getExternalStorageDirectory();
		
		String lockString = getIntent().getStringExtra("locked");
		// Any non-empty "locked" value turns locking on.
		if ((lockString != null) && (!lockString.equals(""))) {
			locked = true;
		}
		
		String rootString = getIntent().getStringExtra("root");
		if (rootString != null) {
			File tmpDir = new File(rootString);
			if (tmpDir.exists() && tmpDir.isDirectory()) {
				currentDir = tmpDir;
			}
		}
		
		String titleString = getIntent().getStringExtra("title");
		if (titleString == null) {
			titleString = mode == 0 ? loadLabel : saveLabel;
		}
		TextView titleTextView = (TextView) findViewById(R.id.label_dialog);
		titleTextView.setText(titleString);
		titleTextView.setTypeface(typeface);

		String extensionString = getIntent().getStringExtra("extensions");
		if (extensionString != null) {
			setExtensions(extensionString);
		}
		
		filenameField = (EditText) findViewById(R.id.filepath);
		filenameField.setTypeface(typeface);
		String fn = getIntent().getStringExtra("filename"); 
		if (mode == 1) {
			filenameField.setCursorVisible(true);
		}
		if ((mode == 1) && (fn != null)) {
			filenameField.setText(fn);
		}
		// Without a key listener the field cannot be typed into, so in mode 0 it only displays the
		// clicked item's name.
		if (mode == 0) {
			filenameField.setKeyListener(null);
		}
		
		if (mode == 0) {
			filenameField.setKeyListener(null);
		}
		if (mode == 1) {
			// Rejects a whole insertion if any character in it is not a letter, digit, '.', '_' or
			// '-'. Returning "" drops the inserted text and null keeps it, so pasting "my file"
			// inserts nothing because of the space.
			filenameField.setFilters(new InputFilter[] { new InputFilter() {  
		    	public CharSequence filter(CharSequence source, int start, int end, 
		    	Spanned dest, int dstart, int dend) { 
		    		for (int i = start; i < end; i++) {
		    			if (!Character.isLetterOrDigit(source.charAt(i)) && 
		    				(source.charAt(i) != '.') &&
		    				(source.charAt(i) != '_') &&
		    				(source.charAt(i) != '-')) { 
		    				return "";
		    			}
		    		}
		    		return null;
		    	} 
		    } });
		}
		pathLabel = (TextView) findViewById(R.id.path_absolute);
		pathLabel.setTypeface(typeface);
		fileListView = (ListView) findViewById(R.id.file_list);
		fileListView.setOnItemClickListener(this);
        
        okButton = (Button) findViewById(R.id.btn_select);
        okButton.setOnClickListener(this);
        okButton.setTypeface(typeface);
        cancelButton = (Button) findViewById(R.id.btn_close);
        cancelButton.setOnClickListener(this);
        cancelButton.setTypeface(typeface);
		
		// Assigned after the root extra is applied, so locking applies to the chosen start
		// directory.
		rootDir = currentDir;
		populateList(new FileEntry(currentDir.getName(), currentDir, dirIcon));
	}

	@Override
	public void onInterstitialClosed() {
		
	}

	@Override
	public void onInterstitialLoaded() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Entries come from the current adapter, including the ".." entry that points at the
		// parent.
		FileEntry fe = (FileEntry)((FileListAdapter) fileListView.getAdapter()).getItem(position);
		// Clicking a directory moves into it, and the selection logic below still runs for the
		// same click.
		if (fe.getFile().isDirectory()) {
			populateList(fe);
		}
		// In directory mode the clicked folder, including "..", becomes the selection. In file
		// mode only files do, with the field showing just the name and selectedPath holding the
		// full path.
		if (fileType == 1) {
			if (fe.getFile().isDirectory()) {
				filenameField.setText(fe.getFile().getAbsolutePath());
				selectedPath = fe.getFile().getAbsolutePath();
			}
		} else if (fileType == 0) {
			if (fe.getFile().isFile()) {
				filenameField.setText(fe.getFile().getName());
				selectedPath = fe.getFile().getAbsolutePath();
			}
		}
	}
	
	/**
	 * AppUtils.requireLogin runs on every start, as in the edit screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AppUtils.trackScreen(ShowFileDialog.this, ShowFileDialog.class.getSimpleName());
		AppUtils.requireLogin(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
