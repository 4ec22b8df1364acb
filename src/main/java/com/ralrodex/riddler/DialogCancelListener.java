/*
 * A click handler that only dismisses the given dialog; nothing else on the screen changes.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Closes a dialog and leaves the screen as it is.
 */
class DialogCancelListener implements View.OnClickListener {
	Dialog dialog;

	DialogCancelListener(Activity activity, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
