/*
 * Tests the automatic database copy that opening the main screen makes in the databases folder. It
 * checks the copy's timestamped name and identical bytes, and how the slot-count and wait-hours
 * preferences decide when a copy is made and which old copy it replaces. It also checks that the
 * copy waits for the storage permission. Helpers list the copies by their prefix and plant files
 * with a chosen age.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The auto-backup ShowMainScreen runs when it opens. */
public class BackupAutoTest extends BackupTest {
	/**
	 * One hour in milliseconds, used to shift file modification times.
	 */
	static final long HOUR = 3600 * 1000L;

	/**
	 * Names in the databases folder that start with the auto-backup prefix, sorted. A missing
	 * folder gives an empty list, since File.list then returns null.
	 */
	List<String> autoBackups() {
		String[] names = new File(AppUtils.databasesPath).list((dir, name) -> name.startsWith("rpsaut_"));
		if (names == null) names = new String[0];
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/**
	 * Writes a file whose content is its own name and backdates its modification time by the given
	 * hours; for example, 5 gives now minus 18,000,000 ms.
	 */
	File aged(String name, long hours) throws Exception {
		File f = new File(AppUtils.databasesPath, name);
		write(f, name);
		f.setLastModified(System.currentTimeMillis() - hours * HOUR);
		return f;
	}

	@Test
	public void openingTheMainScreenWritesATimedCopyOfTheDatabase() throws Exception {
		createVault(PASSWORD, "");
		List<String> backups = autoBackups();
		assertEquals(1, backups.size());
		assertTrue(backups.get(0), backups.get(0).matches("rpsaut_\\d{4}\\w{3}\\d{2}-\\d{2}\\.\\d{2}\\.\\d{2}\\.dat"));
		assertArrayEquals(Files.readAllBytes(database().toPath()),
				Files.readAllBytes(new File(AppUtils.databasesPath, backups.get(0)).toPath()));
	}

	@Test
	public void autoBackupKeepsTheSlotCountAndWaitsTheHours() throws Exception {
		Preferences prefs = Preferences.load(app);
		prefs.setAutoBackupSlots(3);
		prefs.setAutoBackupWaitHours(2);
		Preferences.save(app);
		// Three slots are filled and the newest copy is only one hour old, under the two-hour
		// wait, so opening the screen must create nothing. other.dat lacks the prefix and is never
		// counted.
		File oldest = aged("rpsaut_a.dat", 5);
		File middle = aged("rpsaut_b.dat", 4);
		File recent = aged("rpsaut_c.dat", 1);
		aged("other.dat", 9);
		createVault(PASSWORD, "");
		assertEquals(Arrays.asList("rpsaut_a.dat", "rpsaut_b.dat", "rpsaut_c.dat"), autoBackups());

		// The newest copy is now three hours old, past the wait, so a new copy is made. With all
		// three slots full, the oldest, a.dat at six hours, is the one removed. The new digit-led
		// name sorts before b and c.
		recent.setLastModified(System.currentTimeMillis() - 3 * HOUR);
		oldest.setLastModified(System.currentTimeMillis() - 6 * HOUR);
		start(ShowMainScreen.class);
		List<String> backups = autoBackups();
		assertEquals(3, backups.size());
		assertEquals(Arrays.asList("rpsaut_b.dat", "rpsaut_c.dat"), backups.subList(1, 3));
		assertTrue(middle.exists() && new File(AppUtils.databasesPath, "other.dat").exists());

		// With auto-backup switched off, copies nine hours old cause neither a new copy nor a
		// deletion.
		prefs.setAutoBackupEnabled(false);
		middle.setLastModified(System.currentTimeMillis() - 9 * HOUR);
		recent.setLastModified(System.currentTimeMillis() - 9 * HOUR);
		new File(AppUtils.databasesPath, backups.get(0)).setLastModified(System.currentTimeMillis() - 9 * HOUR);
		start(ShowMainScreen.class);
		assertEquals(backups, autoBackups());
	}

	@Test
	public void autoBackupWaitsForTheStoragePermission() throws Exception {
		// With the storage permission denied, the screen requests it with code 2 and makes no
		// copy. A denied answer still leaves nothing. Only a granted answer, once queued work
		// runs, produces the single copy.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShowMainScreen main = createVault(PASSWORD, "");
		assertEquals(Arrays.asList(), autoBackups());
		assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
		main.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(Arrays.asList(), autoBackups());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertEquals(1, autoBackups().size());
	}
}
