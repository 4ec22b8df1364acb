/*
 * Projection for the items table, in the order its columns are created.
 */
package com.ralrodex.riddler;

import android.provider.BaseColumns;

public interface ItemColumns extends BaseColumns {
	public static final String [] itemColumns = new String [] {
		"_id", "name", "uid", "pwd", "url", "notes", "salt", "created", "category"
	};
}
