/*
 * onCreate opens the database, decrypts the stored notes with the in-memory master password, fills
 * the field, and closes the database in finally. Save encrypts the field's text, stores it and
 * finishes; Cancel only finishes. Each step opens its own DatabaseHelper connection instead of
 * holding one.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The notepad: one free text, stored encrypted with the master password in the notepad table.
 */
public class ShowNotepad extends Activity implements OnClickListener {
	EditText notesField = null;
	TextView saveView = null;
	TextView cancelView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notepad);

		Typeface typeface = AppUtils.loadTypeface(this, AppUtils.fontAssetPath);
		((TextView) findViewById(R.id.title)).setTypeface(typeface);
		notesField = (EditText) findViewById(R.id.note);
		notesField.setTypeface(typeface);
		saveView = (TextView) findViewById(R.id.btn_ok);
		saveView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		saveView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.btn_cancel);
		cancelView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		cancelView.setOnClickListener(this);

		SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
		try {
			// Every exception is swallowed, so a failed load or decryption leaves the field empty.
			notesField.setText(CryptoUtil.decryptByVersion(AppUtils.currentSettings.getPassword(), DataAccess.loadNotes(db)));
		} catch (Exception e) {
			// no notes saved yet
		} finally {
			db.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == saveView) {
			AppUtils.trackEvent(this, "Save", "Notes Saved");
			SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
			try {
				DataAccess.saveNotes(db, CryptoUtil.encryptByVersion(AppUtils.currentSettings.getPassword(), notesField.getText().toString()));
				AppUtils.showToast(this, getString(R.string.notes_saved), Toast.LENGTH_SHORT);
				// Finishes only after the save and the toast, so a failure keeps the screen and
				// its text open.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showInfoDialog(this, getString(R.string.operation_failed));
			} finally {
				db.close();
			}
		} else if (v == cancelView) {
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AppUtils.trackScreen(this, ShowNotepad.class.getSimpleName());
		// Called on every start, not only the first.
		AppUtils.requireLogin(this);
	}
}
