package com.ralrodex.riddler;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;

/** J11: databases written by older versions are re-encrypted when the main screen opens. */
public class VaultMigrationTest extends VaultTestCase {

	/** Writes settings, two items and the notes as the version with the given osVersion did. */
	static void olderVault(int osVersion) throws Exception {
		SQLiteDatabase db = database();
		ContentValues settings = new ContentValues();
		settings.put("_id", 1);
		settings.put("salt", "5e1");
		settings.put("pwd", AppUtils.hashPassword(PASSWORD, "5e1"));
		settings.put("pwd_hint", older(osVersion, AppUtils.encryptionKey, HINT));
		settings.put("app_version", "1.9");
		settings.put("os_version", osVersion);
		db.insert("settings", null, settings);
		String[][] items = { { "Mail", "alice", "pw1", "https://mail.example.org", "work", "a2c" }, { "Bank", "bob", "pw2", "", "", "f07" } };
		for (String[] item : items) {
			ContentValues values = new ContentValues();
			String key = PASSWORD + item[5];
			for (int i = 0; i < 5; i++)
				values.put(ItemColumns.itemColumns[i + 1], older(osVersion, key, item[i]));
			values.put("salt", item[5]);
			values.put("category", 0);
			db.insert("items", null, values);
		}
		DataAccess.saveNotes(db, older(osVersion, PASSWORD, "my notes"));
		db.close();
	}

	static String older(int osVersion, String key, String text) throws Exception {
		return osVersion < 28 ? CryptoUtil.encryptLegacy(key, text) : CryptoUtil.encryptWithIv(key, text);
	}

	@Test
	public void seededAesDatabaseIsReencryptedWhenTheListOpens() throws Exception {
		olderVault(27);
		Intent next = launch();
		assertEquals(ShowLoginBox.class.getName(), next.getComponent().getClassName());
		ShowLoginBox login = start(ShowLoginBox.class, next);
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		ShowMainScreen main = follow(login, ShowMainScreen.class);
		assertEquals(Arrays.asList("Bank", "Mail"), rows(main));
		assertMigrated();
	}

	@Test
	public void pbkdf2DatabaseIsReencryptedWhenTheListOpens() throws Exception {
		olderVault(28);
		assertEquals(Arrays.asList("Bank", "Mail"), rows(login(PASSWORD)));
		assertMigrated();
	}

	/** After the migration the database is at osVersion 30 and a new start reads it all back. */
	void assertMigrated() throws Exception {
		assertEquals("30", row("select os_version from settings").get(0));
		AppUtils.currentSettings = null;
		assertEquals(Arrays.asList("Bank", "Mail"), rows(login(PASSWORD)));
		SQLiteDatabase db = database();
		PasswordItem mail = DataAccess.loadItem(db, 1);
		db.close();
		assertEquals(Arrays.asList("Mail", "alice", "pw1", "https://mail.example.org", "work"),
				Arrays.asList(mail.getName(), mail.getUid(), mail.getPwd(), mail.getUrl(), mail.getNotes()));
		assertEquals("my notes", text(start(ShowNotepad.class).findViewById(R.id.note)));
		click(start(ShowLoginBox.class).findViewById(R.id.pwd_hint));
		assertEquals(HINT, dialogText());
	}
}
