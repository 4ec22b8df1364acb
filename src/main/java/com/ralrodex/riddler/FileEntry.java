package com.ralrodex.riddler;

import java.io.File;

/**
 * Holds a display name, a file and a position, all set once in the constructor.
 */
public class FileEntry
{
	String name = "";
	int index = -1;
	File file;
	public FileEntry(String s, File ff, int i)
	{
		name = s;
		file = ff;
		index = i;
	}
	public File getFile()
	{
		return file;
	}
	public int getIndex()
	{
		return index;
	}
	public String getName()
	{
		return name;
	}
}
