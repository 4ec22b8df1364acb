/*
 * Tests vault access end to end: the splash leading to first run or login, the checks on a new
 * master password, and the password hint. It also covers changing the master password, with items
 * and notes still readable afterwards, and locking when the app goes to the background. It builds
 * on VaultTestCase helpers such as vault, unlocked, launch, login, row and rows, and on start and
 * follow from RiddlerTestCase. The background test keeps ActivityControllers instead, because it
 * must pause, stop and restart the same screen.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** First run, unlock, change of the master password, the hint, auto-lock. */
public class VaultAccessTest extends VaultTestCase {

	@Test
	public void firstRunSavesTheMasterPasswordAndOpensAnEmptyList() throws Exception {
		// A splash closed with Back must start nothing. The 2.5 second sleep leaves time for any
		// pending start to happen before the check.
		Activity left = Robolectric.buildActivity(ShowSplashScreen.class).setup().get();
		left.onBackPressed();
		Thread.sleep(2500);
		assertNull("the splash opened a screen after Back", shadowOf(left).getNextStartedActivity());
		Intent next = launch();
		assertEquals(ShowChooseMasterPassword.class.getName(), next.getComponent().getClassName());
		ShowChooseMasterPassword choose = start(ShowChooseMasterPassword.class, next);
		type(choose, R.id.passwordPrompt, PASSWORD);
		type(choose, R.id.confirmPrompt, PASSWORD);
		// The hint field is reached through a toggle, so the toggle is clicked before typing.
		click(choose.findViewById(R.id.hint_toggle));
		type(choose, R.id.hintPrompt, HINT);
		click(choose.findViewById(R.id.OkButton));
		ShowMainScreen main = follow(choose, ShowMainScreen.class);

		assertFalse(main.isFinishing());
		assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.addnewitembutton).getVisibility());
		// The columns come back as strings in the order of the select.
		List<String> settings = row("select pwd, pwd_hint, salt, os_version from settings");
		// The stored pwd equals the hash of PASSWORD with the row's salt, not the password itself.
		assertEquals(AppUtils.hashPassword(PASSWORD, settings.get(2)), settings.get(0));
		// The hint is stored encrypted under AppUtils.encryptionKey: the raw column differs from
		// HINT but decrypts back to it.
		assertNotEquals(HINT, settings.get(1));
		assertEquals(HINT, new Encryptor().decrypt(settings.get(1), AppUtils.encryptionKey));
		assertEquals("30", settings.get(3));
	}

	@Test
	public void laterStartAsksForThePasswordAndOpensTheListWithTheRightOne() throws Exception {
		vault(HINT);
		Intent next = launch();
		assertEquals(ShowLoginBox.class.getName(), next.getComponent().getClassName());
		ShowLoginBox login = start(ShowLoginBox.class, next);
		// A wrong password shows incorrect_password and starts nothing. The same screen then
		// accepts PASSWORD.
		type(login, R.id.login_password, "secret2");
		click(login.findViewById(R.id.login_button));
		assertEquals(app.getString(R.string.incorrect_password), dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		ShowMainScreen main = follow(login, ShowMainScreen.class);
		assertFalse(main.isFinishing());
	}

	@Test
	public void loginScreenRefusesAnEmptyPasswordShowsTheHintAndOffersRestoreAndExit() {
		vault("");
		ShowLoginBox login = start(ShowLoginBox.class);
		// An empty password is reported with the passwords_do_not_match message.
		click(login.findViewById(R.id.login_button));
		assertEquals(app.getString(R.string.passwords_do_not_match), dialogText());
		click(login.findViewById(R.id.pwd_hint));
		// With no hint saved, the hint dialog shows three dashes.
		assertEquals("---", dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Back asks for confirmation, and confirming finishes the login screen.
		login.onBackPressed();
		idle();
		assertEquals(app.getString(R.string.confirm_exit), dialogText());
		confirmDialog();
		assertTrue(login.isFinishing());

		// The old login screen has finished, so a new one is started to test the restore button.
		login = start(ShowLoginBox.class);
		click(login.findViewById(R.id.btn_restore));
		Intent restore = shadowOf(login).getNextStartedActivity();
		assertEquals(ShowBackupRestore.class.getName(), restore.getComponent().getClassName());
		// The restore button opens the backup screen with optionsToDisplay set to 1. The default
		// of 0 would show up if the extra were missing.
		assertEquals(1, restore.getIntExtra("optionsToDisplay", 0));
	}

	@Test
	public void hintEditedInSettingsShowsOnTheLoginScreen() {
		ShowMainScreen main = unlocked();
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.settingsbutton));
		ShowPreferences settings = follow(main, ShowPreferences.class);
		click(settings.findViewById(R.id.pref_edit_hint));
		// The edit dialog opens with the current hint already filled in.
		assertEquals(HINT, text(latestDialog().findViewById(R.id.dglg_edit_hint)));
		type(latestDialog(), R.id.dglg_edit_hint, "new hint");
		click(latestDialog().findViewById(R.id.add_edit_btn_ok));
		assertEquals(app.getString(R.string.dglg_edit_hint_ok_toast), toast());

		ShowLoginBox login = start(ShowLoginBox.class);
		click(login.findViewById(R.id.pwd_hint));
		assertEquals("new hint", dialogText());
	}

	@Test
	public void everyPasswordCheckShowsItsMessageOnBothPasswordScreens() throws Exception {
		unlocked();
		// Both screens apply the same checks, so every case below runs on each of them.
		for (Class<? extends Activity> type : Arrays.asList(ShowChooseMasterPassword.class, ShowChangeMasterPassword.class)) {
			Activity screen = start(type);
			// Clears recorded starts, so the final assertion for this screen sees only what the
			// refused attempts started.
			shadowOf(app).clearNextStartedActivities();
			refused(screen, "", "", R.string.enter_new_password);
			// Four characters are refused as too short, while the five-character abcde below
			// passes that check and fails only on the confirmation.
			refused(screen, "abcd", "abcd", R.string.incorrect_new_password);
			refused(screen, "abc\tde", "abc\tde", R.string.password_cannot_contain);
			refused(screen, "abc\nde", "abc\nde", R.string.password_cannot_contain);
			refused(screen, "abcde", "", R.string.retype_new_password);
			refused(screen, "abcde", "abcdf", R.string.passwords_must_match);
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		// The stored hash still matches PASSWORD, so no refused attempt on
		// ShowChangeMasterPassword changed it.
		List<String> settings = row("select pwd, salt from settings");
		assertEquals(AppUtils.hashPassword(PASSWORD, settings.get(1)), settings.get(0));
	}

	static void refused(Activity screen, String password, String confirm, int message) {
		type(screen, R.id.passwordPrompt, password);
		type(screen, R.id.confirmPrompt, confirm);
		click(screen.findViewById(R.id.OkButton));
		assertEquals(screen.getString(message), dialogText());
		// Dismissing the message leaves no dialog open over the screen before the next case types
		// into it.
		latestDialog().dismiss();
	}

	@Test
	public void changedMasterPasswordOpensEveryItemAndTheNotesAndTheOldOneIsRefused() throws Exception {
		ShowMainScreen main = unlocked();
		insert("Mail", "me@example.org", "pw1", "", "work", 0, 1);
		insert("Bank", "1234", "pw2", "https://bank", "", 3, 2);
		SQLiteDatabase db = database();
		// The notes are encrypted under the old password, so they can only be read after the
		// change if the app re-encrypts them.
		DataAccess.saveNotes(db, CryptoUtil.encryptByVersion(PASSWORD, "my notes"));
		db.close();
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.settingsbutton));
		ShowPreferences settings = follow(main, ShowPreferences.class);
		click(settings.findViewById(R.id.pref_change_password));
		ShowChangeMasterPassword change = follow(settings, ShowChangeMasterPassword.class);
		type(change, R.id.passwordPrompt, "newsecret");
		type(change, R.id.confirmPrompt, "newsecret");
		click(change.findViewById(R.id.OkButton));
		// A change takes two confirmations, first really_change_password_text and then
		// reset_password_text; the screen finishes only after both.
		assertEquals(app.getString(R.string.really_change_password_text), dialogText());
		confirmDialog();
		assertEquals(app.getString(R.string.reset_password_text), dialogText());
		confirmDialog();
		assertTrue(change.isFinishing());

		// Clearing currentSettings makes the login below run as on a new start, without the
		// settings held in memory.
		AppUtils.currentSettings = null;
		ShowLoginBox login = start(ShowLoginBox.class);
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		assertEquals(app.getString(R.string.incorrect_password), dialogText());
		main = login("newsecret");
		// The list is in name order: Bank comes before Mail even though Mail was inserted first.
		assertEquals(Arrays.asList("Bank", "Mail"), rows(main));
		click(main.findViewById(R.id.mainmenubutton));
		click(main.findViewById(R.id.notepadbutton));
		ShowNotepad notepad = follow(main, ShowNotepad.class);
		// Both the notes and item 1's username decrypt under the new password.
		assertEquals("my notes", text(notepad.findViewById(R.id.note)));
		ShowViewItem view = start(ShowViewItem.class, new Intent(app, ShowViewItem.class).putExtra("itemid", 1));
		assertEquals("me@example.org", text(view.findViewById(R.id.unameview)));
	}

	@Test
	public void goingToTheBackgroundLocksTheVaultUnlessLockIsOff() throws Exception {
		// Controllers are kept so that the same screen can later be paused, stopped and restarted,
		// as when leaving the app and returning.
		ActivityController<ShowChooseMasterPassword> choose = Robolectric.buildActivity(ShowChooseMasterPassword.class, launch()).setup();
		type(choose.get(), R.id.passwordPrompt, PASSWORD);
		type(choose.get(), R.id.confirmPrompt, PASSWORD);
		click(choose.get().findViewById(R.id.OkButton));
		ActivityController<ShowMainScreen> main = next(choose, ShowMainScreen.class);
		assertFalse(main.get().isFinishing());

		// With lock on, leaving and returning starts the login screen.
		main.pause().stop().restart();
		idle();
		ActivityController<ShowLoginBox> login = next(main, ShowLoginBox.class);
		type(login.get(), R.id.login_password, PASSWORD);
		click(login.get().findViewById(R.id.login_button));
		main = next(login, ShowMainScreen.class);
		click(main.get().findViewById(R.id.mainmenubutton));
		click(main.get().findViewById(R.id.settingsbutton));
		ActivityController<ShowPreferences> settings = next(main, ShowPreferences.class);
		// pref_lock turns auto-lock off and btn_ok saves the change. The settings screen is then
		// destroyed as if it had been left.
		click(settings.get().findViewById(R.id.pref_lock));
		click(settings.get().findViewById(R.id.btn_ok));
		settings.pause().stop().destroy();

		// With lock off, the same round trip starts nothing and the main screen stays open.
		main.pause().stop().restart();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(main.get().isFinishing());
	}

	/** Opens the screen the given one started; a screen that finished goes away as on a device. */
	static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
		idle();
		// from is destroyed only if it finished. A screen that stays, like the main screen under
		// settings, keeps its controller for later lifecycle calls.
		if (from.get().isFinishing()) from.pause().stop().destroy();
		return to;
	}
}
