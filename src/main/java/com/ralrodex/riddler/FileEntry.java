package com.ralrodex.riddler;

import java.io.File;

/**
 * Holds a display name, a file and an icon resource (-1 for none), all set once in the
 * constructor.
 */
public class FileEntry
{
	String name = "";
	int iconResId = -1;
	File file;
	public FileEntry(String name, File file, int iconResId)
	{
		this.name = name;
		this.file = file;
		this.iconResId = iconResId;
	}
	public File getFile()
	{
		return file;
	}
	public int getIconResId()
	{
		return iconResId;
	}
	public String getName()
	{
		return name;
	}
}
