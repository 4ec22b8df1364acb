/*
 * Creates and upgrades the SQLite file behind DataAccess, now at schema version 3. A new install
 * gets all three tables with their current columns in onCreate, while an older file is brought
 * forward in onUpgrade by running each missing step in order. Every statement sits in its own try
 * block, so one failing statement is logged and the rest still run.
 */
package com.ralrodex.riddler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Raising the version number here is what triggers onUpgrade on existing installs.
        super(context, "theriddler.dat", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("create table settings (_id integer primary key, " +
                    "pwd TEXT not null default '',"
                    + "pwd_hint TEXT not null default '',"
                    + "salt TEXT not null default '',"
                    + "created INTEGER not null default -1,"
                    + "app_version TEXT not null default '',"
                    // following not added to earlier versions of the database, so we need to trap errors
                    + "os_version INTEGER not null default -1"
                    + ");");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try {

            // AUTOINCREMENT keeps item ids from being reused after deletes, unlike the settings
            // and notepad tables, which the code addresses only by _id 1.
            db.execSQL("create table items (_id integer primary key autoincrement, " +
                    "name TEXT not null default ''," +
                    "uid TEXT not null default ''," +
                    "pwd TEXT not null default ''," +
                    "url TEXT not null default ''," +
                    "notes TEXT not null default ''," +
                    "salt TEXT not null default ''," +
                    "created INTEGER not null default -1," +
                    "category INTEGER not null default -1" +
                    ");");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try {

            db.execSQL("create table notepad (_id integer primary key, " +
                    "notes TEXT not null default ''" +
                    ");");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases have no break and fall through. A version 1 file runs the version 2 steps and
        // then the version 3 step, and a version 2 file runs only the version 3 step. New steps go
        // as a further case at the end.
        switch(oldVersion + 1) {
            case 2:
                try {
                    // Errors are swallowed so that a column which already exists does not stop the
                    // later steps.
                    db.execSQL("ALTER TABLE settings ADD os_version integer not null default -1");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    db.execSQL("create table notepad (_id integer primary key, " +
                            "notes TEXT not null default ''" +
                            ");");
                    // Seeds notepad row 1 so later updateNotes calls find a row. A fresh onCreate
                    // leaves the table empty and relies on saveNotes inserting instead.
                    DataAccess.saveNotes(db, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            case 3:
                try {
                    db.execSQL("ALTER TABLE settings ADD pwd_hint text not null default ''");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }
}
