/*
 * Reads and writes the app's three SQLite tables through a database the caller supplies. The
 * settings and notepad tables each hold one row with _id 1, while items holds many rows keyed by
 * _id. The save methods first try an update on row 1 and insert only when no row matched, so
 * repeated saves keep a single row. Rows become objects through the readFromCursor and
 * toContentValues methods of Settings and PasswordItem, with the column arrays from the Columns
 * interfaces as projections.
 */
package com.ralrodex.riddler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataAccess {

	public static void insertSettings(SQLiteDatabase db, Settings settings) {
		// If the values carry no _id, SQLite gives the first row of an empty table rowid 1, which
		// is the row every other settings query targets.
		db.insert("settings", null, settings.toContentValues());
	}

	public static boolean deleteSettings(SQLiteDatabase db) {
		return db.delete("settings", "_id= 1", null) > 0;
	}

	public static boolean updateSettings(SQLiteDatabase db, Settings settings) {
		return db.update("settings", settings.toContentValues(), "_id=1", null) > 0;
	}

	/**
	 * Returns null both when row 1 is missing and when the query throws, so callers cannot tell
	 * the two apart; the cursor is closed in every case.
	 */
	public static Settings loadSettings(SQLiteDatabase db) {
        Settings settings = new Settings();
        Cursor cursor = null;
		try {
			cursor = db.query(true, "settings", SettingsColumns.settingsColumns, "_id=1", null, null, null, null, null);
			if (cursor.moveToFirst()) {
				settings.readFromCursor(cursor);
			} else {
				return null;
			}
        } catch (Exception e) {
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
		}
		return settings;
	}

    public static void saveSettings(SQLiteDatabase db, Settings settings) {
        // update returns false when row 1 does not exist yet, and that is the signal to insert.
        if (!updateSettings(db, settings)) {
            insertSettings(db, settings);
        }
    }
	public static void insertNotes(SQLiteDatabase db, String notes) {
		ContentValues values = new ContentValues();
		values.put("notes", notes);
		db.insert("notepad", null, values);
	}

	public static void saveNotes(SQLiteDatabase db, String note) {
		// Same update-then-insert pattern as saveSettings, applied to the single notepad row.
		if (!updateNotes(db, note)) {
			insertNotes(db, note);
		}
	}

	public static boolean updateNotes(SQLiteDatabase db, String notes) {
		ContentValues values = new ContentValues();
		values.put("notes", notes);
		return db.update("notepad", values, "_id=1", null) > 0;
	}

	public static boolean deleteItem(SQLiteDatabase db, int id) {
		// id is an int, so the where clause is always a plain number.
		return db.delete("items", "_id=" + id, null) > 0;
	}

	/**
	 * Changes only pwd_hint on row 1 and never inserts; with no settings row yet it returns false
	 * and nothing is stored.
	 */
	public static boolean updatePasswordHint(SQLiteDatabase db, String pwdHint) {
		ContentValues values = new ContentValues();
		values.put("pwd_hint", pwdHint);
		return db.update("settings", values, "_id=1", null) > 0;
	}

	/**
	 * Never returns null: a missing row, a query error or a null column all give the empty string.
	 */
	public static String loadNotes(SQLiteDatabase db) {
		Cursor cursor = null;
		String notes = "";
		try {
			cursor = db.query(true, "notepad", NotepadColumns.notepadColumns, "_id=1", null, null, null, null, null);
			if (cursor.moveToFirst()) {
				notes = cursor.getString(cursor.getColumnIndex("notes"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		if(notes == null)
			notes = "";

		return notes;
	}

	/**
	 * Both arguments must be non-null, and an empty string means no filter. category is placed in
	 * the SQL text as given, while the keyword is bound three times. For example, keyword "bank"
	 * with category "2" runs "category=2 AND ( (name like ?) OR (notes like ?) OR (uid like ?) )"
	 * with "%bank%" for each ?. A % or _ in the keyword acts as a LIKE wildcard.
	 */
	public static ArrayList<PasswordItem> searchItems(SQLiteDatabase db, String keyword, String category) throws Exception {
		String search = "";
		String matchCategory = "";
		String[] searchArgs = null;

		// With no category the test category >= -1 passes every row whose category is -1 or more,
		// which includes the column default.
		if(!category.equals(""))
			matchCategory = "category=" + category ;
		else
			matchCategory = "category >= -1" ;

		if (keyword.equals(""))
			search = matchCategory;
		else {
			// The keyword is passed as a bound argument, not as part of the SQL text
			search = matchCategory + " AND ( ";
			search = search + " (name like ?) ";
			search = search + " OR (notes like ?) ";
			search = search + " OR (uid like ?) ";
			search = search + " ) ";
			String pattern = "%" + keyword + "%";
			searchArgs = new String[] { pattern, pattern, pattern };
		}

		ArrayList<PasswordItem> found = new ArrayList<PasswordItem>();

		Cursor cursor = db.query(true, "items", ItemColumns.itemColumns, search, searchArgs, null, null, null, null);

		if(cursor != null) {
			while(cursor.moveToNext()) {
				PasswordItem pi = new PasswordItem();
				pi.readFromCursor(cursor);
				found.add(pi);
			}
			cursor.close();
		}
		return found;
	}

	/**
	 * Returns null when no item has this id.
	 */
	public static PasswordItem loadItem(SQLiteDatabase db, int id) throws Exception {
		PasswordItem pi = new PasswordItem();
		Cursor cursor = db.query(true, "items", ItemColumns.itemColumns, "_id=" + id, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				pi.readFromCursor(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
		return pi;
	}

	public static void insertItem(SQLiteDatabase db, PasswordItem item) throws Exception {
		db.insert("items", null, item.toContentValues());
	}

	/**
	 * True only if a row with the item's id existed and was changed.
	 */
	public static boolean updateItem(SQLiteDatabase db, PasswordItem item) throws Exception {
		return db.update("items", item.toContentValues(), "_id=" + item.getId(), null) > 0;
	}
}
