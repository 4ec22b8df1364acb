/*
 * A plain ArrayAdapter over the given files, so each row's text is the File's toString, which is
 * its path.
 */
package com.ralrodex.riddler;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of backup files, one text row each.
 */
public class BackupFileAdapter extends ArrayAdapter<File> {
	public BackupFileAdapter(Context context, int layoutId, ArrayList<File> files) {
		super(context, layoutId, files);
	}
}
