/*
 * Holds the chooser, the question dialog and the file chosen when the dialog was built, so a click
 * dismisses the dialog and then restores that same file.
 */
package com.ralrodex.riddler;

import android.app.Dialog;
import android.view.View;

import java.io.File;

/**
 * Confirms a restore: closes the question and restores the chosen file.
 */
class RestoreFileListener implements View.OnClickListener {
	ShowBackupChooser activity;
	Dialog dialog;
	File file;

	RestoreFileListener(ShowBackupChooser activity, Dialog dialog, File file) {
		this.activity = activity;
		this.dialog = dialog;
		this.file = file;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.restoreBackup(file);
	}
}
