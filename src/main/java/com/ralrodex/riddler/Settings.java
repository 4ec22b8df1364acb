/*
 * A plain holder for one settings row. Fields start at -1 or empty until they are set or read.
 * toContentValues and readFromCursor use the same seven column names, so a row that is written and
 * read back restores every stored field.
 */
package com.ralrodex.riddler;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The password field is never written by toContentValues nor read by readFromCursor, so it lives
 * only in this object.
 */
public class Settings
{
	/**
	 * Stays -1 until a row is read or setId is called.
	 */
	int id = -1;
	String pwd = "";
	String pwdHint = "";
	String salt = "";
	int created = -1;
	String appVersion = "";
	/**
	 * Kept apart from pwd, which is the stored column; ShowNotepad encrypts and decrypts the notes
	 * with this value.
	 */
	String password = "";
	int osVersion = -1;

	public void setCreated(int created)
	{
		this.created = created;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	public int getId()
	{
		return id;
	}

	public void setSalt(String salt)
	{
		this.salt = salt;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPwd()
	{
		return pwd;
	}

	public String getPwdHint()
	{
		return pwdHint;
	}

	public String getSalt()
	{
		return salt;
	}

	@Override
	public String toString()
	{
		return "Settings{" +
				"id=" + id +
				", pwd='" + pwd + '\'' +
				", pwdhint='" + pwdHint + '\'' +
				", salt='" + salt + '\'' +
				", created=" + created +
				", app_version='" + appVersion + '\'' +
				", password='" + password + '\'' +
				", os_version=" + osVersion +
				'}';
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public int getCreated()
	{
		return created;
	}

	public void setPwdHint(String pwdHint)
	{
		this.pwdHint = pwdHint;
	}

	public int getOsVersion()
	{
		return osVersion;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		// _id is always included, so inserting an unloaded object stores -1 as the key rather than
		// letting the database assign one.
		values.put("_id", getId());
		// These keys must match the column names readFromCursor reads, or a stored row cannot be
		// read back.
		values.put("created", getCreated());
		values.put("app_version", getAppVersion());
		values.put("salt", getSalt());
		values.put("pwd", getPwd());
		values.put("pwd_hint", getPwdHint());
		values.put("os_version", getOsVersion());
		return values;
	}

	public void setOsVersion(int osVersion)
	{
		this.osVersion = osVersion;
	}


	/**
	 * Columns are read by name and each must exist in the cursor. Otherwise getColumnIndex returns
	 * -1 and the read throws.
	 */
	public void readFromCursor(Cursor c)
	{
		// Reads only the cursor's current row, so the caller must position the cursor first, for
		// example with moveToFirst.
		setId(c.getInt(c.getColumnIndex("_id")));
		setCreated(c.getInt(c.getColumnIndex("created")));
		setAppVersion(c.getString(c.getColumnIndex("app_version")));
		setSalt(c.getString(c.getColumnIndex("salt")));
		setPwd(c.getString(c.getColumnIndex("pwd")));
		setPwdHint(c.getString(c.getColumnIndex("pwd_hint")));
		setOsVersion(c.getInt(c.getColumnIndex("os_version")));
	}
}
