/*
 * Pairs a text label with a bitmap icon, both set in the constructor and returned unchanged by the
 * getters.
 */
package com.ralrodex.riddler;

import android.graphics.Bitmap;

public class IconEntry
{
	String label;
	Bitmap icon;
	public IconEntry(int index, String label, Bitmap icon)
	{
		this.label = label;
		this.icon = icon;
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
