/*
 * Tests the CSV and XML exports and imports on the backup screen, checking the file text and the
 * items and notes read back from the database. Items are inserted directly, and notes are
 * encrypted with the test password before the screen opens. The CSV export is on export_key and
 * its import on import_json; the XML export is on import_key and its import on export_json.
 * Imports append to existing items, which is why expected lists repeat the originals.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** CSV and XML export and import, from ShowBackupRestore's buttons. */
public class BackupExportTest extends BackupTest {

	/**
	 * Writes the notepad text encrypted with the test password, using a fresh writable connection
	 * that is closed afterwards.
	 */
	void saveNotes(String text) throws Exception {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		DataAccess.saveNotes(db, CryptoUtil.encryptByVersion(PASSWORD, text));
		db.close();
	}

	ShowBackupRestore vaultWithItems() throws Exception {
		ShowMainScreen main = createVault(PASSWORD, "");
		// Mail's notes span two lines. Door has empty fields and category -1, which the CSV export
		// writes as Unknown and None.
		insert("Mail", "me", "pw1", "mail.example", "two\nlines", 0, AppUtils.currentUnixTime());
		insert("Door", "", "1234", "", "", -1, AppUtils.currentUnixTime());
		saveNotes("my notes");
		return openBackupRestore(main);
	}

	/** Each item as name|uid|pwd|url|category|notes. */
	List<String> fields() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (PasswordItem i : items())
			rows.add(i.getName() + "|" + i.getUid() + "|" + i.getPwd() + "|" + i.getUrl() + "|" + i.getCategory() + "|" + i.getNotes());
		return rows;
	}

	/** Saves through a button that asks first, under the given name, and returns the file. */
	File export(ShowBackupRestore screen, int buttonId, String name) {
		// The true argument makes the button ask before showing the dialog. The file lands in the
		// exports folder under the typed name.
		ShowFileDialog save = pick(screen, buttonId, true);
		type(save, R.id.filepath, name);
		ok(screen, save);
		return new File(AppUtils.exportsPath, name);
	}

	void importFile(ShowBackupRestore screen, int buttonId, boolean confirm, String name) {
		// confirm is passed on to pick: the CSV import asks first, the XML import does not.
		ShowFileDialog open = pick(screen, buttonId, confirm);
		clickRow(open, name);
		ok(screen, open);
	}

	@Test
	public void csvExportWritesEveryItemAndImportReadsThemBack() throws Exception {
		ShowBackupRestore screen = vaultWithItems();
		File csv = export(screen, R.id.export_key, "out.txt");
		assertEquals("Backup complete.", dialogText());
		assertEquals("Name,Username,Password,URL,Category,Notes\n"
				+ "Mail,me,pw1,mail.example,Email,two lines\n"
				+ "Door,Unknown,1234,Unknown,None,Unknown\n"
				+ "Notepad: my notes\n", read(csv));

		// Importing appends, so the two originals stay. Of the two rows read back, Mail's newline
		// has become a space, while Unknown and None turn back into empty fields and -1.
		importFile(screen, R.id.import_json, true, "out.txt");
		assertEquals("Backup complete.", dialogText());
		assertEquals(Arrays.asList("Mail|me|pw1|mail.example|0|two\nlines", "Door||1234||-1|",
				"Mail|me|pw1|mail.example|0|two lines", "Door||1234||-1|"), fields());
	}

	@Test
	public void csvImportTakesOnlyLinesWithFiveCommasAndNamedCategories() throws Exception {
		ShowBackupRestore screen = openBackupRestore(createVault(PASSWORD, ""));
		// Only lines with exactly five commas become items, so Four, Six, the header and the
		// notepad line add none. Category names match regardless of case: bANK gives 3, and the
		// unknown Garden gives -1. Unknown fields come back empty.
		write(new File(AppUtils.exportsPath, "in.txt"), "Name,Username,Password,URL,Category,Notes\n"
				+ "Four,a,b,c,Web\n"
				+ "Six,a,b,c,Web,d,e\n"
				+ "Bank,Unknown,pin,Unknown,bANK,Unknown\n"
				+ "Shed,u,p,,Garden,\n"
				+ "Notepad: hello, there\n");
		importFile(screen, R.id.import_json, true, "in.txt");
		assertEquals(Arrays.asList("Bank||pin||3|", "Shed|u|p||-1|"), fields());

		File gone = new File(AppUtils.exportsPath, "gone.txt");
		write(gone, "x");
		ShowFileDialog open = pick(screen, R.id.import_json, true);
		clickRow(open, "gone.txt");
		gone.delete();
		// The latest dialog is dismissed before OK, so the final assertion shows that the failed
		// import of the vanished file opened no new one.
		latestDialog().dismiss();
		ok(screen, open);
		assertEquals("Invalid file", toast());
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void csvKeepsFieldsWithCommasAndTheLastCategoryAndLogsNoRow() throws Exception {
		ShowMainScreen main = createVault(PASSWORD, "");
		// The name, password and notes hold commas and quotes, and the category is 7. The round
		// trip keeps every field except the category, which comes back as -1.
		insert("A, \"B\"", "me", "s3cr,et", "", "x,y", 7, AppUtils.currentUnixTime());
		ShowBackupRestore screen = openBackupRestore(main);
		export(screen, R.id.export_key, "commas.txt");
		assertEquals("Backup complete.", dialogText());
		// Standard output is captured during the import to check that no password text is printed.
		// It is restored in finally, so a failure cannot leave it redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			importFile(screen, R.id.import_json, true, "commas.txt");
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("s3cr"));
		assertEquals(Arrays.asList("A, \"B\"|me|s3cr,et||7|x,y", "A, \"B\"|me|s3cr,et||-1|x,y"), fields());
	}

	@Test
	public void xmlExportWritesItemsAndNotesAndImportRestoresThem() throws Exception {
		ShowBackupRestore screen = vaultWithItems();
		// Backdates the first item's created value by 1000. The re-imported copy then shows the
		// XML carries the original value rather than the import time.
		int created = items().get(0).getCreated() - 1000;
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		db.execSQL("update items set created=? where _id=1", new Object[] { created });
		db.close();
		File xml = export(screen, R.id.import_key, "keys.xml");
		assertEquals("Backup complete.", dialogText());
		// Parses the export with the JDK's DOM parser. The root is rps, items sit inside an items
		// element, and the notepad text sits under a text element.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		Element root = doc.getDocumentElement();
		assertEquals("rps", root.getTagName());
		Element first = (Element) root.getElementsByTagName("item").item(0);
		assertEquals("items", first.getParentNode().getNodeName());
		assertEquals("Mail|me|pw1|mail.example|two lines|0|" + created, text(first, "name", "username", "password", "url", "notes", "category", "created"));
		assertEquals(2, root.getElementsByTagName("item").getLength());
		assertEquals("my notes", text(root, "text"));

		// Changing the notes first shows that the XML import puts the exported notes back.
		saveNotes("changed");
		importFile(screen, R.id.export_json, false, "keys.xml");
		assertEquals("Backup complete.", dialogText());
		assertEquals(Arrays.asList("Mail|me|pw1|mail.example|0|two\nlines", "Door||1234||-1|",
				"Mail|me|pw1|mail.example|0|two lines", "Door||1234||-1|"), fields());
		assertEquals(created, items().get(2).getCreated());
		assertEquals("my notes", notes());
	}

	@Test
	public void xmlImportSkipsNamelessItemsAndMendsCategories() throws Exception {
		ShowBackupRestore screen = openBackupRestore(createVault(PASSWORD, ""));
		write(new File(AppUtils.exportsPath, "in.xml"), "<rps><items>"
				+ item("", "4") + item("Far", "99") + item("Odd", "x") + item("Web", "2")
				+ "</items><notepad><text>restored</text></notepad></rps>");
		// The nameless item is skipped, category 99 becomes 0, the non-numeric x becomes -1 and 2
		// is kept.
		importFile(screen, R.id.export_json, false, "in.xml");
		assertEquals(Arrays.asList("Far|u|p|w|0|n", "Odd|u|p|w|-1|n", "Web|u|p|w|2|n"), fields());
		assertEquals("restored", notes());
	}

	@Test
	public void exportsWithNoItemsSaySoAndWriteNothing() throws Exception {
		ShowBackupRestore screen = openBackupRestore(createVault(PASSWORD, ""));
		// With no items, neither export writes its file, and both show the same toast, with a
		// reset between them.
		assertFalse(export(screen, R.id.export_key, "none.txt").exists());
		assertEquals("There are no entries to export.", toast());
		ShadowToast.reset();
		assertFalse(export(screen, R.id.import_key, "none.xml").exists());
		assertEquals("There are no entries to export.", toast());
	}

	/**
	 * Builds one XML item whose fields are fixed except the name and category.
	 */
	static String item(String name, String category) {
		return "<item><name>" + name + "</name><username>u</username><password>p</password><url>w</url>"
				+ "<notes>n</notes><category>" + category + "</category></item>";
	}

	/**
	 * Joins with bars the text of the first element of each tag under parent. A missing tag makes
	 * item(0) null and fails the test with a NullPointerException.
	 */
	static String text(Element parent, String... tags) {
		StringBuilder b = new StringBuilder();
		for (String tag : tags)
			b.append(b.length() == 0 ? "" : "|").append(parent.getElementsByTagName(tag).item(0).getTextContent());
		return b.toString();
	}
}
