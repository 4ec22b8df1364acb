/*
 * Helpers for the backup and restore tests. A @Before step points AppUtils' database, temp and
 * exports paths at one RiddlerPS folder on external storage. The other helpers walk the backup
 * screen into the file dialog, usually in the order openBackupRestore, pick, clickRow, then ok or
 * answer. The file dialog is started as its own activity, so its result only reaches the backup
 * screen when answer replays it. items and notes read the database back through DataAccess,
 * opening and closing their own connection on each call.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

/**
 * The user's way through ShowBackupRestore and ShowFileDialog, shared by the Backup*Test classes.
 */
public abstract class BackupTest extends RiddlerTestCase {
	/**
	 * Shared master password for the subclasses' vaults; nothing in this class reads it.
	 */
	static final String PASSWORD = "secret1";

	@Before
	public void setUpStorage() {
		// Started from the launcher, whose splash screen clears the pending login check
		AppUtils.loginCheckPending = false;
		// A process computes these once from its external storage; every test has a new one
		String root = Environment.getExternalStorageDirectory() + "/RiddlerPS";
		// All three folders hang off one root, so a file seeded with write() under them sits where
		// the app's paths point for this test.
		AppUtils.databasesPath = root + "/databases";
		AppUtils.tempPath = root + "/temp";
		AppUtils.exportsPath = root + "/exports";
	}

	/** Every item as the app reads it back, decrypted with the master password. */
	List<PasswordItem> items() throws Exception {
		// A new helper and connection on each call, closed in finally, so no connection outlives
		// the read even when searchItems throws.
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		try {
			return DataAccess.searchItems(db, "", "");
		} finally {
			db.close();
		}
	}

	String notes() throws Exception {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		try {
			// The key is the password held in AppUtils.currentSettings, which setUpHost sets to
			// null. This works only after a login or createVault has filled it; before that
			// getPassword() is called on null and throws.
			return CryptoUtil.decryptByVersion(AppUtils.currentSettings.getPassword(), DataAccess.loadNotes(db));
		} finally {
			db.close();
		}
	}

	/** The names in the main screen's list. */
	static List<String> names(ShowMainScreen main) {
		// Keeps the adapter's order, so tests can compare against the order the screen shows.
		return names(main.adapter.getItems());
	}

	static List<String> names(List<PasswordItem> items) {
		List<String> names = new ArrayList<String>();
		for (PasswordItem item : items) names.add(item.getName());
		return names;
	}

	ShowBackupRestore openBackupRestore(ShowMainScreen main) {
		click(main.findViewById(R.id.backupbutton));
		// follow asserts that the main screen recorded a start of ShowBackupRestore and then
		// builds that screen from the recorded intent.
		return follow(main, ShowBackupRestore.class);
	}

	/** Clicks a button of the backup screen, confirms when asked, and opens the file dialog. */
	ShowFileDialog pick(ShowBackupRestore screen, int buttonId, boolean confirm) {
		click(screen.findViewById(buttonId));
		// With confirm set, the button is expected to raise a confirm dialog first. Accepting it
		// comes before follow reads the started intent.
		if (confirm) confirmDialog();
		return follow(screen, ShowFileDialog.class);
	}

	/** Clicks the list row of the file dialog that shows the given name. */
	static void clickRow(ShowFileDialog dialog, String name) {
		ListView list = (ListView) dialog.findViewById(R.id.file_list);
		// Rows are matched by FileEntry name, and the first match wins. If the loop ends with no
		// match, fail stops the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileEntry) list.getAdapter().getItem(i)).getName().equals(name)) {
				// Passes only the position, with no row view and id 0. idle then runs whatever the
				// click posted.
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		fail("no row " + name);
	}

	/** Clicks a button of the file dialog and hands its result back to the backup screen. */
	static void answer(ShowBackupRestore screen, ShowFileDialog dialog, int buttonId) {
		click(dialog.findViewById(buttonId));
		// A button that does not finish the dialog fails here, before any result is delivered.
		assertEquals(true, dialog.isFinishing());
		// Robolectric does not route a finished activity's result to its caller. The dialog's
		// result code and intent are replayed into the backup screen, with the dialog's own intent
		// identifying the request.
		shadowOf(screen).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle();
	}

	static void ok(ShowBackupRestore screen, ShowFileDialog dialog) {
		answer(screen, dialog, R.id.btn_select);
	}

	static String read(File f) throws Exception {
		// Reads and writes both use UTF-8, so read returns exactly the text that write stored.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File f, String text) throws Exception {
		// Creates any missing parent folders, so a test can seed a file before the app has made
		// its folder.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	File database() {
		// The app's SQLite file. RiddlerTestCase links the folder that holds it into the
		// device-style data path.
		return app.getDatabasePath("theriddler.dat");
	}
}
