/*
 * Drives ShowBackupChooser through its caller extra, which decides where Back returns to. One test
 * confirms a restore from a copied database, then logs in and sees only the items saved in that
 * copy. Another cancels the confirmation over an invalid file and checks the database is
 * untouched. It then follows the back routes for each caller, including one with an empty folder.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** ShowBackupChooser, started directly as no screen of this version opens it. */
public class BackupChooserTest extends BackupTest {

	/**
	 * Starts the chooser with the given name in its caller extra.
	 */
	ShowBackupChooser chooser(String caller) {
		return start(ShowBackupChooser.class, new Intent(app, ShowBackupChooser.class).putExtra("caller", caller));
	}

	/** Clicks the row that shows the given file. */
	static void clickRow(ShowBackupChooser chooser, File file) {
		// Each row view is built from the adapter and matched on a slash plus the file name. This
		// keeps a file such as xsaved.dat from matching saved.dat.
		ListView list = (ListView) chooser.findViewById(R.id.safelistlv);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row).getText().toString().endsWith("/" + file.getName())) {
				// The click goes through the list so its item listener runs; idle then lets the
				// dialog it opens appear.
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		// Fails the test when no row matches, rather than silently clicking nothing.
		throw new AssertionError("no row " + file.getName());
	}

	/**
	 * Clicks a button in the most recently shown dialog.
	 */
	static void clickDialog(int buttonId) {
		click(latestDialog().findViewById(buttonId));
	}

	/**
	 * Reads the alert text view of the most recently shown dialog.
	 */
	static String dialogTitle() {
		return ((TextView) latestDialog().findViewById(R.id.alerttv)).getText().toString();
	}

	@Test
	public void choosingABackupRestoresItAfterConfirmingAndOpensLogin() throws Exception {
		createVault(PASSWORD, "");
		insert("Mail", "me", "pw1", "", "", 0, AppUtils.currentUnixTime());
		File saved = new File(AppUtils.databasesPath, "saved.dat");
		// saved.dat holds only Mail, and Bank is added after the copy. Seeing only Mail after
		// login therefore proves the restore replaced the live database.
		Files.copy(database().toPath(), saved.toPath());
		insert("Bank", "you", "pw2", "", "", 3, AppUtils.currentUnixTime());

		ShowBackupChooser chooser = chooser("MainScreen");
		assertEquals(View.INVISIBLE, chooser.findViewById(R.id.backButtonsf).getVisibility());
		clickRow(chooser, saved);
		assertEquals("Restore this backup?", dialogTitle());
		clickDialog(R.id.alertok);
		assertEquals("The backup has been restored.", dialogTitle());
		clickDialog(R.id.alertok);
		ShowLoginBox login = follow(chooser, ShowLoginBox.class);
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		assertEquals(Arrays.asList("Mail"), names(follow(login, ShowMainScreen.class)));
	}

	@Test
	public void cancelKeepsTheDataAndBackReturnsToTheCaller() throws Exception {
		createVault(PASSWORD, "");
		File saved = new File(AppUtils.databasesPath, "saved.dat");
		// A file that is not a database still gets a row, so cancel can be tested without any
		// restore being possible.
		write(saved, "not a database");
		byte[] before = Files.readAllBytes(database().toPath());
		ShowBackupChooser chooser = chooser("LoginBox");
		clickRow(chooser, saved);
		clickDialog(R.id.alertcancel);
		assertFalse(latestDialog().isShowing());
		assertArrayEquals(before, Files.readAllBytes(database().toPath()));
		// Both the LoginBox and ChooseMasterPassword callers return to the login screen on Back.
		chooser.onBackPressed();
		assertTrue(chooser.isFinishing());
		assertEquals(ShowLoginBox.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		chooser = chooser("ChooseMasterPassword");
		chooser.onBackPressed();
		assertEquals(ShowLoginBox.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

		// With every file removed, the list is empty, and the back button for the MainScreen
		// caller returns to the main screen.
		for (File f : new File(AppUtils.databasesPath).listFiles()) f.delete();
		chooser = chooser("MainScreen");
		assertEquals(0, ((ListView) chooser.findViewById(R.id.safelistlv)).getCount());
		click(chooser.findViewById(R.id.backButtonsf));
		assertTrue(chooser.isFinishing());
		assertEquals(ShowMainScreen.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}
}
