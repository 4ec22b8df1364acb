/*
 * A click handler for the restore report: the dialog is dismissed first, then the chooser's
 * openLoginBox runs.
 */
package com.ralrodex.riddler;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the restore report and goes to the login box, where the restored database is opened.
 */
class DialogDismissListener implements View.OnClickListener {
	ShowBackupChooser activity;
	Dialog dialog;

	DialogDismissListener(ShowBackupChooser activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.openLoginBox();
	}
}
