/*
 * Base for the vault tests. It drives the launcher, first-run and login screens to reach the main
 * list, and opens the app's database directly so tests can seed rows or read what the screens
 * stored. Each database() call opens a new helper connection, which its caller must close, as row
 * does in its finally block.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers shared by the vault tests: the launcher, the login and direct looks into the database. */
abstract class VaultTestCase extends RiddlerTestCase {
	static final String PASSWORD = "secret1";
	static final String HINT = "first pet";

	/** Starts the launcher activity and returns what its splash opens after its two seconds. */
	Intent launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(ShowSplashScreen.class, launch).setup().get();
		Intent next = null;
		// Polls up to 60 times at 50 ms, three seconds in all, because the splash starts its next
		// screen only after a delay. getNextStartedActivity returns null until then.
		for (int i = 0; i < 60 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash screen opened nothing", next);
		return next;
	}

	/** A vault with the master password made on the first-run screen, opened on a later start. */
	ShowMainScreen unlocked() {
		vault(HINT);
		return login(PASSWORD);
	}

	/** Makes the master password on the first-run screen and forgets the screens that opened. */
	void vault(String hint) {
		createVault(PASSWORD, hint);
		// Clears the screens that first-run opened, so a later look at started activities sees
		// only what the test itself starts.
		shadowOf(app).clearNextStartedActivities();
	}

	/** Enters the password on the login screen, as a later start shows it, and follows to the list. */
	ShowMainScreen login(String password) {
		ShowLoginBox login = start(ShowLoginBox.class);
		type(login, R.id.login_password, password);
		click(login.findViewById(R.id.login_button));
		return follow(login, ShowMainScreen.class);
	}

	static SQLiteDatabase database() {
		return new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** The first row of a query on the app's database, as strings. */
	static List<String> row(String sql) {
		SQLiteDatabase db = database();
		try (Cursor c = db.rawQuery(sql, null)) {
			List<String> values = new ArrayList<String>();
			// No result row gives an empty list. Every column is read as a string, so counts and
			// numbers compare as text, such as "2" or "30".
			if (c.moveToFirst())
				for (int i = 0; i < c.getColumnCount(); i++) values.add(c.getString(i));
			return values;
		} finally {
			db.close();
		}
	}

	/** The names the list shows, in order. */
	static List<String> rows(ShowMainScreen main) {
		ListView list = (ListView) main.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row from the adapter instead of reading laid-out children, so off-screen
			// rows count too, and the filter in force alone decides the list.
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_name);
			names.add(name.getText().toString());
		}
		return names;
	}

	static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
