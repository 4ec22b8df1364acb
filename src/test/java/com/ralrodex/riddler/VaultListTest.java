/*
 * Drives the vault's list screen, notepad and settings screen as a user would, by clicking views,
 * typing and picking entries from the dialog that opened last. Each test then checks what the
 * screen shows and what reached the database or the saved preferences. listOfThree unlocks a fresh
 * vault and seeds three items whose names, users, notes, categories and times differ, so
 * filtering, searching and every sort mode each give a distinct order. longPress and pick work as
 * a pair: the long press opens the item menu, and pick acts on whichever dialog is newest.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The list, the notepad, the settings. */
public class VaultListTest extends VaultTestCase {

	ShowMainScreen listOfThree() throws Exception {
		unlocked();
		// The names differ in case on purpose. Ignoring case they sort Bank, carrier, Mail, but by
		// character code lowercase carrier comes after Mail, which tells two of the sort modes
		// apart. The last numbers, 100, 300 and 200, give the creation order Mail, carrier, Bank.
		insert("Mail", "Bob", "", "", "Work account", 1, 1700000100);
		insert("Bank", "carol", "", "", "savings", 2, 1700000300);
		insert("carrier", "alice", "", "", "Zone", 0, 1700000200);
		return start(ShowMainScreen.class);
	}

	/** Long-presses a list row; its item menu opens. */
	static void longPress(ShowMainScreen main, int row) {
		((ListView) main.findViewById(R.id.listView)).getChildAt(row).performLongClick();
		// getChildAt counts only the laid-out row views, so this needs the list laid out. Here
		// those views match adapter positions because the list is never scrolled.
		idle();
	}

	/** Picks the entry at the given place of the menu that opened last. */
	static void pick(int position) {
		// Robolectric's shadow fires the item click on the dialog's ListView, so the menu handler
		// runs without any touch event. idle() is called before the caller reads the screen.
		shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(position);
		idle();
	}

	@Test
	public void listShowsRowsFilteredByCategoryAndDeletesFromTheItemMenu() throws Exception {
		ShowMainScreen main = listOfThree();
		// The starting order ignores case, which puts lowercase carrier between Bank and Mail.
		assertEquals(Arrays.asList("Bank", "carrier", "Mail"), rows(main));
		ListView list = (ListView) main.findViewById(R.id.listView);
		// getView with no recycled view builds a fresh row for position 0 (Bank), so the check
		// does not depend on which rows are laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Phone", text(row.findViewById(R.id.category_name)));
		// Compares the resource id the icon drawable was created from, read through Robolectric's
		// shadow, because the drawable itself carries no id.
		assertEquals(AppUtils.iconResIds[3], shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());

		Spinner category = (Spinner) main.findViewById(R.id.jobtypespinner);
		// Spinner position 3 leaves only Bank, the item seeded with category 2. Position 0 then
		// brings all three rows back before the delete.
		category.setSelection(3);
		idle();
		assertEquals(Arrays.asList("Bank"), rows(main));
		category.setSelection(0);
		idle();
		// Row 1 is carrier, and entry 2 of its item menu asks to delete it. Answering no must
		// leave all three rows.
		longPress(main, 1);
		pick(2);
		assertEquals(app.getString(R.string.delete_item_message), text(latestDialog().findViewById(R.id.subjectlabel)));
		click(latestDialog().findViewById(R.id.no));
		assertEquals(3, rows(main).size());
		longPress(main, 1);
		pick(2);
		// Confirming deletes carrier. The count query shows the row is gone from the items table
		// and not just hidden by the adapter.
		click(latestDialog().findViewById(R.id.yes));
		assertEquals(app.getString(R.string.item_deleted_message), toast());
		assertEquals(Arrays.asList("Bank", "Mail"), rows(main));
		assertEquals("2", row("select count(*) from items").get(0));
	}

	@Test
	public void searchStartsAtThreeCharactersAndMatchesNameNotesAndUserIgnoringCase() throws Exception {
		ShowMainScreen main = listOfThree();
		// Two characters do not filter, although "ma" would match only Mail.
		search(main, "ma");
		assertEquals(3, rows(main).size());
		search(main, "mAi");
		assertEquals(Arrays.asList("Mail"), rows(main));
		// Typed over "mAi" without clearing, the list filters again from the new text. "zon"
		// matches carrier only through its notes, "Zone".
		type(main, R.id.searchfield, "zon");
		assertEquals(Arrays.asList("carrier"), rows(main));
		// The upper-case text matches Bank through its user name, carol.
		search(main, "CAROL");
		assertEquals(Arrays.asList("Bank"), rows(main));
		search(main, "zon");
		assertEquals(Arrays.asList("carrier"), rows(main));
		// Dropping below three characters brings back the full list instead of keeping the last
		// filter.
		type(main, R.id.searchfield, "zo");
		assertEquals(3, rows(main).size());
	}

	/** Clears the search field and types the text, as a user would. */
	static void search(ShowMainScreen main, String text) {
		// Clearing first returns the list to its unfiltered state, so a step cannot pass on
		// filtering left over from the step before.
		type(main, R.id.searchfield, "");
		type(main, R.id.searchfield, text);
	}

	@Test
	public void everySortModeOrdersTheList() throws Exception {
		ShowMainScreen main = listOfThree();
		// Expected orders for menu positions 1, 2, 3, 4 and then 0. Position 1 sorts by category,
		// and position 2 puts lowercase carrier last. Position 3 follows creation time, position 4
		// sorts users ignoring case (alice, Bob, carol), and position 0 sorts names ignoring case.
		String[][] orders = { { "carrier", "Bank", "Mail" }, { "Bank", "Mail", "carrier" }, { "Mail", "carrier", "Bank" },
				{ "carrier", "Mail", "Bank" }, { "Bank", "carrier", "Mail" } };
		int[] labels = { R.string.sort_category_asc, R.string.sort_description_asc, R.string.sort_create_date_asc, R.string.sort_username_asc, R.string.sort_entry_asc };
		for (int i = 0; i < orders.length; i++) {
			// The first sort menu opens from the options button, later ones from the sort button,
			// whose text must then name the chosen mode. (i + 1) % 5 walks positions 1, 2, 3, 4,
			// 0, so every step changes the order, and the last step returns to the starting one.
			click(main.findViewById(i == 0 ? R.id.options_button : R.id.sortbutton));
			pick((i + 1) % orders.length);
			assertEquals(Arrays.asList(orders[i]), rows(main));
			assertEquals(app.getString(labels[i]), text(main.findViewById(R.id.sortbutton)));
		}
	}

	@Test
	public void itemMenuAndSideMenuOpenTheirScreensAndBackAsksToExit() throws Exception {
		ShowMainScreen main = listOfThree();
		// Row 1 (carrier) with menu entry 0 opens the viewer on item id 3, carrier's place in
		// insertion order. Row 0 (Bank) with entry 1 opens the editor on id 2.
		longPress(main, 1);
		pick(0);
		assertEquals(3, follow(main, ShowViewItem.class).getIntent().getIntExtra("itemid", -1));
		longPress(main, 0);
		pick(1);
		assertEquals(2, follow(main, ShowEditItem.class).getIntent().getIntExtra("itemid", -1));

		// Parallel arrays: each side-menu button must close the panel and start exactly its
		// screen. getNextStartedActivity removes the intent it returns, so each pass sees only
		// what its own click opened.
		int[] buttons = { R.id.addbutton, R.id.notepadbutton, R.id.backupbutton, R.id.settingsbutton, R.id.buybutton, R.id.aboutbutton };
		Class<?>[] screens = { ShowEditItem.class, ShowNotepad.class, ShowBackupRestore.class, ShowPreferences.class, ShowPremiumItems.class, ShowAboutBox.class };
		View panel = main.findViewById(R.id.mainmenupanel);
		for (int i = 0; i < buttons.length; i++) {
			click(main.findViewById(R.id.mainmenubutton));
			assertEquals(View.VISIBLE, panel.getVisibility());
			click(main.findViewById(buttons[i]));
			assertEquals(View.GONE, panel.getVisibility());
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}

		click(main.findViewById(R.id.mainmenubutton));
		// With the panel open, the first back only closes it. The second back asks whether to
		// exit, and confirming finishes the main screen.
		main.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		main.onBackPressed();
		idle();
		assertEquals(app.getString(R.string.exit_app_message), dialogText());
		confirmDialog();
		assertTrue(main.isFinishing());
	}

	@Test
	public void notepadSavesTheNotesEncryptedAndShowsThemAgain() throws Exception {
		ShowMainScreen main = unlocked();
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.notepadbutton));
		ShowNotepad notepad = follow(main, ShowNotepad.class);
		assertEquals("", text(notepad.findViewById(R.id.note)));
		type(notepad, R.id.note, "door code 1234");
		click(notepad.findViewById(R.id.btn_ok));
		assertEquals(app.getString(R.string.notes_saved), toast());
		assertTrue(notepad.isFinishing());
		// The notepad table must not hold the text in clear, and the stored value must decrypt
		// with the master password alone.
		String stored = row("select notes from notepad").get(0);
		assertFalse(stored.contains("door code"));
		assertEquals("door code 1234", CryptoUtil.decryptWithPassword(PASSWORD, stored));

		// A new notepad loads the saved notes. Cancel then discards the edit, so a third notepad
		// still shows the saved text.
		notepad = start(ShowNotepad.class);
		assertEquals("door code 1234", text(notepad.findViewById(R.id.note)));
		type(notepad, R.id.note, "changed");
		click(notepad.findViewById(R.id.btn_cancel));
		assertEquals("door code 1234", text(start(ShowNotepad.class).findViewById(R.id.note)));
	}

	@Test
	public void settingsAreSavedToTheirFileAndAutoBackupFollowsThem() throws Exception {
		ShowMainScreen main = unlocked();
		// Removes any auto backups already made, so the counts below see only what this test's
		// main-screen starts write.
		for (File backup : autoBackups())
			assertTrue(backup.delete());
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.settingsbutton));
		ShowPreferences settings = follow(main, ShowPreferences.class);
		// Defaults on the first visit: auto backup on, 10 slots and 12 hours wait.
		assertTrue(((CheckBox) settings.findViewById(R.id.pref_autobackup)).isChecked());
		assertEquals("10", text(settings.findViewById(R.id.pref_slots)));
		assertEquals("12", text(settings.findViewById(R.id.pref_wait_hours)));
		// After these two clicks, both auto backup and lock are saved as off.
		click(settings.findViewById(R.id.pref_autobackup));
		click(settings.findViewById(R.id.pref_lock));
		type(settings, R.id.pref_slots, "3");
		type(settings, R.id.pref_wait_hours, "5");
		click(settings.findViewById(R.id.btn_ok));
		assertTrue(settings.isFinishing());

		// Clearing the cached static instance makes load read the saved file instead of returning
		// an object already in memory.
		ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
		Preferences saved = Preferences.load(app);
		assertFalse(saved.isLockEnabled());
		assertFalse(saved.isAutoBackupEnabled());
		assertEquals(3, saved.getAutoBackupSlots());
		assertEquals(5, saved.getAutoBackupWaitHours());
		// With auto backup off, opening the main screen writes no backup file.
		start(ShowMainScreen.class);
		assertEquals(0, autoBackups().length);

		settings = start(ShowPreferences.class);
		click(settings.findViewById(R.id.pref_autobackup));
		// Zero slots and a non-number are not taken, so the saved values stay 3 and 5. The check
		// box change is still kept, because the next main-screen start writes one backup.
		type(settings, R.id.pref_slots, "0");
		type(settings, R.id.pref_wait_hours, "many");
		click(settings.findViewById(R.id.btn_ok));
		assertEquals(3, Preferences.load(app).getAutoBackupSlots());
		assertEquals(5, Preferences.load(app).getAutoBackupWaitHours());
		start(ShowMainScreen.class);
		assertEquals(1, autoBackups().length);
	}

	static File[] autoBackups() {
		// listFiles gives null when the folder is missing or unreadable. An empty array is
		// returned instead, so callers can count and loop without a null check.
		File[] found = new File(AppUtils.databasesPath).listFiles((dir, name) -> name.startsWith(AppUtils.autoBackupPrefix));
		return found == null ? new File[0] : found;
	}
}
