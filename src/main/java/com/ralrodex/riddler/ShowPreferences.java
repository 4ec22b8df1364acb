/*
 * onCreate fills two checkboxes and two number fields from Preferences.load. Nothing is written
 * until Save, which loads again, applies the four values and calls Preferences.save before
 * finishing, so Cancel drops every edit. The password and hint links open their own screen or
 * dialog and leave this one open.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Settings: the login lock and the automatic backup, kept in preferences.dat. Also leads to the
 * master password change and the hint editor.
 */
public class ShowPreferences extends Activity implements OnClickListener {
	CheckBox lockCheck = null;
	CheckBox autoBackupCheck = null;
	EditText slotsField = null;
	EditText waitHoursField = null;
	TextView changePasswordView = null;
	TextView editHintView = null;
	TextView saveView = null;
	TextView cancelView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferences);
		AppUtils.applyTypeface(this, findViewById(android.R.id.content), AppUtils.loadTypeface(this, AppUtils.fontAssetPath));

		Preferences preferences = Preferences.load(this);
		lockCheck = (CheckBox) findViewById(R.id.pref_lock);
		lockCheck.setChecked(preferences.isLockEnabled());
		autoBackupCheck = (CheckBox) findViewById(R.id.pref_autobackup);
		autoBackupCheck.setChecked(preferences.isAutoBackupEnabled());
		slotsField = (EditText) findViewById(R.id.pref_slots);
		// Numbers are shown as plain decimal text, which readNumber parses back.
		slotsField.setText(String.valueOf(preferences.getAutoBackupSlots()));
		waitHoursField = (EditText) findViewById(R.id.pref_wait_hours);
		waitHoursField.setText(String.valueOf(preferences.getAutoBackupWaitHours()));

		changePasswordView = (TextView) findViewById(R.id.pref_change_password);
		editHintView = (TextView) findViewById(R.id.pref_edit_hint);
		saveView = (TextView) findViewById(R.id.btn_ok);
		cancelView = (TextView) findViewById(R.id.btn_cancel);
		// All four links share this listener, and onClick tells them apart by identity against
		// these fields.
		for (TextView link : new TextView[] { changePasswordView, editHintView, saveView, cancelView }) {
			link.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			link.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == changePasswordView) {
			startActivity(new Intent(this, ShowChangeMasterPassword.class));
		} else if (v == editHintView) {
			new EditSecretDialog(this).show();
		} else if (v == saveView) {
			Preferences preferences = Preferences.load(this);
			preferences.setLockEnabled(lockCheck.isChecked());
			preferences.setAutoBackupEnabled(autoBackupCheck.isChecked());
			// A bad entry falls back to the loaded value, so that value is stored unchanged.
			preferences.setAutoBackupSlots(readNumber(slotsField, preferences.getAutoBackupSlots()));
			preferences.setAutoBackupWaitHours(readNumber(waitHoursField, preferences.getAutoBackupWaitHours()));
			// save receives only the context, after the setters have changed the loaded object.
			Preferences.save(this);
			finish();
		} else if (v == cancelView) {
			finish();
		}
	}

	// a field that holds no whole number of at least 1 keeps the current value
	private int readNumber(EditText field, int current) {
		// " 7 " gives 7 after the trim; "0" and "-3" keep the current value; "abc", or a number
		// too large for an int, throws and also keeps it.
		try {
			int value = Integer.parseInt(field.getText().toString().trim());
			return value > 0 ? value : current;
		} catch (NumberFormatException e) {
			return current;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AppUtils.trackScreen(this, ShowPreferences.class.getSimpleName());
		// Called on every start, as the notepad does.
		AppUtils.requireLogin(this);
	}
}
