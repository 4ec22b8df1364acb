/*
 * Shows the stored password hint decrypted and lets the user replace it. On open it decrypts the
 * hint in AppUtils.currentSettings with AppUtils.encryptionKey through
 * CryptoUtil.decryptByVersion. OK passes the edited text to AppUtils.updatePasswordHint, shows a
 * success or failure toast and closes. Back and outside taps are disabled, so only the two buttons
 * close the dialog.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class EditSecretDialog extends Dialog {
	Activity activity;

	ImageView okButton, cancelButton;
	EditText editText;

	public EditSecretDialog(Activity a) {
		super(a);
		activity = a;
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dglg_edit_secret);
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), AppUtils.fontAssetPath);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(typeface);

		title = (TextView) findViewById(R.id.dglg_device_lang_label);
		title.setTypeface(typeface);

		title = (TextView) findViewById(R.id.dglg_device_lock_label);
		title.setTypeface(typeface);

		editText = (EditText) findViewById(R.id.dglg_edit_hint);
		editText.setTypeface(typeface);

		// Any decryption failure, including an unsupported stored version, leaves the field empty
		// instead of closing the dialog.
		try {
			String decryptedHint = CryptoUtil.decryptByVersion(AppUtils.encryptionKey, AppUtils.currentSettings.getPwdHint());
			if (decryptedHint != null) {
				if (!decryptedHint.equals(""))
					editText.setText(decryptedHint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		okButton = (ImageView) findViewById(R.id.add_edit_btn_ok);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AppUtils.updatePasswordHint(activity, editText.getText().toString());
					AppUtils.showToast(activity, activity.getString(R.string.dglg_edit_hint_ok_toast), Toast.LENGTH_LONG);
				} catch (Exception ex) {
					AppUtils.showToast(activity, activity.getString(R.string.dglg_edit_hint_cancel_toast), Toast.LENGTH_LONG);
					ex.printStackTrace();
				}
				// Dismisses whether or not the save succeeded; the toast is the only sign of
				// failure.
				dismiss();
			}
		});

		cancelButton = (ImageView) findViewById(R.id.add_edit_btn_cancel);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		try {
			// Applied after setContentView so the dialog spans the screen width instead of
			// wrapping its content.
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
