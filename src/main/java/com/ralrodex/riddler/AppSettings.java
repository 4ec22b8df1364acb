package com.ralrodex.riddler;

import java.io.Serializable;

/**
 * The rating prompt's state: the launch count (1 by default), the interval of launches between
 * prompts (3) and whether the user has rated. Deserialized objects keep their stored values; the
 * field names are those that stats.dat holds.
 */
public class AppSettings implements Serializable
{
	private int retryLimit = 3;
	private int sortOrder = 1;
	private boolean hidden = false;
	public int getLaunchCount()
	{
		return sortOrder;
	}
	public int getRatingInterval()
	{
		return retryLimit;
	}
	public boolean hasRated()
	{
		return hidden;
	}

	public void setLaunchCount(int launchCount)
	{
		this.sortOrder = launchCount;
	}

	public void setRated(boolean rated)
	{
		this.hidden = rated;
	}


}
