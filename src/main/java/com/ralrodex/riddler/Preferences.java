/*
 * Keeps the lock and auto-backup settings in one shared instance that load reads lazily from the
 * app's private preferences.dat by Java serialization and save writes back. Save writes nothing
 * while the instance is still null, so load must run first. A missing or unreadable file yields
 * the defaults: lock on, auto-backup on, 10 slots and 12 hours between backups.
 */
package com.ralrodex.riddler;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Preferences implements Serializable
{
	private boolean enabled = true;
	private boolean autoBackupEnabled = true;
	private int autoBackupSlots = 10;
	private int autoBackupWaitHours = 12;
	/**
	 * Static, so it is not part of the serialized form; load and save share it.
	 */
	private static Preferences instance = null;

	public int getAutoBackupWaitHours()
	{
		return autoBackupWaitHours;
	}


	public boolean isAutoBackupEnabled()
	{
		return autoBackupEnabled;
	}


	public boolean isLockEnabled()
	{
		return enabled;
	}

	public void setAutoBackupEnabled(boolean autoBackupEnabled)
	{
		this.autoBackupEnabled = autoBackupEnabled;
	}


	@Override
	public String toString()
	{
		return "Preferences{" +
				"autoBackupEnabled=" + autoBackupEnabled +
				", autoBackupSlots=" + autoBackupSlots +
				", autoBackupWaitHours=" + autoBackupWaitHours +
				'}';
	}

	public int getAutoBackupSlots()
	{
		return autoBackupSlots;
	}


	public void setAutoBackupWaitHours(int autoBackupWaitHours)
	{
		this.autoBackupWaitHours = autoBackupWaitHours;
	}

	public void setAutoBackupSlots(int autoBackupSlots)
	{
		this.autoBackupSlots = autoBackupSlots;
	}

	public void setLockEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public  static Preferences load(Context context)
	{
		// Only the first call touches the file; later calls return the cached instance, whatever
		// Context they pass.
		if (instance==null)
		{
			File file = context.getApplicationContext().getFileStreamPath("preferences.dat");
			if (!file.exists())
			{
				AppUtils.logDebug("============PREFERENCE FILE DOES NOT EXISTS ");
				instance = new Preferences();
			} else
			{
				FileInputStream fileIn = null;
				ObjectInputStream in = null;
				try
				{
					fileIn = context.getApplicationContext().openFileInput("preferences.dat");
					in = new ObjectInputStream(fileIn);
					// A read or cast failure goes to the catch, which falls back to a default
					// instance.
					instance = (Preferences) in.readObject();
				} catch (Exception e)
				{
					e.printStackTrace();
					instance = new Preferences();
				} finally
				{
					try
					{
						// In is null when opening the file or the stream header failed; the
						// resulting exception is swallowed here.
						in.close();
					} catch (Exception e)
					{

					}
					// in is still null when the file is empty or corrupt, so its file is closed here.
					try
					{
						fileIn.close();
					} catch (Exception e)
					{

					}
				}
			}
		}
		return instance;
	}
	public static void save(Context context)
	{
		AppUtils.logDebug("============WRITING PREFERENCES ");
		if (instance!=null)
		{
			AppUtils.logDebug("============PREFERENCES NOT NULL ");
			FileOutputStream fileOut = null;
			ObjectOutputStream out = null;
			try
			{
				// MODE_PRIVATE replaces any earlier contents of the file.
				fileOut = context.getApplicationContext().openFileOutput("preferences.dat", Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fileOut);
				out.writeObject(instance);
			} catch (Exception e)
			{
				AppUtils.logDebug("============ERROR WHILE WRITING PREFERENCES ");
				e.printStackTrace();
			} finally
			{
				try
				{
					// Closing the object stream also closes fileOut beneath it.
					out.close();
				} catch (Exception e)
				{

				}
			}
		} else
		{
			AppUtils.logDebug("============PREFERENCES IS NULL "+instance);
		}
	}
}
