/*
 * Projection for the single-row notepad table that DataAccess.loadNotes reads.
 */
package com.ralrodex.riddler;

import android.provider.BaseColumns;

public interface NotepadColumns extends BaseColumns {
	public static final String [] notepadColumns = new String [] {
		"_id", "notes"
	};
}
