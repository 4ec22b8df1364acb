package com.ralrodex.riddler;

import java.io.Serializable;

/**
 * Defaults are three retries, sort order 1 and not hidden. Deserialized objects keep their stored
 * values.
 */
public class AppSettings implements Serializable
{
	private int retryLimit = 3;
	private int sortOrder = 1;
	private boolean hidden = false;
	public int getSortOrder()
	{
		return sortOrder;
	}
	public int getRetryLimit()
	{
		return retryLimit;
	}
	public boolean isHidden()
	{
		return hidden;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}


}
