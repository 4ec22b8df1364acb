/*
 * Writes settings, items and notes straight into the database in the formats of older app
 * versions, then logs in as a user would. It checks that the list, one item's five fields, the
 * notepad and the password hint all read back correctly. assertMigrated also requires os_version
 * 30 in the settings row. It then checks that a second login, with the cached settings dropped,
 * still decrypts everything, which shows the data was rewritten and not only read.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Databases written by older versions are re-encrypted when the main screen opens. */
public class VaultMigrationTest extends VaultTestCase {

	/** Writes settings, two items and the notes as the version with osVersion 28 did. */
	static void olderVault() throws Exception {
		SQLiteDatabase db = database();
		// The hint is encrypted with the app's fixed key, not the password, and the login screen
		// shows it before any password is entered.
		olderSettings(db, 28, CryptoUtil.encryptWithIv(AppUtils.encryptionKey, HINT));
		String[][] items = { { "Mail", "alice", "pw1", "https://mail.example.org", "work", "a2c" }, { "Bank", "bob", "pw2", "", "", "f07" } };
		for (String[] item : items) {
			String[] encrypted = new String[5];
			for (int i = 0; i < 5; i++)
				encrypted[i] = CryptoUtil.encryptWithIv(PASSWORD + item[5], item[i]);
			olderItem(db, encrypted, item[5]);
		}
		DataAccess.saveNotes(db, CryptoUtil.encryptWithIv(PASSWORD, "my notes"));
		db.close();
	}

	static void olderSettings(SQLiteDatabase db, int osVersion, String hint) throws Exception {
		ContentValues settings = new ContentValues();
		settings.put("_id", 1);
		settings.put("salt", "5e1");
		settings.put("pwd", AppUtils.hashPassword(PASSWORD, "5e1"));
		settings.put("pwd_hint", hint);
		settings.put("app_version", "1.9");
		settings.put("os_version", osVersion);
		db.insert("settings", null, settings);
	}

	static void olderItem(SQLiteDatabase db, String[] encrypted, String salt) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < 5; i++)
			values.put(ItemColumns.itemColumns[i + 1], encrypted[i]);
		values.put("salt", salt);
		values.put("category", 0);
		db.insert("items", null, values);
	}

	/**
	 * The hex that a device of the seeded-AES format stored (its SHA1PRNG keyed by "secret1abc",
	 * "secret1" and "RIDDLERPS"): name, user name and three empty fields, the notes and the hint.
	 */
	@Test
	public void seededAesDatabaseIsReencryptedWhenTheListOpens() throws Exception {
		SQLiteDatabase db = database();
		olderSettings(db, 27, "94EE7E301CEB6F19CC14E8CAF786F05C");
		String empty = "2BF3B35D05EF6FE654CB94C25EC05093";
		olderItem(db, new String[] { "D562B431B6BE0AC191599E6342B83EC3", "668B3D237C3AA50B3EC9E846C035E6D5", empty, empty, empty }, "abc");
		DataAccess.saveNotes(db, "878B00BCDB6BDD418C59056001852E88");
		db.close();
		// At os_version 27, the splash must still send this older database to the login screen.
		Intent next = launch();
		assertEquals(ShowLoginBox.class.getName(), next.getComponent().getClassName());
		ShowLoginBox login = start(ShowLoginBox.class, next);
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		ShowMainScreen main = follow(login, ShowMainScreen.class);
		assertEquals(Arrays.asList("Gym locker"), rows(main));
		assertMigrated(Arrays.asList("Gym locker"), Arrays.asList("Gym locker", "kim.lee", "", "", ""), "alarm code 1357", "my first bike");
	}

	@Test
	public void pbkdf2DatabaseIsReencryptedWhenTheListOpens() throws Exception {
		olderVault();
		assertEquals(Arrays.asList("Bank", "Mail"), rows(login(PASSWORD)));
		assertMigrated(Arrays.asList("Bank", "Mail"), Arrays.asList("Mail", "alice", "pw1", "https://mail.example.org", "work"), "my notes", HINT);
	}

	/** After the migration the database is at osVersion 30 and a new start reads it all back. */
	void assertMigrated(List<String> names, List<String> firstItem, String notes, String hint) throws Exception {
		assertEquals("30", row("select os_version from settings").get(0));
		// Dropping the cached settings makes the next login read the settings row again, now in
		// its migrated form.
		AppUtils.currentSettings = null;
		assertEquals(names, rows(login(PASSWORD)));
		SQLiteDatabase db = database();
		// Id 1 is the first item olderItem inserted: Mail, or the single item of the seeded-AES
		// test.
		PasswordItem item = DataAccess.loadItem(db, 1);
		db.close();
		assertEquals(firstItem, Arrays.asList(item.getName(), item.getUid(), item.getPwd(), item.getUrl(), item.getNotes()));
		assertEquals(notes, text(start(ShowNotepad.class).findViewById(R.id.note)));
		click(start(ShowLoginBox.class).findViewById(R.id.pwd_hint));
		assertEquals(hint, dialogText());
	}
}
