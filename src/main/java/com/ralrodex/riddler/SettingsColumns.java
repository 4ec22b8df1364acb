/*
 * Projection for the single settings row, which DataAccess.loadSettings reads into a Settings
 * object.
 */
package com.ralrodex.riddler;

import android.provider.BaseColumns;

public interface SettingsColumns extends BaseColumns {
	public static final String [] settingsColumns = new String [] {
		"_id", "pwd", "pwd_hint", "salt", "created", "app_version", "os_version"
	};
}
