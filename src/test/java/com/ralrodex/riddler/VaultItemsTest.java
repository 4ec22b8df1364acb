/*
 * Tests items through the editor, the view screen and the password generator dialog. Storage is
 * checked by scanning the raw database files for plain text, and the view screen's copy, reveal,
 * browse, edit and delete actions are driven by clicks. Items come from the editor or from insert.
 * The view and edit screens are opened by itemid, and ids follow insertion order: after item 1 is
 * deleted, the next insert is 2.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Add and edit an item, view an item. */
public class VaultItemsTest extends VaultTestCase {

	@Test
	public void addedItemIsStoredEncryptedAndViewedDecrypted() throws Exception {
		ShowMainScreen main = unlocked();
		click(main.findViewById(R.id.addbuttonimage));
		ShowEditItem edit = follow(main, ShowEditItem.class);
		type(edit, R.id.title, "Mailbox");
		((Spinner) edit.findViewById(R.id.category)).setSelection(2);
		type(edit, R.id.username, "alice");
		click(edit.findViewById(R.id.pwd_generator));
		Dialog generator = latestDialog();
		((Spinner) generator.findViewById(R.id.password_gen_length)).setSelection(4);
		click(generator.findViewById(R.id.save_password));
		String password = text(generator.findViewById(R.id.edit_item_password));
		assertEquals(12, password.length());
		click(generator.findViewById(R.id.add_edit_btn_ok));
		assertEquals(password, text(edit.findViewById(R.id.password)));
		((Spinner) edit.findViewById(R.id.webspinner)).setSelection(1);
		type(edit, R.id.value, "mail.example.org");
		type(edit, R.id.note, "Personal notes");
		click(edit.findViewById(R.id.btn_ok));
		assertTrue(edit.isFinishing());

		String stored = "";
		// Reads every file in the database folder as ISO-8859-1, so each byte maps to one char and
		// any ASCII text left in plain form can be found.
		for (File f : app.getDatabasePath("theriddler.dat").getParentFile().listFiles())
			stored += new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		for (String plain : Arrays.asList("Mailbox", "alice", password, "mail.example.org", "Personal notes"))
			assertFalse(plain + " is stored as plain text", stored.contains(plain));
		assertEquals("1", row("select category from items").get(0));

		main = start(ShowMainScreen.class);
		assertEquals(Arrays.asList("Mailbox"), rows(main));
		// Clicks the first row, the only item.
		shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
		ShowViewItem view = follow(main, ShowViewItem.class);
		assertEquals("Mailbox", text(view.findViewById(R.id.nameview)));
		assertEquals("alice", text(view.findViewById(R.id.unameview)));
		assertEquals(password, text(view.findViewById(R.id.pwdview)));
		assertEquals("https://mail.example.org", text(view.findViewById(R.id.urlview)));
		assertEquals("Personal notes", text(view.findViewById(R.id.notesview)));
	}

	@Test
	public void viewedItemCopiesRevealsOpensEditsAndIsDeletedAfterConfirming() throws Exception {
		ShowMainScreen main = unlocked();
		insert("Bank", "alice", "s3cret", "https://bank.example.org", "pin", 3, 1);
		main = start(ShowMainScreen.class);
		shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
		ShowViewItem view = follow(main, ShowViewItem.class);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		click(view.findViewById(R.id.copy_username_button));
		assertEquals("alice", clipboard.getText().toString());
		assertEquals(app.getString(R.string.copied_to_clipboard), toast());
		click(view.findViewById(R.id.copy_password_button));
		assertEquals("s3cret", clipboard.getText().toString());
		TextView password = (TextView) view.findViewById(R.id.pwdview);
		// The password starts masked, and the visibility toggle reveals it.
		assertTrue(masked(password));
		click(view.findViewById(R.id.visibility_toggle));
		assertFalse(masked(password));
		click(view.findViewById(R.id.urlview));
		// The URL opens an ACTION_VIEW intent carrying the stored address unchanged.
		Intent browse = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://bank.example.org", browse.getDataString());
		click(view.findViewById(R.id.edit_button));
		assertEquals(1, follow(view, ShowEditItem.class).getIntent().getIntExtra("itemid", -1));

		// A new view screen is started, since the edit click moved away from the previous one.
		view = start(ShowViewItem.class, new Intent(app, ShowViewItem.class).putExtra("itemid", 1));
		click(view.findViewById(R.id.delete_button));
		assertEquals(app.getString(R.string.delete_item_message), text(latestDialog().findViewById(R.id.message)));
		click(latestDialog().findViewById(R.id.ok_button));
		assertEquals(app.getString(R.string.item_deleted_message), toast());
		assertTrue(view.isFinishing());
		// Confirming in the delete dialog removes the row and finishes the screen.
		assertTrue(row("select _id from items").isEmpty());

		insert("Shop", "", "", "shop.example.org", "", 0, 2);
		view = start(ShowViewItem.class, new Intent(app, ShowViewItem.class).putExtra("itemid", 2));
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the view screen takes its failure path and shows operation_failed.
		shadowOf(app).checkActivities(true);
		click(view.findViewById(R.id.urlview));
		assertEquals(app.getString(R.string.operation_failed), toast());
	}

	static boolean masked(TextView field) {
		// Masking is read from the password variation bit of the field's input type.
		return (field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
	}

	@Test
	public void viewShowsPlaceholdersAndItsMenuEditsAndDeletesOnlyAfterConfirming() throws Exception {
		unlocked();
		// Every optional field is empty and the category is -1, which the view screen must still
		// show.
		insert("Note only", "", "", "", "", -1, 1);
		ShowViewItem view = start(ShowViewItem.class, new Intent(app, ShowViewItem.class).putExtra("itemid", 1));
		for (int id : new int[] { R.id.unameview, R.id.pwdview, R.id.urlview, R.id.notesview })
			assertEquals(app.getString(R.string.no_value), text(view.findViewById(id)));
		// With no password there is nothing to copy, so the copy button is not visible.
		assertNotEquals(View.VISIBLE, view.findViewById(R.id.copy_password_button).getVisibility());
		// An empty URL starts nothing when clicked.
		click(view.findViewById(R.id.urlview));
		assertNull(shadowOf(view).getNextStartedActivity());

		assertTrue(shadowOf(view).clickMenuItem(R.id.delete_item));
		// Cancelling the menu's delete dialog keeps both the screen and the row.
		click(latestDialog().findViewById(R.id.dialog_cancel_button));
		assertFalse(view.isFinishing());
		assertFalse(row("select _id from items").isEmpty());
		assertTrue(shadowOf(view).clickMenuItem(R.id.edit_item));
		assertEquals(1, follow(view, ShowEditItem.class).getIntent().getIntExtra("itemid", -1));
	}

	@Test
	public void itemWithoutTitleIsNotSaved() {
		unlocked();
		ShowEditItem edit = start(ShowEditItem.class);
		type(edit, R.id.username, "alice");
		click(edit.findViewById(R.id.btn_ok));
		assertEquals(app.getString(R.string.title_invalid_message), dialogText());
		assertFalse(edit.isFinishing());
		assertTrue(row("select _id from items").isEmpty());
	}

	@Test
	public void unsavedChangesAreKeptDiscardedOrSavedAsChosen() throws Exception {
		unlocked();
		insert("Bank", "alice", "s3cret", "https://bank.example.org", "", 3, 1);
		ShowEditItem edit = editor();
		// The stored URL is split in the editor: the scheme goes to the spinner and the rest to
		// the value field.
		assertEquals("bank.example.org", text(edit.findViewById(R.id.value)));
		assertEquals("https://", ((Spinner) edit.findViewById(R.id.webspinner)).getSelectedItem());
		// Back with nothing changed finishes at once, without asking.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());

		edit = editor();
		type(edit, R.id.title, "Savings");
		edit.onBackPressed();
		// A changed title makes Back ask about saving. Cancel stays on the screen, and No discards
		// the change, so the stored name is still Bank.
		assertEquals(app.getString(R.string.save_changes), text(latestDialog().findViewById(R.id.dlg_message)));
		click(latestDialog().findViewById(R.id.dlg_btn_cancel));
		assertFalse(edit.isFinishing());
		edit.onBackPressed();
		click(latestDialog().findViewById(R.id.dlg_img_no));
		assertTrue(edit.isFinishing());
		assertEquals("Bank", stored().getName());

		edit = editor();
		type(edit, R.id.title, "Savings");
		((Spinner) edit.findViewById(R.id.category)).setSelection(1);
		click(edit.findViewById(R.id.btn_cancel));
		// Yes saves the change: spinner position 1 is stored as category 0, the URL is rebuilt
		// from spinner and field, and the count stays 1 because the row is updated, not added.
		click(latestDialog().findViewById(R.id.dlg_img_yes));
		assertTrue(edit.isFinishing());
		PasswordItem item = stored();
		assertEquals("Savings", item.getName());
		assertEquals(0, item.getCategory());
		assertEquals("https://bank.example.org", item.getUrl());
		assertEquals("1", row("select count(*) from items").get(0));
	}

	ShowEditItem editor() {
		return start(ShowEditItem.class, new Intent(app, ShowEditItem.class).putExtra("itemid", 1));
	}

	static PasswordItem stored() throws Exception {
		SQLiteDatabase db = database();
		try {
			return DataAccess.loadItem(db, 1);
		} finally {
			db.close();
		}
	}

	@Test
	public void generatorUsesTheChosenLengthAndCharacterClassesAndPasswordCanBeShown() {
		unlocked();
		ShowEditItem edit = start(ShowEditItem.class);
		int[] classes = { R.id.password_gen_lowercase, R.id.password_gen_uppercase, R.id.password_gen_digits, R.id.password_gen_symbols };
		// Each pattern allows only the one character class checked in that round, at the length
		// its spinner position gives.
		String[] patterns = { "[a-z]{8}", "[A-Z]{9}", "[0-9]{10}", "[!@#$%^&*()\\-_+=:{}\\[\\];.,<>?]{16}" };
		for (int i = 0; i < classes.length; i++) {
			click(edit.findViewById(R.id.pwd_generator));
			Dialog generator = latestDialog();
			for (int id : classes)
				((CheckBox) generator.findViewById(id)).setChecked(id == classes[i]);
			((Spinner) generator.findViewById(R.id.password_gen_length)).setSelection(i == 3 ? 8 : i);
			click(generator.findViewById(R.id.save_password));
			click(generator.findViewById(R.id.add_edit_btn_ok));
			String password = text(edit.findViewById(R.id.password));
			assertTrue(password, password.matches(patterns[i]));
		}
		click(edit.findViewById(R.id.pwd_generator));
		// With every class unchecked the generator produces an empty string. OK then leaves the
		// previous symbols-only password in the field.
		for (int id : classes)
			((CheckBox) latestDialog().findViewById(id)).setChecked(false);
		click(latestDialog().findViewById(R.id.save_password));
		assertEquals("", text(latestDialog().findViewById(R.id.edit_item_password)));
		click(latestDialog().findViewById(R.id.add_edit_btn_ok));
		assertTrue(text(edit.findViewById(R.id.password)).matches(patterns[3]));

		TextView password = (TextView) edit.findViewById(R.id.password);
		// The edit screen's toggle reveals the password and hides it again on a second click.
		click(edit.findViewById(R.id.toggle_password));
		assertFalse(masked(password));
		click(edit.findViewById(R.id.toggle_password));
		assertTrue(masked(password));
	}
}
