/*
 * Tests backing the database up to a named file and restoring from one through ShowBackupRestore
 * and the file dialog. It also checks the dialog's locked root and the restore-only layout reached
 * from login. Each flow follows the same order: pick opens the dialog from a button, the test
 * types a name or clicks a row, and ok hands the choice back to the screen, whose result dialog is
 * then read.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Backup to a file and restore from it through ShowBackupRestore and ShowFileDialog. */
public class BackupFileTest extends BackupTest {

	@Test
	public void backupThenRestoreBringsTheSavedItemsBackAfterLogin() throws Exception {
		ShowMainScreen main = createVault(PASSWORD, "");
		// Mail is saved in mine.dat and Bank is added afterwards, so seeing only Mail after login
		// proves the restore replaced the database.
		insert("Mail", "me", "pw1", "", "", 1, AppUtils.currentUnixTime());
		ShowBackupRestore screen = openBackupRestore(main);
		// The false argument opens the file dialog with no prior confirmation.
		ShowFileDialog save = pick(screen, R.id.btn_backup, false);
		type(save, R.id.filepath, "mine");
		ok(screen, save);
		assertEquals("Backup complete.", dialogText());
		// The typed name gets .dat appended, and the backup goes to the databases folder as a
		// byte-for-byte copy of the live database.
		File backup = new File(AppUtils.databasesPath, "mine.dat");
		assertArrayEquals(Files.readAllBytes(database().toPath()), Files.readAllBytes(backup.toPath()));

		insert("Bank", "you", "pw2", "", "", 4, AppUtils.currentUnixTime());
		ShowFileDialog open = pick(screen, R.id.btn_restore, false);
		clickRow(open, "mine.dat");
		ok(screen, open);
		assertEquals("Restore complete.", dialogText());
		confirmDialog();
		ShowLoginBox login = follow(screen, ShowLoginBox.class);
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		assertEquals(Arrays.asList("Mail"), names(follow(login, ShowMainScreen.class)));
	}

	@Test
	public void backupAddsTheExtensionOnceAndAsksBeforeOverwriting() throws Exception {
		ShowBackupRestore screen = openBackupRestore(createVault(PASSWORD, ""));
		ShowFileDialog save = pick(screen, R.id.btn_backup, false);
		// The dialog suggests a default name that starts with rps_ and ends with .dat.
		assertTrue(((TextView) save.findViewById(R.id.filepath)).getText().toString().matches("rps_.*\\.dat"));
		// An extension typed in upper case still counts, so no second .dat is added.
		type(save, R.id.filepath, "kept.DAT");
		ok(screen, save);
		File kept = new File(AppUtils.databasesPath, "kept.DAT");
		assertTrue(kept.exists());
		assertFalse(new File(AppUtils.databasesPath, "kept.DAT.dat").exists());

		// Shrinking the file to one byte lets its length show whether it was overwritten. Clicking
		// tvImage2 keeps it at 1; confirming makes it the database's length.
		Files.write(kept.toPath(), new byte[] { 1 });
		save = pick(screen, R.id.btn_backup, false);
		type(save, R.id.filepath, "kept.DAT");
		ok(screen, save);
		assertEquals("The file already exists. Overwrite it?", dialogText());
		click(latestDialog().findViewById(R.id.tvImage2));
		assertEquals(1, kept.length());
		save = pick(screen, R.id.btn_backup, false);
		type(save, R.id.filepath, "kept.DAT");
		ok(screen, save);
		confirmDialog();
		assertEquals(database().length(), kept.length());
		assertEquals("Backup complete.", dialogText());
	}

	@Test
	public void restoreIgnoresAnEmptyChoiceAndRefusesAVanishedFile() throws Exception {
		ShowMainScreen main = createVault(PASSWORD, "");
		insert("Mail", "me", "pw1", "", "", 1, AppUtils.currentUnixTime());
		ShowBackupRestore screen = openBackupRestore(main);
		File gone = new File(AppUtils.databasesPath, "gone.dat");
		Files.write(gone.toPath(), new byte[] { 1, 2, 3 });
		// Clears dialogs and toasts left by setup, so the checks below see only what these restore
		// attempts produce.
		ShadowDialog.reset();
		ShadowToast.reset();

		ShowFileDialog open = pick(screen, R.id.btn_restore, false);
		// OK with no row chosen, and the close and cancel buttons, must each end quietly with
		// neither a dialog nor a toast.
		ok(screen, open);
		answer(screen, pick(screen, R.id.btn_restore, false), R.id.btn_close);
		answer(screen, pick(screen, R.id.btn_restore, false), R.id.btn_cancel);
		assertNull(latestDialog());
		assertNull(ShadowToast.getLatestToast());

		// A file chosen and then deleted before OK gives an Invalid file toast and no dialog, and
		// the items stay as they were.
		open = pick(screen, R.id.btn_restore, false);
		clickRow(open, "gone.dat");
		gone.delete();
		ok(screen, open);
		assertEquals("Invalid file", toast());
		assertNull(latestDialog());
		assertEquals(Arrays.asList("Mail"), names(items()));
	}

	@Test
	public void lockedFileDialogGoesBackUpToItsRootAndNoFurther() {
		// The locked extra keeps the dialog from climbing above the given root. Going into sub and
		// back up lands on root, whose list then shows only sub and no parent row.
		File root = new File(AppUtils.exportsPath);
		new File(root, "sub").mkdirs();
		ShowFileDialog dialog = start(ShowFileDialog.class,
				new Intent(app, ShowFileDialog.class).putExtra("root", root.getPath()).putExtra("locked", "yes"));
		clickRow(dialog, "sub");
		clickRow(dialog, "..");
		assertEquals(root.getPath(), ((TextView) dialog.findViewById(R.id.path_absolute)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.file_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("sub", ((FileEntry) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void restoreOnlyModeFromLoginShowsRestoreDropboxAndBack() throws Exception {
		// Opened from the login screen's restore button, the backup screen hides every backup and
		// export control. It shows only restore, the Dropbox link, download and back, and back
		// returns to login.
		createVault(PASSWORD, "");
		ShowLoginBox login = start(ShowLoginBox.class);
		click(login.findViewById(R.id.btn_restore));
		ShowBackupRestore screen = follow(login, ShowBackupRestore.class);
		for (int id : new int[] { R.id.btn_backup, R.id.export_dropbox, R.id.text_options, R.id.export_key,
				R.id.import_key, R.id.export_json, R.id.import_json })
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.btn_restore, R.id.dropbox, R.id.import_dropbox, R.id.text_back })
			assertTrue(screen.findViewById(id).isShown());
		click(screen.findViewById(R.id.text_back));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowLoginBox.class.getName(), next.getComponent().getClassName());
	}
}
