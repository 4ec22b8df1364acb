/*
 * Holds one stored credential record and moves it to and from a database row, encrypting the text
 * fields on write and decrypting them on read. The key for every field is the current settings
 * password joined with this item's salt, so the salt must be set before any encrypt or decrypt
 * call. The salt, created and category values are stored in plain form, and the id is read from
 * the row but not put into the ContentValues.
 */
package com.ralrodex.riddler;

import android.content.ContentValues;
import android.database.Cursor;

public class PasswordItem
{
	/**
	 * Stays -1 until setId or readFromCursor assigns a row id.
	 */
	int id = -1;
	String name = "";
	String uid = "";
	String pwd = "";
	String url = "";
	String notes = "";
	String salt = "";
	int created = -1;
	int category = -1;
	public PasswordItem()
	{

	}
	public int getCategory()
	{
		return category;
	}
	public void setCreated(int created)
	{
		this.created = created;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getId()
	{
		return id;
	}
	public String getName()
	{
		return name;
	}
	public String getNotes()
	{
		return notes;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public String getUid()
	{
		return uid;
	}
	public String getUrl()
	{
		return url;
	}
	@Override
	public String toString()
	{
		return "Item [id=" + id + ", name=" + name + ", uid=" + uid
				+ ", pwd=" + pwd + ", url=" + url + ", notes=" + notes
				+ ", salt=" + salt + ", created=" + created + ", category="
				+ category + "]";
	}
	public void setCategory(int category)
	{
		this.category = category;
	}
	/**
	 * The key is rebuilt on each call from the settings password and whatever salt is set at that
	 * moment.
	 */
	public String encrypt(String value) throws Exception
	{
		String password = AppUtils.currentSettings.getPassword()+getSalt();
		return CryptoUtil.encryptByVersion(password, value);
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}
	public void setSalt(String salt)
	{
		this.salt = salt;
	}
	public String getPwd()
	{
		return pwd;
	}
	public String getSalt()
	{
		return salt;
	}
	public String decrypt(String value) throws Exception
	{
		String password = AppUtils.currentSettings.getPassword()+getSalt();
		return CryptoUtil.decryptByVersion(password, value);
	}
	/**
	 * Every encrypt call here reads the salt, so it must already be set; the salt goes out
	 * unencrypted so readFromCursor can rebuild the same key.
	 */
	public ContentValues toContentValues() throws Exception
	{
		ContentValues values = new ContentValues();
		values.put("name", encrypt(getName()));
		values.put("uid", encrypt(getUid()));
		values.put("pwd", encrypt(getPwd()));
		values.put("url", encrypt(getUrl()));
		values.put("notes", encrypt(getNotes()));
		values.put("salt", getSalt());
		values.put("created", getCreated());
		values.put("category", getCategory());
		return values;
	}
	public int getCreated()
	{
		return created;
	}
	/**
	 * Fills this item from the cursor's current row, so the caller must have moved the cursor onto
	 * a row first.
	 */
	public void readFromCursor(Cursor c) throws Exception
	{
		setId(c.getInt(c.getColumnIndex("_id")));
		// The salt is read before the other text columns because each decrypt below joins it with
		// the settings password.
		setSalt(c.getString(c.getColumnIndex("salt")));
		setName(decrypt(c.getString(c.getColumnIndex("name"))));
		setUid(decrypt(c.getString(c.getColumnIndex("uid"))));
		setPwd(decrypt(c.getString(c.getColumnIndex("pwd"))));
		setUrl(decrypt(c.getString(c.getColumnIndex("url"))));
		setNotes(decrypt(c.getString(c.getColumnIndex("notes"))));
		setCreated(c.getInt(c.getColumnIndex("created")));
		setCategory(c.getInt(c.getColumnIndex("category")));
	}
}
