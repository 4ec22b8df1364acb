package com.ralrodex.riddler;

import android.graphics.Bitmap;

public class IconEntry
{
	String label;
	Bitmap icon;
	/**
	 * Pairs a label with a bitmap. Neither argument is checked for null.
	 */
	public IconEntry(int res, String l, Bitmap i)
	{
		label = l;
		icon = i;
	}
	public Bitmap getIcon()
	{
		return icon;
	}
	public String getLabel()
	{
		return label;
	}
}
